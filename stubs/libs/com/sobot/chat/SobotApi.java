/*
 * Stand-in for SobotApi (com.sobot.chat), customer-service chat: a plain stand-in. Nothing is shown; every
 * call does nothing.
 */
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;

public class SobotApi {

    public static void initSobotSDK(Context context, String appkey, String uid) {
    }

    public static void hideHistoryMsg(Context context, long time) {
    }

    public static void setEvaluationCompletedExit(Context context, boolean flag) {
    }

    public static void startSobotChat(Context context, Information info) {
    }
}
