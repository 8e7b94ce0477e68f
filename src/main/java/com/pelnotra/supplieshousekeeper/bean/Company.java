package com.pelnotra.supplieshousekeeper.bean;

/**
 * A company shown by name in the search suggestions.
 */
public class Company {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
