/*
 * Shows the user's message categories in a pull-to-refresh list, one row per category with an
 * icon, a title, the latest text, a time and an unread badge. Opening the screen and each
 * pull-down both call getMessageList. It fetches the rows for the current user id, empties and
 * refills the shared list in place, then notifies the adapter, so the adapter and the click
 * listener read the same list object. Tapping a row hands that row's type string to
 * UIHelper.showMessageClassifyListActivity. Destroying the screen cancels requests still tagged
 * with this activity.
 */
package com.milevia.bbs.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CommonAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.MyMessageModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.TimeFormater;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MessageActivity extends BaseActivity {

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.ptrf_listview_message)
    PullToRefreshListView ptrfListviewMessage;

    private ListView mListView;
    private CommonAdapter<MyMessageModel.DatasBean.ListBean> adapter;

    /**
     * The adapter is given this instance when it is built, and the code only clears and refills
     * it; it is never reassigned.
     */
    private List<MyMessageModel.DatasBean.ListBean> list = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The views and the adapter must exist before the first fetch, because the response
        // callback ends the refresh and notifies the adapter.
        initView();
        getMessageList();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("消息");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        ptrfListviewMessage.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewMessage.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //透明选中背景
        mListView.setBackgroundColor(getResources().getColor(R.color.white));

        adapter = new CommonAdapter<MyMessageModel.DatasBean.ListBean>(getApplicationContext(), list, R.layout.item_message) {

            @Override
            public void convert(ViewHolder helper, MyMessageModel.DatasBean.ListBean item) {

                TextView tv = (TextView) helper.getView(R.id.tv_notice_name);

                // The type string picks both the icon and the title; a type other than these four
                // sets neither.
                if (item.getType().equals("dolike")) {
                    tv.setText("点赞通知");
                    ((ImageView) (helper.getView(R.id.iv_notice))).setImageResource(R.drawable.ic_notice_like);
                } else if (item.getType().equals("follow")) {
                    ((ImageView) (helper.getView(R.id.iv_notice))).setImageResource(R.drawable.ic_notice_fans);
                    tv.setText("我的粉丝");

                } else if (item.getType().equals("comment")) {
                    ((ImageView) (helper.getView(R.id.iv_notice))).setImageResource(R.drawable.ic_notice_comment);
                    tv.setText("评论通知");

                } else if (item.getType().equals("system")) {
                    ((ImageView) (helper.getView(R.id.iv_notice))).setImageResource(R.drawable.ic_notice_system);
                    tv.setText("系统消息");
                }

                // The dateline is a count of seconds, so it is scaled to milliseconds for Date:
                // "1500000000" becomes 1500000000000. An empty value leaves the time view
                // untouched, and a non-numeric one throws NumberFormatException from parseLong.
                if (!TextUtils.isEmpty(item.getDateline())) {
                    helper.setText(R.id.tv_notice_time, TimeFormater.formatDateTime(new Date(Long.parseLong(item.getDateline()) * 1000)));
                }

                helper.setText(R.id.tv_notice_detail, item.getMessage());

                // The badge shows only when the count is non-empty and not the exact string "0":
                // "3" shows 3, while "" or "0" hide it.
                if (!TextUtils.isEmpty(item.getCount()) && !item.getCount().equals("0")) {
                    helper.getView(R.id.tv_notice_num).setVisibility(View.VISIBLE);
                    ((TextView) helper.getView(R.id.tv_notice_num)).setText(item.getCount());
                } else {
                    helper.getView(R.id.tv_notice_num).setVisibility(View.GONE);
                }

            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private void getMessageList() {
        // When offline, the refresh indicator is still ended so a pull-down gesture does not keep
        // spinning.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfListviewMessage.onRefreshComplete();
            return;
        }
        startProgressDialog();
        // Tagging the request with this activity is what lets cancelTag in onDestroy find and
        // cancel it.
        OkHttpUtils.get()
                .tag(this)
                .url(Api.USER_MESSAGE_LIST)
                .addParams("uid", getCommonShared().getUserId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        stopProgressDialog();
                        ptrfListviewMessage.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        stopProgressDialog();
                        // The first load is not started by a pull, so the refresh is only
                        // completed when one is actually running.
                        if (ptrfListviewMessage.isRefreshing()) {
                            ptrfListviewMessage.onRefreshComplete();
                        }
                        if (response != null) {
                            try {
                                MyMessageModel model = JSONObject.parseObject(response, MyMessageModel.class);
                                // Only return_code 1 replaces the rows; any other code, or a parse
                                // exception, leaves the list and adapter as they were.
                                if (model != null && model.getReturn_code() == 1) {
                                    Map<String, MyMessageModel.DatasBean.ListBean> listBeanMap = model.getDatas().getList();
                                    list.clear();
                                    // The server sends rows as a map, so only the values are kept
                                    // and the keys are dropped. The row order follows the map's
                                    // iteration order.
                                    for (Map.Entry<String, MyMessageModel.DatasBean.ListBean> pair : listBeanMap.entrySet()) {
                                        list.add(pair.getValue());
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position 0 is not a data row, so each position i maps to list.get(i - 1); for
            // example, a tap at i = 1 opens the first entry.
            if (i != 0) {
                UIHelper.showMessageClassifyListActivity(MessageActivity.this, list.get(i - 1).getType());
            }
        }
    };

    //定义刷新监听器
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Only a pull from the top reloads; a refresh fired any other way does nothing here.
            if (ptrfListviewMessage.isPullToDown()) {//滑到顶部
                getMessageList();
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled by tag before the list is emptied, so no callback refills
        // it afterwards.
        OkHttpUtils.getInstance().cancelTag(this);
        list.clear();
        if (adapter != null) {
            adapter = null;
        }
    }
}
