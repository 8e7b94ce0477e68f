/*
 * Binds map position detail rows. Each row shows the goods code, box code, install time and goods
 * name taken from the entity's MAP_* fields.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class MapPositionDetailAdapter extends MultipleRecyclerAdapter {

    public MapPositionDetailAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {

        // Each of the four values is copied straight into its own text view, with no formatting or
        // empty check.
        helper.setText(R.id.tv_goodcode, item.getField(MultipleFields.MAP_GOOD_CODE));
        helper.setText(R.id.tv_boxcode, item.getField(MultipleFields.MAP_BOX_CODE));
        // The install time is shown exactly as stored. Any formatting must happen before the
        // entity is built.
        helper.setText(R.id.tv_installtime, item.getField(MultipleFields.MAP_GOOD_INSTAL_TIME));
        helper.setText(R.id.tv_goodname, item.getField(MultipleFields.MAP_GOOD_NAME));

    }

    @Override
    protected void addView() {
        addItemType(ItemType.MAP_POSITION_DETAILS, R.layout.item_map_position_details);
    }
}
