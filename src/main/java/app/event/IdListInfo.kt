package app.event

//用于更新关注，收藏，推荐数据集
class IdListInfo(val type: String, val ids: List<Int>? = null, val addId: Int = 0)
