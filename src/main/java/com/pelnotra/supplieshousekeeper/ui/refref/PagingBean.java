package com.pelnotra.supplieshousekeeper.ui.refref;

/**
 * @Description 分页信息. Pages are numbered from 1; after reset() the next addIndex() gives page 2.
 */
public class PagingBean {
    //当前页
    private int pageIndex = 1;
    //每页条数
    private int pageSize = 20;
    //总条数
    private int total = 0;
    //已加载条数
    private int currentCount = 0;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public void addIndex() {
        pageIndex++;
    }

    public void reset() {
        pageIndex = 1;
        currentCount = 0;
    }
}
