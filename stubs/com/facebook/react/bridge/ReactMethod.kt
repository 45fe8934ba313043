// Stand-in for React Native's ReactMethod (README, "stubs/"): marks a method that JavaScript calls.
package com.facebook.react.bridge

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
