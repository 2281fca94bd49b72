package app.event

/**
 * 登录成功通知事件
 */
data class LoginSuccessEvent(val isLogin: Boolean)
