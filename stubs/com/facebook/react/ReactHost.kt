// Stand-in for React Native's ReactHost (README, "stubs/").
package com.facebook.react

import android.app.Activity

import com.facebook.react.bridge.ReactApplicationContext

interface ReactHost {
  val currentReactContext: ReactApplicationContext?

  fun start()

  fun onHostResume(activity: Activity)

  fun onHostDestroy(activity: Activity)
}
