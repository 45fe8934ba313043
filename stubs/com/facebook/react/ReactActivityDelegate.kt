// Stand-in for React Native's ReactActivityDelegate (README, "stubs/"): starts the application's
// ReactHost and shows a plain root view naming the component; no JavaScript runs in it.
package com.facebook.react

import android.widget.TextView

open class ReactActivityDelegate(val activity: ReactActivity, val mainComponentName: String?) {

  private val reactHost: ReactHost
    get() = (activity.application as ReactApplication).reactHost

  fun onCreate() {
    reactHost.start()
    activity.setContentView(TextView(activity).apply { text = mainComponentName })
  }

  fun onResume() = reactHost.onHostResume(activity)

  fun onDestroy() = reactHost.onHostDestroy(activity)
}
