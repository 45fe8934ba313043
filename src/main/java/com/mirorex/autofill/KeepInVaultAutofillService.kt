/*
 * Handles Android autofill fill and save requests for KeepInVault without holding any credential
 * values itself. On a fill request it parses the latest structure and records the target field ids
 * and domain in AutofillRequestStore. It then returns one locked dataset whose authentication
 * intent opens AutofillActivity with the stored request id. On a save request it reads the typed
 * username and password out of the structure, stores them the same way, and launches
 * AutofillActivity in save mode. The request id is the only link passed from this service to the
 * activity.
 */
package com.mirorex.autofill

import android.app.PendingIntent
import android.app.assist.AssistStructure
import android.content.Intent
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.Dataset
import android.service.autofill.FillCallback
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.SaveCallback
import android.service.autofill.SaveInfo
import android.service.autofill.SaveRequest
import android.view.autofill.AutofillId
import android.widget.RemoteViews

class KeepInVaultAutofillService : AutofillService() {

    override fun onFillRequest(
        request: FillRequest,
        cancellationSignal: CancellationSignal,
        callback: FillCallback,
    ) {
        // Only the most recent fill context is parsed; with none, a null response tells the
        // framework there is nothing to offer.
        val structure: AssistStructure = request.fillContexts.lastOrNull()?.structure ?: run {
            callback.onSuccess(null)
            return
        }

        val parsed = AutofillStructureParser.parse(structure)
        if (parsed.usernameId == null && parsed.passwordId == null) {
            callback.onSuccess(null)
            return
        }

        // The web domain is preferred over the app package, so a page in a browser is keyed by its
        // site rather than by the browser app.
        val domain = parsed.webDomain ?: parsed.packageName
        // AutofillActivity receives only this returned id and uses it to look up the field ids and
        // domain.
        val requestId = AutofillRequestStore.storeFill(
            parsed.usernameId,
            parsed.passwordId,
            domain,
        )

        // Label of the single locked entry shown in the autofill dropdown.
        val presentation = RemoteViews(packageName, android.R.layout.simple_list_item_1).apply {
            setTextViewText(android.R.id.text1, "Unlock KeepInVault to fill")
        }

        val authIntent = Intent(this, AutofillActivity::class.java).apply {
            putExtra(AutofillActivity.EXTRA_MODE, AutofillActivity.MODE_FILL)
            putExtra(AutofillActivity.EXTRA_REQUEST_ID, requestId)
        }
        // The request id also serves as the PendingIntent request code, and FLAG_CANCEL_CURRENT
        // replaces any earlier intent with the same code. FLAG_MUTABLE lets the framework add its
        // extras when it fires the intent.
        val authPending = PendingIntent.getActivity(
            this,
            requestId.toInt(),
            authIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE,
        )

        val datasetBuilder = Dataset.Builder(presentation).apply {
            // Null values, because the dataset stays locked until authentication; each field id
            // must still be listed for the dataset to cover it.
            parsed.usernameId?.let { setValue(it, null) }
            parsed.passwordId?.let { setValue(it, null) }
            setAuthentication(authPending.intentSender)
        }
        val responseBuilder = FillResponse.Builder()
            .addDataset(datasetBuilder.build())

        // onSaveRequest fails without a password, so a username-only form offers no save.
        val saveIds = listOfNotNull(parsed.passwordId)
        if (saveIds.isNotEmpty()) {
            // The password id is required. The username id is optional, and the username type flag
            // is set only when a username field was found.
            val saveInfo = SaveInfo.Builder(
                SaveInfo.SAVE_DATA_TYPE_PASSWORD or
                    (if (parsed.usernameId != null) SaveInfo.SAVE_DATA_TYPE_USERNAME else 0),
                saveIds.toTypedArray(),
            ).apply {
                if (parsed.usernameId != null) {
                    setOptionalIds(arrayOf(parsed.usernameId))
                }
            }.build()
            responseBuilder.setSaveInfo(saveInfo)
        }

        callback.onSuccess(responseBuilder.build())
    }

    override fun onSaveRequest(request: SaveRequest, callback: SaveCallback) {
        val structure = request.fillContexts.lastOrNull()?.structure ?: run {
            callback.onFailure("Nothing to save.")
            return
        }

        val parsed = AutofillStructureParser.parse(structure)
        // Values are read from the submitted structure, so the ids come from a fresh parse rather
        // than from the fill-time store.
        val username = parsed.usernameId?.let { findTextValue(structure, it) }
        val password = parsed.passwordId?.let { findTextValue(structure, it) }

        // A null or empty password aborts, even when a username was typed.
        if (password.isNullOrEmpty()) {
            callback.onFailure("No password captured.")
            return
        }

        val domain = parsed.webDomain ?: parsed.packageName
        val requestId = AutofillRequestStore.storeSave(
            username,
            password,
            domain,
        )
        val intent = Intent(this, AutofillActivity::class.java).apply {
            putExtra(AutofillActivity.EXTRA_MODE, AutofillActivity.MODE_SAVE)
            putExtra(AutofillActivity.EXTRA_REQUEST_ID, requestId)
            // A service has no task of its own, so launching an activity from it needs a new task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        // Success is reported as soon as the activity starts; the user confirms or discards the
        // credentials there.
        callback.onSuccess()
    }

    /**
     * Returns the text value of the node with this id in the first window that contains it.
     * Returns null when that node's value is not text or no window holds the id.
     */
    private fun findTextValue(structure: AssistStructure, id: AutofillId): String? {
        for (i in 0 until structure.windowNodeCount) {
            val window = structure.getWindowNodeAt(i)
            val node = findNode(window.rootViewNode, id) ?: continue
            return node.autofillValue?.takeIf { it.isText }?.textValue?.toString()
        }
        return null
    }

    /**
     * Depth-first pre-order search that returns the first node whose AutofillId equals the given
     * one.
     */
    private fun findNode(node: AssistStructure.ViewNode, id: AutofillId): AssistStructure.ViewNode? {
        if (node.autofillId == id) return node
        for (i in 0 until node.childCount) {
            findNode(node.getChildAt(i), id)?.let { return it }
        }
        return null
    }
}
