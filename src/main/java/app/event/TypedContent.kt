package app.event

/**
 * 带类型的内容包装类
 */
class TypedContent(
    val type: String,
    val content: String
)
