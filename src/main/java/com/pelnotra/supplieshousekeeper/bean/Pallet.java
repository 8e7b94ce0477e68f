/*
 * Carries one pallet code through a plain getter and setter.
 */
package com.pelnotra.supplieshousekeeper.bean;

public class Pallet {
    private String palletCode ;

    public String getPalletCode() {
        return palletCode;
    }

    public void setPalletCode(String palletCode) {
        this.palletCode = palletCode;
    }
}
