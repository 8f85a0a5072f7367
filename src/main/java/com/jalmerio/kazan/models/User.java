/*
 * Account data nested in BaseResponse. With no constructor arguments or setters, its values come
 * only from deserialization. Every field, credit included, is a String, so numeric use requires
 * parsing first.
 */
package com.jalmerio.kazan.models;

import java.io.Serializable;

public class User implements Serializable {
    private String device_id;
    private String credit;
    private String id;
    private String isVerify;

    public String getIsVerify() {
        return isVerify;
    }

    public String getId() {
        return id;
    }

    public String getCredit() {
        return credit;
    }

    public String getDevice_id() {
        return device_id;
    }
}
