/*
 * Shows the results of checking installed codes. Each entry's item type picks one of two layouts:
 * a blue scan row for a code that matched, or an error row for a code that was not found. addView
 * registers both layouts, and convert fills whichever one the row uses.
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

public class InstallVerifyAdapter extends MultipleRecyclerAdapter {

    public InstallVerifyAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {

        // Branches on the row's view type, which comes from the entity's item type. Any type
        // without a case below is left exactly as inflated.
        switch (helper.getItemViewType()) {

            case ItemType.SCAN:     /**正确**/
                // A matched code gets the same blue, read-only styling as the other scan lists,
                // with the delete icon hidden.
                helper.setText(R.id.tv_boxcode, item.getField(MultipleFields.TEXT));
                helper.setBackgroundResource(R.id.tv_dian, R.drawable.blue_oval_style);
                helper.setTextColor(R.id.tv_boxcode, Color.parseColor("#3EB4FA"));    //颜色
                helper.setVisible(R.id.iv_delete, false);

                break;
            case ItemType.ERRORFEEDBACKMESSAGE:    /**错误**/
                // The error row puts a fixed not-found label in front of the code. For a code such
                // as "A1", the row shows that label followed by "A1".
                helper.setText(R.id.tv_errorboxname, "未找到：" + (String) item.getField(MultipleFields.TEXT));
                break;


        }
    }

    @Override
    protected void addView() {
        // Both types must be registered here. An entity with an unregistered type has no layout to
        // inflate.
        addItemType(ItemType.SCAN, R.layout.item_scan);
        addItemType(ItemType.ERRORFEEDBACKMESSAGE, R.layout.item_errorfeedbackmessage);
    }
}
