/*
 * Lists installed goods codes as read-only blue entries on the shared scan-row layout. Each row
 * shows the item's TEXT field, and the delete icon is always hidden.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.graphics.Color;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class InstallGoodsAdapter extends MultipleRecyclerAdapter {

    public InstallGoodsAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {

        helper.setText(R.id.tv_boxcode, item.getField(MultipleFields.TEXT));
        // Gives the bullet dot and the code text the blue style. Both are set on every bind, so a
        // recycled row keeps no other look.
        helper.setBackgroundResource(R.id.tv_dian, R.drawable.blue_oval_style);
        helper.setTextColor(R.id.tv_boxcode, Color.parseColor("#3EB4FA"));    //颜色
        // Only hidden, not removed. No child click is registered in this adapter, so the icon
        // never reports taps.
        helper.setVisible(R.id.iv_delete, false);

    }

    @Override
    protected void addView() {
        addItemType(ItemType.SCAN, R.layout.item_scan);
    }
}
