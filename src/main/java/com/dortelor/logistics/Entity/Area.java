/*
 * Holds one region record as a plain serializable value: an id, a parent id, a postal code, a
 * level number and name fields for province, city, district and location. The fields are filled
 * either all at once by the eight-argument constructor or one by one through setters after the
 * empty constructor, and the getters return them unchanged. toString joins every field into one
 * line, which suits logging.
 */
package com.dortelor.logistics.Entity;

import java.io.Serializable;

public class Area implements Serializable {
    private int ha_id;
    private int parentId;
    private String zipCode;
    private int levelType;
    private String province;
    private String city;
    private String district;
    private String location;

    /**
     * String fields are wrapped in single quotes and int fields are printed bare. A string that
     * was never set prints as 'null'.
     */
    @Override
    public String toString() {
        return "Area{" +
                "ha_id=" + ha_id +
                ", parentId=" + parentId +
                ", zipCode='" + zipCode + '\'' +
                ", levelType=" + levelType +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", location='" + location + '\'' +
                '}';
    }

    /**
     * Leaves the three int fields at 0 and the five strings null until the setters run.
     */
    public Area(){

    }

    public int getHa_id() {
        return ha_id;
    }

    public void setHa_id(int ha_id) {
        this.ha_id = ha_id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Copies each argument straight into the field of the same name with no checks, so null
     * strings and any int values are accepted.
     */
    public Area(int ha_id, int parentId, String zipCode, int levelType, String province, String city, String district, String location) {
        this.ha_id = ha_id;
        this.parentId = parentId;
        this.zipCode = zipCode;
        this.levelType = levelType;
        this.province = province;
        this.city = city;
        this.district = district;
        this.location = location;
    }
}
