/*
 * Stand-in for WsManager's WsStatusListener (com.rabtman.wsmanager.listener): the socket's events, delivered
 * on the main thread. Text frames arrive in onMessage(String), binary frames (e.g. gzip) in
 * onMessage(ByteString).
 */
package com.rabtman.wsmanager.listener;

import okhttp3.Response;
import okio.ByteString;

public abstract class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
