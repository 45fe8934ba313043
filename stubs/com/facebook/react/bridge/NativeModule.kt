// Stand-in for React Native's NativeModule (README, "stubs/").
package com.facebook.react.bridge

interface NativeModule {
  fun getName(): String
}
