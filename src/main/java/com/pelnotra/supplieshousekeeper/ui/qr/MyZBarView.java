/*
 * Concrete scan view for layouts; all behaviour comes from QRCodeView, with only the attribute
 * constructor added.
 */
package com.pelnotra.supplieshousekeeper.ui.qr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局中使用的扫码视图（R.id.zBarView / R.id.zbarview）
 */
public class MyZBarView extends QRCodeView {

    public MyZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
