package com.selvolio.chainup.bean

/** The user's messages, by type. */
class Message {
    class Type

    class MessageBean {
        data class Detail(val content: String = "", val date: String = "", val type_id: Int = 0)
    }
}
