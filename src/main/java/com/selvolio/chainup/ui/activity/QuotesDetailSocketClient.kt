/*
 * Links a WebSocket to QuotesDetailActivity. Opening the socket starts a thread that sends
 * subscriptions. Each binary frame is gunzipped, answered with a pong if it mentions ping, then
 * passed to handleData. Text frames, close and errors are only logged.
 */
package com.selvolio.chainup.ui.activity

import android.util.Log
import com.selvolio.chainup.util.GZIPUtils
import java.net.URI
import java.nio.ByteBuffer
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

// 自定义第一个paramters传入Activity
// 使可以调用Activity里面的方法
class QuotesDetailSocketClient(internal val activity: QuotesDetailActivity, uri: URI) : WebSocketClient(uri) {

    /**
     * 这里是建立连接的时候调用
     * 作为得到建立的连接之后订阅相关频道
     */
    override fun onOpen(handshakedata: ServerHandshake?) {
        Log.i("test", "onOpen")
        // The subscriptions are sent on a new thread through SubscribeRunnable.
        Thread(SubscribeRunnable(this)).start()
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        Log.i("test", "onClose")
    }

    /**
     * 二进制数据
     */
    override fun onMessage(bytes: ByteBuffer?) {
        super.onMessage(bytes)
        val ret = GZIPUtils.uncompressToString(bytes?.array())
        if (ret != null && ret.isNotBlank()) {
            //回复ping的消息免得服务器进行断开
            if (ret.contains("ping")) {
                // Swaps every "ping" in the text for "pong", then sends through the activity's
                // mSocketClient rather than through this instance.
                val pong = ret.replace("ping", "pong")
                activity.mSocketClient.send(pong)
            }
            activity.handleData(ret)
        }
    }

    override fun onMessage(message: String?) {
        Log.i("test", "onMessage")
    }

    override fun onError(ex: Exception?) {
        Log.i("test", "onError")
    }
}
