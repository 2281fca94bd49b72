package app.league.popup

import com.jalroLia.serveros.widget.chatPop.PopType

// 定义 PopItem 数据类
data class PopItem(
    val title: String,
    val resId: Int,
    val type: PopType
)
