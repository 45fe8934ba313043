package com.mirorex

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView

import java.util.concurrent.TimeUnit

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command (not a test; surefire runs it only when named): starts the app in
 * Robolectric as Android would, follows the activities it opens, and prints what came up.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    println("application: ${app.javaClass.name}")
    val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    println("${splash.javaClass.simpleName} finished: ${splash.isFinishing}")
    val main = open(shadowOf(app).nextStartedActivity)
    val root = main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
    println("${main.javaClass.simpleName} hosts the component ${root.text}")
  }

  @Suppress("UNCHECKED_CAST")
  private fun open(intent: Intent): Activity {
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
    println("opened ${activity.javaClass.simpleName}")
    return activity
  }
}
