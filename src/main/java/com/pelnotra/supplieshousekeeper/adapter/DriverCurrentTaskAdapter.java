/*
 * Lists current driver tasks as order rows. Each entity's TEXT is prefixed with "订单:" (order) and
 * shown in tv_ordercode of the item_drivercurrenttask layout.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class DriverCurrentTaskAdapter extends MultipleRecyclerAdapter {

    public DriverCurrentTaskAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        // A null TEXT is concatenated as the string "null", so the row then reads "订单:null".
        holder.setText(R.id.tv_ordercode, "订单:" + (String) entity.getField(MultipleFields.TEXT));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.DRIVER_CURRENTTASK, R.layout.item_drivercurrenttask);
    }
}
