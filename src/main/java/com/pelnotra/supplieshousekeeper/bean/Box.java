package com.pelnotra.supplieshousekeeper.bean;

/**
 * One scanned box, sent in the "boxes" list of the stock requests as {"boxCode": ...}.
 */
public class Box {
    private String boxCode;

    public Box(String boxCode) {
        this.boxCode = boxCode;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }
}
