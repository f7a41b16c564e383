/*
 * Plain holder for one pending-shipment record; getters and setters only copy values, nothing is
 * checked, and every field starts as null.
 */
package com.dortelor.logistics.Entity;

/**
 * 待发数据列表的一条记录：发货人、收货人及是否揽货件("true")
 */
public class OrderDetail {
    private String FromName;
    private String ToName;
    private String FromPhone;
    private String ToPhone;
    /**
     * A string, not a boolean: only the text "true" marks a pickup item, so null or any other
     * value means it is not one.
     */
    private String IsPost;

    public String getFromName() {
        return FromName;
    }

    public void setFromName(String fromName) {
        FromName = fromName;
    }

    public String getToName() {
        return ToName;
    }

    public void setToName(String toName) {
        ToName = toName;
    }

    public String getFromPhone() {
        return FromPhone;
    }

    public void setFromPhone(String fromPhone) {
        FromPhone = fromPhone;
    }

    public String getToPhone() {
        return ToPhone;
    }

    public void setToPhone(String toPhone) {
        ToPhone = toPhone;
    }

    public String getIsPost() {
        return IsPost;
    }

    public void setIsPost(String isPost) {
        IsPost = isPost;
    }
}
