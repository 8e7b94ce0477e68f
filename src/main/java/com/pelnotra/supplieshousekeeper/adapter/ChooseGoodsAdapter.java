/*
 * Shows selectable goods rows. Each entity's TEXT goes into tv_goodscode and its CHECK flag sets
 * the cb_check checkbox, which is registered as a child click view.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.widget.CheckBox;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class ChooseGoodsAdapter extends MultipleRecyclerAdapter {

    public ChooseGoodsAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        holder.setText(R.id.tv_goodscode, (String) entity.getField(MultipleFields.TEXT));
        // CHECK must be a Boolean, since a null value fails the unboxing cast. The checkbox is set
        // from the entity on each bind, so the entity holds the checked state.
        boolean check = (boolean) entity.getField(MultipleFields.CHECK);
        CheckBox checkBox = holder.getView(R.id.cb_check);
        checkBox.setChecked(check);
    }

    @Override
    protected void addView() {
        addItemType(2, R.layout.item_chooose);
        addChildClickViewIds(R.id.cb_check);
    }
}
