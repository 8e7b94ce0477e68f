/*
 * After a receiving scan, sorts the task's boxes into received and missing and lets the user act
 * on the result. onCreate reads the full box list and the map of unscanned codes from the shared
 * configuration. It fills two lists and two RecyclerViews and labels the commit button by whether
 * any box is missing. onClick then either sends the missing codes, with this screen's extras, to
 * ErrorFeedBackActivity, or posts the received codes to an endpoint chosen by the user's role. On
 * success it restarts at the role's home screen.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.ErrorFeedBackFinishScanAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ErrorFeedBackMessageAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Result of a receiving scan: the task's boxes split into received and missing. With every box
 * received the receipt is confirmed; otherwise the missing boxes are reported through
 * ErrorFeedBackActivity.
 */
public class ReceiveResultActivity extends BaseActivity {
    /**
     * Box codes filled once in onCreate and read by onClick. Their sizes set the count text and
     * the button label.
     */
    private final ArrayList<String> scanBoxs = new ArrayList<>();
    private final ArrayList<String> noScanBoxs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_receive_result, (ViewGroup) findViewById(R.id.rl_container));
        setTopBarTitle("收货结果");
        hideTopBarOperateName();
        HashMap<Object, Object> configs = Supplies.getConfigurator().getLatteConfigs();
        // Both entries must already be in the configuration map, since this screen only reads
        // them. The casts are unchecked, so the stored types have to match.
        List<MultipleItemEntity> allList = (List<MultipleItemEntity>) configs.get(MultipleFields.SCAN_TASK_ALL_LIST);
        HashMap<String, String> noScanMap = (HashMap<String, String>) configs.get(MultipleFields.NO_SCAN_MAP);
        List<MultipleItemEntity> scanEntities = new ArrayList<>();
        List<MultipleItemEntity> noScanEntities = new ArrayList<>();
        for (MultipleItemEntity entity : allList) {
            String boxCode = entity.getField(MultipleFields.TEXT);
            // A code counts as received when it is not a key in noScanMap; the map's values are
            // never read. Example: boxes A, B and C with B in the map give received [A, C] and
            // missing [B].
            boolean scanned = !noScanMap.containsKey(boxCode);
            (scanned ? scanBoxs : noScanBoxs).add(boxCode);
            (scanned ? scanEntities : noScanEntities).add(MultipleItemEntity.builder()
                    .setField(MultipleFields.ITEM_TYPE, scanned ? ItemType.NO_CHOOSE : ItemType.ERRORFEEDBACKMESSAGE)
                    .setField(MultipleFields.TEXT, boxCode)
                    .build());
        }
        RecyclerView ry_scancode = findViewById(R.id.ry_scancode);
        ry_scancode.setLayoutManager(new LinearLayoutManager(this));
        // Received rows use ItemType.NO_CHOOSE and missing rows use ItemType.ERRORFEEDBACKMESSAGE,
        // and each list has its own adapter.
        ry_scancode.setAdapter(new ErrorFeedBackFinishScanAdapter(scanEntities));
        RecyclerView ry_noscancode = findViewById(R.id.ry_noscancode);
        ry_noscancode.setLayoutManager(new LinearLayoutManager(this));
        ry_noscancode.setAdapter(new ErrorFeedBackMessageAdapter(noScanEntities));
        ((TextView) findViewById(R.id.tv_scancount)).setText("已收货" + scanBoxs.size() + "箱，未扫描" + noScanBoxs.size() + "箱");
        TextView bt_commit = findViewById(R.id.bt_commit);
        // For the example above, the count reads 已收货2箱，未扫描1箱 and the button shows 异常反馈. With
        // nothing missing, the button shows 确认收货.
        bt_commit.setText(noScanBoxs.isEmpty() ? "确认收货" : "异常反馈");
        bt_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Other ids, such as the top bar's back, go to BaseActivity.
        if (v.getId() != R.id.bt_commit) {
            super.onClick(v);
            return;
        }
        Intent intent = getIntent();
        if (!noScanBoxs.isEmpty()) {
            Intent feedBack = new Intent(this, ErrorFeedBackActivity.class);
            // Copies all of this screen's extras, including taskId, so the feedback screen works
            // on the same task.
            feedBack.putExtras(intent);
            // Missing codes are joined with commas, giving 未扫描箱码：B for the example above.
            feedBack.putExtra("noScanCodeText", "未扫描箱码：" + String.join(",", noScanBoxs));
            startActivity(feedBack);
            return;
        }
        final String role = Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        // Role code 3 saves through the warehouse endpoint, and every other role uses the
        // construction endpoint.
        String url = "3".equals(role) ? "/warehouse/receive/saveReceiveTask" : "/construction/receive/saveReceiveTask";
        // Sent as JSON with the task id and the received codes. This branch runs only when no box
        // is missing, so scanBoxs holds the whole task.
        HttpClient.builder()
                .params("taskId", intent.getStringExtra("taskId"))
                .params("boxs", scanBoxs)
                .url(url)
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
                    public void onError(int code, JSONObject jsonObject) {
                        ToastTip.show(jsonObject.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("收货失败，请稍后重试。");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ToastTip.show("收货成功");
                        // The role read before the request picks the home screen. The two flags
                        // clear the task, so Back cannot reach the scan and result screens.
                        Intent home = new Intent(ReceiveResultActivity.this, LoginActivity.getHomeActivity(role));
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(home);
                    }
                })
                .build()
                .send(HttpMethod.POSTJSON);
    }
}
