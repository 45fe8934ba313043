/*
 * Fill and save requests share one counter, so ids are unique across both maps. Callers store a
 * request, pass the id along, then look it up by that id. Fill requests can be peeked repeatedly
 * before removal, while save requests are only taken, once.
 */
package com.mirorex.autofill

import android.view.autofill.AutofillId

import java.util.concurrent.atomic.AtomicLong

/**
 * Process-local store for pending autofill requests, held in memory and keyed by a monotonically
 * incrementing id.
 */
object AutofillRequestStore {

  data class FillRequest(
    val id: Long,
    val usernameId: AutofillId?,
    val passwordId: AutofillId?,
    val domain: String?
  )

  data class SaveRequest(
    val id: Long,
    val username: String?,
    val password: String?,
    val domain: String?
  )

  private val counter = AtomicLong(0)
  private val fillRequests = mutableMapOf<Long, FillRequest>()
  private val saveRequests = mutableMapOf<Long, SaveRequest>()

  fun storeFill(usernameId: AutofillId?, passwordId: AutofillId?, domain: String?): Long {
    /**
     * Ids start at 1, so the -1 default that AutofillActivity reads for a missing id never matches
     * an entry.
     */
    val id = counter.incrementAndGet()
    fillRequests[id] = FillRequest(id, usernameId, passwordId, domain)
    return id
  }

  fun peekFill(id: Long): FillRequest? = fillRequests[id]

  fun takeFill(id: Long): FillRequest? = fillRequests.remove(id)

  fun storeSave(username: String?, password: String?, domain: String?): Long {
    val id = counter.incrementAndGet()
    saveRequests[id] = SaveRequest(id, username, password, domain)
    return id
  }

  fun takeSave(id: Long): SaveRequest? = saveRequests.remove(id)
}
