/*
 * Mutable holder pairing a transport task id with the coordinates, province and city recorded for
 * it; it has the same fields as StockUpTask except the id name.
 */
package com.pelnotra.supplieshousekeeper.bean;

/**
 * One transport task with the position the driver took it at, sent in the "transports" array.
 */
public class Transport {
    /**
     * Coordinates stay as strings exactly as set; nothing here parses or range-checks them.
     */
    private String lat;
    private String lng;
    private String province;
    private String city;
    private String taskId;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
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

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
