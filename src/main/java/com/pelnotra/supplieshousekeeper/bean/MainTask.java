/*
 * Holds a task name with the background and icon resource ids used to display it.
 */
package com.pelnotra.supplieshousekeeper.bean;

public class MainTask {
    private int backgroupResource ;
    private String taskName ;
    private int iconResource ;

    /**
     * Takes the name first, then the background, then the icon; swapping the two int ids compiles
     * but shows the wrong drawables.
     */
    public MainTask(String taskName,int backgroupResource ,int iconResource) {
        this.taskName = taskName;
        this.backgroupResource = backgroupResource ;
        this.iconResource = iconResource ;
    }

    public int getBackgroupResource() {
        return backgroupResource;
    }

    public void setBackgroupResource(int backgroupResource) {
        this.backgroupResource = backgroupResource;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }
}
