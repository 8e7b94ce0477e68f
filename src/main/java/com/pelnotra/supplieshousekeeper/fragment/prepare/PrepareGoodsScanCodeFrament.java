/*
 * Collects scanned box codes for a goods-preparation task and submits them to the server. On
 * creation and each time it is shown, it reads the add-box flag and pallet code from the hosting
 * activity. When that code is non-empty, the boxes already on the pallet are loaded from
 * /stock/getPalletInfo into the child list. On finish, the boxes are posted either to
 * /stock/saveStockBoxesTask alone or, with the task id, to /stock/saveStockTask, and the activity
 * then switches fragments. The inherited codeLinkedHashSet and the child list are cleared on hide,
 * and deletions in the child come back through onDelete.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.bean.Box;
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PrepareGoodsScanCodeFrament extends BaseScanCodeFragment implements ScanBoxChildFragment.OnDeleteCallBack
{

    private static final String TAG = "PrepareGoodsScanCodeFrament";
    /**
     * Child list of scanned codes; created anew in bindView and read by every load, scan, save and
     * reset path here.
     */
    private ScanBoxChildFragment scanBoxChildFragment;
    /**
     * Copied from the activity in getBundleData; chooses both the commit button label and which
     * save endpoint scanQRCodeFinish calls.
     */
    private boolean isAddBox;
    private PrepareGoodsCurrentTaskActivity prepareGoodsCurrentTaskActivity;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be PrepareGoodsCurrentTaskActivity, otherwise it throws;
        // getBundleData must run after it because it reads this field.
        prepareGoodsCurrentTaskActivity = (PrepareGoodsCurrentTaskActivity) mActivity;
        getBundleData();
    }

    @Override
    public void onAttachFragment(Fragment childFragment)
    {
        // Replaces the reference only when one is already held and the attached child is a
        // ScanBoxChildFragment; the first instance is assigned in bindView.
        if (null != scanBoxChildFragment && childFragment instanceof ScanBoxChildFragment) {
            scanBoxChildFragment = (ScanBoxChildFragment) childFragment;

        }
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View view)
    {
        super.bindView(savedInstanceState, view);
        tv_scan_tip_text.setText("请对准箱码或二维码进行扫描");
        // The delete callback is registered before the child is installed, so row deletions reach
        // onDelete.
        scanBoxChildFragment = new ScanBoxChildFragment();
        scanBoxChildFragment.setOnDeleteCallBack(this);
        setChildFragment(scanBoxChildFragment);
        // The label depends on isAddBox as last read by getBundleData.
        setCommitText();
    }

    /**
     * Skips silently when the inherited bt_commit is not bound; otherwise isAddBox true shows the
     * confirm label and false the generate-pallet-code label.
     */
    private void setCommitText()
    {
        if (null != bt_commit) {
            if (isAddBox) {
                bt_commit.setText("确定");
            } else {
                bt_commit.setText("生成二维托盘码");
            }
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    /**
     * Runs from onCreate and again whenever the fragment is shown, so the pallet history can be
     * requested more than once. StringUtils.isEmpty treats both null and "" as empty, and in those
     * cases no request is sent.
     */
    public final void getBundleData()
    {
        isAddBox = prepareGoodsCurrentTaskActivity.isAddBox();
        String qrcode = prepareGoodsCurrentTaskActivity.getQrcode();
        if (!StringUtils.isEmpty(qrcode)) {
            getPalletHistory();
        }

    }

    /**
     * GET with palletCode as the only parameter; the start, end, error and failure handlers are
     * empty, so a failed load leaves the list as it was without any message.
     */
    private void getPalletHistory()
    {
        HttpClient.builder()
                .params("palletCode", prepareGoodsCurrentTaskActivity.getQrcode())
                .url("/stock/getPalletInfo")
                .owner(this)
                .request(new IRequest()
                {
                    @Override
                    public void onRequestStart()
                    {

                    }

                    @Override
                    public void onRequestEnd()
                    {

                    }
                })
                .error(new IError()
                {
                    @Override
                    public void onError(int code, JSONObject json)
                    {

                    }
                })
                .failure(new IFailure()
                {
                    @Override
                    public void onFailure()
                    {

                    }
                })
                .success(new ISuccess()
                {
                    @Override
                    public void onSuccess(final String response)
                    {

                        // Parsing runs on the pool thread; list insertion, the count and adapter
                        // refresh are posted to the main handler. A box is inserted only when
                        // codeLinkedHashSet.add accepts it, so codes already held are skipped when
                        // this is called again. Each code goes to the front, so server order A, B,
                        // C is shown as C, B, A.
                        BaseActivity.threadPool.submit(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                JSONObject json = JSON.parseObject(response);
                                // The response must be an object with a "data" array of objects
                                // carrying boxCode.
                                final JSONArray data = json.getJSONArray("data");
                                final int size = data.size();
                                Supplies.getHandler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        for (int i = 0; i < size; i++) {
                                            JSONObject jsonObject = data.getJSONObject(i);
                                            String boxCode = jsonObject.getString("boxCode");
                                            String id = jsonObject.getString("id");
                                            if (codeLinkedHashSet.add(boxCode)) {
                                                // History rows get the delete icon like freshly
                                                // scanned ones, so they can be removed before
                                                // saving.
                                                MultipleItemEntity codeItem = MultipleItemEntity.builder().
                                                        setField(MultipleFields.ITEM_TYPE, ItemType.SCAN).
                                                        setField(MultipleFields.TEXT, boxCode).setField(MultipleFields.ISSHOWDELETE, true)
                                                        .build();
                                                scanBoxChildFragment.addCodeToFirst(codeItem);
                                            }

                                        }
                                        // The count is set before the adapter refresh; both run on
                                        // the main handler with the insertions.
                                        scanBoxChildFragment.setScanBoxNum();
                                        scanBoxChildFragment.notifyDataSetChanged();
                                    }
                                });

                            }
                        });


                    }
                })
                .build().send(HttpMethod.GET);
    }


    /**
     * Commit action. When codeLinkedHashSet is empty it shows a toast that the scanned box codes
     * cannot be empty and sends nothing.
     */
    @Override
    public void scanQRCodeFinish()
    {
        if (codeLinkedHashSet.size() <= 0) {
            ToastTip.show("扫描的箱码不能为空");
            return;
        }

        // isAddBox false creates a pallet through saveQRCode; true only saves the boxes through
        // saveOnlyBox.
        if (!isAddBox) {
            saveQRCode();
        } else {
            saveOnlyBox();
        }

    }

    @Override
    public void setQRCode(String code)
    {
        // The duplicate check is the inherited isContainCode; a repeated code only shows a toast
        // and leaves the list unchanged.
        boolean repeat = isContainCode(code);
        LoggerUtil.e(TAG, code);

        if (repeat) {
            ToastTip.show("当前箱码已扫描添加，请勿重复扫描。");
        } else {
            // New scans show the delete icon and hide the check box, and go to the head of the
            // list so the latest scan appears on top.
            MultipleItemEntity codeItem = MultipleItemEntity.builder().
                    setField(MultipleFields.ITEM_TYPE, ItemType.SCAN).
                    setField(MultipleFields.TEXT, code).setField(MultipleFields.ISSHOWDELETE, true)
                    .setField(MultipleFields.ISSHOWCHECK, false)
                    .build();
            //管理扫描新生成的码
            scanBoxChildFragment.addCodeToFirst(codeItem);
            scanBoxChildFragment.notifyDataSetChanged();
            scanBoxChildFragment.setScanBoxNum();
        }
    }

    /**
     * Posts the boxes as a JSON body without a task id.
     */
    private void saveOnlyBox()
    {
        // Built from the adapter's rows, so the request lists boxes in display order, newest
        // first.
        ArrayList<Box> boxList = getSaveBoxs();

        HttpClient.builder()
                .params("boxes", boxList)
                .url("/stock/saveStockBoxesTask")
                .owner(this)
                .request(new IRequest()
                {
                    @Override
                    public void onRequestStart()
                    {

                    }

                    @Override
                    public void onRequestEnd()
                    {

                    }
                })
                .error(new IError()
                {
                    @Override
                    public void onError(int code, JSONObject json)
                    {
                        ToastTip.show(json.getString("msg"));
                    }
                })
                .failure(new IFailure()
                {
                    @Override
                    public void onFailure()
                    {
                        // Network failures show a save-failed toast; the list is kept so the user
                        // can retry.
                        ToastTip.show("网络异常，保存失败");
                    }
                })
                .success(new ISuccess()
                {
                    @Override
                    public void onSuccess(final String response)
                    {
                        LoggerUtil.e(TAG, "保存成功");
                        // On success the activity switches to its fragment index 1. Server errors
                        // show the returned msg; network failures show a toast.
                        prepareGoodsCurrentTaskActivity.showFragment(PrepareFragmentType.PREPARE_CURRETN_TASK_LIST);
                    }
                })
                .build().send(HttpMethod.POSTJSON);
    }

    /**
     * Posts the boxes together with the activity's pallet task id. A successful response must hold
     * data.palletCode and a data.boxes array.
     */
    private void saveQRCode()
    {
        ArrayList<Box> boxList = getSaveBoxs();

        HttpClient.builder()
                .params("boxes", boxList)
                .params("stockUpTaskId", prepareGoodsCurrentTaskActivity.getPalletTaskId())
                .url("/stock/saveStockTask")
                .owner(this)
                .request(new IRequest()
                {
                    @Override
                    public void onRequestStart()
                    {

                    }

                    @Override
                    public void onRequestEnd()
                    {

                    }
                })
                .error(new IError()
                {
                    @Override
                    public void onError(int code, JSONObject json)
                    {
                        // Server-side errors show the msg field of the returned JSON.
                        ToastTip.show(json.getString("msg"));
                    }
                })
                .failure(new IFailure()
                {
                    @Override
                    public void onFailure()
                    {
                        ToastTip.show("网络异常，保存失败");
                    }
                })
                .success(new ISuccess()
                {
                    @Override
                    public void onSuccess(final String response)
                    {
                        LoggerUtil.e(TAG, "保存成功");
                        JSONObject json = JSON.parseObject(response);
                        JSONObject data = json.getJSONObject("data");
                        String palletCode = data.getString("palletCode");
                        JSONArray boxes = data.getJSONArray("boxes");
                        int size = boxes.size();

                        List<MultipleItemEntity> data1 = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = boxes.getJSONObject(i);
                            String boxCode = jsonObject.getString("boxCode");
                            String id = jsonObject.getString("id");
                            MultipleItemEntity mutilItem = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, 2)
                                    .setField(MultipleFields.TEXT, boxCode)
                                    .setField(MultipleFields.ID, id)
                                    .build();
                            data1.add(mutilItem);

                        }

                        // The returned pallet code is stored on the activity before switching to
                        // the PREPARE_QR_CODE fragment.
                        prepareGoodsCurrentTaskActivity.setQrcode(palletCode);
                        prepareGoodsCurrentTaskActivity.showFragment(PrepareFragmentType.PREPARE_QR_CODE);

                    }
                })
                .build().send(HttpMethod.POSTJSON);
    }

    
    /**
     * Creates one Box per list row from its TEXT field, keeping row order; an empty list yields an
     * empty ArrayList.
     */
    private ArrayList<Box> getSaveBoxs()
    {
        List<MultipleItemEntity> datas = scanBoxChildFragment.getAdapter().getData();
        ArrayList<Box> boxs = new ArrayList<>();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            MultipleItemEntity mutilItem = datas.get(i);
            String code = mutilItem.getField(MultipleFields.TEXT);
            Box box = new Box(code);
            boxs.add(box);
        }
        return boxs;

    }


    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        LoggerUtil.e(TAG, "onHiddenChanged");


        // On show, the activity state is re-read and the label reset; on hide, all scanned data is
        // dropped, so leaving the screen discards unsaved scans.
        if (!hidden) {
            getBundleData();
            //展示的时候需要重置显示文字
            setCommitText();
        } else {
            //一旦隐藏.清空之前扫码数据和状态
            resetScanData();
        }
    }

    private void resetScanData()
    {

        // The set and the adapter rows are cleared together so the duplicate check and the list
        // stay in step.
        codeLinkedHashSet.clear();
        scanBoxChildFragment.getAdapter().getData().clear();
        scanBoxChildFragment.getAdapter().notifyDataSetChanged();
        scanBoxChildFragment.setScanBoxNum();

    }

    /**
     * Called by the child after it has already removed the row from its adapter.
     */
    @Override
    public void onDelete(final String boxCode)
    {
        // Camera recognition is paused while the set is changed on a pool thread, so no new scan
        // touches the set during the removal.
        mZBarView.stopSpot();
        mActivity.getThreadPool().submit(new Runnable()
        {
            @Override
            public void run()
            {
                //在后台线程遍历移除已删除的箱码，期间摄像头识别已停止，完成后回到主线程重新开启识别
                Iterator<String> iterator = codeLinkedHashSet.iterator();
                while (iterator.hasNext()) {
                    String code = iterator.next();
                    if (code == boxCode) {
                        iterator.remove();
                        // Stops after the first match, so at most one entry is removed per
                        // deletion.
                        break;

                    }

                }
                Supplies.getHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The count label and the camera restart run on the main handler because
                        // they touch views.
                        scanBoxChildFragment.setScanBoxNum();
                        mZBarView.startSpot();
                    }
                });

            }
        });

    }
}
