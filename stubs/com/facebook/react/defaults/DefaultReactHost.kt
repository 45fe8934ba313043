// Stand-in for React Native's DefaultReactHost (README, "stubs/"): once started, the host holds a
// ReactApplicationContext with the native modules of every package, and the resumed activity.
package com.facebook.react.defaults

import android.app.Activity
import android.content.Context

import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

object DefaultReactHost {

  fun getDefaultReactHost(applicationContext: Context, packageList: List<ReactPackage>): ReactHost =
    object : ReactHost {
      override var currentReactContext: ReactApplicationContext? = null

      override fun start() {
        if (currentReactContext != null) return
        currentReactContext = ReactApplicationContext(applicationContext).apply {
          packageList.flatMapTo(nativeModules) { it.createNativeModules(this) }
        }
      }

      override fun onHostResume(activity: Activity) {
        currentReactContext?.currentActivity = activity
      }

      override fun onHostDestroy(activity: Activity) {
        val context = currentReactContext ?: return
        if (context.currentActivity === activity) context.currentActivity = null
      }
    }
}
