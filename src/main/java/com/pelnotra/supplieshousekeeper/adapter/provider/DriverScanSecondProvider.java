/*
 * Renders a box-code child row of the driver scan/receive tree in read-only form. The shared
 * item_scan layout is reused, the delete icon is hidden, and the dot and the box-code text get a
 * fixed background and text color.
 */
package com.pelnotra.supplieshousekeeper.adapter.provider;

import android.graphics.Color;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;

import org.jetbrains.annotations.NotNull;

/**
 * 适用于扫描接receive_task
 */
public class DriverScanSecondProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return NodeType.DRIVER_SCAN_RECEIVE_GOOD_SECOND;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_scan;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        MyBaseExpandNode node = (MyBaseExpandNode)baseNode;
        String boxname = (String)node.getField(ExpandNodeFields.TITLE);
        baseViewHolder.setText(R.id.tv_boxcode,boxname);
        // Hiding iv_delete leaves this row with no delete control even though the item_scan layout
        // has one.
        baseViewHolder.setVisible(R.id.iv_delete,false);
        baseViewHolder.setBackgroundResource(R.id.tv_dian,R.drawable.blue_oval_style);
        // The color is parsed from a hex string on each bind; parseColor throws
        // IllegalArgumentException for a string it cannot read.
        baseViewHolder.setTextColor(R.id.tv_boxcode,Color.parseColor("#3EB4FA"));

    }
}
