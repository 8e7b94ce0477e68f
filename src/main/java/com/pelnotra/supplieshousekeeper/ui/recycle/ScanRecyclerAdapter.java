/*
 * Binds two kinds of rows from the entity's TEXT field. SCAN rows show it as the box code, turn
 * the dot and text blue when setTitleBlue(true) was called, and show or hide the delete icon per
 * setShowDeleteIcon; ERRORFEEDBACKMESSAGE rows put a fixed prefix before the same text. Both flags
 * are read at bind time, so changing them affects rows only as they are next bound.
 */
package com.pelnotra.supplieshousekeeper.ui.recycle;

import android.graphics.Color;

import com.pelnotra.supplieshousekeeper.R;

import java.util.List;

/**
 * @Description 备件领取左侧扫描list
 */
public class ScanRecyclerAdapter extends MultipleRecyclerAdapter {
    private static final String TAG = "ScanRecyclerAdapter";
    /**
     * By default the delete icon shows and the title keeps its layout colour.
     */
    private boolean isShowDeleteIcon =true;
    private boolean isTitleBlue=false;
    public ScanRecyclerAdapter(List<MultipleItemEntity> dataList) {
        super(dataList);
    }

    public void setShowDeleteIcon(boolean showDeleteIcon){
        isShowDeleteIcon =showDeleteIcon;
    }
    public void setTitleBlue(boolean titleBlue){
        isTitleBlue=titleBlue;
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType){
            case ItemType.SCAN:
                holder.setText(R.id.tv_boxcode,(String) entity.getField(MultipleFields.TEXT));
                //传了true时，圆点和标题文字显示为蓝色
                if(isTitleBlue){
                    holder.setBackgroundResource(R.id.tv_dian,R.drawable.blue_oval_style);
                    holder.setTextColor(R.id.tv_boxcode, Color.parseColor("#3EB4FA"));
                }
                //控制删除图标是否显示
                holder.setVisible(R.id.iv_delete, isShowDeleteIcon);
                break;
            case ItemType.ERRORFEEDBACKMESSAGE:
                holder.setText(R.id.tv_errorboxname,"未找到："+(String) entity.getField(MultipleFields.TEXT));

                break;
        }
    }


    @Override
    protected void addView() {
        addItemType(ItemType.SCAN, R.layout.item_scan);
        addItemType(ItemType.ERRORFEEDBACKMESSAGE, R.layout.item_errorfeedbackmessage);
        //增加点击事件
        addChildClickViewIds(R.id.iv_delete);
    }
}
