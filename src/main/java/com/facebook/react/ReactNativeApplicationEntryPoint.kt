package com.facebook.react

import android.content.Context

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

/** Loads React Native when the application starts. */
object ReactNativeApplicationEntryPoint {

  @JvmStatic
  fun loadReactNative(context: Context) {
    DefaultNewArchitectureEntryPoint.load()
  }
}
