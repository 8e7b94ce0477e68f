/*
 * Base for camera barcode-scanning screens: it binds the scan layout, starts the MyZBarView
 * preview and accepts a code only after repeated identical reads. Each accepted code is passed to
 * the subclass through setQRCode. The camera is opened in bindView, and again by initScan on
 * resume or when the fragment is shown. It is closed by closeScanCodeView on stop, on destroy or
 * when hidden. Subclasses implement setQRCode and scanQRCodeFinish, which the commit button
 * triggers, and they can spot repeated codes through isContainCode and host a child fragment in
 * rl_scan_container.
 */
package com.pelnotra.supplieshousekeeper.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;
import com.pelnotra.supplieshousekeeper.ui.qr.QRCodeView;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseScanCodeFragment extends BaseFragment implements QRCodeView.Delegate, View.OnClickListener {


    private static final String TAG = "BaseScanCodeFragment";
    public Button bt_commit;
    public TextView tv_scan_tip_text;
    public MyZBarView mZBarView;
    public FrameLayout rl_scan_container;
    /**
     * Insertion-ordered set of the codes seen so far, filled by isContainCode.
     */
    public LinkedHashSet<String> codeLinkedHashSet = new LinkedHashSet<>();
    public  FragmentManager childFragmentManager;

    /**
     * Stays null unless a subclass assigns it, in which case getScanList returns an empty list.
     */
    public MultipleRecyclerAdapter mAdapter = null;

    @Override
    protected Object setLayout() {
        return R.layout.fragment_scan;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View view) {
        mActivity.setTopBarTitle("扫一扫");
        bt_commit = (Button) view.findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);

        tv_scan_tip_text = view.findViewById(R.id.tv_scan_tip_text);


        mZBarView = (MyZBarView) view.findViewById(R.id.zBarView);
        // Deferred with post so that the width is read after the view has been laid out; the scan
        // box is made 30 dp narrower than the view.
        mZBarView.post(new Runnable() {
            @Override
            public void run() {
                mZBarView.getScanBoxView().setRectWidth(mZBarView.getWidth() - DisplayUtil.dip2px(Supplies.getApplicationContext(), 30));
                LoggerUtil.e(TAG, "扫描框宽度：" + mZBarView.getWidth() + "---" + mZBarView.getHeight());
            }
        });

        rl_scan_container = view.findViewById(R.id.rl_scan_container);


        mZBarView.getCameraPreview().setVisibility(View.VISIBLE);
        mZBarView.setDelegate(this);
        mZBarView.startCamera();
        mZBarView.startSpotAndShowRect();
        setCommitText("开始校验");

    }

    /**
     * 判断条码是否已经扫描过
     *
     * @param code 条码
     * @return 如果扫描过则返回true
     */
    public synchronized boolean isContainCode(String code) {
        // add returns false for a code that is already present, so the first call with a new code
        // records it and returns false, while later calls with that code return true.
        return !codeLinkedHashSet.add(code);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * Replaces whatever is in rl_scan_container with showFragment through the child manager, which
     * is also kept in childFragmentManager; commit applies the change asynchronously.
     */
    public void setChildFragment(Fragment showFragment) {

        childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        //用于子Fragment展示
        transaction.replace(R.id.rl_scan_container, showFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.e(TAG, "onResume");
        initScan();
    }

    public abstract void scanQRCodeFinish();

    public abstract void setQRCode(String code);

    /**
     * bt_commit must already be bound, so call this only after bindView.
     */
    public final void setCommitText(String commitText) {
        bt_commit.setText(commitText);
    }

    public List<MultipleItemEntity> getScanList() {
        if (mAdapter == null) {
            return new ArrayList<>();
        }
        return mAdapter.getData();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_commit) {
            scanQRCodeFinish();
        }
    }

    public void vibrate() {
        //调用系统服务
        Vibrator vibrator = (Vibrator) Supplies.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        //震动200毫秒
        vibrator.vibrate(200);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoggerUtil.e(TAG, "onStart");
    }

    public final void initScan() {
        // Not isVisible(): when a hidden page is shown again, onHiddenChanged runs before its view
        // is made visible, so the camera would stay off.
        if (isAdded() && !isHidden()) {
            LoggerUtil.e(TAG, "initScan" + isVisible());
            //初始化并打开摄像头
            mZBarView.getCameraPreview().setVisibility(View.VISIBLE);
            mZBarView.setDelegate(this);
            mZBarView.startCamera();
            mZBarView.startSpotAndShowRect();
        }
    }

    /**
     * Runs on stop, on destroy and on hide, so it can run more than once for the same view.
     */
    public final void closeScanCodeView() {
        LoggerUtil.e(TAG, "closeScanCodeView");
        //隐藏并关闭摄像头
        mZBarView.getCameraPreview().setVisibility(View.INVISIBLE);
        mZBarView.stopCamera();
        mZBarView.stopSpotAndHiddenRect();
        mZBarView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeScanCodeView();
        LoggerUtil.e(TAG, "onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        closeScanCodeView();
        LoggerUtil.e(TAG, "onStop");
    }

    /**
     * Tracks the code of the current run of identical reads, the time of the latest read in
     * milliseconds and how many reads the run holds.
     */
    private class LastScanCode {
        public String code = null;
        public long lastTime = 0;
        public int discernNum = 0;

        @Override
        public String toString() {
            return "LastScanCode{" +
                    "code='" + code + '\'' +
                    ", lastTime=" + lastTime +
                    ", discernNum=" + discernNum +
                    '}';
        }
    }

    private LastScanCode lastScanCode = new LastScanCode();

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Worked case: reads of A at 0, 300, 600, 900 and 1200 ms give counts 1 to 5, and each is
        // within 800 ms of the previous read because lastTime moves forward on every read, so the
        // fifth read passes. A different code, or a gap of 800 ms or more, restarts the count at
        // 1. Each rejected read restarts spotting and returns early.
        synchronized (this) {
            if (lastScanCode.code == null) {//为空说明是第一次扫描
                lastScanCode.code = result;
                lastScanCode.discernNum++;
                lastScanCode.lastTime = System.currentTimeMillis();
                LoggerUtil.e(TAG, "1==" + lastScanCode.toString());
                mZBarView.startSpot();
                return;
            } else {//800毫秒内连续识别到同一条码5次才通过
                if (!lastScanCode.code.equals(result)) {
                    lastScanCode.discernNum = 1;
                    lastScanCode.lastTime = System.currentTimeMillis();
                    lastScanCode.code = result;
                    LoggerUtil.e(TAG, "4==" + lastScanCode.toString());
                    mZBarView.startSpot();
                    return;
                } else {
                    long l = System.currentTimeMillis() - lastScanCode.lastTime;
                    if (l >= 800) {
                        lastScanCode.discernNum = 1;
                        lastScanCode.lastTime = System.currentTimeMillis();
                        lastScanCode.code = result;
                        LoggerUtil.e(TAG, "3==" + lastScanCode.toString());
                        mZBarView.startSpot();
                        return;
                    } else {
                        lastScanCode.discernNum++;
                        if (lastScanCode.discernNum < 5) {
                            lastScanCode.lastTime = System.currentTimeMillis();
                            lastScanCode.code = result;
                            LoggerUtil.e(TAG, "2==" + lastScanCode.toString());
                            mZBarView.startSpot();
                            return;
                        }
                    }
                }
            }
        }
        // An empty result is not passed on, but the device still vibrates and the tracker is still
        // reset.
        if (!StringUtils.isEmpty(result)) {
            setQRCode(result);
        }
        vibrate();

        // Clearing the tracker means the next code, even the same one, needs another five reads.
        synchronized (this) {
            lastScanCode.code = null;
            lastScanCode.lastTime = 0;
            lastScanCode.discernNum = 0;
        }
        // Spotting is restarted so that scanning continues after each accepted code.
        mZBarView.startSpot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            closeScanCodeView();
        } else {
            //打开扫描功能
            initScan();
        }
    }
}
