/*
 * Base for classes that turn source data into a list of MultipleItemEntity rows.
 */
package com.pelnotra.supplieshousekeeper.ui.recycle;

import java.util.ArrayList;

/**
 * @Description recyclerview数据转化基类
 */
public abstract class DataConverter {

    public abstract ArrayList<MultipleItemEntity> convert();
}
