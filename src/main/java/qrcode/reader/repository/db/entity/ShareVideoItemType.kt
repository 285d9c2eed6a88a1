/*
 * Lists share-target categories, each paired with a fixed integer code.
 */
package qrcode.reader.repository.db.entity

enum class ShareVideoItemType(val type:Int) {

    //最近聊天
    RECENT_CHATS (0),
    //好友
    FRIENDS (1),
    //关注
    FOLLOWING (2),
    CHAR (3)
}
