/*
 * Carries one transfer or delivery row as eight string fields on top of the id and type inherited
 * from Entity. The fragment that lists these rows builds each one with the empty constructor and
 * fills seven of the fields through setters. Transfer rows come from at_* keys and delivery rows
 * from dv_* keys, so the same field can hold differently named data depending on the list. Its own
 * code never reads or writes the inherited id and type, and toString leaves them out.
 */
package com.dortelor.logistics.Entity;

public class Transform extends Entity {
    private String at_id;
    private String at_code;
    private String at_manphone;
    private String at_createtime;
    private String at_destname;
    private String at_manname;
    private String at_destphone;
    private String transformId;//调拨单号

    /**
     * Leaves every string field null, so toString shows 'null' for any field the caller did not
     * set; the fragment never sets transformId.
     */
    public Transform() {

    }

    @Override
    public String toString() {
        return "Transform{" +
                "at_id='" + at_id + '\'' +
                ", at_code='" + at_code + '\'' +
                ", at_manphone='" + at_manphone + '\'' +
                ", at_createtime='" + at_createtime + '\'' +
                ", at_destname='" + at_destname + '\'' +
                ", at_manname='" + at_manname + '\'' +
                ", at_destphone='" + at_destphone + '\'' +
                ", transformId='" + transformId + '\'' +
                '}';
    }

    public String getAt_id() {
        return at_id;
    }

    public void setAt_id(String at_id) {
        this.at_id = at_id;
    }

    public String getAt_code() {
        return at_code;
    }

    public void setAt_code(String at_code) {
        this.at_code = at_code;
    }

    public String getAt_manphone() {
        return at_manphone;
    }

    public void setAt_manphone(String at_manphone) {
        this.at_manphone = at_manphone;
    }

    public String getAt_createtime() {
        return at_createtime;
    }

    public void setAt_createtime(String at_createtime) {
        this.at_createtime = at_createtime;
    }

    public String getAt_destname() {
        return at_destname;
    }

    public void setAt_destname(String at_destname) {
        this.at_destname = at_destname;
    }

    public String getAt_manname() {
        return at_manname;
    }

    public void setAt_manname(String at_manname) {
        this.at_manname = at_manname;
    }

    public String getAt_destphone() {
        return at_destphone;
    }

    public void setAt_destphone(String at_destphone) {
        this.at_destphone = at_destphone;
    }

    public String getTransformId() {
        return transformId;
    }

    public void setTransformId(String transformId) {
        this.transformId = transformId;
    }

    /**
     * Assigns the eight arguments in declaration order without checks; the inherited id and type
     * keep their default of 0.
     */
    public Transform(String at_id, String at_code, String at_manphone, String at_createtime, String at_destname, String at_manname, String at_destphone, String transformId) {
        this.at_id = at_id;
        this.at_code = at_code;
        this.at_manphone = at_manphone;
        this.at_createtime = at_createtime;
        this.at_destname = at_destname;
        this.at_manname = at_manname;
        this.at_destphone = at_destphone;
        this.transformId = transformId;


    }
}
