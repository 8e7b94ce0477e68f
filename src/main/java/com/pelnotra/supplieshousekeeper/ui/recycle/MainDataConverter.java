/*
 * Gives DataConverter a concrete subclass whose convert override builds no entity list.
 */
package com.pelnotra.supplieshousekeeper.ui.recycle;

import java.util.ArrayList;

/**
 * @Description recyclerview数据转化工具
 */
public class MainDataConverter extends DataConverter {
    @Override
    public ArrayList<MultipleItemEntity> convert() {
        return null;
    }
}
