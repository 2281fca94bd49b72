package app.event

/**
 *   用于代表登录状态的事件，
 *   便于一些列表界面区分登录状态了解自己是否是登录用户
 */
class LoginState(val isLogin: Boolean)
