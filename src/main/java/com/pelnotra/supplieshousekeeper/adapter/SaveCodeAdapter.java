/*
 * Lists codes that have been saved, one per row, on the SENG_TEMPORARY_STORAGE layout.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class SaveCodeAdapter extends MultipleRecyclerAdapter {


    public SaveCodeAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {
        // Shows the TEXT field in the QR-code text view. The row has no other fields and no click
        // targets.
        helper.setText(R.id.tv_qrcode, item.getField(MultipleFields.TEXT));

    }

    @Override
    protected void addView() {
        addItemType(ItemType.SENG_TEMPORARY_STORAGE, R.layout.item_savecode);
    }
}
