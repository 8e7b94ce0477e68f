/*
 * A dropdown popup that lists the TEXT field of each MultipleItemEntity in a ListView. The content
 * view and adapter are built once in the constructor, and item taps go straight to the listener
 * passed in, which receives the row position. The adapter reads the multipleItemEntities field on
 * every call, so it shows whatever list setMultipleItemEntities last stored; an empty list gives
 * an empty popup.
 */
package com.pelnotra.supplieshousekeeper.ui.edit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;

import java.util.ArrayList;
import java.util.List;

public class SelectInputPopWindow extends PopupWindow {

    private LayoutInflater inflater;
    private ListView mListView;

    private PopUpAdapter popAdapter;
    /**
     * Holds the caller's list by reference; no copy is made.
     */
    private List<MultipleItemEntity> multipleItemEntities = new ArrayList<>();

    public void setMultipleItemEntities(List<MultipleItemEntity> multipleItemEntities) {
        this.multipleItemEntities = multipleItemEntities;
    }

    public List<MultipleItemEntity> getMultipleItemEntities() {
        return multipleItemEntities;
    }

    public SelectInputPopWindow(Context context, AdapterView.OnItemClickListener listener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        init(listener);
    }

    private void init(AdapterView.OnItemClickListener listener) {
        View view = inflater.inflate(R.layout.view_selectinputpopwindow, null);
        setContentView(view);
        // Wrap-content width is only a starting value; SelectInputView overrides it with its field
        // width before each showing.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        // A fully transparent background drawable; with focusable set, the popup takes key focus
        // so the back key dismisses it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        mListView = view.findViewById(R.id.lv_selectmsg);
        popAdapter = new PopUpAdapter();
        mListView.setAdapter(popAdapter);
        mListView.setOnItemClickListener(listener);

    }

    private class PopUpAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return multipleItemEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return multipleItemEntities.get(position).getField(MultipleFields.TEXT);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so the listener's id and position arguments match.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse recycled views and keep their TextView in the tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                itemView = inflater.inflate(R.layout.item_selectinputpopwindow, null);
                viewHolder.tv_selectname = itemView.findViewById(R.id.tv_selectname);
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (ViewHolder) itemView.getTag();
            }
            // Each entity's TEXT field must be non-null, because toString is called on it.
            viewHolder.tv_selectname.setText(getItem(position).toString());
            return itemView;
        }
    }

    private class ViewHolder {
        private TextView tv_selectname;
    }

}
