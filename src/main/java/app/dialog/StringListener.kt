/*
 * Declares a single callback that receives one String result.
 */
package app.dialog

interface StringListener {
    fun onResult(result: String)
}
