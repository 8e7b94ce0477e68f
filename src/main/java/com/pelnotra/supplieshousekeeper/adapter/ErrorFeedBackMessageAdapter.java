/*
 * Lists error feedback box names. Each entity's TEXT is shown in tv_errorboxname of the
 * item_errorfeedbackmessage layout, which is the only row type this adapter registers.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class ErrorFeedBackMessageAdapter extends MultipleRecyclerAdapter {

    public ErrorFeedBackMessageAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        // The value is cast to String, so TEXT must hold a String or null.
        holder.setText(R.id.tv_errorboxname, (String) entity.getField(MultipleFields.TEXT));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.ERRORFEEDBACKMESSAGE, R.layout.item_errorfeedbackmessage);
    }

}
