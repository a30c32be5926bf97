/*
 * Stand-in for WsManager (com.rabtman.wsmanager), a working replacement: one websocket to wsUrl through
 * OkHttp's WebSocket, with connect / disconnect, sending text, the connected state, and the socket's
 * events handed to a WsStatusListener on the main thread (binary frames as ByteString).
 */
package com.rabtman.wsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rabtman.wsmanager.listener.WsStatusListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WsManager {
    private final String wsUrl;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WsStatusListener wsStatusListener;
    private WebSocket webSocket;
    private volatile boolean connected;

    private WsManager(Builder builder) {
        wsUrl = builder.wsUrl;
        client = builder.client != null ? builder.client : new OkHttpClient();
    }

    public void setWsStatusListener(WsStatusListener listener) {
        wsStatusListener = listener;
    }

    public boolean isWsConnected() {
        return connected;
    }

    /** Opens the socket unless it is open or opening. */
    public synchronized void startConnect() {
        // This stub makes no network check; the library first checks connectivity through the
        // Builder's context and stays disconnected when there is none.
        if (webSocket != null) {
            return;
        }
        webSocket = client.newWebSocket(new Request.Builder().url(wsUrl).build(), new SocketListener());
    }

    /** Closes the socket (normal closure). */
    public synchronized void stopConnect() {
        if (webSocket != null) {
            webSocket.close(1000, "normal close");
            webSocket = null;
        }
        connected = false;
    }

    /** Sends a text frame; false when not connected. */
    public boolean sendMessage(String msg) {
        WebSocket socket = webSocket;
        return connected && socket != null && socket.send(msg);
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private final class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, final Response response) {
            connected = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, final String text) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onMessage(text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, final ByteString bytes) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onMessage(bytes);
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, final int code, final String reason) {
            socket.close(code, reason);
            post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onClosing(code, reason);
                }
            });
        }

        @Override
        public void onClosed(WebSocket socket, final int code, final String reason) {
            closedBy(socket);
            post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onClosed(code, reason);
                }
            });
        }

        @Override
        public void onFailure(WebSocket socket, final Throwable t, final Response response) {
            // After a failure this stub leaves the socket closed until startConnect is called
            // again, while the library by default schedules reconnect attempts.
            closedBy(socket);
            post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onFailure(t, response);
                }
            });
        }

        private void closedBy(WebSocket socket) {
            synchronized (WsManager.this) {
                if (webSocket == socket) {
                    webSocket = null;
                    connected = false;
                }
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private String wsUrl;
        private OkHttpClient client;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder wsUrl(String url) {
            wsUrl = url;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
