/*
 * Reuses PrintBottomMenuePopup with its empty view turned off and wires the given adapter's row
 * clicks to an optional OnSelect callback.
 */
package com.pelnotra.supplieshousekeeper.ui.popup;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.adapter.BottomMenueAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;

/**
 * 底部选择菜单：与打印设备列表同一弹窗，点击某一行即回调选中项并关闭弹窗
 */
public class BottomMenuePopup extends PrintBottomMenuePopup {
    /**
     * Read at tap time, so it can be set before or after construction.
     */
    private OnSelect onSelect;

    public void setOnSelect(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    public BottomMenuePopup(Activity activity, final BottomMenueAdapter adapter) {
        super(activity, adapter);
        // 菜单没有加载中/空数据状态，直接显示列表
        setEmptyviewDisplay(false);
        // The listener sits on the adapter, so when one adapter serves several popups the
        // latest popup receives the taps.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                if (onSelect != null) {
                    onSelect.selectItem(adapter.getItem(position));
                }
                // Dismissal runs even when no OnSelect is registered, so a tap always closes the
                // menu.
                dismiss();
            }
        });
    }

    public interface OnSelect {
        void selectItem(MultipleItemEntity item);
    }
}
