/*
 * Reports a share attempt's outcome: success, an error with a nullable exception, or cancellation.
 */
package com.melnotia.kito.share

interface ShareCallback {

    fun onSuccess()

    fun onError(e: Exception?)

    fun onCancel()
}
