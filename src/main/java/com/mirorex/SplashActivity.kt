/*
 * A single delayed Runnable drives the hand-off to MainActivity: it is posted in onCreate and
 * removed in onDestroy.
 */
package com.mirorex

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the splash layout briefly and then swaps in MainActivity without a transition animation.
 */
class SplashActivity : AppCompatActivity() {

  private val handler = Handler(Looper.getMainLooper())
  private val goToMain = Runnable {
    // Skips the hand-off if the activity is already closing when the delayed post fires.
    if (isFinishing || isDestroyed) return@Runnable
    startActivity(Intent(this, MainActivity::class.java))
    overridePendingTransition(0, 0)
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    handler.postDelayed(goToMain, SPLASH_DELAY_MS)
  }

  override fun onDestroy() {
    // Drops the pending post so a destroyed splash never launches MainActivity.
    handler.removeCallbacks(goToMain)
    super.onDestroy()
  }

  companion object {
    private const val SPLASH_DELAY_MS = 500L
  }
}
