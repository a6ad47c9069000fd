/*
 * Final recovery step: takes the new password twice, requests READ_PHONE_STATE, and only when it
 * is granted POSTs the reset. The POST goes to Api.PASSWORD_FIND with the uid and number from the
 * extras, the password, the device ID and the phone model. On success the returned UserInfo is
 * saved through getCommonShared. Then, depending on isMainView, the main view opens or the login
 * and recovery activities are closed.
 */
package com.milevia.bbs.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.LoginModel;
import com.milevia.bbs.model.UserInfo;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.luck.picture.lib.permissions.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.Call;

/**
 * @function 重置密码
 */
public class FindPsdResetActivity extends BaseActivity {

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.et_paw)
    EditText etPaw;
    @BindView(R.id.et_again_paw)
    EditText etAgainPaw;

    @Override
    public int getContentViewId() {
        return R.layout.activity_find_psd_reset;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("重置密码");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    /**
     * Reached only from setPermission's grant branch, so the device ID is read after
     * READ_PHONE_STATE has been granted.
     */
    private void gotoCompletePsd() {
        //检测网络
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            OkHttpUtils.post()
                    .tag(this)
                    .url(Api.PASSWORD_FIND)
                    .addParams("uid", getIntent().getStringExtra("user_id"))
                    .addParams("password", etPaw.getText().toString().trim())
                    .addParams("username", getIntent().getStringExtra("phone_num"))
                    .addParams("model_number", UIHelper.getDeviceID(this))
                    .addParams("phone_code", UIHelper.getPhoneModel())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null) {
                        try {
                            // As in the code-entry step, return_code is read first and defaults to
                            // 0 when missing. Codes not listed in the switch show nothing.
                            int code = JSON.parseObject(response).getIntValue("return_code");
                            switch (code) {
                                case 1://修改成功 存储用户信息
                                    LoginModel model = JSONObject.parseObject(response, LoginModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {//返回成功
                                            UserInfo userInfo = model.getDatas();
                                            // The user is stored before any navigation, so
                                            // whichever screen comes next can read the saved
                                            // UserInfo.
                                            getCommonShared().setUserInfo(userInfo);
                                            ToastUitl.showShort("修改成功！");
                                            // When isMainView is true, showAppointMainView is
                                            // called with "4". Otherwise LoginActivity, both
                                            // earlier recovery screens and this activity are
                                            // finished, in that order, which removes the whole
                                            // login and recovery flow from the stack.
                                            if (getCommonShared().isMainView()) {
                                                UIHelper.showAppointMainView(FindPsdResetActivity.this, "4");
                                            } else {
                                                AppManager.getAppManager().finishActivity(LoginActivity.class);
                                                AppManager.getAppManager().finishActivity(FindPsdActivity.class);
                                                AppManager.getAppManager().finishActivity(FindPsdAgainActivity.class);
                                                AppManager.getAppManager().finishActivity(FindPsdResetActivity.this);
                                            }
                                        }
                                    }
                                    break;
                                case 10001://用户名错误
                                    ToastUitl.showShort("用户名错误！");
                                    break;
                                case 10002://密码错误
                                    ToastUitl.showShort("密码错误！");
                                    break;
                                case 10003://手机唯一的识别码
                                    ToastUitl.showShort("手机唯一的识别码！");
                                    break;
                                case 10004://手机型号错误
                                    ToastUitl.showShort("手机型号错误");
                                    break;
                                case 10008://Email地址无效
                                    ToastUitl.showShort("Email地址无效 ");
                                    break;
                                case 10009://Email包含不可使用的邮箱域名
                                    ToastUitl.showShort("Email包含不可使用的邮箱域名");
                                    break;
                                case 10010://该 Email 地址已经被注册
                                    ToastUitl.showShort("该 Email 地址已经被注册");
                                    break;
                                case 10011://参数uid传参错误
                                    ToastUitl.showShort("参数uid错误");
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void setPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // onNext receives the grant result. A grant starts the POST and a denial only shows a
        // toast. onError is empty, so a failed request ends silently.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    gotoCompletePsd();
                } else {
                    ToastUitl.showShort("获取手机状态权限被拒");
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @OnClick({R.id.tv_next})
    public void onViewClicked() {
        // Both fields are trimmed before the empty check and the equality check. For example, "abc
        // " and "abc" count as matching, and "abc" is the value sent.
        if (TextUtils.isEmpty(etPaw.getText().toString().trim()) || TextUtils.isEmpty(etAgainPaw.getText().toString().trim())) {
            ToastUitl.showShort("请输入密码");
        } else {
            if (!etPaw.getText().toString().trim().equals(etAgainPaw.getText().toString().trim())) {
                ToastUitl.showShort("两次输入的密码不一致，请再次输入");
            } else {
                setPermission();
            }
        }
    }
}
