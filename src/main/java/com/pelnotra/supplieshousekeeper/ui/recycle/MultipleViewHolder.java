package com.pelnotra.supplieshousekeeper.ui.recycle;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * @Description recyclerview 多布局ViewHolder, created by BRVAH through the (View) constructor
 */
public class MultipleViewHolder extends BaseViewHolder {

    public MultipleViewHolder(View view) {
        super(view);
    }
}
