/*
 * Shows the shipping tasks currently in progress and lets the user open, select or delete them.
 * The list is loaded from an endpoint chosen by the configured role, turned into
 * MultipleItemEntity rows with a CHECK flag, and shown through one adapter that is created on the
 * first successful load and only notified afterwards. Checkbox clicks recount the checked rows and
 * switch the host's top bar into or out of selection mode, where tv_operate toggles select-all
 * instead of starting a scan. Deleting posts the checked task IDs after a confirmation and then
 * reloads the list, as does showing the fragment again.
 */
package com.pelnotra.supplieshousekeeper.fragment.send;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.adapter.SendGoodsCurrentTaskAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.ui.popup.ConfirmPopup;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 正在执行的发货任务列表
 */
public class SendGoodsCurrentTaskFrgment extends BaseFragment
{
    private RecyclerView ry_sendgoodscurrenttask_list;//发货任务列表
    private Button bt_delete;
    private EmptyView emptyview;

    private SendGoodsCurrentTaskAdapter sendGoodsCurrentTaskAdapter;//发货任务列表适配器
    /**
     * Backing rows for the adapter: the adapter is built from this list once and later only
     * notified, so each load clears and refills this same list, and setEditTopBar counts checks
     * here while item clicks and deleteTask read the adapter's data.
     */
    private ArrayList<MultipleItemEntity> currentTaskList = new ArrayList<>();

    private SendGoodsCurrentTaskActivity sendGoodsCurrentTaskActivity;

    /**
     * Number of checked rows, recomputed by setEditTopBar and read by the runnable it posts to
     * choose the button text and title.
     */
    private int chooseNum;
    /**
     * True means the next tap on tv_operate in selection mode checks every row; false means it
     * unchecks every row. Set by allChoose, cancleAllChoose, cancle and setEditTopBar.
     */
    private boolean isAllChoose = true;//是否全选true
    /**
     * Set by showEditBar and cleared by hideEditBar; decides whether tv_operate acts as the
     * select-all toggle or starts a new scan.
     */
    private boolean isChooseMode = false;//是否是选择模式

    public static final int ZANCUN = 1;//1:暂存
    public static final int BAOCUN = 2;//2:保存

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any host other than SendGoodsCurrentTaskActivity makes this cast throw
        // ClassCastException, and the listeners below need its tv_operate and tv_cancel.
        sendGoodsCurrentTaskActivity = (SendGoodsCurrentTaskActivity) mActivity;
        sendGoodsCurrentTaskActivity.tv_operate.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v)
              {
                  // The mode is read at click time, so the same button does different things
                  // before and after a checkbox has been ticked.
                  if(isChooseMode)
                  {//如果正在选择模式中，则点击全选按钮时，全选，再该点击时，取消全选
                      if(isAllChoose)
                      {
                          allChoose();
                      }else
                      {
                          cancleAllChoose();
                      }
                  }else
                  {//不是处于选择模式中，则进入扫描发货任务界面
                      // Outside selection mode the button reads "新增任务" (set by hideEditBar) and
                      // starts scanning for a new task.
                      sendGoodsCurrentTaskActivity.startScanWithCheck();
                  }
              }
          }
        );

        //点击取消是调用
        sendGoodsCurrentTaskActivity.tv_cancel.setOnClickListener(new View.OnClickListener()
                                                                  {
                                                                      @Override
                                                                      public void onClick(View v)
                                                                      {
                                                                          cancle();
                                                                      }
                                                                  }
        );
    }

    //点击取消时调用
    private void cancle()
    {
        // The check flags are changed on the main handler. The adapter refresh and all view changes
        // are posted to the main handler, because views may only be touched on the UI thread.
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Every row's CHECK flag is cleared, so a later recount in setEditTopBar finds
                // zero.
                int size = currentTaskList.size();
                //将所有与发货任务设为非选中状态
                for(int i=0;i<size;i++)
                {
                    MultipleItemEntity item = currentTaskList.get(i);
                    item.setField(MultipleFields.CHECK, false);
                }
                // The view updates are posted again so they are queued behind the flag changes
                // made in this runnable.
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run()
                    {//设置发货任务列表全选、开始发货按钮
                        // hideEditBar sets the title to "正在执行的发货任务", but the call after the
                        // refresh overwrites it, so after cancel the title reads "当前任务列表".
                        isAllChoose = true;
                        hideEditBar();

                        //更新列表
                        sendGoodsCurrentTaskAdapter.notifyDataSetChanged();
                        //列表顶部标题设为 当前任务列表
                        mActivity.setTopBarTitle("当前任务列表");

                    }
                });
            }
        });
    }

    //顶部右边按钮，点击全选的时候调用
    /**
     * 当前是全选模式时，所有发货任务全部选中，按钮上显示的是取消全选
     */
    private void allChoose()
    {
        // Only reached while isChooseMode is true, so the edit bar is already showing and is not
        // shown again here.
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run()
            {
                // The count is captured here and reused in the title: with 3 tasks the title
                // becomes "已选择3项".
                int size = currentTaskList.size();
                //将所有与发货任务设为选中状态
                for(int i=0;i<size;i++)
                {
                    MultipleItemEntity item = currentTaskList.get(i);
                    item.setField(MultipleFields.CHECK, true);
                }

                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        sendGoodsCurrentTaskAdapter.notifyDataSetChanged();

                        mActivity.setTopBarTitle("已选择" + size + "项");
                        mActivity.tv_operate.setText("取消全选");
                        // After selecting everything the next tap on tv_operate goes to
                        // cancleAllChoose.
                        isAllChoose = false;
                    }
                });
            }
        });
    }


    //对顶部右边按钮点击取消全选时调用
    /**
     * 当前是取消全选模式时，所有发货任务设为非选中状态，按钮上显示的是全选
     */
    private void cancleAllChoose()
    {
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                int size = currentTaskList.size();
                //将所有与发货任务设为非选中状态
                for(int i=0;i<size;i++)
                {
                    MultipleItemEntity item = currentTaskList.get(i);
                    item.setField(MultipleFields.CHECK, false);
                }
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        sendGoodsCurrentTaskAdapter.notifyDataSetChanged();
                        // Selection mode stays on here: isChooseMode is not changed, so the cancel
                        // button remains visible with zero rows checked until the user cancels or
                        // ticks a row.
                        mActivity.setTopBarTitle("已选择0项");
                        mActivity.tv_operate.setText("全选");

                        isAllChoose = true;
                    }
                });
            }
        });
    }


    @Override
    protected Object setLayout() {
        return R.layout.fragment_sendgoodscurrenttask;
    }

    @Override
    protected void bindView(Bundle savedinstance, View rootView)
    {
        // The title is set on every bind, before any data has arrived.
        mActivity.setTopBarTitle("正在执行的发货任务");
        ry_sendgoodscurrenttask_list = rootView.findViewById(R.id.ry_sendgoodscurrenttask_list);
        bt_delete = rootView.findViewById(R.id.bt_delete);
        // The fragment itself handles the click; onClick routes it by view id to deleteTask.
        bt_delete.setOnClickListener(this);


        emptyview = rootView.findViewById(R.id.emptyview);
        // Hidden until a load result decides whether the list is empty.
        emptyview.setVisibility(View.INVISIBLE);
        getTaskList();

    }

    //获得任务列表
    private void getTaskList()
    {
        // Role "2" and role "3" each map to their own endpoint; any other value, including null,
        // leaves the URL empty, shows a toast and sends nothing.
        String role = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        String url = "";
        if ("2".equals(role))
        {
            url ="/ship/getCurrentShipTask";
        }
        if ("3".equals(role))
        {
            url ="/warehouse/ship/warehouseGetCurrentShipTask";
        }
        if (StringUtils.isEmpty(url))
        {
            ToastTip.show("获取发货任务列表失败");
            return;
        }

        // A GET whose success handler rebuilds the rows; request start, request end and failure do
        // nothing.
        HttpClient.builder()
                .url(url)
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
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject object) {
                        // On an error response the empty view is shown, but currentTaskList is not
                        // cleared, so rows from an earlier load stay in the adapter.
                        emptyview.setVisibility(View.VISIBLE );
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure()
                    {
                    }
                })
                .success(new ISuccess()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        // Clearing first makes a reload after delete or after the fragment is
                        // shown again replace the rows instead of appending to them.
                        currentTaskList.clear();
                        JSONObject jsonObject = JSON.parseObject(response);
                        // The response must carry a "data" array; each element must have
                        // shipTaskStatus, which is unboxed into an int, and an id string.
                        JSONArray taskList = jsonObject.getJSONArray("data");
                        int size = taskList.size();
                        //循环后加入到 currentTaskList中
                        for(int i=0;i<size;i++)
                        {
                            JSONObject task = taskList.getJSONObject(i);
                            int state = task.getInteger("shipTaskStatus");
                            String item_id = task.getString("id");
                            // Each reload starts every row unchecked, so selections do not survive
                            // a reload.
                            MultipleItemEntity item = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.SEND_TASKLIST)
                                    .setField(MultipleFields.STATE, state)//shipTaskStatus：1、暂存 2、正在发货
                                    .setField(MultipleFields.CHECK, false)
                                    .setField(MultipleFields.ID, item_id)
                                    .build();

                            currentTaskList.add(item);

                        }
                        //新建发货任务列表适配器，如果适配器已经存在，则直接刷新列表即可
                        if(sendGoodsCurrentTaskAdapter==null)
                        {
                            sendGoodsCurrentTaskAdapter = new SendGoodsCurrentTaskAdapter(currentTaskList);
                            sendGoodsCurrentTaskAdapter.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position)
                                {
                                    // The ID and state are read from the adapter's data at the
                                    // clicked position.
                                    String currentTaskid = (String)sendGoodsCurrentTaskAdapter.getData().get(position).getField(MultipleFields.ID);
                                    //将ID存放到Activity中，为后面查看发货任务做准备
                                    sendGoodsCurrentTaskActivity.setSendTaskId(currentTaskid);
                                    //跳转到暂存或者正在发货界面
                                    int state = (Integer) sendGoodsCurrentTaskAdapter.getData().get(position).getField(MultipleFields.STATE);
                                    // Opening a task ends selection mode before the screen
                                    // changes.
                                    hideEditBar();

                                    // State 1 opens the scan-code screen and state 2 the QR-code
                                    // screen; any other state stores the ID and hides the edit bar
                                    // but opens nothing.
                                    if(1==state)
                                    {//显示暂存界面
                                        sendGoodsCurrentTaskActivity.showFragment(SendFragmentType.SEND_SCAN_CODE);
                                    }
                                    if(2==state)
                                    {//显示正在发货界面
                                        sendGoodsCurrentTaskActivity.showFragment(SendFragmentType.SEND_QR_CODE);
                                    }
                                }
                            });
                            sendGoodsCurrentTaskAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    MultipleItemEntity entity = (MultipleItemEntity) adapter.getData().get(position);
                                    // Only a CheckBox child changes the row; its isChecked value
                                    // at click time is copied into CHECK, then the whole list is
                                    // recounted.
                                    if (view instanceof CheckBox) {
                                        CheckBox checkBox = (CheckBox) view;
                                        entity.setField(MultipleFields.CHECK, checkBox.isChecked());
                                        setEditTopBar();
                                    }
                                }
                            });
                            ry_sendgoodscurrenttask_list.setLayoutManager(new LinearLayoutManager(mActivity));
                            ry_sendgoodscurrenttask_list.setAdapter(sendGoodsCurrentTaskAdapter);
                        }else
                        {
                            sendGoodsCurrentTaskAdapter.notifyDataSetChanged();
                        }

                        // Shows the empty view when the server returned no tasks and hides it
                        // otherwise.
                        if (currentTaskList.size() > 0)
                        {
                            emptyview.setVisibility(View.INVISIBLE);
                        } else
                        {
                            emptyview.setVisibility(View.VISIBLE);
                        }

                    }
                })
                .build().send(HttpMethod.GET);
    }


    /**
     * Recounts the checked tasks on the main handler, then updates the top bar on the main handler.
     * Any checked task enters edit mode. Zero checked tasks leaves it.
     */
    private void setEditTopBar()
    {
        // No top bar to update without an activity, so the recount is skipped.
        if(mActivity==null)
        {
            return;
        }
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run()
            {
                // Worked example with 4 rows: 4 checked gives "取消全选", isAllChoose false and title
                // "已选择4项"; 2 checked gives "全选", isAllChoose true and "已选择2项"; 0 checked leaves
                // selection mode.
                int size = currentTaskList.size();
                chooseNum = 0;
                for(int i=0;i<size;i++)
                {
                    MultipleItemEntity entity = currentTaskList.get(i);
                    boolean check = (Boolean) entity.getField(MultipleFields.CHECK);
                    if(check)
                    {
                        chooseNum++;
                    }
                }
                // The view changes are posted as a separate runnable after the count is finished.
                if(chooseNum>0)
                {
                    Supplies.getHandler().post(new Runnable() {
                        @Override
                        public void run()
                        {
                            if(chooseNum==size)
                            {
                                mActivity.tv_operate.setText("取消全选");
                                isAllChoose = false;
                            }else
                            {
                                mActivity.tv_operate.setText("全选");
                                isAllChoose = true;
                            }
                            showEditBar();
                            mActivity.setTopBarTitle("已选择"+chooseNum+"项");
                        }
                    });
                }else
                {
                    Supplies.getHandler().post(new Runnable() {
                        @Override
                        public void run()
                        {
                            hideEditBar();
                            mActivity.setTopBarTitle("正在执行的发货任务");
                        }
                    });
                }
            }
        });
    }

    private void showEditBar()
    {
        // Entering selection mode: back and add are hidden and cancel is shown, so the top bar
        // offers cancel and the select-all toggle.
        isChooseMode = true;

        mActivity.rl_back.setVisibility(View.INVISIBLE);
        mActivity.iv_add.setVisibility(View.INVISIBLE);

        mActivity.tv_cancel.setVisibility(View.VISIBLE);
        mActivity.tv_operate.setTextColor(Color.parseColor("#171717"));
    }

    private void hideEditBar()
    {
        // Leaving selection mode restores back, hides cancel and resets tv_operate to the "新增任务"
        // text and blue color it uses for starting a scan.
        isChooseMode = false;
        mActivity.rl_back.setVisibility(View.VISIBLE);
        mActivity.tv_cancel.setVisibility(View.INVISIBLE);
        mActivity.tv_operate.setText("新增任务");
        mActivity.tv_operate.setTextColor(Color.parseColor("#089CEF"));

        mActivity.setTopBarTitle("正在执行的发货任务");
    }


    @Override
    public void onClick(View v)
    {
        // Only the delete button is routed through this listener.
        if(v.getId()==R.id.bt_delete)
        {
            deleteTask();
        }
    }

    private void deleteTask()
    {
        // The adapter exists only after the first successful load, so before that there is nothing
        // to delete.
        if(sendGoodsCurrentTaskAdapter==null)
        {
            ToastTip.show("当前没有正在执行的发货任务");
            return;
        }
        List<MultipleItemEntity> data = sendGoodsCurrentTaskAdapter.getData();
        if (data == null)
        {
            ToastTip.show("当前没有正在执行的发货任务");
            return;
        }
        int size = data.size();
        List<String> deleteList = new ArrayList<>();
        // Collects the ID of each checked row in list order; with 5 rows of which rows 1 and 4 are
        // checked, two IDs are sent.
        for(int i=0;i<size;i++)
        {
            MultipleItemEntity entity = data.get(i);
            boolean isChoose = (boolean) entity.getField(MultipleFields.CHECK);
            if (isChoose)
            {
                deleteList.add( (String) entity.getField(MultipleFields.ID));
            }
        }
        // With nothing checked no confirmation is shown.
        if (deleteList.size() <= 0)
        {
            ToastTip.show("请选择一个要删除的任务");
            return;
        }

        final ConfirmPopup confirmPopup = new ConfirmPopup(mActivity);
        confirmPopup.setConfirText("是否确认删除当前任务？");
        confirmPopup.setYesText("确认");
        confirmPopup.setNoText("取消");
        confirmPopup.setOnConfirmCallBack(new ConfirmPopup.OnConfirmCallBack()
                                          {
                                              @Override
                                              public void Yes()
                                              {
                                                  // The role is read again when the user confirms,
                                                  // with the same "2"/"3" mapping as the list load.
                                                  String role = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
                                                  String url = "";
                                                  if ("2".equals(role))
                                                  {
                                                      url = "/ship/delShipTask";
                                                  }
                                                  if ("3".equals(role))
                                                  {
                                                      url = "/warehouse/ship/delShipTask";
                                                  }
                                                  if (StringUtils.isEmpty(url))
                                                  {
                                                      ToastTip.show("删除失败，请重试");
                                                      return;
                                                  }

                                                  // The checked IDs are sent as the taskId parameter
                                                  // through the POSTJSONARRY method.
                                                  HttpClient.builder()
                                                          .url(url)
                                                          .params("taskId", deleteList)
                                                          .owner(SendGoodsCurrentTaskFrgment.this)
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
                                                              public void onError(int code, JSONObject object) {
                                                                  // The server's "msg" text is shown; the list and
                                                                  // selection are left unchanged.
                                                                  ToastTip.show(object.getString("msg"));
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
                                                                  // After a successful delete the list is reloaded
                                                                  // from the server and selection mode ends.
                                                                  hideEditBar();
                                                                  getTaskList();
                                                              }
                                                          }).build().send(HttpMethod.POSTJSONARRY);
                                              }
                                          }
        );
        confirmPopup.show();
    }



    /**
     * When the activity shows this fragment again, the list is reloaded, which also clears all
     * checks.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            getTaskList();
        }
    }
}
