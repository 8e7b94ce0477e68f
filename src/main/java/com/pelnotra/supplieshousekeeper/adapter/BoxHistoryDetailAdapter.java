/*
 * Renders box history entries as a timeline in which the first row is highlighted and the rest are
 * greyed. Each row is styled by its list position and its integer TAG field, then filled from
 * TITLE, USERINFO, DATE and TEXT. TITLE is split at the full-width bracket FLAG into a heading and
 * a state text. The ll_location view appears only for TAG 13 and is registered for child clicks.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.graphics.Color;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BoxHistoryDetailAdapter extends MultipleRecyclerAdapter {
    private static final String TAG = BoxHistoryDetailAdapter.class.getSimpleName();
    /**
     * Separates the heading from the state inside TITLE. The heading keeps this character as its
     * last one.
     */
    private static final String FLAG = "】";

    public BoxHistoryDetailAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity entity) {
        int layoutPosition = holder.getLayoutPosition();
        LoggerUtil.e(TAG, "layoutPosition:" + layoutPosition);
        // TAG is unboxed to int, so a null TAG throws here before any view is styled.
        int tag = (int) entity.getField(MultipleFields.TAG);

        // Only the row at position 0 shows iv_state, which is styled by TAG. A TAG of 5 or 12
        // takes ic_red_sphere and #FF0B08; any other value takes ic_blue_sphere and #1E6CEB.
        if (layoutPosition == 0) {
            holder.setVisible(R.id.iv_state, true);
            holder.setVisible(R.id.iv_defaultstate, false);
            if (tag == 5 || tag == 12) {
                holder.setBackgroundResource(R.id.iv_state, R.mipmap.ic_red_sphere);
                holder.setTextColor(R.id.tv_state, Color.parseColor("#FF0B08"));
                holder.setTextColor(R.id.tv_title, Color.parseColor("#FF0B08"));
            } else {
                holder.setBackgroundResource(R.id.iv_state, R.mipmap.ic_blue_sphere);
                holder.setTextColor(R.id.tv_state, Color.parseColor("#1E6CEB"));
                holder.setTextColor(R.id.tv_title, Color.parseColor("#1E6CEB"));
            }
        } else {
            holder.setVisible(R.id.iv_state, false);
            holder.setVisible(R.id.iv_defaultstate, true);
            holder.setTextColor(R.id.tv_title, Color.parseColor("#848484"));
            holder.setTextColor(R.id.tv_state, Color.parseColor("#848484"));
        }
        if (tag == 13) {
            holder.setVisible(R.id.ll_location, true);
        } else {
            holder.setVisible(R.id.ll_location, false);
        }
        // The last row hides view_line. With three rows, position 2 hides it and positions 0 and 1
        // show it.
        if (layoutPosition == getData().size() - 1) {
            holder.setVisible(R.id.view_line, false);
        } else {
            holder.setVisible(R.id.view_line, true);
        }

        String title = (String) entity.getField(MultipleFields.TITLE);
        if (!StringUtils.isEmpty(title)) {
            holder.setGone(R.id.tv_title, true);
            // Example: "【Sent】Box 7" puts "【Sent】" in tv_title, which is the substring up to the
            // first FLAG plus one character. It puts "Box 7", the text after the last FLAG, in
            // tv_state. Without FLAG, the whole title goes to tv_state and tv_title's text is not
            // set.
            if (title.contains(FLAG)) {
                holder.setVisible(R.id.tv_title, true);
                holder.setText(R.id.tv_title, StringUtils.substring(title, 0, StringUtils.indexOf(title, FLAG) + 1));
                holder.setText(R.id.tv_state, StringUtils.substringAfterLast(title, FLAG));
            } else {
                holder.setText(R.id.tv_state, title);
            }
        }
        holder.setText(R.id.tv_userinfo, (CharSequence) entity.getField(MultipleFields.USERINFO));
        holder.setText(R.id.tv_date, (CharSequence) entity.getField(MultipleFields.DATE));
        holder.setText(R.id.tv_msg, (CharSequence) entity.getField(MultipleFields.TEXT));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.BOX_HISTORY_DETAIL, R.layout.item_box_history_details);
        addChildClickViewIds(R.id.ll_location);
    }
}
