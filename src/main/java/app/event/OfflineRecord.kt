package app.event

//发送离线数量
class OfflineRecord(val type: Int, val uid: Int = 0, val offTime: Long = 0L)
