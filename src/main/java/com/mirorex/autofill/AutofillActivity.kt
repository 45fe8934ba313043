package com.mirorex.autofill

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.service.autofill.Dataset
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate

/**
 * Host Activity for Autofill flows, either filling (`fill`) or saving (`save`) credentials. State is
 * exchanged with JS through the `AutofillBridge` native module using a per-request [EXTRA_REQUEST_ID].
 */
class AutofillActivity : ReactActivity() {

  var mode: String? = null
      private set
  var requestId: Long = -1L
      private set
  var domain: String? = null
      private set
  var savedUsername: String? = null
      private set
  var savedPassword: String? = null
      private set

  override fun getMainComponentName(): String = "MiroRex"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

  override fun onCreate(savedInstanceState: Bundle?) {
    // Passing null starts the activity fresh instead of restoring saved view state.
    super.onCreate(null)

    mode = intent.getStringExtra(EXTRA_MODE)
    // -1 never matches a stored id because the store hands out ids from 1 upward.
    requestId = intent.getLongExtra(EXTRA_REQUEST_ID, -1L)

    when (mode) {
      MODE_FILL -> {
        // Peeked, not taken, because the fill request must stay until completeFill or
        // cancelAutofill consumes it.
        val request = AutofillRequestStore.peekFill(requestId)
        domain = request?.domain
      }
      MODE_SAVE -> {
        // Taken at once, so a second onCreate with the same id leaves the save fields null.
        val request = AutofillRequestStore.takeSave(requestId)
        if (request != null) {
          domain = request.domain
          savedUsername = request.username
          savedPassword = request.password
        }
      }
    }
  }

  /** Builds and returns the autofill result for the framework, then closes. */
  fun completeFill(username: String?, password: String?): Boolean {
    // Peeked, so a call with no value for the request's fields leaves it for a later call or cancel.
    val request = AutofillRequestStore.peekFill(requestId) ?: return false

    val datasetBuilder = Dataset.Builder()
    var hasValue = false

    request.usernameId?.let { id ->
      if (username != null) {
        datasetBuilder.setValue(id, AutofillValue.forText(username))
        hasValue = true
      }
    }
    request.passwordId?.let { id ->
      if (password != null) {
        datasetBuilder.setValue(id, AutofillValue.forText(password))
        hasValue = true
      }
    }

    // Dataset.Builder.build throws when no field value was set.
    if (!hasValue) return false
    AutofillRequestStore.takeFill(requestId)

    // The framework reads the dataset from this extra when the activity finishes with RESULT_OK.
    val reply =
      Intent().putExtra(
        AutofillManager.EXTRA_AUTHENTICATION_RESULT,
        datasetBuilder.build()
      )
    setResult(Activity.RESULT_OK, reply)
    finish()
    return true
  }

  /** Cancels autofill, drops the pending fill request and closes. */
  fun cancelAutofill() {
    AutofillRequestStore.takeFill(requestId)
    setResult(Activity.RESULT_CANCELED)
    finish()
  }

  /** Closes the save UI without filling anything. */
  fun dismissSave() {
    finish()
  }

  companion object {
    const val EXTRA_MODE = "com.mirorex.autofill.MODE"
    const val EXTRA_REQUEST_ID = "com.mirorex.autofill.REQUEST_ID"
    const val MODE_FILL = "fill"
    const val MODE_SAVE = "save"
  }
}
