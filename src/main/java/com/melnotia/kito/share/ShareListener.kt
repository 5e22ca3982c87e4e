package com.melnotia.kito.share

/**
 * Callbacks for the result of a share; failures carry the exception.
 */
interface ShareListener {

    fun onSuccess()

    fun onError(e:Exception)

    fun onCancel()
}
