/*
 * Holds a list of scanned goods as an expandable node tree and lets the user delete entries from
 * it. The owner adds scanned nodes through addNodeData, which puts them before the existing rows,
 * and can reach the adapter directly through its getter. A child-view click in a row removes that
 * row, plus its shown children when it is expanded, and then reports the removed node's ID through
 * the registered OnDeleteCallBack.
 */
package com.pelnotra.supplieshousekeeper.fragment.driver;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.DriverScanReceiveGoodsNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;

import java.util.List;

public class DriverScanCodeChildFrament extends BaseFragment implements OnItemChildClickListener {
    private static final String TAG ="DriverScanCodeChildFrament" ;

    private RecyclerView ry_code;
    private DriverScanReceiveGoodsNodeTreeAdapter driverScanReceiveGoodsNodeTreeAdapter;

    @Override
    public void onClick(View v) {

    }
    private OnDeleteCallBack onDeleteCallBack;

    public void setOnDeleteCallBack(OnDeleteCallBack onDeleteCallBack) {
        this.onDeleteCallBack = onDeleteCallBack;
    }
    @Override
    protected Object setLayout() {
        return R.layout.fragment_dirver_scan_code_child;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        ry_code = rootView.findViewById(R.id.ry_code);
        // The layout manager uses the application context instead of the fragment's.
        ry_code.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        driverScanReceiveGoodsNodeTreeAdapter = new DriverScanReceiveGoodsNodeTreeAdapter();
        driverScanReceiveGoodsNodeTreeAdapter.setOnItemChildClickListener(this);
        ry_code.setAdapter(driverScanReceiveGoodsNodeTreeAdapter);
    }

    /**
     * Inserting at index 0 shows the newest scans first. bindView must have run before this,
     * because the adapter is created there.
     */
    public void addNodeData(List<BaseExpandNode> nodeList) {
        driverScanReceiveGoodsNodeTreeAdapter.addData(0,nodeList);
        driverScanReceiveGoodsNodeTreeAdapter.notifyDataSetChanged();
    }

    public DriverScanReceiveGoodsNodeTreeAdapter getDriverScanReceiveGoodsNodeTreeAdapter(){
        return  driverScanReceiveGoodsNodeTreeAdapter;
    }
    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // The adapter's data list is changed on the main thread, and the adapter is notified
        // right afterwards.
        // The node is read before removal so its ID can still be reported after the rows
        // are gone.
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) baseQuickAdapter.getData().get(position);
        MyBaseExpandNode node = (MyBaseExpandNode) baseQuickAdapter.getData().get(position);
        boolean expanded = node.isExpanded();
        List<BaseNode> childNode = node.getChildNode();
        // An expanded node is removed together with its visible children
        if (expanded) {
            if (childNode != null) {
                int size = childNode.size();
                // Removing at the same index size+1 times drops the node and then each shown child
                // that shifts into its place, so a node with 2 children loses 3 rows.
                for (int i = 0; i < size+1; i++) {
                    baseQuickAdapter.getData().remove(position);
                }
            }
        } else {
            baseQuickAdapter.getData().remove(position);
        }

        String id = (String) myBaseExpandNode.getField(ExpandNodeFields.ID);
        driverScanReceiveGoodsNodeTreeAdapter.notifyDataSetChanged();
        // The callback is optional; without one the row is still removed, but nothing is notified.
        if (onDeleteCallBack != null) { onDeleteCallBack.onDelete(id); }
    }
    /**
     * The owner implements this to learn the ID of each row the user deletes.
     */
    public interface OnDeleteCallBack{
        void onDelete(String id);
    }
}
