/* Stand-in for Sobot's Information (com.sobot.chat.api.model), customer-service chat settings: keeps what it is given. */
package com.sobot.chat.api.model;

public class Information {
    private boolean useVoice;
    private String uid;
    private String appkey;

    public void setUseVoice(boolean useVoice) {
        this.useVoice = useVoice;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
