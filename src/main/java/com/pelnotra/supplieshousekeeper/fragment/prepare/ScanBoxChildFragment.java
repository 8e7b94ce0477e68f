/*
 * Shows the scanned box codes in a RecyclerView, with a label giving their count. The rows live in
 * a LinkedList handed to ScanRecyclerAdapter. The parent adds rows with addCodeToFirst and must
 * then call notifyDataSetChanged and setScanBoxNum itself. Tapping a row's delete icon removes
 * that row and reports its code through OnDeleteCallBack.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.ScanRecyclerAdapter;

import java.util.LinkedList;

public class ScanBoxChildFragment extends BaseFragment
{
    private static final String TAG = "ScanBoxChildFragment";
    private RecyclerView ry_scancode;
    private ScanRecyclerAdapter mAdapter;
    private TextView tv_boxnum;
    /**
     * Backing rows for the adapter; new codes go to the head, and its size is what setScanBoxNum
     * shows.
     */
    private LinkedList<MultipleItemEntity> scanBoxCodeList = new LinkedList<>();
    /**
     * Set by the parent before installation; when it is null, deletions stay local.
     */
    private OnDeleteCallBack onDeleteCallBack;

    public ScanBoxChildFragment()
    {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    public void setOnDeleteCallBack(OnDeleteCallBack onDeleteCallBack)
    {
        this.onDeleteCallBack = onDeleteCallBack;
    }

    public interface OnDeleteCallBack
    {
        /**
         * Receives the TEXT of the row that was just removed.
         */
        void onDelete(String code);

    }

    @Override
    protected Object setLayout()
    {
        return R.layout.fragment_scan_box_child;
    }


    @Override
    protected void bindView(final Bundle savedInstanceState, View rootView)
    {

        ry_scancode = rootView.findViewById(R.id.ry_scancode);
        tv_boxnum = rootView.findViewById(R.id.tv_boxnum);
        ry_scancode.setLayoutManager(new LinearLayoutManager(mActivity));
        initAdapter();

    }

    /**
     * When the view is rebuilt, the existing adapter, its rows and its listener are reattached
     * instead of recreated.
     */
    public void initAdapter()
    {
        if (null != mAdapter) {
            ry_scancode.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new ScanRecyclerAdapter(scanBoxCodeList);
            mAdapter.setShowDeleteIcon(true);

            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener()
            {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
                {

                    // The row is looked up from the adapter's data at the clicked position.
                    MultipleItemEntity multipleItem = mAdapter.getData().get(position);

                    switch (view.getId()) {
                        case R.id.iv_delete:
                            deleteScanListItem(multipleItem, position);
                            break;
                    }

                }
            });

            // Item animations are off, so the full notifyDataSetChanged refreshes used here redraw
            // without animation.
            mAdapter.setAnimationEnable(false);
            ry_scancode.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View view)
    {

    }



    /**
     * The row is removed and the list refreshed before the callback runs, and the count is updated
     * last.
     */
    private void deleteScanListItem(MultipleItemEntity multipleItem, final int position)
    {
        String code = multipleItem.getField(MultipleFields.TEXT);

        mAdapter.getData().remove(position);
        mAdapter.notifyDataSetChanged();

        if (null != onDeleteCallBack) {
            onDeleteCallBack.onDelete(code);
        }

        setScanBoxNum();

    }

    public ScanRecyclerAdapter getAdapter()
    {
        return mAdapter;
    }

    public void setScanBoxNum()
    {
        // For example, three rows give the text 已扫描3箱.
        tv_boxnum.setText("已扫描" + scanBoxCodeList.size() + "箱");
    }

    public void addCodeToFirst(MultipleItemEntity codeItem)
    {
        // Only inserts; the caller refreshes the adapter and the count.
        scanBoxCodeList.addFirst(codeItem);
    }

    public final void clearScanList()
    {
        scanBoxCodeList.clear();
        setScanBoxNum();
    }

    public void notifyDataSetChanged()
    {
        mAdapter.notifyDataSetChanged();
    }
}
