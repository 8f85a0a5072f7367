/*
 * Describes one orderable service as ServiceDialog reads it: header is the title, dialog_text the
 * hint for the link field, type picks the send rule, and minLimit bounds type 6001. The
 * constructor sets only header, service_id, type and name. The remaining fields stay null or zero
 * unless deserialization fills them.
 */
package com.jalmerio.kazan.models;

import java.io.Serializable;

public class ServiceModel implements Serializable {
    private String header;
    private int service_id;
    private int type;
    private String name;
    private String dialog_text;
    /**
     * At its default of 0, any non-negative quantity passes the type-6001 minimum check.
     */
    private int minLimit;
    private int maxLimit;

    public ServiceModel(String header, int service_id, int type, String name) {
        this.header = header;
        this.service_id = service_id;
        this.type = type;
        this.name = name;
    }

    public int getMaxLimit() {
        return maxLimit;
    }

    public int getMinLimit() {
        return minLimit;
    }

    public int getType() {
        return type;
    }

    public int getService_id() {
        return service_id;
    }

    public String getDialog_text() {
        return dialog_text;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }
}
