/*
 * Runs receiving goods against a transport task in two steps, switching between two child
 * fragments in one container. Scans first go to the task child as a task code. After the commit
 * action moves to the box child, scans are checked against NO_SCAN_MAP, the expected but still
 * unscanned box codes that the task child builds. Single box codes are checked one at a time,
 * while codes starting with "TP@" go to the server and each returned box code is checked the same
 * way; matches move from the map into the box child's list, and onDelete puts removed codes back.
 * A second commit stores the whole task list in the global config and opens ReceiveResultActivity
 * with the task code and feedback fields.
 */
package com.pelnotra.supplieshousekeeper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.ReceiveResultActivity;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.prepare.ScanBoxChildFragment;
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

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ScanTaskReceiveGoodsFrament extends BaseScanCodeFragment implements ScanBoxChildFragment.OnDeleteCallBack {
    /**
     * State codes for the two children; currentShowFragment starts at -1, so the first
     * setChildFragment call is never skipped.
     */
    private static final int SCANTASKRECEIVEGOODSCHILDFRAMENT=1;
    private static final int SCANBOXCHILDFRAGMENT=2;
    private static final String TAG="ScanTaskReceiveGoodsFrament";
    private String taskId="";
    private ScanTaskReceiveGoodsChildFrament scanTaskReceiveGoodsChildFrament;
    private ScanBoxChildFragment scanBoxChildFragment;
    //是否要开始扫每箱货物的条码
    private boolean isStartEveryGoods=false;

    /**
     * Called when the children are switched and when the task child clears its list; setQRCode
     * uses the flag to decide whether a scan is a task code or a box code.
     */
    public void setStartEveryGoods(boolean startEveryGoods) {
        isStartEveryGoods = startEveryGoods;
    }
    private int currentShowFragment=-1;

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        super.bindView(savedInstanceState,rootView);
        setCommitText("开始扫码收货");
        setScanTipText();
        // The screen opens on the task step.
        setChildFragment(SCANTASKRECEIVEGOODSCHILDFRAMENT);
    }

    private void setScanTipText() {
        tv_scan_tip_text.setText("请扫描上一环节任务码");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 是否要关闭当前这个界面
     * @return true  关闭当前界面   false 回退
     * */
    public boolean isCloseFragment() {
        // On the task step, back closes the screen. On the box step, back returns to the task step
        // and the screen stays open, with the loaded task and the box child's list kept because
        // children are only hidden. Any other state also keeps the screen.
        if(currentShowFragment==SCANTASKRECEIVEGOODSCHILDFRAMENT){
            return true;
        }else if( currentShowFragment==SCANBOXCHILDFRAGMENT){
            setChildFragment(SCANTASKRECEIVEGOODSCHILDFRAMENT);
            return false;
        }
        return false;
    }



    /**
     *
     * 切换界面，界面第一次创建之后，后面都是隐藏和展示。
     *
     * */
    public void setChildFragment(int code){
        // Asking for the child already shown does nothing, so the texts and flag are not reset
        // again.
        if(currentShowFragment==code){
            return;
        }

        childFragmentManager=getChildFragmentManager();
        FragmentTransaction transaction=childFragmentManager.beginTransaction();
        // Every added child is hidden first, and then only the requested one is added or shown in
        // the same transaction.
        hiddenAllFragment(transaction);
        switch (code){
            case SCANTASKRECEIVEGOODSCHILDFRAMENT:
                if(scanTaskReceiveGoodsChildFrament==null){
                    scanTaskReceiveGoodsChildFrament=new ScanTaskReceiveGoodsChildFrament();
                    transaction.add(R.id.rl_scan_container,scanTaskReceiveGoodsChildFrament);
                }else{
                    transaction.show(scanTaskReceiveGoodsChildFrament);
                }
                // Returning to the task step makes later scans count as task codes again.
                setStartEveryGoods(false);
                setScanTipText();
                setCommitText("开始扫码收货");
                break;
            case SCANBOXCHILDFRAGMENT:
                if(scanBoxChildFragment==null){
                    scanBoxChildFragment =new ScanBoxChildFragment();
                    scanBoxChildFragment.setOnDeleteCallBack(this);
                    transaction.add(R.id.rl_scan_container, scanBoxChildFragment);
                }else{
                    transaction.show(scanBoxChildFragment);
                }
                // From here scans count as box or pallet codes.
                setStartEveryGoods(true);
                tv_scan_tip_text.setText("请对准箱码或托盘码进行扫描");
                setCommitText("确认完成");
                break;
            default:
                break;
        }
        transaction.commit();
        // An unknown code still commits the hide and is stored as current, leaving no child
        // visible.
        currentShowFragment=code;
    }

    public void  hiddenAllFragment(FragmentTransaction transaction){
        if(transaction==null){
            return;
        }
        // The isAdded check hides only children already attached to this fragment.
        if(scanTaskReceiveGoodsChildFrament!=null&&scanTaskReceiveGoodsChildFrament.isAdded()){
            transaction.hide(scanTaskReceiveGoodsChildFrament);
        }
        if(scanBoxChildFragment!=null&&scanBoxChildFragment.isAdded()){
            transaction.hide(scanBoxChildFragment);
        }

    }


    @Override
    public void onAttachFragment( Fragment childFragment) {
        // A field is replaced only when it is already set and the attached child has that field's
        // type.
        if(scanTaskReceiveGoodsChildFrament!=null&&childFragment instanceof ScanTaskReceiveGoodsChildFrament){
            scanTaskReceiveGoodsChildFrament= (ScanTaskReceiveGoodsChildFrament) childFragment;
        }
        if(scanBoxChildFragment!=null&&childFragment instanceof ScanBoxChildFragment){
            scanBoxChildFragment=(ScanBoxChildFragment)childFragment;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }




    @Override
    public void scanQRCodeFinish() {
        if(currentShowFragment==SCANTASKRECEIVEGOODSCHILDFRAMENT){
            // Box scanning can start only after a task load has filled the list.
            if(scanTaskReceiveGoodsChildFrament.isTransportTaskBoxListEmpty()){
                ToastTip.show("请扫描任务二维码");
                return;
            }
            setChildFragment(SCANBOXCHILDFRAGMENT);
        }else if(currentShowFragment==SCANBOXCHILDFRAGMENT){
            // The adapter's full task list is stored for the next screen. With a loaded task the
            // feedback object is also set, because it is built before the list is filled.
            Supplies.getConfigurator().getLatteConfigs().put(MultipleFields.SCAN_TASK_ALL_LIST,scanTaskReceiveGoodsChildFrament.getScanTransportTaskAdapter().getData());
            LoggerUtil.e(TAG,"123:"+scanTaskReceiveGoodsChildFrament.getScanTransportTaskAdapter().getData());
            Supplies.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(mActivity, ReceiveResultActivity.class);
                    intent.putExtra("taskId",taskId);
                    if(scanTaskReceiveGoodsChildFrament!=null){
                        // supplierCompArray is the feedback's String array, or null when the
                        // response had no supplierComp.
                        intent.putExtra("plateNum",scanTaskReceiveGoodsChildFrament.getErrorFeedBack().getPlate());
                        intent.putExtra("orderId",scanTaskReceiveGoodsChildFrament.getErrorFeedBack().getOrder());
                        intent.putExtra("supplierCompArray",scanTaskReceiveGoodsChildFrament.getErrorFeedBack().getSupplier());
                        intent.putExtra("driver",scanTaskReceiveGoodsChildFrament.getErrorFeedBack().getDriver());
                    }
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public synchronized void setQRCode(String codeContent) {
        if(isStartEveryGoods){ //如果已经完成了对任务码的扫码。
            //将扫描的二维码内容放到前面。
            if(isGetBoxCodeByPalleting){
                return;
            }
            // Codes prefixed "TP@" are pallet codes, which the server resolves to box codes.
            if(StringUtils.startsWith(codeContent,"TP@")){
                getBoxCodeByPallet(codeContent);
                return;
            }
           if(isContainCode(codeContent)){
               ToastTip.show("当前箱码已经扫描，请勿重复扫描。");
           }else{

               HashMap<String,String> map=(HashMap<String, String>) Supplies.getConfigurator().getLatteConfigs().get(MultipleFields.NO_SCAN_MAP);
               // The map is created by a task load, and without it the scan is dropped without a
               // message.
               if(map==null){
                   return;
               }
               if(map.containsKey(codeContent)){
                   // The map stores each code as its own value, so the row shows the scanned code.
                   // Removing the entry afterwards keeps the same box from being matched a second
                   // time.
                   String boxCode=map.get(codeContent);
                   MultipleItemEntity entity=MultipleItemEntity.builder()
                           .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                           .setField(MultipleFields.TEXT, boxCode)
                           .build();
                   scanBoxChildFragment.addCodeToFirst(entity);
                   scanBoxChildFragment.notifyDataSetChanged();
                   scanBoxChildFragment.setScanBoxNum();
                   map.remove(codeContent);
               }else{
                   // The rejected code is taken out of codeLinkedHashSet; onDelete returns a code
                   // to the map only when that set still holds it.
                   codeLinkedHashSet.remove(codeContent);
                   ToastTip.show("扫描的箱码不属于当前的运输任务，请检查箱码是否正确。");
               }

           }
        }else{
            // A task code is refused while a loaded task is still shown; the list has to be
            // cleared in the task child first.
            if(scanTaskReceiveGoodsChildFrament.getScanTransportTaskAdapter()!=null&&scanTaskReceiveGoodsChildFrament.getScanTransportTaskAdapter().getData().size()>0){
                ToastTip.show("已有成功获取的任务，请开始扫码收货。");
                return;
            }
            // taskId is kept for the pallet lookup and for the result screen. It is overwritten
            // even when the child then declines the load because it is busy or the role has no
            // endpoint.
            taskId=codeContent;
            scanTaskReceiveGoodsChildFrament.getTransportTask(codeContent);
        }
    }

    /**
     * Set for the length of one pallet request and cleared in onRequestEnd on each outcome.
     */
    private boolean isGetBoxCodeByPalleting=false;
    /**
     * 根据托盘码获取箱码
     * @param palletCode 托盘码
     *
     * 获取到的箱码中，未扫描且属于当前任务的加入列表，不属于当前任务的从已扫描集合中移除。
     *
     * */
    private void getBoxCodeByPallet(String palletCode){
        isGetBoxCodeByPalleting=true;
        // The current taskId is sent with the pallet code as GET parameters, and the response's
        // data is read as an array of box code strings.
        HttpClient.builder()
                .params("taskId",taskId)
                .params("palletCode",palletCode)
                .url("/warehouse/receive/getBoxCodeByPallet")
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestEnd() {
                        isGetBoxCodeByPalleting=false;

                    }
                }).error(new IError() {
                    @Override
                    public void onError(int code, JSONObject msg) {
                        ToastTip.show(msg.getString("msg"));
                    }
                }).failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("网络异常，请检查网络后重试。");
                    }
                }).success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        Supplies.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String,String> map=(HashMap<String, String>) Supplies.getConfigurator().getLatteConfigs().get(MultipleFields.NO_SCAN_MAP);
                                // Before a task load there is no map, and the whole response is
                                // ignored.
                                if(map==null){
                                    return;
                                }
                                JSONObject jsonObject=JSON.parseObject(response);
                                JSONArray array=jsonObject.getJSONArray("data");
                                int size=array.size();
                                for (int i = 0; i < size; i++) {
                                    String codeContent=array.getString(i);
                                    // Codes that isContainCode reports are skipped. Other codes
                                    // found in the map are added and removed from the map, and
                                    // unknown ones are dropped from codeLinkedHashSet without a
                                    // toast. With the map {B1=B1, B2=B2} and data [B1, X], B1 is
                                    // added, X is dropped, and B2 stays expected.
                                    if(isContainCode(codeContent)){
                                        continue;
                                    }
                                    if(map.containsKey(codeContent)){
                                        String boxCode=map.get(codeContent);
                                        MultipleItemEntity entity=MultipleItemEntity.builder()
                                                .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                                                .setField(MultipleFields.TEXT, boxCode)
                                                .build();
                                        scanBoxChildFragment.addCodeToFirst(entity);
                                        map.remove(codeContent);
                                    }else{
                                        codeLinkedHashSet.remove(codeContent);
                                    }
                                }
                                // The refresh is posted after the loop, so the list is redrawn and
                                // the count updated once per pallet rather than once per box.
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scanBoxChildFragment.notifyDataSetChanged();
                                        scanBoxChildFragment.setScanBoxNum();
                                    }
                                });

                            }
                        });

                    }
                }).build().send(HttpMethod.GET);
    }

    @Override
    public void onDelete(String code) {
        // Only a code still held in the scanned set goes back to NO_SCAN_MAP. Deleting B1, for
        // example, lets a later scan of B1 be accepted again.
        if(codeLinkedHashSet.remove(code)){
            HashMap<String,String> map=(HashMap<String, String>) Supplies.getConfigurator().getLatteConfigs().get(MultipleFields.NO_SCAN_MAP);
            map.put(code,code);
        }
    }
}
