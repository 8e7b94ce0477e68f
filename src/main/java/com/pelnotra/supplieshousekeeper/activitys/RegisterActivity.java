/*
 * Drives the role-registration form. On start, getData loads roles and service companies from
 * /register/getRegisterPage. Subordinate companies are loaded per role type by
 * getSubordinateCompany, and verify validates the fields and posts them to /register/registerUser.
 * Both loaders parse on the thread pool and then refill the shared lists through
 * Supplies.getHandler(). isServiceCompany decides which list the one shared searchBoxPopup is
 * given. A role must be picked before subordinate companies can load. Ids are sent by matching the
 * chosen display text against the loaded lists.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.BottomMenueAdapter;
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
import com.pelnotra.supplieshousekeeper.ui.popup.SearchBoxPopup;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.CheckIdCard;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.VerifyUtils;
import com.pelnotra.supplieshousekeeper.util.dimen.DimenUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    /**
     * Subordinate-company picker. Its text is cleared when the role changes, and verify looks its
     * text up in subordinateCompanies to find the id.
     */
    private MyClickEditView myclickeditview_suoshucompany;
    private MyClickEditView et_role;
    private MyEditView et_name;
    private MyEditView et_phone;
    private MyEditView et_id;
    private MyEditView et_carcode;
    private Button bt_commit;

    private BottomMenuePopup bottomMenuePopup;
    private BottomMenueAdapter bottomMenueAdapter;
    private SearchBoxPopup searchBoxPopup;
    /**
     * Role entries for the bottom menu. This list is the one passed to BottomMenueAdapter, so
     * loaders refill it in place instead of assigning a new list.
     */
    private ArrayList<MultipleItemEntity> rolesList = new ArrayList<>();
    private ArrayList<MultipleItemEntity> serviceCompanies = new ArrayList<>();//服务公司列表
    private ArrayList<MultipleItemEntity> subordinateCompanies = new ArrayList<MultipleItemEntity>();//从属公司列表
    /**
     * Both loaders also read this flag when their result arrives, to decide whether to push it
     * into the search popup that is open.
     */
    private boolean isServiceCompany = false;//true搜索服务公司数据，false搜索从属数据

    private MyClickEditView myclickeditview_servicecompany;

    /**
     * Given to DigitsKeyListener, so the ID field accepts only the ten digits and a lowercase x;
     * an uppercase X cannot be typed.
     */
    private static final String ID_INPUT_TYPE = "0123456789x";//身份证输入类型
    /**
     * roleTag is the TAG of the chosen role entry and stays -1 until one is picked. lastRoleTag
     * keeps the previous pick so a change of role can be detected.
     */
    private int roleTag = -1, lastRoleTag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registeractivity);
        myclickeditview_suoshucompany = findViewById(R.id.myclickeditview_suoshucompany);
        TextView title = findViewById(R.id.tv_title);
        RelativeLayout rl_parent = findViewById(R.id.rl_parent);

        TextView operate = findViewById(R.id.tv_operate);
        operate.setVisibility(View.INVISIBLE);
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        title.setText("注册角色");

        et_role = findViewById(R.id.et_role);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        et_id = findViewById(R.id.et_id);
        et_id.getInputView().setKeyListener(DigitsKeyListener.getInstance(ID_INPUT_TYPE));//设置输入
        et_carcode = findViewById(R.id.et_carcode);
        bt_commit = findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);

        et_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is built once over rolesList and reused. A new popup is built on
                // every tap.
                if(bottomMenueAdapter==null)
                bottomMenueAdapter = new BottomMenueAdapter(rolesList);
                bottomMenueAdapter.notifyDataSetChanged();
                bottomMenuePopup = new BottomMenuePopup(RegisterActivity.this,bottomMenueAdapter);
                bottomMenuePopup.setOnSelect(new BottomMenuePopup.OnSelect() {
                    @Override
                    public void selectItem(MultipleItemEntity item) {
                        String text = (String) item.getField(MultipleFields.TEXT);
                        // TAG holds the position's type value, as set where getData builds the
                        // entries.
                        roleTag = (int)item.getField(MultipleFields.TAG);
                        // Type 4 reveals the plate-number field. For any other type the field is
                        // INVISIBLE, so it is hidden but still takes its space in the layout.
                        if((roleTag+"").equals("4")){
                            et_carcode.setVisibility(View.VISIBLE);
                        }else{
                            et_carcode.setVisibility(View.INVISIBLE);
                        }
                        et_role.getInputTextView().setText(text);
                        // Skipped on the first pick, while lastRoleTag is still -1. Example:
                        // picking type 2 and then type 4 clears the subordinate company, because
                        // that list is fetched with the type as a parameter.
                        if(roleTag!=lastRoleTag&&lastRoleTag!=-1&&myclickeditview_suoshucompany!=null){//如果角色不同则清空数据
                            myclickeditview_suoshucompany.getInputTextView().setText("");
                        }
                        lastRoleTag = roleTag;
                    }
                });
                // The vertical offset is the screen height minus 311 dp converted to pixels.
                bottomMenuePopup.showAtLocation(rl_parent, Gravity.CENTER,0,DimenUtil.getScreenHeight()-DisplayUtil.dip2px(Supplies.getApplicationContext(),311));
            }
        });

        myclickeditview_servicecompany = findViewById(R.id.myclickeditview_servicecompany);
        myclickeditview_servicecompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before getData runs, so the cached or freshly loaded service companies are
                // routed into this popup.
                isServiceCompany = true;
                searchBoxPopup = new SearchBoxPopup(RegisterActivity.this,myclickeditview_servicecompany.getInputTextView());
                searchBoxPopup.showAtLocation(rl_parent, Gravity.CENTER,0,DisplayUtil.dip2px(Supplies.getApplicationContext(),222));
                // Goes to the network only while roles or service companies are still empty;
                // otherwise the popup is filled from the cached list at once.
                getData();
            }
        });
        myclickeditview_suoshucompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isServiceCompany = false;
                // Cleared on every open, so the popup cannot show companies from an earlier role
                // type while the new request is running.
                subordinateCompanies.clear();
                searchBoxPopup = new SearchBoxPopup(RegisterActivity.this,myclickeditview_suoshucompany.getInputTextView());
                searchBoxPopup.showAtLocation(rl_parent, Gravity.CENTER,0,DisplayUtil.dip2px(Supplies.getApplicationContext(),222));
                // With no role chosen, this shows a prompt and sends nothing, so the list stays
                // empty.
                getSubordinateCompany();
            }
        });

        // Preloads roles and service companies so the role menu already has entries on the first
        // tap.
        getData();
    }

    /**
     * The cache counts only when both lists are non-empty. If either came back empty, the request
     * is sent again on the next call.
     */
    private void getData(){
        if(rolesList.size()>0&&serviceCompanies.size()>0){
            if(searchBoxPopup!=null&&isServiceCompany){
                searchBoxPopup.getSearchBoxContentAdapter().setAllContentList(serviceCompanies);
            }
            return;
        }
        HttpClient.builder().url("/register/getRegisterPage").owner(this)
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
                    public void onError(int code, JSONObject e) {
                        // Shows the msg field of the error body.
                        ToastTip.show(e.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Parsing runs on the thread pool. The lists and views are updated through
                        // Supplies.getHandler(), as below.
                        getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                LoggerUtil.e(TAG,"SDFSDFDS");
                                JSONObject jsonData = JSON.parseObject(response);

                                // The expected response holds data.position, an array of roles
                                // with name, id, role and type, and data.serviceCompany, an array
                                // of companies with name and id.
                                JSONObject data = jsonData.getJSONObject("data");
                                JSONArray positions = data.getJSONArray("position");
                                final ArrayList<MultipleItemEntity> roles = new ArrayList<>();
                                final ArrayList<MultipleItemEntity> services = new ArrayList<>();
                                for (int i = 0, size = positions.size(); i < size; i++) {
                                    String text = "",id = "";
                                    int role,type;
                                    JSONObject position = positions.getJSONObject(i);
                                    text = position.getString("name");
                                    id = position.getString("id");
                                    role = position.getInteger("role");
                                    type = position.getInteger("type");
                                    // Position ids are stored as strings, and the type becomes the
                                    // TAG that the role picker reads into roleTag.
                                    MultipleItemEntity entity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.BOTTOM_MENUE)
                                            .setField(MultipleFields.ID, id)
                                            .setField(MultipleFields.TEXT, text)
                                            .setField(MultipleFields.TAG, type)
                                            .build();
                                    roles.add(entity);
                                }

                                JSONArray serviceCompany = data.getJSONArray("serviceCompany");
                                for (int i = 0, size = serviceCompany.size(); i < size; i++) {
                                    String name = "";
                                    int id = -1;
                                    JSONObject object = serviceCompany.getJSONObject(i);
                                    name = object.getString("name");
                                    // Service company ids are stored as integers, and verify sends
                                    // whatever object is stored under ID.
                                    id = object.getInteger("id");
                                    MultipleItemEntity entity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.SEARCH_BOX_CONTENT)
                                            .setField(MultipleFields.ID, id)
                                            .setField(MultipleFields.TEXT, name)
                                            .build();
                                    services.add(entity);
                                }
                                // Both lists are built completely off the handler, so the shared
                                // lists are only touched in the posted runnable.
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Refilled with clear and addAll, so the object handed to
                                        // BottomMenueAdapter stays the one holding the data before
                                        // notifyDataSetChanged is called.
                                        rolesList.clear();
                                        rolesList.addAll(roles);
                                        serviceCompanies.clear();
                                        serviceCompanies.addAll(services);
                                        if(bottomMenueAdapter!=null) bottomMenueAdapter.notifyDataSetChanged();
                                        // Pushed only while the service-company picker is the open
                                        // one. If the subordinate picker was opened in the
                                        // meantime, its list is left alone.
                                        if(searchBoxPopup!=null&&isServiceCompany){
                                            searchBoxPopup.getSearchBoxContentAdapter().setAllContentList(serviceCompanies);
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .build()
                .send(HttpMethod.POST);
    }

    /**
     * Requires a chosen role. With roleTag at -1 it shows the 请选择角色 prompt and returns without a
     * request.
     */
    private void getSubordinateCompany(){
        if(roleTag==-1){
            ToastTip.show("请选择角色");
            return;
        }
        // The type goes as a string parameter; for example, roleTag 4 is sent as "4".
        HttpClient.builder().url("/register/getSubordinateCompany").params("type",roleTag+"").owner(this)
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
                    public void onError(int code, JSONObject e) {
                        ToastTip.show(e.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                LoggerUtil.e(TAG,"SDFSDFDS");
                                JSONObject jsonData = JSON.parseObject(response);

                                // Here data is a flat array of companies, each with name and id.
                                JSONArray object = jsonData.getJSONArray("data");
                                final ArrayList<MultipleItemEntity> companies = new ArrayList<>();
                                for (int i = 0, size = object.size(); i < size; i++) {
                                    String name = "";
                                    int id = -1;
                                    JSONObject object1 = object.getJSONObject(i);
                                    name = object1.getString("name");
                                    id = object1.getInteger("id");
                                    MultipleItemEntity entity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.SEARCH_BOX_CONTENT)
                                            .setField(MultipleFields.ID, id)
                                            .setField(MultipleFields.TEXT, name)
                                            .build();
                                    companies.add(entity);
                                }
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        subordinateCompanies.clear();
                                        subordinateCompanies.addAll(companies);
                                        // Mirrors the check in getData: the result reaches the
                                        // popup only while the popup is in subordinate-company
                                        // mode.
                                        if(searchBoxPopup!=null&&!isServiceCompany){
                                            searchBoxPopup.getSearchBoxContentAdapter().setAllContentList(subordinateCompanies);
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .build()
                .send(HttpMethod.POST);
    }

    /**
     * Handles the two views given this listener in onCreate: the back area closes the page and the
     * submit button runs verify.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back: {
                finish();
                break;
            }
            case R.id.bt_commit:{
                verify();
                break;
            }
        }
    }

    /**
     * Checks the fields in a fixed order: role, name, ID card, phone, subordinate company, service
     * company. The first failure shows its toast and stops, and only a full pass builds and sends
     * the request.
     */
    private void verify() {
        String role = et_role.getText();
        if(StringUtils.isEmpty(role)){
            ToastTip.show("角色不能为空");
            return;
        }
        String name = et_name.getInputText();
        if(StringUtils.isEmpty(name)){
            ToastTip.show("名字不能为空");
            return;
        }
        String idcard = et_id.getInputText();
        if(StringUtils.isEmpty(idcard)){
            ToastTip.show("身份证号不能为空");
            return;
        }
        // A non-empty number must also pass CheckIdCard.check before the phone is looked at.
        if(!CheckIdCard.check(idcard)){
            ToastTip.show("身份证号格式异常请重新输入");
            return;
        }
        String phone = et_phone.getInputText();
        if(StringUtils.isEmpty(phone)){
            ToastTip.show("手机号不能为空");
            return;
        }
        // The phone must be non-empty and also pass VerifyUtils.isMobilePhone.
        if(!VerifyUtils.isMobilePhone(phone)){
            ToastTip.show("手机号格式异常");
            return;
        }
        String suoshucompanyName = myclickeditview_suoshucompany.getText();
        if(StringUtils.isEmpty(suoshucompanyName)){
            ToastTip.show("所属公司不能为空");
            return;
        }
        String servicecompanyName = myclickeditview_servicecompany.getText();
        if(StringUtils.isEmpty(servicecompanyName)){
            ToastTip.show("服务公司不能为空");
            return;
        }
        WeakHashMap<String,Object> params = new WeakHashMap<>();
        params.put("name",name);
        params.put("phone",phone);
        params.put("idCard",idcard);
        // The plate number is added only when it has been filled in and the role text equals 运输司机.
        if(!StringUtils.isEmpty(et_carcode.getInputText())&&"运输司机".equals(role)){
            params.put("plateNum",et_carcode.getInputText());
        }
        // Ids are found by comparing display text with the loaded lists. The first entry with
        // equal text wins, and when nothing matches, the key is left out of the request.
        for(int i = 0,size = subordinateCompanies.size();i<size;i++){
            MultipleItemEntity entity = subordinateCompanies.get(i);
            String scompanyName = (String)entity.getField(MultipleFields.TEXT);
            if(scompanyName.equals(suoshucompanyName)){
                params.put("subordinateCompanyId",entity.getField(MultipleFields.ID));
                break;
            }
        }
        // The same text lookup as above, here against the service companies loaded by getData.
        for(int i = 0,size = serviceCompanies.size();i<size;i++){
            MultipleItemEntity entity = serviceCompanies.get(i);
            String scompanyName = (String)entity.getField(MultipleFields.TEXT);
            if(scompanyName.equals(servicecompanyName)){
                params.put("serviceCompanyId",entity.getField(MultipleFields.ID));
                break;
            }
        }
        // The role's id is the position id string that getData stored under ID.
        for(int i = 0,size = rolesList.size();i<size;i++){
            MultipleItemEntity entity = rolesList.get(i);
            String roleName = (String)entity.getField(MultipleFields.TEXT);
            if(roleName.equals(role)){
                params.put("positionId",entity.getField(MultipleFields.ID));
                break;
            }
        }
        HttpClient.builder().url("/register/registerUser").params(params).owner(this)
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
                    public void onError(int code, JSONObject e) {
                        ToastTip.show(e.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject object = JSON.parseObject(response);
                        // resultCode 1 shows a message that the request was sent and awaits an
                        // administrator's review; any other code shows the server's msg.
                        int code = object.getInteger("resultCode");
                        if(code==1){
                            ToastTip.show("注册请求发送成功请等待管理员审核");
                        }else{
                            ToastTip.show(object.getString("msg"));
                        }
                    }
                })
                .build()
                .send(HttpMethod.POST);
    }
}
