/*
 * Shows a title bar with a back button and five settings rows, with a single click handler routing
 * each row. Most rows call UIHelper directly. The about row first fetches a link with an HTTP GET
 * and opens a web view only when the answer parses with return_code 1. The request is tagged with
 * the activity so that onDestroy can cancel it if it is still running.
 */
package com.milevia.bbs.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.AboutModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 设置：意见反馈、浏览历史、关于我们、清除缓存、退出登录
 */
public class SettingActivity extends BaseActivity {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;

    @Override
    public int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("设置");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    @OnClick({R.id.tv_advice, R.id.tv_history, R.id.tv_about, R.id.tv_clear_cache, R.id.tv_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_advice://意见反馈
                UIHelper.showAdviceActivity(this);
                break;
            case R.id.tv_history://浏览历史
                UIHelper.showHistoryActivity(this);
                break;
            case R.id.tv_about://关于我们
                getAboutData();
                break;
            case R.id.tv_clear_cache://清除缓存
                UIHelper.clearAppCache(true);
                break;
            case R.id.tv_logout://退出登录，回到首页
                logout();
                UIHelper.showMainActivity(this, true);
                break;
        }
    }

    private void getAboutData() {
        // When isNetWorkAvilable returns false, no request is made and the toast is the only
        // feedback.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.SETTING_LINK)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Failures are only printed; the user sees no message.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // Parsing and the getDatas() call both sit inside the try, so a
                                // malformed body or a missing datas is caught and printed instead
                                // of ending the callback with an exception.
                                AboutModel model = JSONObject.parseObject(response, AboutModel.class);
                                if (model != null && model.getReturn_code() == 1) {
                                    UIHelper.showWebViewActivity(SettingActivity.this, model.getDatas().getAbout_us(), "关于我们");
                                } else if (model != null) {
                                    ToastUitl.showShort(model.getReturn_info());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity, so a late answer does not go on to
        // open a web view after the activity is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
