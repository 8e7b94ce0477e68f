/*
 * Plain data holder for a receipt's delivery, with one getter and one setter per field and no
 * checks on the values.
 */
package com.pelnotra.supplieshousekeeper.bean;

/**
 * The delivery a receipt belongs to: driver, order, plate and supplier companies.
 */
public class ErrorFeedBack {
    private String driver;
    private String order;
    private String plate;
    private String[] supplier;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String[] getSupplier() {
        return supplier;
    }

    /**
     * The array is stored by reference, so later changes by the caller show up through
     * getSupplier.
     */
    public void setSupplier(String[] supplier) {
        this.supplier = supplier;
    }
}
