// Stand-in for React Native's ReactContextBaseJavaModule (README, "stubs/").
package com.facebook.react.bridge

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) :
  NativeModule
