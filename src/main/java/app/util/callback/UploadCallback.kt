package app.util.callback

/**
 * Result of one upload through an UploaderBase: the public url on success, onFail otherwise;
 * onProgress gets the percent done where the storage SDK reports it.
 */
interface UploadCallback {
    fun onProgress(complete: Int)

    fun onSuccess(url: String?)

    fun onFail()
}
