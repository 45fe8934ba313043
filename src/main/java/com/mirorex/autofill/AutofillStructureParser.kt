/*
 * Walks every window's view tree in an AssistStructure depth-first and picks at most one username
 * and one password AutofillId, plus the first web domain it meets. Each node is tested in three
 * passes that share one ParseState: declared autofill hints, then HTML input attributes, then a
 * weaker input-type and keyword guess that fills only the fallback slots. In each slot the first
 * match in tree order wins. Fallbacks are used only when no stronger match exists anywhere in the
 * structure.
 */
package com.mirorex.autofill

import android.app.assist.AssistStructure
import android.text.InputType
import android.view.View
import android.view.autofill.AutofillId

object AutofillStructureParser {

    data class ParsedFields(
        val usernameId: AutofillId?,
        val passwordId: AutofillId?,
        val webDomain: String?,
        val packageName: String?,
    )

    /**
     * Mutable accumulator passed through the recursive visit; each slot is set only while null, so
     * earlier nodes in traversal order keep priority.
     */
    private class ParseState {
        var username: AutofillId? = null
        var password: AutofillId? = null
        var usernameFallback: AutofillId? = null
        var passwordFallback: AutofillId? = null
        var webDomain: String? = null
    }

    private val USERNAME_HINTS = setOf(
        View.AUTOFILL_HINT_USERNAME,
        View.AUTOFILL_HINT_EMAIL_ADDRESS,
    )
    private val PASSWORD_HINTS = setOf(
        View.AUTOFILL_HINT_PASSWORD,
    )

    /**
     * Strong matches and fallbacks are merged only after all windows are visited, so a hinted
     * password field in window 1 beats an inputType-only password field in window 0.
     */
    fun parse(structure: AssistStructure): ParsedFields {
        val state = ParseState()

        for (i in 0 until structure.windowNodeCount) {
            val windowNode = structure.getWindowNodeAt(i)
            visit(state, windowNode.rootViewNode)
        }

        return ParsedFields(
            usernameId = state.username ?: state.usernameFallback,
            passwordId = state.password ?: state.passwordFallback,
            webDomain = state.webDomain,
            packageName = structure.activityComponent?.packageName,
        )
    }

    private fun visit(state: ParseState, node: AssistStructure.ViewNode) {
        val nodeDomain = node.webDomain
        // Only the first non-null domain is kept, so the domain reached first in pre-order
        // traversal wins.
        if (nodeDomain != null && state.webDomain == null) {
            state.webDomain = nodeDomain
        }

        val hints = node.autofillHints
        val autofillId = node.autofillId

        if (autofillId != null && hints != null) {
            if (state.username == null && hints.any { it in USERNAME_HINTS }) {
                state.username = autofillId
            }
            if (state.password == null && hints.any { it in PASSWORD_HINTS }) {
                state.password = autofillId
            }
        }

        if (autofillId != null && (state.username == null || state.password == null)) {
            val htmlInfo = node.htmlInfo
            if (htmlInfo != null && "input".equals(htmlInfo.tag, ignoreCase = true)) {
                // Attribute names and values are lowercased so matching ignores case, and a null
                // value becomes an empty string; if a name repeats, associate keeps the last
                // value.
                val attrs = htmlInfo.attributes?.associate { it.first.lowercase() to (it.second ?: "").lowercase() } ?: emptyMap()
                // autocomplete holds space-separated tokens, so "section-login username" becomes
                // ["section-login", "username"] and matches as a username.
                val autocomplete = (attrs["autocomplete"] ?: "").split(" ").filter { it.isNotBlank() }
                val type = attrs["type"] ?: "text"

                val looksLikePassword = type == "password" || autocomplete.any { it == "current-password" || it == "new-password" }
                val looksLikeUsername = type == "email" || autocomplete.any { it == "username" || it == "email" }

                if (state.username == null && looksLikeUsername) state.username = autofillId
                if (state.password == null && looksLikePassword) state.password = autofillId
            }
        }

        // Heuristic fallback: input type for passwords, id/hint keywords for usernames
        if (autofillId != null && (state.username == null || state.password == null)) {
            // A node whose inputType marks it as a password can never become a username fallback,
            // even after passwordFallback is already taken.
            val isPasswordByInputType = isPasswordField(node.inputType)
            val idEntry = node.idEntry ?: ""
            val hint = node.hint ?: ""
            val combined = "$idEntry $hint".lowercase()

            if (isPasswordByInputType && state.passwordFallback == null) {
                state.passwordFallback = autofillId
            } else if (!isPasswordByInputType && state.usernameFallback == null) {
                // Plain substring test, so an idEntry of "userid", or a null idEntry with hint
                // "Email" (combined " email"), both match.
                if (combined.contains("user") || combined.contains("email") || combined.contains("login")) {
                    state.usernameFallback = autofillId
                }
            }
        }

        // Children are visited after their parent, which gives pre-order depth-first priority.
        for (i in 0 until node.childCount) {
            visit(state, node.getChildAt(i))
        }
    }

    /**
     * The three text password variations are compared without checking the class. The numeric
     * password variation counts only when the class is number, because variation bits are read
     * relative to the input class.
     */
    private fun isPasswordField(inputType: Int): Boolean {
        return when (inputType and InputType.TYPE_MASK_VARIATION) {
            InputType.TYPE_TEXT_VARIATION_PASSWORD -> true
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> true
            InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD -> true
            else -> (inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER &&
                (inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
    }
}
