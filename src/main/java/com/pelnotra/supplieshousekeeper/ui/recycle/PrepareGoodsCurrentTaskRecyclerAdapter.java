/*
 * Binds rows of two item types that share one layout. CURRENTPREPAREGOODS_SCANED_PALLETTASK rows
 * get a fixed title, show iv_dayin and hide iv_box; CURRENTPREPAREGOODS_SCANED_ONLYBOXTASK rows
 * take their title from TEXT and hide iv_dayin and iv_palletcode. For either type the check box
 * mirrors the entity's CHECK value, and taps on cb_check or iv_dayin go to the child-click
 * listener.
 */
package com.pelnotra.supplieshousekeeper.ui.recycle;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;

import java.util.List;

/**
 * @Description 备件领取当前任务list
 */
public class PrepareGoodsCurrentTaskRecyclerAdapter extends MultipleRecyclerAdapter {
    private static final String TAG = "PrepareGoodsCurrentTaskRecyclerAdapter";
    /**
     * Values for the entity's CHECK field; convert ticks the check box only when the field equals
     * CHECK, so any other number leaves it clear.
     */
    public static final int NO_CHECK=0X00;
    public static final int CHECK=0X01;
    public PrepareGoodsCurrentTaskRecyclerAdapter(List<MultipleItemEntity> dataList) {
        super(dataList);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        int itemViewType = holder.getItemViewType();
        CheckBox checkBox = holder.getView(R.id.cb_check);
        ImageView dayinIcon = holder.getView(R.id.iv_dayin);
        ImageView boxIcon = holder.getView(R.id.iv_box);
        ImageView palletIcon = holder.getView(R.id.iv_palletcode);
        TextView title = holder.getView(R.id.tv_trackname);
        switch (itemViewType){
            case ItemType.CURRENTPREPAREGOODS_SCANED_PALLETTASK:
                title.setText("已完成箱码扫描");
                dayinIcon.setVisibility(View.VISIBLE);
                boxIcon.setVisibility(View.INVISIBLE);
                break;
            case ItemType.CURRENTPREPAREGOODS_SCANED_ONLYBOXTASK:
                title.setText((String) entity.getField(MultipleFields.TEXT));
                dayinIcon.setVisibility(View.INVISIBLE);
                palletIcon.setVisibility(View.INVISIBLE);
                break;
        }
        // The field is cast to Integer and unboxed, so it must hold an Integer.
        int isCheck = (Integer) entity.getField(MultipleFields.CHECK);
        checkBox.setChecked(isCheck==CHECK);
    }

    @Override
    protected void addView() {
        addItemType(ItemType.CURRENTPREPAREGOODS_SCANED_PALLETTASK, R.layout.item_currentpreparegoodstask);
        // Both types use one layout, which is why convert can fetch every view id before it knows
        // the type.
        addItemType(ItemType.CURRENTPREPAREGOODS_SCANED_ONLYBOXTASK, R.layout.item_currentpreparegoodstask);
        //增加点击事件
        addChildClickViewIds(R.id.cb_check,R.id.iv_dayin);
    }
}
