package app.base.callback

import com.jalroLia.serveros.entity.BaseResData

/**
 * The text to show for a failed request: the server's msg when the result is a response
 * envelope, the text itself when it is a String, else a general network error. The six names are
 * one function.
 */
object ResponseMessages {
    private const val NETWORK_ERROR = "网络异常，请稍后重试"

    @JvmStatic
    fun getMessage(result: Any?): String = when (result) {
        is BaseResData -> result.msg?.takeIf { it.isNotBlank() } ?: NETWORK_ERROR
        is String -> result.ifBlank { NETWORK_ERROR }
        else -> NETWORK_ERROR
    }

    @JvmStatic fun errorMessage(result: Any?): String = getMessage(result)
    @JvmStatic fun message(result: Any?): String = getMessage(result)
    @JvmStatic fun messageOf(result: Any?): String = getMessage(result)
    @JvmStatic fun toMessage(result: Any?): String = getMessage(result)
    @JvmStatic fun getErrorMessage(result: Any?): String = getMessage(result)
}
