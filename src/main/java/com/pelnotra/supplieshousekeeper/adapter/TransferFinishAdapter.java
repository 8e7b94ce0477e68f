/*
 * Lists finished transfers with one row type. Each row shows a goods name and serial number, plus
 * a date header that appears only when the entity carries a non-empty DATE.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TransferFinishAdapter extends MultipleRecyclerAdapter {
    public TransferFinishAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity item) {
        String date = (String) item.getField(ExpandNodeFields.DATE);

        // StringUtils.isEmpty treats null and "" alike, so a missing DATE field hides rl_date.
        // Visibility is set in both branches because a recycled row keeps the last row's setting.
        if (StringUtils.isEmpty(date)) {
            holder.setGone(R.id.rl_date, true);
        } else {
            holder.setGone(R.id.rl_date, false);
            holder.setText(R.id.tv_date, date);
        }

        holder.setText(R.id.tv_goodname, (CharSequence) item.getField(MultipleFields.REPORT_GOOD_NAME));
        holder.setText(R.id.tv_goodserial, (CharSequence) item.getField(MultipleFields.REPORT_GOOD_SERIAL));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.TRANSFER_FINISH_LIST, R.layout.item_finish_transfer);
    }
}
