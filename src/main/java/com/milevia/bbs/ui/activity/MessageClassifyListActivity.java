/*
 * Lists the messages of one type and lets the user select several of them to mark as read or
 * delete. A right-hand toolbar button toggles edit mode, which switches isEdit, the bottom action
 * bar and the adapter's edit flag together; leaving edit mode also clears every selection. In edit
 * mode, the per-row select control sets a flag on the shared list, and the bottom buttons join the
 * selected entries into one id string and send it. Each successful send reloads the list through
 * getListData. Outside edit mode, tapping a row opens that message's detail by id.
 */
package com.milevia.bbs.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.MessageClassifyListAdapter;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.MessageClassifyModel;
import com.milevia.bbs.model.ReleaseBbsModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MessageClassifyListActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.ptrf_listview_message_detail)
    PullToRefreshListView ptrfListviewMessageDetail;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;

    private ListView mListView;
    private int pageSize = 10;
    /**
     * Set back to 1 on every pull-down refresh.
     */
    private int page_number = 1;
    private String messageType;
    private List<MessageClassifyModel.DatasBean.ListBean> list = new ArrayList<>();
    private MessageClassifyListAdapter adapter;

    /**
     * True while edit mode is on. It blocks row taps from opening details and decides which branch
     * the right toolbar button takes next.
     */
    private boolean isEdit = false;

    @Override
    public int getContentViewId() {
        return R.layout.activity_message_classify;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
        getListData();
    }

    private void initView() {
        // The "messageType" extra must be present. It sets the title through messageTypeTitle(String)
        // and is sent as the "type" filter.
        messageType = getIntent().getStringExtra("messageType");
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        homeToolbar.setRightText("编辑");
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button alternates between entering and leaving edit mode, and its text
                // changes each time. On leaving, MessageClassifyModel.setAllUnSelect clears the
                // flags before the adapter drops edit mode, so selections do not carry into the
                // next edit session.
                if(!isEdit){
                    isEdit = true;
                    homeToolbar.setRightText("完成");
                    llBottom.setVisibility(View.VISIBLE);
                    adapter.setEdit(true);
                }else {
                    isEdit = false;
                    homeToolbar.setRightText("编辑");
                    llBottom.setVisibility(View.GONE);
                    MessageClassifyModel.setAllUnSelect(list);
                    adapter.setEdit(false);
                }
            }
        });
        // messageTypeTitle returns null for a type outside its four cases, so the title is set to
        // null.
        homeToolbar.setTitleText(messageTypeTitle(messageType));

        ptrfListviewMessageDetail.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewMessageDetail.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //透明选中背景
        mListView.setBackgroundColor(getResources().getColor(R.color.white));

        adapter = new MessageClassifyListAdapter(this, list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);

        adapter.setSelectOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold its row's int position; casting a missing tag
                // fails. Unlike onItemClick, this position indexes list directly with no offset.
                int position = (int) v.getTag();
                // The new flag value comes from MessageClassifyModel.setSelect(position, list),
                // and the adapter is then notified to redraw the row.
                list.get(position).setSelect(MessageClassifyModel.setSelect(position, list));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Taps are ignored in edit mode. Otherwise position 0 is skipped and position i maps
            // to list.get(i - 1).
            if (!isEdit) {
                if (i != 0) {
                    UIHelper.showMessageDetailActivity(MessageClassifyListActivity.this, list.get(i - 1).getId());
                }
            }

        }
    };

    //定义刷新监听器
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (ptrfListviewMessageDetail.isPullToDown()) {//滑到顶部
                page_number = 1;
                getListData();
            }
        }
    };

    /**
     * Sends the user id and the message type, and on return_code 1 replaces the whole list with
     * the server's entries. Any selection made on the old entries is therefore gone after a
     * reload.
     */
    private void getListData() {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            // The refresh indicator is ended even when offline, because this method also runs from
            // a pull-down.
            ptrfListviewMessageDetail.onRefreshComplete();
            return;
        }
        startProgressDialog();
        OkHttpUtils.get()
                .tag(this)
                .url(Api.USER_MESSAGE_LIST)
                .addParams("uid", getCommonShared().getUserId())
                .addParams("type", messageType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        stopProgressDialog();
                        ptrfListviewMessageDetail.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        stopProgressDialog();
                        // Loads started from initView or after a delete or read have no pull in
                        // progress, so the refresh is completed only when one is running.
                        if (ptrfListviewMessageDetail.isRefreshing()) {
                            ptrfListviewMessageDetail.onRefreshComplete();
                        }
                        if (response != null) {
                            try {
                                MessageClassifyModel model = JSONObject.parseObject(response, MessageClassifyModel.class);
                                if (model != null && model.getReturn_code() == 1) {
                                    list.clear();
                                    list.addAll(model.getDatas().getList());
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Runs only from a button, not a pull, so there is no refresh indicator to end. On return_code
     * 1 it shows a toast and reloads through getListData; isEdit is left unchanged, so the
     * reloaded list stays in the current mode.
     */
    private void gotoDeleteMessage(String id) {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            return;
        }
        startProgressDialog();
        OkHttpUtils.get()
                .tag(this)
                .url(Api.USER_MESSAGE_DELETE)
                .addParams("uid", getCommonShared().getUserId())
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        stopProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        stopProgressDialog();
                        if (response != null) {
                            try {
                                // Only return_code is read from the response, so ReleaseBbsModel
                                // is used just as a status carrier.
                                ReleaseBbsModel model = JSONObject.parseObject(response, ReleaseBbsModel.class);
                                if (model != null && model.getReturn_code() == 1) {
                                    ToastUitl.showShort("删除成功");
                                    getListData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Follows the same flow as gotoDeleteMessage, but sends the joined ids as the id parameter to
     * Api.USER_MESSAGE_LIST. On return_code 1 it shows a toast and reloads the list.
     */
    private void gotoReadMessage(String id) {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            return;
        }
        startProgressDialog();
        OkHttpUtils.get()
                .tag(this)
                .url(Api.USER_MESSAGE_LIST)
                .addParams("uid", getCommonShared().getUserId())
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        stopProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        stopProgressDialog();
                        if (response != null) {
                            try {
                                ReleaseBbsModel model = JSONObject.parseObject(response, ReleaseBbsModel.class);
                                if (model != null && model.getReturn_code() == 1) {
                                    ToastUitl.showShort("设置成功");
                                    getListData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Select-all is not gated on isEdit; it marks every entry through
     * MessageClassifyModel.selectAll and redraws the list.
     */
    @OnClick({R.id.tv_select_all, R.id.tv_message_read, R.id.tv_message_delete})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select_all:
                MessageClassifyModel.selectAll(list);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_message_read:
                // An empty selection shows a toast and sends nothing. Otherwise selectList is
                // computed again and joined by UIHelper.getStrByList into the single id string
                // that is sent.
                if(UIHelper.isEmpty(MessageClassifyModel.selectList(list))){
                    ToastUitl.showShort("请先选择要阅读的消息！");
                    break;
                }
                gotoReadMessage(UIHelper.getStrByList(MessageClassifyModel.selectList(list)));
                break;
            case R.id.tv_message_delete:
                if(UIHelper.isEmpty(MessageClassifyModel.selectList(list))){
                    ToastUitl.showShort("请先选择要删除的消息！");
                    break;
                }
                gotoDeleteMessage(UIHelper.getStrByList(MessageClassifyModel.selectList(list)));
                break;
        }
    }

    /**
     * Maps each of the four known type strings to its screen title; for example, "comment" gives
     * "评论通知". Any other type falls through and returns null.
     */
    private String messageTypeTitle(String messageType) {
        String title = null;
        if (messageType.equals("dolike")) {
            title = "点赞通知";
        } else if (messageType.equals("follow")) {
            title = "我的粉丝";
        } else if (messageType.equals("comment")) {
            title = "评论通知";
        } else if (messageType.equals("system")) {
            title = "系统消息";
        }
        return title;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests tagged with this activity are cancelled after the list is cleared; their
        // callbacks would otherwise call getListData or notify a null adapter.
        if (adapter != null) {
            adapter = null;
        }
        list.clear();
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
