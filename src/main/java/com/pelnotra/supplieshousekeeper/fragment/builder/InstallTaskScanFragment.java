/*
 * Drives a two-step install scan. In box mode, each scanned code is sent to the server as boxCode,
 * and the returned expected serials fill both the box child fragment and correctcodeList. In
 * serial mode, a scanned code is accepted into the serial child fragment only if it is in that
 * expected list and has not been scanned yet. setQRCode routes each scan by
 * currentShowFragmentType. scanQRCodeFinish first moves from box mode to serial mode, then hands
 * the scanned list, the expected list and the box code to InstallTaskVerifyActivity.
 * codeLinkedHashSet, shared with the base class, holds the one accepted box.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallTaskVerifyActivity;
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

public class InstallTaskScanFragment extends BaseScanCodeFragment {

    // 标记当前fragment展示状态
    public int currentShowFragmentType = -1;
    /**
     * SCAN_BOX and SCAN_SN are the two modes setChildFragment handles and currentShowFragmentType
     * records. The field starts at -1, which matches neither, so the first
     * setChildFragment(SCAN_BOX) from bindView is not skipped by the same-type check.
     */
    public static final int SCAN_BOX = 1;
    public static final int SCAN_SN = 2;

    // fragment
    private InstallTaskScanBoxChildFragment installTaskScanBoxChildFragment;
    private InstallTaskScanSnChildFragment installTaskScanSnChildFragment;

    private static final String TAG = "InstallTaskScanFragment";

    // 正确的数据 (用来和扫码的数据做对比)
    private ArrayList<String> correctcodeList = new ArrayList<>();

    // 扫描到的数据
    private ArrayList<String> scancodeList = new ArrayList<>();

    // 标记当前页面是否不可见
    private boolean isHidden = false;

    @Override
    protected void bindView(Bundle rootSavedInstanceState, View rootView) {
        // Switching to box mode here also sets the box-mode tip text and commit text, so the
        // screen starts ready for a box scan.
        super.bindView(rootSavedInstanceState, rootView);
        // 设置提交按钮文字
        setCommitText("开始扫码收货");
        // 第一次显示扫描箱码
        setChildFragment(SCAN_BOX);
    }


    @Override
    public void onResume() {
        super.onResume();
        // isHidden is cleared on resume and set on stop. getBoxSnCode ignores box scans while it
        // is true, so scans that arrive after install details opens are dropped until this
        // fragment resumes.
        isHidden = false;
        LoggerUtil.e(TAG,"onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        isHidden = true;
        LoggerUtil.e(TAG,"onStop");
    }

    /**
     * Returns the field itself, so a caller sees the later clears and refills that getBoxSnCode
     * makes.
     */
    public ArrayList<String> getCorrectcodeList() {
        return correctcodeList;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // An attached child replaces the stored reference only when that reference is already set.
        // While a field is still null, as before setChildFragment first creates that child,
        // nothing is stored here.
        if (installTaskScanBoxChildFragment != null) {
            if (childFragment instanceof InstallTaskScanBoxChildFragment) {
                installTaskScanBoxChildFragment = (InstallTaskScanBoxChildFragment) childFragment;
            }
        }
        if (installTaskScanSnChildFragment != null) {
            if (childFragment instanceof InstallTaskScanSnChildFragment) {
                installTaskScanSnChildFragment = (InstallTaskScanSnChildFragment) childFragment;
            }
        }
    }

    /**
     * 切换  ChildFragment
     *
     * @param fragmentType ChildFragment 类型
     */
    public void setChildFragment(int fragmentType) {
        // Asking for the mode already shown does nothing, so a repeated call neither re-adds a
        // child nor clears the serial list.
        if (currentShowFragmentType == fragmentType) {
            return;
        }
        childFragmentManager = getChildFragmentManager();
        // Both children live in R.id.rl_scan_container and are hidden and shown rather than
        // replaced, so each keeps its list between switches. Only the first switch into a mode
        // adds its child.
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // 隐藏所有
        hiddenAllFragment(transaction);
        // 显示当前要显示的fragment
        switch (fragmentType) {
            case SCAN_BOX:
                if (installTaskScanBoxChildFragment == null) {
                    // 首次是 null时 , 先创建再添加进来
                    transaction.add(R.id.rl_scan_container,
                            installTaskScanBoxChildFragment = new InstallTaskScanBoxChildFragment());
                } else {
                    transaction.show(installTaskScanBoxChildFragment);
                }
                // 在这里不用判断是否是 null
                tv_scan_tip_text.setText("请扫描箱码或序列号");
                setCommitText("开始扫描产品序列号");
                break;
            // The serial list is cleared and refreshed on every switch into this mode, so
            // returning to serial mode always starts from zero scanned serials.
            case SCAN_SN:
                if (installTaskScanSnChildFragment == null) {
                    transaction.add(R.id.rl_scan_container,
                            installTaskScanSnChildFragment = new InstallTaskScanSnChildFragment());
                } else {
                    transaction.show(installTaskScanSnChildFragment);
                }
                // 在这里不用判断是否是 null
                installTaskScanSnChildFragment.clearHistoryListData();
                //   刷新UI
                installTaskScanSnChildFragment.adapterDataChanged();
                tv_scan_tip_text.setText("请扫描序列号");
                setCommitText("确认完成");
                break;
            default:
                break;
        }
        transaction.commit();
        // The mode is recorded after the commit. The default branch still commits the hides and
        // records the unknown type, and setQRCode and scanQRCodeFinish then treat that type as
        // serial mode.
        currentShowFragmentType = fragmentType;
    }

    /**
     * 隐藏所有的 ChildFragment
     *
     * @param transaction FragmentTransaction
     */
    private void hiddenAllFragment(FragmentTransaction transaction) {
        if (transaction == null) {
            return;
        }
        // Only children already added to the manager are hidden; a null or not-yet-added child is
        // skipped.
        if (installTaskScanBoxChildFragment != null) {
            if (installTaskScanBoxChildFragment.isAdded()) {
                transaction.hide(installTaskScanBoxChildFragment);
            }
        }
        if (installTaskScanSnChildFragment != null) {
            if (installTaskScanSnChildFragment.isAdded()) {
                transaction.hide(installTaskScanSnChildFragment);
            }
        }
    }

    @Override
    public void scanQRCodeFinish() {
        // In box mode, moving on needs at least one box code in codeLinkedHashSet. That set is
        // non-empty from the moment a box scan is accepted until an error, a failure, an empty box
        // or a jump to details clears it.
        if (currentShowFragmentType == SCAN_BOX) {
            if (codeLinkedHashSet.size() <= 0) {
                ToastTip.show("请扫描一个箱子。");
                return;
            }
            // 切换fragment
            setChildFragment(SCAN_SN);
        } else {
            // 当前扫描的是序列号
            if (installTaskScanSnChildFragment == null) {
                return;
            }
            int sumCount = installTaskScanSnChildFragment.getMultipleItemEntityArrayList().size();
            // scancodeList is cleared first so repeated finishes don't pile up entries. For
            // example, scanned serials A then B give exactly [A, B] each time.
            scancodeList.clear();
            ArrayList<MultipleItemEntity> scanSnCodeList =
                    installTaskScanSnChildFragment.getMultipleItemEntityArrayList();
            for (int i = 0; i < sumCount; i++) {
                // 将 扫描到的数据 设置到集合 scancodeList
                scancodeList.add(scanSnCodeList.get(i).getField(MultipleFields.TEXT));
            }
            // The verify screen is started even when no serial was scanned, in which case
            // SCAN_CODE_LIST is simply empty.
            Intent intent = new Intent(mActivity, InstallTaskVerifyActivity.class);
            intent.putStringArrayListExtra("SCAN_CODE_LIST", scancodeList);
            intent.putStringArrayListExtra("CORRECT_CODE_LIST", correctcodeList);
            intent.putExtra("BOXCODE", boxCode);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public synchronized void setQRCode(String result) {
        // Because the method is synchronized, two results never run the mode check and list
        // updates at once on this fragment. The mode current when a scan arrives picks the
        // handler.
        if (currentShowFragmentType == SCAN_BOX) {
            // 当前是在扫描箱码
            getBoxSnCode(result);
        } else {
            // 当前是在扫描序列号
            compareSnCode(result);
        }
    }

    private String boxCode;

    /**
     * 当前扫描的是序列号
     * 添加一个序列号到recycle
     *
     * @param snCode
     */
    private void compareSnCode(String snCode) {
        // Both children are required: the box child holds the server's expected serials, and the
        // serial child holds those accepted so far.
        if (installTaskScanBoxChildFragment == null || installTaskScanSnChildFragment == null) {
            return;
        }
        ArrayList<MultipleItemEntity> scanSnCodeList =
                installTaskScanBoxChildFragment.getMultipleItemEntityArrayList();
        // Example: with expected serials A, B and C, scanning D is refused as not in the box.
        // Scanning B is added, and scanning B again is refused as a repeat.
        int sumCount = scanSnCodeList.size();
        boolean belongsToBox = false;
        for (int i = 0; i < sumCount; i++) {
            String text = scanSnCodeList.get(i).getField(MultipleFields.TEXT);
            if (snCode.equals(text)) {
                // 该序列号属于当前箱码
                belongsToBox = true;
                break;
            }
        }

        if (belongsToBox == false) {
            ToastTip.show("当前产品序列号不属于当前箱码，请核对后扫描");
            return;
        }

        // 检测是否有相同的序列号（重复扫描）
        ArrayList<MultipleItemEntity> multipleItems =
                installTaskScanSnChildFragment.getMultipleItemEntityArrayList();
        sumCount = multipleItems.size();
        for (int i = 0; i < sumCount; i++) {
            if (snCode.equals(multipleItems.get(i).getField(MultipleFields.TEXT))) {
                ToastTip.show("请勿重复扫描主序列号");
                return;
            }
        }
        // Accepted serials are stored as SCAN items whose TEXT is the code, the same field that
        // scanQRCodeFinish reads back.
        MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                .setField(MultipleFields.TEXT, snCode)
                .build();
        installTaskScanSnChildFragment.addSnCodeToList(multipleItemEntity);
        // 刷新UI
        installTaskScanSnChildFragment.adapterDataChanged();
    }

    /**
     * Set by onRequestStart and cleared by onRequestEnd of the box lookup, so a box scan that
     * arrives while a lookup is in flight is dropped.
     */
    private boolean isGetBoxSnCodeing = false;

    /**
     * 获取箱码对应的序列号
     *
     * @param result
     */
    private void getBoxSnCode(String result) {
        // 防抖
        if (isGetBoxSnCodeing) {
            return;
        }

        // Box scans are also ignored while the fragment is stopped, or once the jump to install
        // details has set the flag.
        if (isHidden) {
            return;
        }

        // Only one box per session. The set is cleared on error, on failure, on an empty box, or
        // when the screen jumps to install details, and that is what allows a new box to be scanned.
        if (codeLinkedHashSet.size() > 0) {
            ToastTip.show("每次只能扫描一个箱码进行安装,请勿重复扫描。");
            return;
        }
        // The code is recorded before the request is sent, so the size check above refuses a
        // second box without relying on the in-flight flag.
        codeLinkedHashSet.add(result);
        boxCode = result;
        HttpClient.builder()
                .params("boxCode", result)
                .url("/construction/install/getInstallBoxSnInfo")
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                        isGetBoxSnCodeing = true;
                    }

                    @Override
                    public void onRequestEnd() {
                        isGetBoxSnCodeing = false;
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int errorCode, JSONObject msg) {
                        // A server-reported error shows the returned msg and frees the box slot so
                        // a new box can be scanned. A failure does the same with a fixed message.
                        ToastTip.show(msg.getString("msg"));
                        codeLinkedHashSet.clear();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取主序列号失败");
                        codeLinkedHashSet.clear();
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        boxCode = result;
                        if (installTaskScanBoxChildFragment == null) {
                            return;
                        }
                        // msg is read as a string. "true" means data is an array of this box's
                        // serials to load. Any other value is handled as a box to open directly in
                        // install details.
                        JSONObject jsonObject = JSON.parseObject(response);
                        String boolString = jsonObject.getString("msg");
                        if ("true".equals(boolString)) {
                            // Both the expected list and the box child's list are cleared before
                            // the refill, so they hold only this box's serials, in server order.
                            correctcodeList.clear();

                            // 请求成功，UI切换成功UI
                            installTaskScanBoxChildFragment.clearHistoryListData();
                            JSONArray data = jsonObject.getJSONArray("data");
                            int length = data.size();
                            if (length > 0) {
                                installTaskScanBoxChildFragment.showContainer();
                                // Example: data holding two objects named A and B gives
                                // correctcodeList [A, B] and two SCAN items in the box child.
                                for (int i = 0; i < length; i++) {
                                    JSONObject jObject = data.getJSONObject(i);
                                    String snCode = jObject.getString("name");
                                    correctcodeList.add(snCode);
                                    String boxCode = jObject.getString("boxCode");
                                    MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                                            .setField(MultipleFields.TEXT, snCode)
                                            .build();
                                    installTaskScanBoxChildFragment.addSnCodeToList(multipleItemEntity);
                                }
                                // 刷新UI
                                installTaskScanBoxChildFragment.adapterDataChanged();
                            } else {
                                // An empty data array frees the slot, leaving both lists empty
                                // after the clears above.
                                ToastTip.show("当前箱码信息异常");
                                codeLinkedHashSet.clear();
                            }

                        } else {
                            // With serials already loaded, a non-true reply only prompts the user
                            // to start serial scanning, and the slot is kept.
                            if (correctcodeList.size() > 0) {
                                ToastTip.show("请点击开始扫描产品序列号");
                                return;
                            }
                            // Otherwise the boxCode inside data opens InstallDetailsActivity with
                            // ISERROR false. isHidden is set at once, so scans arriving before
                            // onStop are dropped, and the slot is freed for the next box.
                            String boxCode = jsonObject.getJSONObject("data").getString("boxCode");
                            // 直接跳转安装详情
                            Intent intent = new Intent(mActivity, InstallDetailsActivity.class);
                            intent.putExtra("BOXCODE", boxCode);
                            intent.putExtra("ISERROR", false);
                            mActivity.startActivity(intent);
                            isHidden = true;
                            codeLinkedHashSet.clear();
                        }
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }
}
