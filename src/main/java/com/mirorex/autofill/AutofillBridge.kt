/*
 * Lets JavaScript read and act on whichever AutofillActivity is currently in front. Each method
 * looks up the current activity and resolves a neutral value (null or false) when it isn't an
 * AutofillActivity; otherwise it delegates to that activity. Two further methods query the system
 * AutofillManager and open settings, independent of any activity.
 */
package com.mirorex.autofill

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.autofill.AutofillManager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Exposes the pending autofill request state (mode, domain, captured save credentials) to React
 * Native, and lets JS complete or dismiss the flow on the current [AutofillActivity].
 */
class AutofillBridge(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "AutofillBridge"

  @ReactMethod
  fun getPendingRequest(promise: Promise) {
    val activity = reactApplicationContext.currentActivity as? AutofillActivity
    // A null mode means the activity was launched without EXTRA_MODE, so JS gets null, just as
    // when no autofill activity is in front.
    if (activity == null || activity.mode == null) {
      promise.resolve(null)
      return
    }

    val map = Arguments.createMap()
    map.putString("mode", activity.mode)
    // Keys are always present; absent values become explicit nulls, so JS sees domain: null rather
    // than a missing key.
    activity.domain?.let { map.putString("domain", it) } ?: map.putNull("domain")

    // Credentials are added only in save mode; a fill map carries just mode and domain.
    if (activity.mode == AutofillActivity.MODE_SAVE) {
      activity.savedUsername?.let { map.putString("username", it) } ?: map.putNull("username")
      activity.savedPassword?.let { map.putString("password", it) } ?: map.putNull("password")
    }

    promise.resolve(map)
  }

  @ReactMethod
  fun completeFill(username: String?, password: String?, promise: Promise) {
    val activity = reactApplicationContext.currentActivity as? AutofillActivity
    if (activity == null) {
      promise.resolve(false)
      return
    }
    // Resolves false when the store has no fill request for the id or no supplied value matches a
    // field, and true once the result is set and the activity finishes.
    promise.resolve(activity.completeFill(username, password))
  }

  @ReactMethod
  fun cancelAutofill(promise: Promise) {
    (reactApplicationContext.currentActivity as? AutofillActivity)?.cancelAutofill()
    promise.resolve(null)
  }

  @ReactMethod
  fun dismissSave(promise: Promise) {
    (reactApplicationContext.currentActivity as? AutofillActivity)?.dismissSave()
    promise.resolve(null)
  }

  @ReactMethod
  fun isAutofillServiceEnabled(promise: Promise) {
    val manager = reactApplicationContext.getSystemService(AutofillManager::class.java)
    // A null manager counts as not enabled.
    promise.resolve(manager?.hasEnabledAutofillServices() == true)
  }

  @ReactMethod
  fun openAutofillSettings(promise: Promise) {
    val context = reactApplicationContext
    val uri = Uri.parse("package:${context.packageName}")
    // Try the autofill service picker first; fall back to generic app settings.
    val candidates =
      listOf(
        Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE)
          .setData(uri)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
          .setData(uri)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      )
    for (intent in candidates) {
      try {
        context.startActivity(intent)
        promise.resolve(true)
        return
      } catch (_: Exception) {
        // try next candidate
      }
    }
    promise.resolve(false)
  }
}
