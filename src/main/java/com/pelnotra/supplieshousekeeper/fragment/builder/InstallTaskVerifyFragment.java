/*
 * Shows how the scanned serial numbers compare with the expected ones, using lists held by the
 * host InstallTaskVerifyActivity. bindView finds the views, then fills the summary text and two
 * lists: scanned serials as SCAN rows and not-scanned serials as ERRORFEEDBACKMESSAGE rows. When
 * the activity's not-scanned list is empty, only the start-install button shows, and it opens
 * InstallDetailsActivity for the activity's box code. Otherwise only the feedback button shows,
 * and it asks the activity to switch fragments.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallTaskVerifyActivity;
import com.pelnotra.supplieshousekeeper.adapter.InstallVerifyAdapter;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;

/**
 * 校验
 */
public class InstallTaskVerifyFragment extends BaseFragment {


    /**
     * Set in onCreate only when the host is InstallTaskVerifyActivity. While it is null,
     * initViewData fills nothing and startInstall shows an error toast.
     */
    private InstallTaskVerifyActivity installTaskVerifyActivity;
    private TextView tv_feedback_msg;
    private RecyclerView ry_scansncode;
    private RecyclerView ry_error_sn;
    private InstallVerifyAdapter installVerifyAdapter;
    private InstallVerifyAdapter noScanAdapter;
    private Button bt_startinstall;
    private Button bt_feedback;
    private ArrayList<String> correctcodeList;
    /**
     * Row lists backing the two adapters; initAdapter appends to them.
     */
    private ArrayList<MultipleItemEntity> correctcodeListEntity = new ArrayList<>();
    private ArrayList<MultipleItemEntity> noScanCodeListEntity = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof InstallTaskVerifyActivity) {
            installTaskVerifyActivity = (InstallTaskVerifyActivity) activity;
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_installtaskverify;
    }

    @Override
    protected void bindView(Bundle rootSavedInstanceState, View rootView) {
        ry_scansncode = (RecyclerView) rootView.findViewById(R.id.ry_scansncode);
        // 布局管理器
        LinearLayoutManager scanCodeManager = new LinearLayoutManager(mActivity);
        ry_scansncode.setLayoutManager(scanCodeManager);

        tv_feedback_msg = (TextView) rootView.findViewById(R.id.tv_feedback_msg);

        ry_error_sn = (RecyclerView) rootView.findViewById(R.id.ry_error_sn);
        // 布局管理器
        LinearLayoutManager errorCodeManager = new LinearLayoutManager(mActivity);
        ry_error_sn.setLayoutManager(errorCodeManager);

        bt_startinstall = (Button) rootView.findViewById(R.id.bt_startinstall);
        // Both buttons report to this fragment's onClick, which dispatches on the view id.
        bt_startinstall.setOnClickListener(this);
        bt_feedback = (Button) rootView.findViewById(R.id.bt_feedback);
        bt_feedback.setOnClickListener(this);

        // Runs last because it uses the buttons, text view and recycler views found above.
        initViewData();
    }

    private void initViewData() {
        if (installTaskVerifyActivity != null) {
            correctcodeList = installTaskVerifyActivity.getCorrectcodeList();
            // Example: with 5 expected, 4 scanned and a non-empty missing list, the text shows 5
            // and 4 and only the feedback button is visible. With an empty missing list, both
            // numbers show the expected count, 5 and 5.
            if (installTaskVerifyActivity.getNoScanCodeList().size() <= 0) {
                // 隐藏反馈按钮，显示开始安装按钮
                bt_startinstall.setVisibility(View.VISIBLE);
                bt_feedback.setVisibility(View.INVISIBLE);
                tv_feedback_msg.setText("应扫描：" + correctcodeList.size() + "项" +
                        "，实扫描：" + correctcodeList.size() + "项");
            } else {
                bt_startinstall.setVisibility(View.INVISIBLE);
                bt_feedback.setVisibility(View.VISIBLE);
                tv_feedback_msg.setText("应扫描：" + correctcodeList.size() + "项" +
                        "，实扫描：" + installTaskVerifyActivity.getScancodeList().size() + "项");
            }
            initAdapter();
        }
    }

    private void initAdapter() {
        if (installTaskVerifyActivity == null) {
            return;
        }
        ArrayList<String> scancodeList1 = installTaskVerifyActivity.getScancodeList();
        // 把扫描到的对应数据
        if (scancodeList1 == null) {
            return;
        }
        // Each scanned serial becomes a SCAN row in the upper list, in the activity's order.
        int scanSumCount = scancodeList1.size();
        for (int i = 0; i < scanSumCount; i++) {
            MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                    .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                    .setField(MultipleFields.TEXT, scancodeList1.get(i))
                    .build();
            correctcodeListEntity.add(multipleItemEntity);
        }
        installVerifyAdapter = new InstallVerifyAdapter(correctcodeListEntity);
        ry_scansncode.setAdapter(installVerifyAdapter);

        // Each missing serial becomes an ERRORFEEDBACKMESSAGE row in the error list at
        // ry_error_sn.
        ArrayList<String> noScanCodeList = installTaskVerifyActivity.getNoScanCodeList();
        int noScanCodeSumCount = noScanCodeList.size();
        for (int i = 0; i < noScanCodeSumCount; i++) {
            MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                    .setField(MultipleFields.ITEM_TYPE, ItemType.ERRORFEEDBACKMESSAGE)
                    .setField(MultipleFields.TEXT, noScanCodeList.get(i))
                    .build();
            noScanCodeListEntity.add(multipleItemEntity);
        }
        noScanAdapter = new InstallVerifyAdapter(noScanCodeListEntity);
        ry_error_sn.setAdapter(noScanAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_startinstall:// 开始安装
                startInstall();
                break;
            case R.id.bt_feedback:// 反馈
                feddBack();
                break;
            default:
                break;
        }
    }

    /**
     * 反馈
     */
    private static final int FEEDBACK = 2;

    /**
     * Passes FEEDBACK to the activity's showFragment, which decides what is shown.
     */
    private void feddBack() {
        installTaskVerifyActivity.showFragment(FEEDBACK);
    }

    /**
     * 开始安装
     */
    private void startInstall() {
        if (installTaskVerifyActivity == null) {
            ToastTip.show("数据错误，无法创建安装任务。");
            return;
        }
        // Install details receive the activity's box code and ISERROR false, the same extras the
        // scan screen sends when a box goes straight to details.
        Intent intent = new Intent(mActivity, InstallDetailsActivity.class);
        intent.putExtra("BOXCODE", installTaskVerifyActivity.getBoxCode());
        intent.putExtra("ISERROR", false);
        startActivity(intent);
    }
}
