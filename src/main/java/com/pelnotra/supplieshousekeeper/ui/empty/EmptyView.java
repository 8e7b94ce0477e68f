/*
 * Grey, centred text view whose label is fixed in code.
 */
package com.pelnotra.supplieshousekeeper.ui.empty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Placeholder shown in place of an empty list.
 */
public class EmptyView extends TextView {

    /**
     * Built from a layout; any text attribute given there is overwritten by the setText call
     * below.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("暂无数据");
        setTextColor(Color.GRAY);
        setGravity(Gravity.CENTER);
    }
}
