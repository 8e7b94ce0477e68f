/*
 * Binds finished boxed goods rows, each showing a box name with an optional date header. The date
 * row collapses whenever the entity has no date.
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

public class PrepareGoodsFinishBoxAdapter extends MultipleRecyclerAdapter {

    public PrepareGoodsFinishBoxAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {

        // The date is read with the MultipleFields DATE key. StringUtils.isEmpty treats null and
        // "" alike, so either one hides the header.
        if (StringUtils.isEmpty(item.getField(MultipleFields.DATE))) {
            helper.setGone(R.id.rl_date, true);
        }else{
            // Restores the header explicitly, because a recycled row may have been collapsed by an
            // earlier dateless item.
            helper.setGone(R.id.rl_date, false);
            helper.setText(R.id.tv_date, item.getField(MultipleFields.DATE));
        }
        // The box name comes from TEXT and is set whether or not a date is shown.
        helper.setText(R.id.tv_boxname, item.getField(MultipleFields.TEXT));

    }

    @Override
    protected void addView() {
        addItemType(ItemType.PREPAREGOODS_FINSHBOX, R.layout.item_preparegoodsfinishbox);
    }
}
