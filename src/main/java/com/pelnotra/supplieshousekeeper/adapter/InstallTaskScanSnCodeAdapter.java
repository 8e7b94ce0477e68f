/*
 * Shows scanned SN codes on the shared scan-row layout. The delete icon is registered for child
 * clicks, so the host can remove a code when the icon is tapped.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class InstallTaskScanSnCodeAdapter extends MultipleRecyclerAdapter {
    public InstallTaskScanSnCodeAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {

        // Only the code text is set. The delete icon's visibility and the row styling stay as the
        // layout defines them.
        helper.setText(R.id.tv_boxcode, item.getField(MultipleFields.TEXT));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.SCAN, R.layout.item_scan);
        // Sends taps on the delete icon to the host's child-click listener.
        addChildClickViewIds(R.id.iv_delete);
    }
}
