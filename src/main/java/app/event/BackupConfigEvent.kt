package app.event

/**
 * 该事件用于配置加载完成事件
 */
data class BackupConfigEvent(val haveNewConfig: Boolean)
