/*
 * Shows one message in full. The user id and the "messageId" intent extra are sent to the message
 * endpoint, and the single entry in the response fills the title, time and content views. The
 * fetch starts right after the toolbar is set up and is never retried. On any failure the views
 * keep whatever the layout gave them.
 */
package com.milevia.bbs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.MessageDetailModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.TimeFormater;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import okhttp3.Call;

public class MessageDetailActivity extends BaseActivity {

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.tv_message_type)
    TextView tvMessageType;
    @BindView(R.id.tv_message_time)
    TextView tvMessageTime;
    @BindView(R.id.tv_message_detail)
    TextView tvMessageDetail;
    @BindView(R.id.tv_message_content)
    TextView tvMessageContent;

    @Override
    public int getContentViewId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
        getMessageDetailData();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("消息详情");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    private void getMessageDetailData() {
        // When offline, a toast is shown and no request is made, so the detail views stay empty.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            return;
        }
        startProgressDialog();
        // Tagging the request with this activity lets requests be cancelled by that tag, as the
        // other message screens do in onDestroy.
        OkHttpUtils.get()
                .tag(this)
                .url(Api.USER_MESSAGE_LIST)
                .addParams("uid", getCommonShared().getUserId())
                .addParams("id", getIntent().getStringExtra("messageId"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        stopProgressDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        stopProgressDialog();
                        if (response != null) {
                            try {
                                MessageDetailModel model = JSONObject.parseObject(response, MessageDetailModel.class);
                                // On this endpoint, datas.list holds one entry rather than a
                                // collection. Any exception thrown while filling the views is
                                // caught below and only printed, and views set before the failure
                                // keep their new text.
                                if (model != null && model.getReturn_code() == 1) {
                                    setMessageDetailData(model.getDatas().getList());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * The message title goes into tvMessageType. The dateline is a count of seconds scaled by 1000
     * to milliseconds; for example, "1500000000" becomes 1500000000000. When the dateline is empty
     * the time view is left unset, and a non-numeric dateline makes parseLong throw before the
     * content is set.
     */
    private void setMessageDetailData(MessageDetailModel.DatasBean.ListBean message) {
        tvMessageType.setText(message.getTitle());
        if(!TextUtils.isEmpty(message.getDateline())){
            tvMessageTime.setText(TimeFormater.formatDateTime(new Date(Long.parseLong(message.getDateline())*1000)));
        }
        tvMessageContent.setText(message.getMessage());
    }
}
