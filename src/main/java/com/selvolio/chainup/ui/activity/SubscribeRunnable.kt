/*
 * Sends four messages in order: a kline history request for the activity's time, a depth
 * subscription, a deal history request and a 24-hour ticker subscription.
 */
package com.selvolio.chainup.ui.activity

import org.java_websocket.exceptions.WebsocketNotConnectedException

class SubscribeRunnable(private val client: QuotesDetailSocketClient) : Runnable {
    override fun run() {
        if (client.isOpen) {
            try {
                client.activity.mSocketClient.send(client.activity.reqKlineHistoryMsg(client.activity.time))
                client.activity.mSocketClient.send(client.activity.subDepthMsg())
                client.activity.mSocketClient.send(client.activity.reqDealHistoryMsg())
                client.activity.mSocketClient.send(client.activity.subTickerFor24hMsg())
            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            }
        }
    }
}
