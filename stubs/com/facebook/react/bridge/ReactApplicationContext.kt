// Stand-in for React Native's ReactApplicationContext (README, "stubs/").
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(base: Context) : ContextWrapper(base) {

  /** The activity that the host was last resumed with, until that activity is destroyed. */
  var currentActivity: Activity? = null
    internal set

  internal val nativeModules = mutableListOf<NativeModule>()

  fun <T : NativeModule> getNativeModule(moduleClass: Class<T>): T? =
    nativeModules.filterIsInstance(moduleClass).firstOrNull()
}
