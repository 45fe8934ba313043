/*
 * Exercises KeepInVaultAutofillService and AutofillActivity through the helpers in
 * AutofillRequests, which build login screens from real views and send fill and save requests.
 * Fill requests are checked for field detection: autofill hints, a web form's HTML attributes,
 * password input types and username words. They are also checked for the single locked dataset
 * that opens AutofillActivity in fill mode, the request stored for it, and the SaveInfo. Save
 * requests are checked for the typed login they hand to a save-mode AutofillActivity.
 * AutofillRequestStore keeps both kinds under ids from one counter, and each stored flow can be
 * used once.
 */
package com.mirorex.autofill

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.service.autofill.Dataset
import android.service.autofill.SaveInfo
import android.view.View
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue
import android.widget.FrameLayout
import android.widget.TextView

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutofillServiceTest {

  private val app = RuntimeEnvironment.getApplication()

  /** A web page's login form: an email input and a password input, as a browser reports them. */
  private class WebForm(context: Context) : View(context) {
    // The view is marked important for autofill so that the structure built for autofill includes
    // it.
    init { importantForAutofill = IMPORTANT_FOR_AUTOFILL_YES }

    override fun onProvideAutofillVirtualStructure(structure: ViewStructure, flags: Int) {
      // A full URL is given, but the service is expected to store only its host,
      // accounts.example.org.
      structure.setWebDomain("https://accounts.example.org/login")
      structure.setChildCount(2)
      // Child 0 is an email input and child 1 a current-password input, each marked by a single
      // HTML attribute; their virtual ids are 1 and 2 under the form's id.
      listOf("type" to "email", "autocomplete" to "current-password").forEachIndexed { i, (name, value) ->
        structure.newChild(i).apply {
          setAutofillId(structure.autofillId!!, i + 1)
          setHtmlInfo(newHtmlInfoBuilder("input").addAttribute(name, value).build())
          // These values stand for what the user typed, and the save test reads them back as the
          // login.
          setAutofillValue(AutofillValue.forText(if (i == 0) "ann@example.org" else "s3cret"))
        }
      }
    }
  }

  @Test
  fun fillOffersOneLockedDatasetThatOpensAutofillActivity() {
    val username = field(autofillHints = arrayOf(View.AUTOFILL_HINT_USERNAME))
    val pass = field(inputType = PASSWORD, autofillHints = arrayOf(View.AUTOFILL_HINT_PASSWORD))
    val response = fill(structureOf(username, pass))!!

    val dataset = response.datasets!!.single()
    // The dataset covers the username field, then the password field, in that order.
    assertEquals(listOf(username.autofillId, pass.autofillId), dataset.fieldIds)
    // The presentation is a RemoteViews, so it is inflated here to read its label.
    val shown = dataset.getFieldPresentation(0)!!.apply(app, FrameLayout(app)) as TextView
    assertEquals("Unlock KeepInVault to fill", shown.text)
    val intent = unlockIntent(response)
    assertEquals(AutofillActivity::class.java.name, intent.component!!.className)
    assertEquals(AutofillActivity.MODE_FILL, intent.getStringExtra(AutofillActivity.EXTRA_MODE))
    val stored = storedFill(intent)
    // The store keeps both field ids and uses the login app's package as the domain.
    assertEquals(
      listOf(username.autofillId, pass.autofillId, LOGIN_APP),
      listOf(stored.usernameId, stored.passwordId, stored.domain)
    )

    val saveInfo = response.saveInfo!!
    // The password is required and the username optional, so a save needs only the password field
    // filled.
    assertEquals(SaveInfo.SAVE_DATA_TYPE_PASSWORD or SaveInfo.SAVE_DATA_TYPE_USERNAME, saveInfo.type)
    assertArrayEquals(arrayOf(pass.autofillId), saveInfo.requiredIds)
    assertArrayEquals(arrayOf(username.autofillId), saveInfo.optionalIds)
    // A username step alone offers no save, as a save needs a password.
    assertNull(fill(structureOf(field(autofillHints = arrayOf(View.AUTOFILL_HINT_USERNAME))))!!.saveInfo)
  }

  @Test
  fun fillFindsWebFormsByHtmlAttributesAndStoresTheWebDomain() {
    val form = WebForm(app)
    val intent = unlockIntent(fill(structureOf(form))!!)
    val stored = storedFill(intent)
    assertEquals("accounts.example.org", stored.domain)
    val formId = form.autofillId!!
    val ids = listOf(stored.usernameId, stored.passwordId)
    // The stored ids are virtual ids 1 and 2 under the form's id, as WebForm set them.
    assertEquals(listOf(AutofillId(formId, 1), AutofillId(formId, 2)), ids)
  }

  @Test
  fun fillFallsBackToPasswordInputTypesAndUsernameWords() {
    val email = field(hint = "Email")
    val pass = field(inputType = PASSWORD)
    // "Name" is neither a username hint nor a username word, so "Email" is taken as the username
    // beside the password-typed field.
    val response = fill(structureOf(field(hint = "Name"), email, pass))!!
    assertEquals(listOf(email.autofillId, pass.autofillId), response.datasets!!.single().fieldIds)
  }

  @Test
  fun fillAnswersNullWithoutLoginFieldsOrStructure() {
    // A lone search field gives no login fields, so the service answers null instead of a
    // response; a missing structure gives null too.
    assertNull(fill(structureOf(field(hint = "Search"))))
    assertNull(fill(null))
  }

  @Test
  fun fillFlowReturnsTheDatasetOnceAndCloses() {
    val username = field(autofillHints = arrayOf(View.AUTOFILL_HINT_EMAIL_ADDRESS))
    val pass = field(inputType = PASSWORD)
    val activity = open(unlockIntent(fill(structureOf(username, pass))!!))
    assertEquals(LOGIN_APP, activity.domain)

    assertTrue(activity.completeFill("ann", "s3cret"))
    assertTrue(activity.isFinishing)
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    val dataset = shadowOf(activity).resultIntent
      .getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, Dataset::class.java)!!
    assertEquals(listOf(username.autofillId, pass.autofillId), dataset.fieldIds)
    // Values come back in field order: username, then password.
    assertEquals(listOf("ann", "s3cret"), dataset.fieldValues!!.map { it.textValue.toString() })
    // The stored request is used by the first completion, so a second completion answers false.
    assertFalse(activity.completeFill("ann", "s3cret"))
  }

  @Test
  fun fillFlowCancelsAndFillsNothingWithoutValuesForItsFields() {
    val activity = fillFlow()
    // With no password value, completion fails and the activity stays open. A null username is
    // accepted because this form has no username field.
    assertFalse(activity.completeFill("ann", null))
    assertFalse(activity.isFinishing)
    assertTrue(activity.completeFill(null, "s3cret"))

    val cancelled = fillFlow()
    cancelled.cancelAutofill()
    assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
    assertTrue(cancelled.isFinishing)
    // Cancelling also removes the stored request.
    assertNull(AutofillRequestStore.peekFill(cancelled.requestId))
  }

  @Test
  fun saveOpensAutofillActivityWithTheTypedLoginAndDomain() {
    // The WebForm's preset values act as the typed login, and "saved" means the service called
    // onSuccess.
    assertEquals("saved", save(structureOf(WebForm(app))))
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(AutofillActivity.MODE_SAVE, intent.getStringExtra(AutofillActivity.EXTRA_MODE))
    assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    val activity = open(intent)
    assertEquals(
      listOf("accounts.example.org", "ann@example.org", "s3cret"),
      listOf(activity.domain, activity.savedUsername, activity.savedPassword)
    )
  }

  @Test
  fun saveWithoutPasswordFailsAndOpensNothing() {
    val username = field("ann", autofillHints = arrayOf(View.AUTOFILL_HINT_USERNAME))
    // The password field is empty, so the save fails with this message and no activity is started.
    assertEquals("No password captured.", save(structureOf(username, field(inputType = PASSWORD))))
    assertNull(shadowOf(app).nextStartedActivity)
  }

  @Test
  fun saveFlowHoldsTheLoginOnceAndDismisses() {
    // No hints are set here: "Login" counts as a username word and the password input type marks
    // the password.
    save(structureOf(field("ann", hint = "Login"), field("s3cret", inputType = PASSWORD)))
    val intent = shadowOf(app).nextStartedActivity
    val activity = open(intent)
    val held = listOf(activity.domain, activity.savedUsername, activity.savedPassword)
    assertEquals(listOf(LOGIN_APP, "ann", "s3cret"), held)

    val again = open(intent)
    // Opening the same intent again finds nothing, since the first opening took the held login.
    assertEquals(listOf(null, null, null), listOf(again.domain, again.savedUsername, again.savedPassword))
    activity.dismissSave()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun storeCountsFillAndSaveIdsTogether() {
    // Fill and save ids share one counter. If the fill gets id n, the save gets n + 1, and taking
    // a fill with that save id gives null.
    val fillId = AutofillRequestStore.storeFill(null, null, "a")
    val saveId = AutofillRequestStore.storeSave("ann", "s3cret", "a")
    assertEquals(fillId + 1, saveId)
    assertNull(AutofillRequestStore.takeFill(saveId))
  }
}
