/*
 * Shows the currently scanned box inside InstallTaskScanFragment, with its box code and a list of
 * main-material serial numbers. The parent fills the list through clearHistoryListData and
 * addSnCodeToList, or through getMultipleItemEntityArrayList. It then calls adapterDataChanged to
 * refresh the rows, the count header and the visibility of the container. The delete control
 * clears the parent's scanned-code set and correct-code list, then hides the container. Setters
 * and visibility helpers do nothing while the views are still null, before bindView has run.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.InstallTaskScanBoXCodeAdapter;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;

import java.util.ArrayList;

public class InstallTaskScanBoxChildFragment extends BaseFragment {

    private TextView tv_mainsncode;
    private TextView tv_boxcode;
    private RecyclerView ry_install_sn;
    private InstallTaskScanBoXCodeAdapter installTaskScanBoXCodeAdapter;
    /**
     * This is set in onCreate only when the parent fragment is an InstallTaskScanFragment.
     * Otherwise the delete control just hides the container.
     */
    private InstallTaskScanFragment installTaskScanFragment;
    private RelativeLayout rl_delete_boxdetails;
    /**
     * This list is handed to the adapter in bindView. The methods below change it, and
     * adapterDataChanged then notifies the adapter.
     */
    private ArrayList<MultipleItemEntity> multipleItemEntityArrayList = new ArrayList<>();
    private LinearLayout ll_scanboxsn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof InstallTaskScanFragment) {
            installTaskScanFragment = (InstallTaskScanFragment) parentFragment;
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_installtaskscanbox_child;
    }

    public void setBoxCode(String boxCodeStr) {
        if (tv_boxcode != null) {
            tv_boxcode.setText(boxCodeStr);
        }
    }

    /**
     * For example, 3 gives "主物料序列号（共计3项）". The text goes into tv_mainsncode.
     */
    public void setMainSn(int mainSnSum) {
        if (tv_mainsncode != null) {
            tv_mainsncode.setText("主物料序列号（共计" + mainSnSum + "项）");
        }
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        tv_mainsncode = rootView.findViewById(R.id.tv_mainsncode);
        tv_boxcode = rootView.findViewById(R.id.tv_boxcode);
        ry_install_sn = rootView.findViewById(R.id.ry_install_sn);
        ry_install_sn.setLayoutManager(new LinearLayoutManager(mActivity));
        installTaskScanBoXCodeAdapter = new InstallTaskScanBoXCodeAdapter(multipleItemEntityArrayList);
        ry_install_sn.setAdapter(installTaskScanBoXCodeAdapter);
        ll_scanboxsn = rootView.findViewById(R.id.ll_scanboxsn);
        rl_delete_boxdetails = rootView.findViewById(R.id.rl_delete_boxdetails);
        rl_delete_boxdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installTaskScanFragment != null) {
                    // Only the parent's collections are cleared here. This fragment's own list is
                    // left as is until the parent clears it.
                    installTaskScanFragment.codeLinkedHashSet.clear();
                    installTaskScanFragment.getCorrectcodeList().clear();
                }
                hideContainer();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * INVISIBLE hides the container but keeps its layout space.
     */
    public void hideContainer() {
        if (ll_scanboxsn != null) {
            ll_scanboxsn.setVisibility(View.INVISIBLE);
        }
    }

    public void showContainer() {
        if (ll_scanboxsn != null) {
            ll_scanboxsn.setVisibility(View.VISIBLE);
        }
    }


    public ArrayList<MultipleItemEntity> getMultipleItemEntityArrayList() {
        return multipleItemEntityArrayList;
    }

    /**
     * Nothing happens before bindView has created the adapter, not even a visibility change. With
     * 2 items, the container is shown and the header reads "主物料序列号（共计2项）". With 0 items, it is
     * hidden.
     */
    public void adapterDataChanged() {
        if (installTaskScanBoXCodeAdapter != null) {
            installTaskScanBoXCodeAdapter.notifyDataSetChanged();
            if (multipleItemEntityArrayList.size() > 0) {
                showContainer();
                setMainSn(multipleItemEntityArrayList.size());
            } else {
                hideContainer();
            }
        }
    }

    public void clearHistoryListData() {
        multipleItemEntityArrayList.clear();
    }

    public void addSnCodeToList(MultipleItemEntity multipleItemEntity) {
        multipleItemEntityArrayList.add(multipleItemEntity);
    }
}
