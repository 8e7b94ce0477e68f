/*
 * A focusable search popup. Text typed in a search edit view filters a SearchBoxContentAdapter
 * list, and tapping a row copies that row's text into a TextView the caller supplied, then
 * dismisses the popup. The adapter starts with an empty list. Callers reach it through
 * getSearchBoxContentAdapter to supply data. The adapter's empty callback toggles the empty view,
 * and the window height is the screen height minus 222dp.
 */
package com.pelnotra.supplieshousekeeper.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.SearchBoxContentAdapter;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.edit.MySearchEditView;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.dimen.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchBoxPopup extends PopupWindow implements OnItemClickListener {
    private final LayoutInflater inflater;
    private SearchBoxContentAdapter searchBoxContentAdapter;
    private TextView contentTextView;

    public SearchBoxPopup(Context context, TextView mContentTextView) {
        super(context);
        // The TextView that receives the chosen row's text in onItemClick.
        this.contentTextView = mContentTextView;
        inflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        View view = inflater.inflate(R.layout.view_search_popwindow, null);
        EmptyView emptyview = (EmptyView) view.findViewById(R.id.emptyview);
        setContentView(view);
        MySearchEditView searchEditView = view.findViewById(R.id.mysearcheditview);
        searchEditView.setOnSearch(new MySearchEditView.OnSearch() {
            @Override
            public void search(String text) {

            }
        });
        RecyclerView rvSearch = view.findViewById(R.id.rv_serach);

        // The adapter starts with no rows; the list stays empty until a caller loads data through
        // the getter.
        searchBoxContentAdapter = new SearchBoxContentAdapter(new ArrayList<>());
        // The adapter reports whether its list is empty, and the result maps directly to the empty
        // view's visibility.
        searchBoxContentAdapter.setOnEmptyLinster(new SearchBoxContentAdapter.OnEmptyLinster() {
            @Override
            public void isOnEmpty(boolean isTrue) {
                if (isTrue) {
                    emptyview.setVisibility(View.VISIBLE);
                } else {
                    emptyview.setVisibility(View.INVISIBLE);
                }
            }
        });

        searchBoxContentAdapter.setOnItemClickListener(this);
        // Passing the adapter as the filterable target is how typed text narrows the list shown in
        // rvSearch.
        searchEditView.setFilterable(searchBoxContentAdapter);
        rvSearch.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        rvSearch.setAdapter(searchBoxContentAdapter);

        //设置弹出窗体可点击
        setFocusable(true);

        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B2B2B2")));
        // Pans the popup when the soft keyboard opens. INPUT_METHOD_NEEDED lets the edit view
        // receive typing while the popup holds focus.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setWidth(DimenUtil.getScreenWidth());
        // Height is the screen height minus 222dp. For example, if 222dp converts to 666px on a
        // 1920px-high screen, the popup is 1254px tall.
        int dip2px = DisplayUtil.dip2px(Supplies.getApplicationContext(), 222);
        int screenHeight = DimenUtil.getScreenHeight();
        this.setHeight(screenHeight - dip2px);


    }

    public SearchBoxContentAdapter getSearchBoxContentAdapter() {
        return searchBoxContentAdapter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // position indexes the adapter's current data list, so after filtering it refers to the
        // row as it is displayed.
        List<MultipleItemEntity> data = (List<MultipleItemEntity>) adapter.getData();
        // The row's TEXT field is cast to String and becomes the value written into the caller's
        // TextView.
        String name = (String) data.get(position).getField(MultipleFields.TEXT);
        contentTextView.setText(name);
        dismiss();
    }
}
