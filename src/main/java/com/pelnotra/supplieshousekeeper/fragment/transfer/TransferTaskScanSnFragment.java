/*
 * Drives the scan screen for transferring materials by SN code. It embeds a
 * TransferTaskScanSnChildFragment that holds the scanned list, and setQRCode adds each new code to
 * it. On scanQRCodeFinish it posts the list to the server. bindView calls setChildFragment, which
 * creates the child on first use or shows the existing one, so the child exists before scans
 * arrive. transferMaterials gathers the SN texts and waits for a location by reposting itself
 * every 200 ms while BaseActivity's retry counter is below 5. It then sends the codes, coordinates
 * and remark as a JSON POST and closes the activity when the server reports resultCode 1.
 */
package com.pelnotra.supplieshousekeeper.fragment.transfer;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseScanCodeFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class TransferTaskScanSnFragment extends BaseScanCodeFragment {
    private static final String TAG="RepairManTaskScanFragment";
    /**
     * Created in setChildFragment; setQRCode and transferMaterials dereference it, so they rely on
     * bindView having run first.
     */
    private TransferTaskScanSnChildFragment transferTaskScanSnChildFragment;

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        super.bindView(savedInstanceState, rootView);
        super.setCommitText("确认转资");
        setChildFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.e(TAG,"onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        LoggerUtil.e(TAG,"onStop");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        if (transferTaskScanSnChildFragment != null&&childFragment instanceof TransferTaskScanSnChildFragment){
            transferTaskScanSnChildFragment = (TransferTaskScanSnChildFragment) childFragment;
        }
    }

    public void setChildFragment() {
        childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // Hides the child if it is already added and then shows it again below, so repeated calls
        // reuse one instance instead of adding another.
        hiddenAllFragment(fragmentTransaction);
        // The first call adds a new child into rl_scan_container; later calls only show it.
        if (transferTaskScanSnChildFragment == null) {
            this.transferTaskScanSnChildFragment = new TransferTaskScanSnChildFragment();
            fragmentTransaction.add(R.id.rl_scan_container, this.transferTaskScanSnChildFragment);
        } else {
            fragmentTransaction.show(this.transferTaskScanSnChildFragment);
        }
        this.tv_scan_tip_text.setText("请扫描SN码");
        super.setCommitText("确认转资");
        fragmentTransaction.commit();
    }

    private void hiddenAllFragment(FragmentTransaction transaction) {
        if (transaction == null) {
            return;
        }
        if ((this.transferTaskScanSnChildFragment != null) && this.transferTaskScanSnChildFragment.isAdded())
            transaction.hide(this.transferTaskScanSnChildFragment);
    }

    @Override
    public void scanQRCodeFinish() {
        transferMaterials();
    }

    private void transferMaterials() {
        // Collected from each child item's TEXT field in list order.
        ArrayList<String> snCode = new ArrayList<>();
        int itemEntityCount =  transferTaskScanSnChildFragment.getMultipleItemEntityArrayList().size();
        for (int i = 0; i < itemEntityCount; i++) {
            MultipleItemEntity m = transferTaskScanSnChildFragment.getMultipleItemEntityArrayList().get(i);
            String sn = m.getField(MultipleFields.TEXT);
            snCode.add(sn);
        }
        // With an empty list nothing is sent and no location is requested.
        if (snCode.size()<=0){
            ToastTip.show("请至少扫描一个需要转资的物资SN号");
            return;
        }
        // Retry while the location is not yet available, up to a limited number of attempts
        if (!mActivity.getLocation()) {
            // Each retry waits 200 ms and reruns the whole method, rebuilding the SN list. Once
            // the counter reaches 5, the user is asked to retry and the counter is reset for the
            // next attempt.
            if (BaseActivity.getGetLocationNum() < 5) {
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        transferMaterials();
                    }
                }, 200);
                return;
            }else{
                ToastTip.show("位置信息获取失败，请点击重试！");
                BaseActivity.resetLocationNum();
                return ;
            }
        }
        // Reset on success too, so a later transfer does not begin near the retry limit.
        BaseActivity.resetLocationNum();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("lng", BaseActivity.longitude);
        params.put("lat", BaseActivity.latitude);
        // snList holds the ArrayList of SN strings gathered above.
        params.put("snList", snCode);
        params.put("remark", transferTaskScanSnChildFragment.getEtRemarkText());
        params.put("location","");//TODO 需要获得转资地址
        HttpClient.builder()
                .params(params)
                .url("/transfer/saveTransferTask")
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestEnd() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject msg) {
                        // Logs the full error body and shows its msg text to the user.
                        LoggerUtil.e(TAG,msg.toJSONString());
                        ToastTip.show(msg.getString("msg"));
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastTip.show("转资失败");
            }
        }).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                JSONObject parseObject = JSON.parseObject(response);
                // The server message is shown for every result. Only resultCode 1 closes the
                // screen, after 500 ms, so other codes leave the scanned list in place for another
                // try.
                ToastTip.show(parseObject.getString("msg"));
                int resultCode = parseObject.getIntValue("resultCode");
                if (resultCode == 1) {
                    Supplies.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.closeActivity();
                        }
                    }, 500);
                }
            }
        }).build().send(HttpMethod.POSTJSON);
    }

    @Override
    public synchronized void setQRCode(String snCode) {
        // Rejects a code already in the child's list by exact string match; otherwise appends it
        // as a SCAN item and refreshes the child's count and list.
        ArrayList<MultipleItemEntity> multipleItemEntityArrayList = transferTaskScanSnChildFragment.getMultipleItemEntityArrayList();
        int count = multipleItemEntityArrayList.size();
        for (int i = 0; i < count; i++) {
            String text = multipleItemEntityArrayList.get(i).getField(MultipleFields.TEXT);
            if (snCode.equals(text)) {
                ToastTip.show("请勿重复扫描SN号");
                return;
            }
        }
        MultipleItemEntity textitem = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                .setField(MultipleFields.TEXT, snCode)
                .build();
        transferTaskScanSnChildFragment.addSnCodeToList(textitem);
        transferTaskScanSnChildFragment.adapterDataChanged();
    }
}
