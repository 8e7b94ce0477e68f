/*
 * Shows a list of single-line menu rows. Each MultipleItemEntity's TEXT field is written into
 * tv_text of the item_bottom_menue layout, which is registered under ItemType.BOTTOM_MENUE as the
 * only row type.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.ArrayList;

public class BottomMenueAdapter extends MultipleRecyclerAdapter {

    public BottomMenueAdapter(ArrayList<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        // TEXT must hold a String or null, because the value is cast to String before it is set.
        holder.setText(R.id.tv_text, (String) entity.getField(MultipleFields.TEXT));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.BOTTOM_MENUE, R.layout.item_bottom_menue);
    }
}
