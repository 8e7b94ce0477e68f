/*
 * Displays map location search results as a single row type. Each row fills tv_map_location in
 * item_search_map_location with the entity's TEXT field, which must hold a String for the cast in
 * convert to succeed.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class SearchMapLocationAdapter extends MultipleRecyclerAdapter {

    public SearchMapLocationAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity item) {
        // Runs on every bind, including for recycled rows, so the text is always overwritten.
        holder.setText(R.id.tv_map_location, (String) item.getField(MultipleFields.TEXT));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.MAP_SEARCH_LOCATION, R.layout.item_search_map_location);
    }
}
