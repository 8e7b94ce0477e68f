/*
 * Lists scanned box codes as plain rows. Each entity's TEXT field is written to tv_boxcode in the
 * item_nochooose layout, which is registered under ItemType.NO_CHOOSE with no click views.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class ErrorFeedBackFinishScanAdapter extends MultipleRecyclerAdapter {

    public ErrorFeedBackFinishScanAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        // TEXT must be a String or null, because it is cast to String before it is set.
        holder.setText(R.id.tv_boxcode, (String) entity.getField(MultipleFields.TEXT));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.NO_CHOOSE, R.layout.item_nochooose);
    }
}
