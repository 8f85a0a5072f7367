/*
 * Holds one parsed server reply that ServiceDialog builds with Gson from the response body, so
 * field names must match the JSON keys. In the shown code, only success and message are read, to
 * decide how an order result is reported. Other fields such as version, forcedUpdate, type and
 * link are exposed through getters for other readers.
 */
package com.jalmerio.kazan.models;

import java.util.ArrayList;

public class BaseResponse {
    private String message;
    /**
     * Boxed, so it stays null when the key is absent; an if test on getSuccess then throws on
     * unboxing.
     */
    private Boolean success;
    private User user;
    public ArrayList<ServiceModel> services;
    public ArrayList<HistoryModel> history;
    public String result;
    public String link;
    public String updateNote;
    public String notice;
    public int version;
    public int forcedUpdate;
    public int type;
    public int system_open;
    public String iglink;
    public String reward;
    public String pnotice;

    public String getPnotice() {
        return pnotice;
    }

    public int getType() {
        return type;
    }

    public int getForcedUpdate() {
        return forcedUpdate;
    }

    public int getVersion() {
        return version;
    }

    public String getResult() {

        return result;
    }

    public String getLink() {
        return link;
    }

    public String getUpdateNote() {
        return updateNote;
    }

    public int getSystem_open() {
        return system_open;
    }

    public String getIglink() {
        return iglink;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public User getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }

    public String getReward() {
        return reward;
    }

    public String getNotice() {
        return notice;
    }
}
