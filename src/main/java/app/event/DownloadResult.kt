/*
 * Type-coded download report; progress defaults to 0f, and result and md5 default to null.
 */
package app.event

class DownloadResult(val type: Int, val progress: Float = 0f, val result: String? = null, val md5: String? = null)
