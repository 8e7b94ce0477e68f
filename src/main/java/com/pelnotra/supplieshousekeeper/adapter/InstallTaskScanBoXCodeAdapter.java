/*
 * Shows scanned box codes on the shared scan-row layout. It sets only the code text and hides the
 * delete icon, so the list is view-only.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class InstallTaskScanBoXCodeAdapter extends MultipleRecyclerAdapter {
    public InstallTaskScanBoXCodeAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {

        helper.setText(R.id.tv_boxcode, item.getField(MultipleFields.TEXT));
        // Hidden on every bind, and no child-click id is registered, so box codes cannot be
        // removed from this list.
        helper.setVisible(R.id.iv_delete, false);

    }

    @Override
    protected void addView() {
        addItemType(ItemType.SCAN, R.layout.item_scan);
    }
}
