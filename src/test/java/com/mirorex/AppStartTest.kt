/*
 * Robolectric tests of app start. SplashActivity shows its background colour, starts MainActivity
 * once 500 ms of main-looper time have passed, and finishes. Finishing the splash early cancels
 * that start. MainActivity shows a root view with the text "MiroRex", and the application's React
 * context holds an AutofillBridge. Each test builds its own activities and advances the paused
 * main looper with ShadowLooper, so the delayed start runs only when a test lets time pass.
 */
package com.mirorex

import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.react.ReactApplication
import com.mirorex.autofill.AutofillBridge

import java.util.concurrent.TimeUnit.MILLISECONDS

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

  @Test
  fun splashShowsItsLayoutThenOpensMainActivityAfter500Ms() {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    // The first child of the content frame is the splash layout's root, and its background must be
    // a plain ColorDrawable for the cast to succeed.
    val root = splash.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    assertEquals(splash.getColor(R.color.splash_background), (root.background as ColorDrawable).color)

    // After 400 ms the delayed start has not run, so nothing is recorded; the next 100 ms reach
    // 500 ms and let it run.
    ShadowLooper.idleMainLooper(400, MILLISECONDS)
    assertNull(shadowOf(splash).nextStartedActivity)
    ShadowLooper.idleMainLooper(100, MILLISECONDS)
    assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    // A value of 0 means no custom enter animation resource is pending for this start.
    assertEquals(0, shadowOf(splash).pendingTransitionEnterAnimationResourceId)
    assertTrue(splash.isFinishing)
  }

  @Test
  fun splashLeftDuringTheDelayOpensNothing() {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    // Finishing before the 500 ms have passed must keep the delayed start from opening
    // MainActivity.
    splash.finish()
    ShadowLooper.idleMainLooper(500, MILLISECONDS)
    assertNull(shadowOf(splash).nextStartedActivity)
  }

  @Test
  fun mainActivityHostsMiroRexWithTheAutofillBridge() {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    ShadowLooper.idleMainLooper(500, MILLISECONDS)
    // MainActivity is built from the very intent the splash started, as a real launch would
    // deliver it.
    val intent = shadowOf(splash).nextStartedActivity
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    val root = main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
    assertEquals("MiroRex", root.text)
    // The host's context is set once its start has run, which the activity's delegate does in
    // onCreate; the bridge is looked up among the modules that the packages created there.
    val context = (main.application as ReactApplication).reactHost.currentReactContext!!
    assertNotNull(context.getNativeModule(AutofillBridge::class.java))
  }
}
