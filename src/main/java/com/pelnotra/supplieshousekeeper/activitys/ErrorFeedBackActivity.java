/*
 * Shows an exception-feedback form for a receiving task and submits it. onCreate binds the views,
 * then getData fills the order, plate, description, driver and supplier fields from the launching
 * Intent's extras and keeps taskId for later. The commit button runs commit. It picks an endpoint
 * from the stored role, then on a pool thread gathers the box names that are in the shared
 * scan-task list but not in the shared no-scan map. The request is then posted back to the main
 * handler. After a successful reply it shows a toast and, half a second later, restarts the app at
 * the role's main screen.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.builder.BuilderMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.entityadmin.EntityAdminMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairManMainActivity;
import com.pelnotra.supplieshousekeeper.adapter.BottomMenueAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.edit.MyClickEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;
import com.pelnotra.supplieshousekeeper.ui.popup.BottomMenuePopup;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.dimen.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 异常反馈
 */
public class ErrorFeedBackActivity extends BaseActivity {
    /**
     * Root layout, used as the anchor view when the supplier popup is shown.
     */
    private RelativeLayout rl_container;
    /**
     * Adapter for the supplier popup; a new one replaces it each time the supplier field is
     * tapped.
     */
    private BottomMenueAdapter bottomMenueAdapter;
    /**
     * Task id taken from the Intent in getData; commit sends nothing when it is null or empty.
     */
    private String taskId;
    /**
     * Driver name from the Intent, copied into et_driver at the end of getData.
     */
    private String driver;
    private MyClickEditView et_ordercode;
    private MyClickEditView et_supplier;
    private MyClickEditView et_driver;
    private MyClickEditView et_carcode;
    private MyEditView et_errordescribe;
    private Button bt_commit;
    /**
     * Endpoint path set by commit from the role; it stays empty for roles other than 3, 5 and 10,
     * which makes commit stop with a toast.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errorfeedback);

        rl_container = findViewById(R.id.rl_container);

        // The back area and the commit button both route to this activity's onClick, which tells
        // them apart by view id.
        findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("异常反馈");
        findViewById(R.id.tv_operate).setVisibility(View.INVISIBLE);
        et_ordercode = findViewById(R.id.et_ordercode);
        et_supplier = findViewById(R.id.et_supplier);
        et_driver = findViewById(R.id.et_driver);
        et_carcode = findViewById(R.id.et_carcode);
        et_errordescribe = findViewById(R.id.et_errordescribe);
        // The description field accepts multiple lines, as it holds the no-scan text passed in by
        // the Intent.
        et_errordescribe.setSingLine(false);
        bt_commit = findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);
        // Called last because getData writes into the views found above.
        getData();
    }

    @Override
    public void onClick(View view) {
        // The base activity's click handling runs before the local cases.
        super.onClick(view);
        switch (view.getId()){
            case R.id.bt_commit:
                commit();
                break;
            case R.id.rl_back:
                finish();
                break;
            default:break;
        }
    }

    private void commit() {
        // The role is read from global configuration as a string; the same value later picks the
        // main screen to return to.
        String role = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        // Roles 5 and 10 share the construction endpoint, while role 3 uses the warehouse one.
        if ("5".equals(role) || "10".equals(role)) {
            url = "/construction/receive/receiveErrorFeedback";
        }
        if ("3".equals(role)) {
            url = "/warehouse/receive/receiveErrorFeedback";
        }
        if (StringUtils.isEmpty(url)) {
            ToastTip.show("反馈失败，请稍后重试。");
            return;
        }
        // The role check runs first, so a missing task id is only reported for roles that have an
        // endpoint.
        if (StringUtils.isEmpty(taskId)) {
            ToastTip.show("反馈失败，请稍后重试。");
            return;
        }
        // The box list is built off the main thread on the base activity's pool.
        getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                final HashMap<Object, Object> configs = Supplies.getConfigurator().getLatteConfigs();
                // Both collections come from the shared configurator map under MultipleFields
                // keys; the casts require those entries to hold exactly these types.
                ArrayList<MultipleItemEntity> scanTaskAllList = (ArrayList<MultipleItemEntity>) configs.get(MultipleFields.SCAN_TASK_ALL_LIST);
                HashMap<String, MultipleItemEntity> noScanMap = (HashMap<String, MultipleItemEntity>) configs.get(MultipleFields.NO_SCAN_MAP);
                final ArrayList<String> boxsList = new ArrayList<>();
                int length = scanTaskAllList.size();
                for (int i=0;i<length;i++) {
                    MultipleItemEntity entity = scanTaskAllList.get(i);
                    String itemName = (String) entity.getField(MultipleFields.TEXT);
                    // Keeps only names absent from the no-scan map. Example: an all-list of A, B,
                    // C with B in the map gives boxs [A, C].
                    if (!noScanMap.containsKey(itemName)) {
                        boxsList.add(itemName);
                    }
                }

                // The request is built and sent from the main handler, with this activity as its
                // owner.
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The body carries only taskId and the box list, sent as JSON by POSTJSON.
                        HttpClient.builder()
                                .params("taskId", taskId)
                                .params("boxs",boxsList)
                                .url(url)
                                .owner(ErrorFeedBackActivity.this)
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
                                    public void onError(int code, JSONObject errInfo) {
                                        // Server-reported errors show the text of the reply's
                                        // "msg" field.
                                        ToastTip.show(errInfo.getString("msg"));
                                    }
                                })
                                .failure(new IFailure() {
                                    @Override
                                    public void onFailure() {
                                        // Transport failures show the same retry message as the
                                        // early checks in commit.
                                        ToastTip.show("反馈失败，请稍后重试。");
                                    }
                                })
                                .success(new ISuccess() {
                                    @Override
                                    public void onSuccess(String response) {

                                        ToastTip.show("异常反馈成功");

                                        // Navigation waits 500 ms so the success toast can appear
                                        // before the screen changes.
                                        Supplies.getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = null;
                                                // Role 5 goes to the builder home, 10 to the
                                                // repairman home and 3 to the entity-admin home; any
                                                // other role leaves intent null and stays here.
                                                if ("5".equals(role)) {
                                                    intent = new Intent(ErrorFeedBackActivity.this, BuilderMainActivity.class);
                                                }
                                                if ("10".equals(role)) {
                                                    intent = new Intent(ErrorFeedBackActivity.this, RepairManMainActivity.class);
                                                }
                                                if ("3".equals(role)) {
                                                    intent = new Intent(ErrorFeedBackActivity.this, EntityAdminMainActivity.class);
                                                }
                                                if (intent == null) {
                                                    return;
                                                }
                                                // NEW_TASK together with CLEAR_TASK clears the
                                                // existing task, so Back cannot return to this form.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                        },500);
                                    }
                                })
                                .build()
                                .send(HttpMethod.POSTJSON);
                    }
                });
            }
        });
    }

    private void getData() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        driver = intent.getStringExtra("driver");
        String plateNum = intent.getStringExtra("plateNum");
        String orderId = intent.getStringExtra("orderId");
        String noScanCodeText = intent.getStringExtra("noScanCodeText");
        // Each of these fields shows one Intent extra as received.
        et_ordercode.setInputText(orderId);
        et_carcode.setInputText(plateNum);
        et_errordescribe.setInputText(noScanCodeText);
        String[] supplierCompArray = intent.getStringArrayExtra("supplierCompArray");
        // A null array leaves the supplier field untouched, and so does an empty one, since
        // neither branch matches length 0. One entry fills the field without the icon. Several
        // entries show the icon, preselect the first and open a chooser on tap.
        if (supplierCompArray != null) {
            int length = supplierCompArray.length;
            if (length > 1) {
                et_supplier.setShowIcon(true);
                et_supplier.setInputText(supplierCompArray[0]);
                et_supplier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is rebuilt from the whole array on every tap; each item is a
                        // BOTTOM_MENUE entry whose TEXT is one supplier name.
                        ArrayList<MultipleItemEntity> data = new ArrayList<>();
                        for (int i=0;i<length;i++) {
                            String supplier = supplierCompArray[i];
                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.BOTTOM_MENUE)
                                    .setField(MultipleFields.TEXT, supplier)
                                    .build();
                            data.add(entity);
                        }
                        bottomMenueAdapter = new BottomMenueAdapter(data);
                        BottomMenuePopup bottomMenuePopup = new BottomMenuePopup(ErrorFeedBackActivity.this, bottomMenueAdapter);
                        bottomMenuePopup.setOnSelect(new BottomMenuePopup.OnSelect() {
                            @Override
                            public void selectItem(MultipleItemEntity item) {
                                // The chosen supplier name replaces the field's text.
                                et_supplier.setInputText((String) item.getField(MultipleFields.TEXT));
                            }
                        });
                        // The vertical offset is the screen height minus 311 dp converted to
                        // pixels by dip2px, passed as y with CENTER gravity on the root layout.
                        int showHeight = DimenUtil.getScreenHeight() - DisplayUtil.dip2px(Supplies.getApplicationContext(), 311);
                        bottomMenuePopup.showAtLocation(rl_container, Gravity.CENTER, 0, showHeight);
                    }
                });
            } else if (length == 1) {
                et_supplier.setShowIcon(false);
                et_supplier.setInputText(supplierCompArray[0]);
            }
        }
        // The driver is filled last, after the supplier handling.
        et_driver.setInputText(driver);
    }
}
