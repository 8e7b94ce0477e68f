/*
 * Binds finished QA report rows, each showing a report's goods name and serial with an optional
 * date header. The base adapter calls addView to link the FINISH_REPORT type to its layout, then
 * calls convert for each row it shows.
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

public class FinishQaReportAdapter extends MultipleRecyclerAdapter {
    public FinishQaReportAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {

        // The date is read with an ExpandNodeFields key, not a MultipleFields one.
        // StringUtils.isEmpty treats null and "" alike, so a missing date and a blank date both
        // collapse the date header. The value must be a CharSequence, or the generic cast fails
        // here.
        if (StringUtils.isEmpty(item.getField(ExpandNodeFields.DATE))) {
            helper.setGone(R.id.rl_date, true);
        } else {
            // Un-hides the header explicitly, because a recycled view may still be gone from an
            // earlier dateless row.
            helper.setGone(R.id.rl_date, false);
            helper.setText(R.id.tv_date, item.getField(ExpandNodeFields.DATE));

        }

        // Name and serial are set on every row, dated or not.
        helper.setText(R.id.tv_goodname, item.getField(MultipleFields.REPORT_GOOD_NAME));
        helper.setText(R.id.tv_goodserial, item.getField(MultipleFields.REPORT_GOOD_SERIAL));

    }

    @Override
    protected void addView() {
        addItemType(ItemType.FINISH_REPORT, R.layout.item_finish_qa_report);
    }
}
