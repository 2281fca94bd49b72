package app.event

/*
* 更新消息content
* type = 1 更改自己的消息，0 删除消息 2撤回消息
* mid 自己的消息id
* content 消息内容
* */
class MsgContentInfo(val type: Int, val mid: String, val content: String? = null)
