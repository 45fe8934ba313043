package com.mirorex.autofill

import android.app.Activity
import android.app.assist.AssistStructure
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.os.CancellationSignal
import android.os.Looper
import android.service.autofill.FillCallback
import android.service.autofill.FillContext
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.IFillCallback
import android.service.autofill.ISaveCallback
import android.service.autofill.SaveCallback
import android.service.autofill.SaveRequest
import android.text.InputType
import android.view.View
import android.view.autofill.AutofillId
import android.widget.EditText
import android.widget.LinearLayout

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboIntentSender

// Plays Android's part in the autofill tests: builds the structure of a login screen from real
// views, sends the service its fill and save requests, and opens what the answers open.

/** The package of the app whose login screen the structures show. */
const val LOGIN_APP = "com.example.shop"

const val PASSWORD = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

fun field(
  text: String = "",
  hint: String? = null,
  inputType: Int = InputType.TYPE_CLASS_TEXT,
  vararg autofillHints: String,
) =
  EditText(RuntimeEnvironment.getApplication()).apply {
    setText(text)
    this.hint = hint
    this.inputType = inputType
    if (autofillHints.isNotEmpty()) setAutofillHints(*autofillHints)
  }

fun structureOf(vararg views: View): AssistStructure {
  val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  activity.setContentView(LinearLayout(activity).apply { views.forEach { addView(it) } })
  shadowOf(Looper.getMainLooper()).idle()
  val structure = AssistStructure(activity, true, 0)
  structure.setActivityComponent(ComponentName(LOGIN_APP, "Login"))
  return structure
}

private fun contexts(structure: AssistStructure?) =
  ArrayList(listOfNotNull(structure).map { FillContext(1, it, AutofillId(1)) })

private fun service() = Robolectric.setupService(KeepInVaultAutofillService::class.java)

fun fill(structure: AssistStructure?): FillResponse? {
  val answers = mutableListOf<FillResponse?>()
  val callback = FillCallback(object : IFillCallback.Default() {
    override fun onSuccess(response: FillResponse?) { answers += response }
  }, 1)
  val request = FillRequest(1, contexts(structure), emptyList(), null, 0, null, null)
  service().onFillRequest(request, CancellationSignal(), callback)
  return answers.single()
}

/** The intent that the locked dataset of [response] starts when the user picks it. */
fun unlockIntent(response: FillResponse): Intent =
  shadowOf((response.datasets!!.single().authentication as RoboIntentSender).pendingIntent).savedIntent

/** The fill request that the service stored for [intent]. */
fun storedFill(intent: Intent) =
  AutofillRequestStore.peekFill(intent.getLongExtra(AutofillActivity.EXTRA_REQUEST_ID, -1))!!

/** Answers the service's failure message, or "saved". */
fun save(structure: AssistStructure): CharSequence? {
  val answers = mutableListOf<CharSequence?>()
  val saveCallback = object : ISaveCallback.Default() {
    override fun onSuccess(intentSender: IntentSender?) { answers += "saved" }
    override fun onFailure(message: CharSequence?) { answers += message }
  }
  val constructor = SaveCallback::class.java.getDeclaredConstructor(ISaveCallback::class.java)
  constructor.isAccessible = true
  val request = SaveRequest(contexts(structure), null, null)
  service().onSaveRequest(request, constructor.newInstance(saveCallback))
  return answers.single()
}

fun open(intent: Intent): AutofillActivity =
  Robolectric.buildActivity(AutofillActivity::class.java, intent).setup().get()

/** AutofillActivity opened by the locked dataset offered for a password-only form. */
fun fillFlow() = open(unlockIntent(fill(structureOf(field(inputType = PASSWORD)))!!))
