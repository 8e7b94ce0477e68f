/*
 * Mutable holder pairing a stock-up task id with the coordinates, province and city recorded for
 * it; getters return what the setters stored, null when unset.
 */
package com.pelnotra.supplieshousekeeper.bean;

/**
 * One finished stock-up task with the position it was finished at, sent in "palletCodes".
 */
public class StockUpTask {
    /**
     * Latitude and longitude are text, not numbers, and are not validated, so an empty or
     * malformed value passes through unchanged.
     */
    private String lat;
    private String lng;
    private String province;
    private String city;
    private String stockUpTaskId;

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

    public String getStockUpTaskId() {
        return stockUpTaskId;
    }

    public void setStockUpTaskId(String stockUpTaskId) {
        this.stockUpTaskId = stockUpTaskId;
    }
}
