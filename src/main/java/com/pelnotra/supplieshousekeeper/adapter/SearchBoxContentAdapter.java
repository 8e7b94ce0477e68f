/*
 * Lists search suggestion texts and narrows them as the user types. setAllContentList installs the
 * master list and shows all of it. The filter from getFilter rebuilds the displayed getData() list
 * from that master list for each constraint and reports through OnEmptyLinster whether anything is
 * left. publishResults only triggers a redraw, because the displayed list is changed during
 * filtering itself.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleViewHolder;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchBoxContentAdapter extends MultipleRecyclerAdapter implements Filterable {
    private static final String TAG = "SearchBoxContentAdapter";

    private OnEmptyLinster onEmptyLinster;

    public SearchBoxContentAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    public void setOnEmptyLinster(OnEmptyLinster onEmptyLinster) {
        this.onEmptyLinster = onEmptyLinster;
    }

    /**
     * Receives true when the displayed list ends up with no rows and false otherwise. It is called
     * after setAllContentList and after each filter pass.
     */
    public interface OnEmptyLinster {
        void isOnEmpty(boolean isEmpty);
    }

    /**
     * The master list that filtering reads from; getData() holds only the rows currently shown.
     * This list must be set before filtering, or no row can match.
     */
    private ArrayList<MultipleItemEntity> allContentList = new ArrayList<>();

    public void setAllContentList(ArrayList<MultipleItemEntity> allContentList) {
        // The displayed rows are replaced with the full list, so any earlier filter is undone.
        getData().clear();

        getData().addAll(allContentList);

        if (onEmptyLinster != null) {
            int size = allContentList.size();
            onEmptyLinster.isOnEmpty(size <= 0);
        }
        // Keeps the caller's list object itself as the master list, not a copy.
        this.allContentList = allContentList;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(MultipleViewHolder holder, MultipleItemEntity itemEntity) {
        holder.setText(R.id.tv_search_content, (String) itemEntity.getField(MultipleFields.TEXT));
    }

    @Override
    protected void addView() {
        addItemType(ItemType.SEARCH_BOX_CONTENT, R.layout.item_search_box_content);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                getData().clear();

                // An empty or null constraint restores every master entry, for example after the
                // search box is cleared. In this case isOnEmpty is called from performFiltering,
                // which android.widget.Filter runs on a worker thread.
                if (StringUtils.isEmpty(constraint)) {

                    getData().addAll(allContentList);

                    filterResults.count = allContentList.size();
                    filterResults.values = getData();

                    if (onEmptyLinster != null) {
                        int size = allContentList.size();
                        onEmptyLinster.isOnEmpty(size <= 0);
                    }
                } else {
                    LoggerUtil.e(TAG, "constraint:" + constraint);
                    MultipleItemEntity mitem = null;
                    int size = allContentList.size();

                    for (int i = 0; i < size; i++) {
                        mitem = allContentList.get(i);

                        // For example, with master texts "steel pipe", "pipe clamp" and "bolt",
                        // the constraint "pipe" keeps the first two rows and reports not empty.
                        // The constraint "nut" keeps none and reports empty.
                        if (((String) mitem.getField(MultipleFields.TEXT)).contains(constraint)) {
                            getData().add(mitem);
                        }
                    }

                    if (getData().size() > 0) {
                        if (mitem != null) {
                            filterResults.values = mitem.getField(MultipleFields.TEXT);
                            filterResults.count = getData().size();
                        }

                        if (onEmptyLinster != null) {
                            onEmptyLinster.isOnEmpty(false);
                        }
                    } else {
                        getData().clear();

                        filterResults.values = "";
                        filterResults.count = getData().size();

                        if (onEmptyLinster != null) {
                            onEmptyLinster.isOnEmpty(true);
                        }
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results object is not read, because getData() was already rebuilt in
                // performFiltering.
                notifyDataSetChanged();
            }
        };
    }
}
