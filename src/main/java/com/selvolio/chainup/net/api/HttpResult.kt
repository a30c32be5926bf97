package com.selvolio.chainup.net.api

/**
 * The server's reply envelope: {"code":"0","msg":"...","data":...}. code "0" is success; "10002" and
 * "10021" mean the session is no longer valid; any other numeric code is a failure told by msg.
 */
data class HttpResult<out T>(val code: String? = null, val msg: String? = null, val data: T? = null) {

    val isSuccess: Boolean
        get() = code == "0"

    fun hasData(): Boolean = data != null
}
