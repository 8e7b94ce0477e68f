/*
 * A drop-down with two add actions. Each tap forwards to the matching OnAddClick method and never
 * closes the window itself. Like the install search popup, it is sized to its content and
 * focusable, over a transparent background.
 */
package com.pelnotra.supplieshousekeeper.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelnotra.supplieshousekeeper.R;

/**
 * 备货添加下拉框：添加箱 / 添加托盘
 */
public class PrepareAddPopup extends PopupWindow {
    /**
     * Read on each tap, so it may be set after construction; while it is null, taps are ignored.
     */
    private OnAddClick onAddClick;

    public void setOnAddClick(OnAddClick onAddClick) {
        this.onAddClick = onAddClick;
    }

    public PrepareAddPopup(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_prepare_add, null);
        // The caller dismisses the popup in its callbacks.
        contentView.findViewById(R.id.tv_add_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAddClick != null) {
                    onAddClick.addBox();
                }
            }
        });
        contentView.findViewById(R.id.tv_add_pallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAddClick != null) {
                    onAddClick.addPallet();
                }
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the window takes key events, such as back, while it is open.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Implementations must dismiss the popup themselves, because the popup never does.
     */
    public interface OnAddClick {
        void addBox();

        void addPallet();
    }
}
