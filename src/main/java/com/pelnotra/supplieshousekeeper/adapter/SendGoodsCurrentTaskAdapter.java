/*
 * Shows current send-goods tasks, one row per entity. convert picks a label, colour and icon from
 * the STATE field and sets the row checkbox from the CHECK field. addView registers the single row
 * layout with the checkbox as a clickable child.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.graphics.Color;
import android.widget.CheckBox;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

//当前任务
public class SendGoodsCurrentTaskAdapter extends MultipleRecyclerAdapter {

    public static final int ZANCUN = 0x01;
    public static final int BAOCUN = 0x02;

    public SendGoodsCurrentTaskAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity item) {
        int taskstate = (int) item.getField(MultipleFields.STATE);
        // Only ZANCUN (1) is tested, and it shows "scanned, awaiting allocation" in blue. BAOCUN
        // (2) and any other value take the else branch, which shows "loaded by vehicle" in green.
        if (taskstate == ZANCUN) {
            holder.setText(R.id.tv_sendtaskname, "已扫描待分配");
            holder.setTextColor(R.id.tv_sendtaskname, Color.parseColor("#089CEF"));
            holder.setImageResource(R.id.iv_task_icon, R.mipmap.ic_send_zancun);
        } else {
            holder.setText(R.id.tv_sendtaskname, "已按车辆装车");
            holder.setImageResource(R.id.iv_task_icon, R.mipmap.ic_send_baocun);
            holder.setTextColor(R.id.tv_sendtaskname, Color.parseColor("#43C785"));
        }

        // The checkbox is set on every bind because a recycled row would otherwise keep the
        // previous task's check state.
        boolean isChecked = (boolean) item.getField(MultipleFields.CHECK);
        CheckBox checkBox = holder.getView(R.id.cb);
        checkBox.setChecked(isChecked);
    }

    @Override
    protected void addView() {
        addItemType(ItemType.SEND_TASKLIST, R.layout.item_sendgoodscurrenttask);
        // Taps on cb are reported to the adapter's child-click listener along with the row
        // position.
        addChildClickViewIds(R.id.cb);
    }
}
