package com.jalroLia.serveros.widget.chatPop

/**
 * Actions a chat pop menu entry can stand for.
 */
enum class PopType {
      /**
     * 删除
     */
    Delete,
    /**
     * 复制
     */
    Copy,
    /**
     * 添加表情
     */
    AddEmoji,
    /**
     *  撤回
     */
    WithDraw,
    /**
     * 转发
     */
    Forward,
    /**
     * 收藏
     */
    Collection,
    /**
     * 引用
     */
    Quote,
    /**
     * 多选
     */
    MultipleSelect,
    /**
     * 删除所有
     */
    DeleteAll,
}
