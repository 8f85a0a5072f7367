/*
 * Immutable record of one past order. It carries the device, service, quantity and url values that
 * sendOrder posts, plus an id, user id and datetime. Being Serializable, it can be passed through
 * Java serialization, for example in Intent extras.
 */
package com.jalmerio.kazan.models;

import java.io.Serializable;

public class HistoryModel implements Serializable {
    private int id;

    private String device_id;

    private int service_id;

    private int quantity;

    private int user_id;

    private String url;
    /**
     * Kept as the raw string and never parsed to a date type.
     */
    private String datetime;
    public HistoryModel(int id, String device_id, int service_id, int quantity, int user_id, String url, String datetime) {
        this.id = id;
        this.device_id = device_id;
        this.service_id = service_id;
        this.quantity = quantity;
        this.user_id = user_id;
        this.url = url;
        this.datetime = datetime;
    }

    public String getDatetime() {
        return datetime;
    }

    public int getService_id() {
        return service_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUrl() {
        return url;
    }
}
