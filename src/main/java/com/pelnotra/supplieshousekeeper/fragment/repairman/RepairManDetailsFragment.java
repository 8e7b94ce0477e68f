/*
 * Drives a repair-task form: it shows the old device's SN from the host activity and fetches its
 * material name, accepts a scanned replacement SN and fetches that name, and collects up to four
 * photos in each of three grids (before repair, after repair, old device). bindView wires the
 * views, seeds each grid with an add placeholder, then starts the old-SN lookup. Commit, scan and
 * photo-view clicks pass through the permission dispatcher, which calls the package-private action
 * methods. onItemClick stores the tapped list and entry in fields that the camera callback and the
 * viewer read later. Upload validates the form, waits for a location fix, then sends files and
 * text together.
 */
package com.pelnotra.supplieshousekeeper.fragment.repairman;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookImageActivity;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairManDetailsActivity;
import com.pelnotra.supplieshousekeeper.adapter.MorePhotoChooseAdapter;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.event.RepairTaskSuccess;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.photo.GlideEngine;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.file.FileUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the item and child-item click listener for all three photo adapters; the handlers tell
 * the grids apart by comparing the adapter reference.
 */
public class RepairManDetailsFragment extends BaseFragment implements OnItemChildClickListener, OnItemClickListener {

    /**
     * Set in onCreate only when the host is RepairManDetailsActivity; initView reads it without a
     * null check, so that host type is a precondition.
     */
    private RepairManDetailsActivity repairManDetailsActivity;
    private Button bt_commit;
    private TextView tv_oldsn;
    private TextView tv_oldname;
    private TextView tv_replacesn;
    private ImageView iv_replacesn_delete;
    private View view_oval_replacesn;
    private View view_oval_replacename;
    private TextView tv_replacename;
    private RecyclerView ry_repair_start;
    private RecyclerView ry_repair_end;
    private RecyclerView ry_repair_oldsn;
    private ImageView iv_openscan;
    /**
     * Caps each grid at four photos: the add placeholder is appended only while a grid holds fewer
     * than four entries, so a full grid is four photos and no placeholder.
     */
    private static final int MAX_UPDATE_NUM = 4;
    private MorePhotoChooseAdapter repairStartPhotoChooseAdapter;
    /**
     * Each list keeps its photo entries first and, while not full, one trailing entry with
     * ISADDIMAGE true; getFileList, the click handlers and the camera callback all assume that
     * placeholder is last.
     */
    private LinkedList<MultipleItemEntity> repairStartPhotoList = new LinkedList<>();
    private MorePhotoChooseAdapter repairEndPhotoChooseAdapter;
    private LinkedList<MultipleItemEntity> repairEndPhotoList = new LinkedList<>();
    private MorePhotoChooseAdapter oldDevicesPhotoChooseAdapter;
    private LinkedList<MultipleItemEntity> oldDevicesPhotoList = new LinkedList<>();
    //当前点击的照片列表
    private LinkedList<MultipleItemEntity> photosList = null;
    /**
     * Entry last tapped in onItemClick; it is kept in a field because startLookImageActivity may
     * run later, after a storage permission prompt returns.
     */
    private MultipleItemEntity multipleItemEntity;
    private static final String TAG = "RepairManDetailsFragment";

    /**
     * Sent as the lookup's type parameter. It also decides which name view gets the result and
     * whether a failed lookup closes the activity.
     */
    private static final int OLDSN = 0;
    private static final int PREPAREGOODSSN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof RepairManDetailsActivity) {
            repairManDetailsActivity = (RepairManDetailsActivity) activity;
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_repairdetails;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {

        bt_commit = rootView.findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);
        tv_oldsn = rootView.findViewById(R.id.tv_oldsn);
        tv_oldname = rootView.findViewById(R.id.tv_oldname);
        tv_replacesn = rootView.findViewById(R.id.tv_replacesn);
        iv_replacesn_delete = rootView.findViewById(R.id.iv_replacesn_delete);
        view_oval_replacesn = rootView.findViewById(R.id.view_oval_replacesn);
        view_oval_replacename = rootView.findViewById(R.id.view_oval_replacename);
        iv_replacesn_delete.setOnClickListener(this);
        tv_replacename = rootView.findViewById(R.id.tv_replacename);
        ry_repair_start = rootView.findViewById(R.id.ry_repair_start);
        ry_repair_end = rootView.findViewById(R.id.ry_repair_end);
        ry_repair_oldsn = rootView.findViewById(R.id.ry_repair_oldsn);
        iv_openscan = rootView.findViewById(R.id.iv_openscan);
        iv_openscan.setOnClickListener(this);

        // initAdapter must follow the findViewById calls because it attaches adapters to the
        // recycler views; initView may close the activity when no SN is available.
        initAdapter();
        initView();
        //默认不显示备件扫码后的条码
        setReplaceSnCodeDisplay(false);
    }

    /**
     * Apart from the superclass call this only logs; the result of the scan page started with
     * request code 1001 is not read here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerUtil.e(TAG, "onActivityResult");
    }

    /**
     * Shows the scanned replacement SN, then fetches its name with PREPAREGOODSSN; the name
     * arrives asynchronously in tv_replacename, and an error response hides and clears both views
     * again.
     */
    public void setReplaceSnCode(String sn) {
        setReplaceSnCodeDisplay(true);
        tv_replacesn.setText(sn);
        getMaterialNameBySn(PREPAREGOODSSN, sn);

    }

    private void initView() {
        String snCode = repairManDetailsActivity.getSnCode();
        // StringUtils.isEmpty is true for both null and an empty string, so either case toasts and
        // closes the host activity instead of looking anything up.
        if (StringUtils.isEmpty(snCode)) {
            ToastTip.show("请扫描SN码");
            mActivity.closeActivity();
        } else {
            tv_oldsn.setText(snCode);
            getMaterialNameBySn(OLDSN, repairManDetailsActivity.getSnCode());
        }
    }

    /**
     * Sends a GET to /repair/getMaterialNameBySn with sn and type. The callbacks differ by
     * outcome: onError toasts the server message, closes the activity for OLDSN and always resets
     * the replacement views; onFailure closes the activity for either type; onSuccess needs
     * resultCode 1 and then writes data.name into the view chosen by type.
     */
    private void getMaterialNameBySn(int type, String sn) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();

        LoggerUtil.e(TAG, sn);

        params.put("sn", sn);
        params.put("type", type);
        HttpClient.builder().params(params).url("/repair/getMaterialNameBySn").owner(this)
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
                    public void onError(int code, JSONObject jsonObject) {
                        LoggerUtil.e(TAG, "getMaterialNameBySn===" + jsonObject.toJSONString());
                        ToastTip.show(jsonObject.getString("msg"));
                        if (type == OLDSN) {
                            mActivity.closeActivity();
                        }
                        // Runs for both types, so an error on either lookup clears any replacement
                        // SN and name that are shown.
                        setReplaceSnCodeDisplay(false);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取物料名称失败");
                        // Unlike the other two paths, a transport failure closes the activity even
                        // for a replacement lookup.
                        mActivity.closeActivity();
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        LoggerUtil.e(TAG, response);

                        JSONObject jsonObject = JSON.parseObject(response);
                        // For a replacement lookup, a resultCode other than 1 only toasts; the
                        // scanned SN stays shown and tv_replacename keeps whatever text it had.
                        if (jsonObject.getIntValue("resultCode") != 1) {
                            ToastTip.show(jsonObject.getString("msg"));
                            if (type == OLDSN) {
                                mActivity.closeActivity();
                            }
                            return;
                        }
                        // The name lands in tv_oldname or tv_replacename; uploadRepairTask treats
                        // an empty tv_replacename as no spare part.
                        String name = jsonObject.getJSONObject("data").getString("name");
                        LoggerUtil.e(TAG, name);
                        if (type == OLDSN) {
                            tv_oldname.setText(name);
                        } else {
                            tv_replacename.setText(name);
                        }
                    }
                })
                .build()
                .send(HttpMethod.GET);

    }

    /**
     * Gives each grid its own list, seeded with one add placeholder, and a two-column layout; all
     * three adapters share this fragment as their listener.
     */
    private void initAdapter() {

        repairStartPhotoList.addLast(getAddEntity());
        repairStartPhotoChooseAdapter = new MorePhotoChooseAdapter(repairStartPhotoList);
        repairStartPhotoChooseAdapter.setOnItemClickListener(this);
        repairStartPhotoChooseAdapter.setOnItemChildClickListener(this);
        ry_repair_start.setLayoutManager(new GridLayoutManager(mActivity, 2));
        ry_repair_start.setAdapter(repairStartPhotoChooseAdapter);

        repairEndPhotoList.addLast(getAddEntity());
        repairEndPhotoChooseAdapter = new MorePhotoChooseAdapter(repairEndPhotoList);
        repairEndPhotoChooseAdapter.setOnItemClickListener(this);
        repairEndPhotoChooseAdapter.setOnItemChildClickListener(this);
        ry_repair_end.setLayoutManager(new GridLayoutManager(mActivity, 2));
        ry_repair_end.setAdapter(repairEndPhotoChooseAdapter);

        oldDevicesPhotoList.addLast(getAddEntity());
        oldDevicesPhotoChooseAdapter = new MorePhotoChooseAdapter(oldDevicesPhotoList);
        oldDevicesPhotoChooseAdapter.setOnItemClickListener(this);
        oldDevicesPhotoChooseAdapter.setOnItemChildClickListener(this);
        ry_repair_oldsn.setLayoutManager(new GridLayoutManager(mActivity, 2));
        ry_repair_oldsn.setAdapter(oldDevicesPhotoChooseAdapter);
    }

    /**
     * Builds the add placeholder: ISADDIMAGE true and no PHOTO_PATH, so it has to stay out of
     * getFileList's file loop.
     */
    private MultipleItemEntity getAddEntity() {
        return MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE,
                        ItemType.MORE_CHOOSE_PHOTO)
                .setField(MultipleFields.ISADDIMAGE, true)
                .build();
    }

    /**
     * 显示或隐藏 备件扫码后的条码
     */
    private void setReplaceSnCodeDisplay(boolean isDisplay) {
        // Hiding uses INVISIBLE, which keeps the layout space, and clears both texts, so
        // uploadRepairTask's name check fails until another scan succeeds.
        if (isDisplay) {

            iv_replacesn_delete.setVisibility(View.VISIBLE);
            view_oval_replacesn.setVisibility(View.VISIBLE);
            iv_replacesn_delete.setVisibility(View.VISIBLE);
            view_oval_replacename.setVisibility(View.VISIBLE);
            tv_replacename.setVisibility(View.VISIBLE);
            tv_replacesn.setVisibility(View.VISIBLE);
        } else {

            iv_replacesn_delete.setVisibility(View.INVISIBLE);
            view_oval_replacesn.setVisibility(View.INVISIBLE);
            iv_replacesn_delete.setVisibility(View.INVISIBLE);
            view_oval_replacename.setVisibility(View.INVISIBLE);
            tv_replacename.setText("");
            tv_replacename.setVisibility(View.INVISIBLE);
            tv_replacesn.setVisibility(View.INVISIBLE);
            tv_replacesn.setText("");
        }


    }

    /**
     * Commit and scan go through the permission dispatcher; the delete icon only hides and clears
     * the replacement SN and name, with no request.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bt_commit) {
            startUploadRepairTaskWithCheck();

        } else if (i == R.id.iv_replacesn_delete) {
            setReplaceSnCodeDisplay(false);

        } else if (i == R.id.iv_openscan) {
            startOpenScanCodePageWithCheck();
        }
    }

    /**
     * With the location permissions held, uploadRepairTask runs at once; otherwise the permissions
     * are requested and the upload runs only if all are granted.
     */
    public void startUploadRepairTaskWithCheck() {
        RepairManDetailsFragmentPermissionsDispatcher.uploadRepairTaskWithPermissionCheck(this);
    }

    /**
     * Turns a grid's list into Files, leaving out the trailing placeholder. Example: [photo,
     * photo, add] has size 3 and ends with the placeholder, so size becomes 2 and two Files are
     * returned; a full list of four photos returns four.
     */
    private ArrayList<File> getFileList(LinkedList<MultipleItemEntity> list) {

        ArrayList<File> arrFiles = new ArrayList<>();
        int size = list.size();
        boolean isAddImg = (boolean) list.getLast().getField(MultipleFields.ISADDIMAGE);
        if (isAddImg) {
            size--;
        }
        for (int i = 0; i < size; i++) {
            MultipleItemEntity multipleItemEntity = list.get(i);
            String path = (String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH);
            File file = new File(path);
            // A missing file only shows a toast; the File is still added and the upload goes
            // ahead.
            if (!file.exists()) {
                ToastTip.show("图片地址获取失败");
            }
            arrFiles.add(file);
        }

        return arrFiles;
    }

    /**
     * Package-private so the dispatcher can call it. It checks, in order: a replacement name, at
     * least one before-repair photo, and at least one after-repair photo; old-device photos are
     * optional. Each failed check stops with a toast.
     */
    void uploadRepairTask() {
        //备件扫码后获取的名称 不能为空
        String newSn = tv_replacename.getText().toString();
        if (StringUtils.isEmpty(newSn)) {
            ToastTip.show("请添加备件SN码");
            return;
        }

        //开工前照片至少为一张
        boolean isAdd = (boolean) repairStartPhotoList.getFirst().getField(MultipleFields.ISADDIMAGE);
        // A list of size 1 whose first entry is the placeholder holds no photos; one photo gives
        // [photo, add], size 2, which passes.
        if (repairStartPhotoList.size() == 1
                && isAdd) {
            ToastTip.show("创建维修任务失败，请上传维修前照片。");
            return;
        }

        //完工后照片至少为一张
        isAdd = (boolean) repairEndPhotoList.getFirst().getField(MultipleFields.ISADDIMAGE);
        if (repairEndPhotoList.size() == 1
                && isAdd) {
            ToastTip.show("创建维修任务失败，请上传维修后照片。");
            return;
        }

        // While mActivity.getLocation() is false and BaseActivity.getGetLocationNum() stays below
        // 5, the whole method, validation included, is reposted every 200 ms on the shared
        // handler. The counter is reset once a fix is reported, or when the method gives up with a
        // retry toast.
        if (!mActivity.getLocation()) {
            if (BaseActivity.getGetLocationNum() < 5) {
                Supplies.getHandler().postDelayed((new Runnable() {
                    @Override
                    public void run() {
                        uploadRepairTask();
                    }
                }), 200);
                return;
            } else {
                ToastTip.show("位置信息获取失败，请点击重试！");
                BaseActivity.resetLocationNum();
                return;
            }
        } else {
            BaseActivity.resetLocationNum();

            // The replacement sn and name come from the views filled by setReplaceSnCode, and the
            // old ones from initView; the coordinates are BaseActivity's static fields, read only
            // after getLocation returned true.
            WeakHashMap<String, Object> params = new WeakHashMap<>();
            params.put("beforeFiles", getFileList(repairStartPhotoList));
            params.put("afterFiles", getFileList(repairEndPhotoList));
            params.put("oldFiles", getFileList(oldDevicesPhotoList));
            params.put("sn", tv_replacesn.getText().toString());
            params.put("materialName", tv_replacename.getText().toString());
            params.put("oldMaterialName", tv_oldname.getText().toString());
            params.put("oldSn", tv_oldsn.getText().toString());
            params.put("lng", BaseActivity.longitude);
            params.put("lat", BaseActivity.latitude);

            // Sent with HttpMethod.GROUP_FILE_DATA rather than GET, with the three File lists
            // among the parameters.
            HttpClient.builder().params(params).url("/repair/saveRepairTask").owner(this)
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
                        public void onError(int code, JSONObject jsonObject) {
                            ToastTip.show(jsonObject.getString("msg"));
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            ToastTip.show("创建维修任务失败");
                        }
                    })
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            ToastTip.show("创建维修任务成功");
                            mActivity.closeActivity();
                            EventBus.getDefault().post(new RepairTaskSuccess());
                        }
                    })
                    .build()
                    .send(HttpMethod.GROUP_FILE_DATA);

        }
    }

    /**
     * Package-private for the dispatcher, which calls it once the camera permission is held; the
     * scan page is started for a result with request code 1001.
     */
    void openScanCodePage() {

        Intent intent = new Intent();
        intent.setClass(mActivity, ScanCodeActivity.class);
        startActivityForResult(intent, 1001);

    }

    /**
     * Needs the camera permission; the scan page opens immediately when it is held, otherwise
     * after the user grants it.
     */
    public void startOpenScanCodePageWithCheck() {
        RepairManDetailsFragmentPermissionsDispatcher.openScanCodePageWithPermissionCheck(this);
    }

    /**
     * Handles the delete icon: removes the tapped entry from the grid whose adapter fired, and
     * restores the placeholder when that grid was full.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        int id = view.getId();
        if (id == R.id.iv_delete) {

            if (adapter == repairStartPhotoChooseAdapter) {
                repairStartPhotoList.remove(position);
                int size = repairStartPhotoList.size();
                boolean isAdd = (boolean) repairStartPhotoList.getLast().getField(MultipleFields.ISADDIMAGE);
                // Size 3 with a photo last means the list held four photos and no placeholder
                // before the delete, so a placeholder is re-added. Example: deleting from [p, p,
                // p, p] gives [p, p, p] plus add; deleting from [p, p, add] gives [p, add], which
                // already ends in the placeholder.
                if (size == MAX_UPDATE_NUM - 1 && !isAdd) {
                    repairStartPhotoList.addLast(getAddEntity());
                }
                repairStartPhotoChooseAdapter.notifyDataSetChanged();
            }

            if (adapter == repairEndPhotoChooseAdapter) {
                repairEndPhotoList.remove(position);
                int size = repairEndPhotoList.size();
                boolean isAdd = (boolean) repairEndPhotoList.getLast().getField(MultipleFields.ISADDIMAGE);
                if (size == MAX_UPDATE_NUM - 1 && !isAdd) {
                    repairEndPhotoList.addLast(getAddEntity());
                }
                repairEndPhotoChooseAdapter.notifyDataSetChanged();
            }

            if (adapter == oldDevicesPhotoChooseAdapter) {
                oldDevicesPhotoList.remove(position);
                int size = oldDevicesPhotoList.size();
                boolean isAdd = (boolean) oldDevicesPhotoList.getLast().getField(MultipleFields.ISADDIMAGE);
                if (size == MAX_UPDATE_NUM - 1 && !isAdd) {
                    oldDevicesPhotoList.addLast(getAddEntity());
                }
                oldDevicesPhotoChooseAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Package-private for the dispatcher. Wraps the path of the last tapped entry in a LocalMedia
     * sent as the LOCALMEDIA extra; if no entry is stored, only a toast is shown.
     */
    void startLookImageActivity() {
        if (multipleItemEntity != null) {
            Intent intent = new Intent(mActivity, LookImageActivity.class);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath((String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH));

            intent.putExtra("LOCALMEDIA", localMedia);
            startActivity(intent);
        } else {
            ToastTip.show("查看图片详情失败");
        }
    }

    /**
     * Forwarding is required: without it, a request made by the dispatcher never resumes the
     * action after the user grants it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RepairManDetailsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void startLookImageActivityWithCheck() {
        RepairManDetailsFragmentPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

        // Both fields are reset first, so a tap on an unknown adapter leaves no stale list or
        // entry behind.
        photosList = null;
        multipleItemEntity = null;
        if (adapter == repairStartPhotoChooseAdapter) {
            photosList = repairStartPhotoList;
        }
        if (adapter == repairEndPhotoChooseAdapter) {
            photosList = repairEndPhotoList;
        }
        if (adapter == oldDevicesPhotoChooseAdapter) {
            photosList = oldDevicesPhotoList;
        }
        if (photosList == null) {
            return;
        }
        multipleItemEntity = photosList.get(position);
        boolean isAdd = (boolean) multipleItemEntity.getField(MultipleFields.ISADDIMAGE);
        // The placeholder opens the camera; any real photo opens the viewer through the
        // storage-permission check.
        if (isAdd) {

            PictureSelector.create(mActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(MAX_UPDATE_NUM)
                    .compressQuality(50)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> list) {
                            // Only the first returned item is used. The tapped entry was the
                            // placeholder, which is always last, so removeLast drops it before the
                            // new photo is appended.
                            if (list != null && list.size() > 0) {
                                photosList.removeLast();
                                LocalMedia localMedia = list.get(0);
                                MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                        .setField(MultipleFields.ITEM_TYPE,
                                                ItemType.MORE_CHOOSE_PHOTO)
                                        .setField(MultipleFields.PHOTO_PATH, FileUtil.getImagePath(localMedia))
                                        .setField(MultipleFields.ISADDIMAGE, false)
                                        .build();
                                photosList.addLast(multipleItemEntity);
                                // Re-adds the placeholder only below four entries. Example: [p, p,
                                // p] after the new photo has size 3, so it becomes [p, p, p, add];
                                // a fourth photo gives size 4 and no placeholder.
                                if (photosList.size() < MAX_UPDATE_NUM) {
                                    photosList.addLast(getAddEntity());
                                }
                                adapter.notifyDataSetChanged();

                                // Adding an after-repair photo starts the shared location client
                                // and asks for a fix; uploadRepairTask later waits for getLocation
                                // before reading the coordinates.
                                if (adapter == repairEndPhotoChooseAdapter) {
                                    if (BaseActivity.mLocationClient != null) {
                                        BaseActivity.mLocationClient.start();
                                        BaseActivity.mLocationClient.requestLocation();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        } else {

            startLookImageActivityWithCheck();

        }
    }
}
