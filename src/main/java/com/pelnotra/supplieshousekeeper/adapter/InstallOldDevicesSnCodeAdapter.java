/*
 * Lists old-device SN codes on the scan-row layout, styled blue. A flag set by the host decides
 * whether each row shows its delete icon, and taps on that icon go to the child-click listener.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.graphics.Color;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

public class InstallOldDevicesSnCodeAdapter extends MultipleRecyclerAdapter {

    /**
     * Starts true, so rows can be deleted until the host turns this off.
     */
    private boolean isShowDelete = true;

    public InstallOldDevicesSnCodeAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    /**
     * Affects only rows bound after the call. Rows already on screen keep their icon state until
     * they are bound again, for example after a data-change notification.
     */
    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {

        helper.setText(R.id.tv_boxcode, item.getField(MultipleFields.TEXT));
        helper.setBackgroundResource(R.id.tv_dian, R.drawable.blue_oval_style);
        helper.setTextColor(R.id.tv_boxcode, Color.parseColor("#3EB4FA"));    //颜色
        // Both branches set visibility, so a recycled row never keeps the icon state of the row it
        // showed before.
        if(isShowDelete){
            helper.setVisible(R.id.iv_delete, true);
        }else{
            helper.setVisible(R.id.iv_delete, false);
        }

    }

    @Override
    protected void addView() {
        addItemType(ItemType.SCAN, R.layout.item_scan);
        // Makes the delete icon clickable. The host receives the tapped position and decides what
        // to remove.
        addChildClickViewIds(R.id.iv_delete);

    }
}
