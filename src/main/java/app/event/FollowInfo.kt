package app.event

/**
 * 关注时需要先跳转到登录界面，成功后再继续关注操作
 * @param id 关注的id
 * @param type 关注id的类型
 * @param isFollow 要处理的类型
 * @param tag 来源标志
 */
class FollowInfo(val id: Long, val type: Int, val isFollow: Int, val tag: String? = null)
