package com.selvolio.chainup.net.api

/**
 * Server addresses. Both point at this machine by default; ChooseNetAddressActivity replaces them.
 * BASE_URL must end with "/".
 */
object ApiConstants {
    @JvmField
    var BASE_URL: String = "http://127.0.0.1:8080/"

    @JvmField
    var SOCKET_ADDRESS: String = "ws://127.0.0.1:8081"
}
