/*
 * Plain mutable holder for one map marker; getters return exactly what the setters stored, and
 * unset fields stay null, or 0 for the type.
 */
package com.pelnotra.supplieshousekeeper.bean;

/**
 * A map marker: position (as strings), marker type and the ids of the record behind it.
 */
public class MyLatLng {
    /**
     * Coordinates are kept as text and not checked, so a caller must parse them before doing any
     * arithmetic.
     */
    private String lat;
    private String lng;
    /**
     * Defaults to 0 when never set; what each value means is decided by the code that reads it.
     */
    private int type;
    private String id;
    private String installId;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstallId() {
        return installId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }
}
