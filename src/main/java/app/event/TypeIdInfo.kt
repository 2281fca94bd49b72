package app.event

//用于更新关注，收藏，推荐数据集
class TypeIdInfo(val type: String, val id: String? = null)
