/*
 * Binds code rows whose text comes from the entity's TEXT field, with one layout for both item
 * types. For QRCODE_CANCHOOSE rows the row's position picks the colour of the tv_dian dot and of
 * the text: position 0 gets the red style, every other position the blue one.
 */
package com.pelnotra.supplieshousekeeper.ui.recycle;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import java.util.List;

/**
 * @Description 二维码列表
 */
public class QRCodeRecyclerAdapter extends MultipleRecyclerAdapter {
    public QRCodeRecyclerAdapter(List<MultipleItemEntity> dataList) {
        super(dataList);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        TextView view=holder.getView(R.id.tv_qrcode);
        view.setText((CharSequence) entity.getField(MultipleFields.TEXT));
        View viewById = holder.getView(R.id.tv_dian);
        int itemViewType=holder.getItemViewType();
        int position=holder.getLayoutPosition();
        if(itemViewType==ItemType.QRCODE_CANCHOOSE){
            // Both branches set the dot and the text colour, so a recycled holder that was red at
            // position 0 turns blue again when bound lower down; example: rows A, B, C show A red
            // and B and C blue.
            if(position==0){
                viewById.setBackground(Supplies.getApplicationContext().getDrawable(R.drawable.red_oval_style));
                view.setTextColor(Color.parseColor("#FC0C14"));
            }else{
                viewById.setBackground(Supplies.getApplicationContext().getDrawable(R.drawable.blue_oval_style));
                view.setTextColor(Color.parseColor("#3EB4FA"));
            }
        }
        // QRCODE_DEFAULT rows are always blue, whatever their position, and show the box's check box.
        if(itemViewType==ItemType.QRCODE_DEFAULT){
            viewById.setBackground(Supplies.getApplicationContext().getDrawable(R.drawable.blue_oval_style));
            view.setTextColor(Color.parseColor("#3EB4FA"));
            holder.setGone(R.id.cb_choose, false);
        }

    }

    @Override
    protected void addView() {
        addItemType(ItemType.QRCODE_CANCHOOSE, R.layout.item_qrcode_canchose);
        // Sharing one layout gives every row the tv_dian dot and the cb_choose box that convert
        // refers to.
        addItemType(ItemType.QRCODE_DEFAULT, R.layout.item_qrcode_canchose);
        // taps on the check box reach the page's OnItemChildClickListener
        addChildClickViewIds(R.id.cb_choose);
    }
}
