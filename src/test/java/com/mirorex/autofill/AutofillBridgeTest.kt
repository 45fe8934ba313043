/*
 * Tests AutofillBridge as JavaScript reaches it: through the application's React context,
 * capturing what each call resolves. Every test builds a MainActivity first, so the host is
 * started and its context holds the bridge. The fill and save flows from AutofillRequests then
 * open AutofillActivity. The tests check what the bridge reports or does for whichever activity is
 * current: the pending request, completing or cancelling a fill, dismissing a save, whether an
 * autofill service is enabled, and opening the settings.
 */
package com.mirorex.autofill

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.service.autofill.Dataset
import android.view.autofill.AutofillManager
import android.view.autofill.IAutoFillManager

import com.android.internal.os.IResultReceiver
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirorex.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutofillBridgeTest {

  private val app = RuntimeEnvironment.getApplication()

  /** Plays the JavaScript screen: calls the host's AutofillBridge and answers what it resolved. */
  private fun js(call: AutofillBridge.(Promise) -> Unit): Any? {
    // Every resolve is collected, so single() fails the test if the bridge answers twice or never.
    val answers = mutableListOf<Any?>()
    val context = (app as ReactApplication).reactHost.currentReactContext!!
    context.getNativeModule(AutofillBridge::class.java)!!.call(object : Promise {
      override fun resolve(value: Any?) { answers += value }
    })
    return answers.single()
  }

  private fun mainActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  private fun saveFlow(): AutofillActivity {
    // A password field holding typed text makes the service start AutofillActivity in save mode,
    // and the started intent is then opened.
    save(structureOf(field("s3cret", inputType = PASSWORD)))
    return open(shadowOf(app).nextStartedActivity)
  }

  @Test
  fun pendingRequestGivesTheFillFlowsModeAndDomain() {
    mainActivity()
    fillFlow()
    val request = (js { getPendingRequest(it) } as WritableMap).toHashMap()
    assertEquals(mapOf("mode" to "fill", "domain" to LOGIN_APP), request)
  }

  @Test
  fun pendingRequestIsNullOutsideAFlowAndKeepsNullsInTheSaveFlow() {
    mainActivity()
    assertNull(js { getPendingRequest(it) })
    // An AutofillActivity opened with no flow intent carries no request, so the answer stays null.
    Robolectric.buildActivity(AutofillActivity::class.java).setup()
    assertNull(js { getPendingRequest(it) })

    saveFlow()
    val request = (js { getPendingRequest(it) } as WritableMap).toHashMap()
    // The save form had no username field, so username is present with a null value rather than
    // missing; the map keeps keys whose value is null.
    val expected = mapOf("mode" to "save", "domain" to LOGIN_APP, "username" to null, "password" to "s3cret")
    assertEquals(expected, request)
  }

  @Test
  fun completeFillFromJavaScriptEndsTheFillFlowWithTheDataset() {
    mainActivity()
    val activity = fillFlow()
    // The password-only fill flow has no username field, so a null username still completes it.
    assertEquals(true, js { completeFill(null, "s3cret", it) })
    assertTrue(activity.isFinishing)
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    val result = shadowOf(activity).resultIntent
    assertNotNull(result.getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, Dataset::class.java))
  }

  @Test
  fun cancelAndDismissEndTheirFlowsAndDoNothingOnMainActivity() {
    val main = mainActivity()
    // With MainActivity current instead of an AutofillActivity, completing answers false, while
    // cancel and dismiss resolve null and leave the activity running.
    assertEquals(false, js { completeFill("ann", "s3cret", it) })
    assertNull(js { cancelAutofill(it) })
    assertNull(js { dismissSave(it) })
    assertFalse(main.isFinishing)

    val fill = fillFlow()
    assertNull(js { cancelAutofill(it) })
    assertEquals(Activity.RESULT_CANCELED, shadowOf(fill).resultCode)
    assertTrue(fill.isFinishing)
    val save = saveFlow()
    assertNull(js { dismissSave(it) })
    assertTrue(save.isFinishing)
  }

  @Test
  fun autofillIsEnabledWhenTheSystemReportsAService() {
    mainActivity()
    assertEquals(false, js { isAutofillServiceEnabled(it) })

    val manager = app.getSystemService(AutofillManager::class.java)
    // The check answers false at first; swapping the manager's private mService for a binder that
    // answers each isServiceEnabled query by sending 1 to the receiver turns the answer to true.
    val service = AutofillManager::class.java.getDeclaredField("mService")
    service.isAccessible = true
    service.set(manager, object : IAutoFillManager.Default() {
      override fun isServiceEnabled(userId: Int, packageName: String?, receiver: IResultReceiver) {
        receiver.send(1, null)
      }
    })
    assertEquals(true, js { isAutofillServiceEnabled(it) })
  }

  @Test
  fun openAutofillSettingsStartsThePickerForThisApp() {
    mainActivity()
    assertEquals(true, js { openAutofillSettings(it) })
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, intent.action)
    // The data URI names this app's package, so the picker is offered for this app.
    assertEquals(Uri.parse("package:com.mirorex"), intent.data)
    assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
  }

  @Test
  fun openAutofillSettingsFallsBackToAppDetailsElseAnswersFalse() {
    mainActivity()
    // With checkActivities(true), Robolectric refuses intents that no activity resolves. With
    // nothing registered, both settings screens fail and the bridge answers false.
    shadowOf(app).checkActivities(true)
    assertEquals(false, js { openAutofillSettings(it) })

    val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.mirorex"))
    val settings = ResolveInfo()
    settings.activityInfo = ActivityInfo().apply { packageName = "settings"; name = "Details" }
    // Only the app-details intent gets a resolver, so the fallback can start while the picker
    // still cannot.
    shadowOf(app.packageManager).addResolveInfoForIntent(details, settings)
    assertEquals(true, js { openAutofillSettings(it) })
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
  }
}
