/*
 * Second step of phone registration: it shows the number passed in the "phone_num" extra, starts a
 * 60-second resend countdown on entry, and collects the SMS code and a password typed twice. The
 * shared text watcher and the agreement checkbox switch the look of the next button, while the
 * toolbar's right text and the next button each run the field checks and then call setPermission.
 * Only when READ_PHONE_STATE is granted does gotoRegister post the form; on success the returned
 * user info is stored and the complete-info screen opens. Both clause links call getAboutData,
 * which opens the about page in a web view.
 */
package com.milevia.bbs.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.AboutModel;
import com.milevia.bbs.model.BaseModel;
import com.milevia.bbs.model.LoginModel;
import com.milevia.bbs.model.UserInfo;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.RegisterClauseText;
import com.milevia.bbs.view.TitleBar;
import com.luck.picture.lib.permissions.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.Call;

public class RegisterAgainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;
    @BindView(R.id.btn_gain_code)
    Button btnGainCode;
    @BindView(R.id.et_paw)
    EditText etPaw;
    @BindView(R.id.et_again_paw)
    EditText etAgainPaw;
    @BindView(R.id.cb_deal)
    CheckBox cbDeal;
    @BindView(R.id.tv_clause)
    RegisterClauseText tvClause;
    @BindView(R.id.tv_next)
    TextView tvNext;

    /**
     * Holds the most recently started countdown; getCountDownNum replaces it on each call and
     * onDestroy cancels whatever it holds last.
     */
    private CountDownTimer mTimer;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Starts the countdown at once, so the code button stays disabled for the first 60 seconds on
     * this screen.
     */
    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("注册");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        homeToolbar.setRightText("下一步");
        // Checks run in a fixed order (code, password, repeat, equality) and only the first
        // failure is toasted; unlike the next button, this path does not look at the agreement
        // checkbox.
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and the passwords are trimmed before the empty checks, as they are
                // trimmed when compared and sent.
                if(TextUtils.isEmpty(etPhoneCode.getText().toString().trim())){
                    ToastUitl.showShort("请输入正确的验证码");
                }else if(TextUtils.isEmpty(etPaw.getText().toString().trim())){
                    ToastUitl.showShort("请输入密码");
                }else if(TextUtils.isEmpty(etAgainPaw.getText().toString().trim())){
                    ToastUitl.showShort("请再次输入密码");
                }else if(!etPaw.getText().toString().trim().equals(etAgainPaw.getText().toString().trim())){
                    ToastUitl.showShort("两次输入的密码不一致，请再次输入");
                }else {
                    setPermission();
                }

            }
        });
        // The same "phone_num" extra is read again later as the mobile number for the code request
        // and as the username for registration.
        tvPhoneNum.setText(getIntent().getStringExtra("phone_num"));
        // One watcher serves all three fields and rechecks every field on each edit, so the order
        // of typing does not matter.
        cbDeal.setOnCheckedChangeListener(this);
        etPhoneCode.addTextChangedListener(textWatcher);
        etPaw.addTextChangedListener(textWatcher);
        etAgainPaw.addTextChangedListener(textWatcher);
        getCountDownNum();
        tvClause.setData("我已阅读并同意《中国对联网使用条款和隐私政策》");
        // Terms and privacy clicks both fetch the same link settings and show the same page; the
        // other two callbacks do nothing.
        tvClause.setonCommentListener(new RegisterClauseText.onCommentListener() {
            @Override
            public void onTermsClick(String mInfo) {
                getAboutData();
            }

            @Override
            public void onPrivacyClick(String mInfo) {

                getAboutData();
            }

            @Override
            public void onCommentItemClick(String mInfo) {
            }

            @Override
            public void onOtherClick() {

            }
        });
    }

    private void getCountDownNum() {
        // Runs for 60000 ms with a tick every 1000 ms; the label shows whole seconds left by
        // integer division, e.g. 42750 ms left gives 42 followed by the "sent" string.
        mTimer = new CountDownTimer(1000 * 60, 1000) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabled on every tick, so the code cannot be requested again until onFinish
                // re-enables it.
                btnGainCode.setEnabled(false);
                btnGainCode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.tv_code_send));
            }

            @Override
            public void onFinish() {
                btnGainCode.setEnabled(true);
                btnGainCode.setText(getResources().getString(R.string.tv_gain_code));
            }
        }.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The code is trimmed here but the passwords are not, so a password of spaces counts as
        // filled.
        if (isChecked && !TextUtils.isEmpty(etPhoneCode.getText().toString().trim()) && !TextUtils.isEmpty(etAgainPaw.getText().toString()) && !TextUtils.isEmpty(etPaw.getText().toString())) {
            UIHelper.setTextViewClick(tvNext,true);
            tvNext.setBackgroundResource(R.drawable.login_red_shape);
        } else {
            tvNext.setBackgroundResource(R.drawable.register_gray_shape);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_register_again;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Besides the three fields and the checkbox, the field just edited (s) must be
            // non-empty after trimming: e.g. typing "  " into etPaw passes the untrimmed etPaw
            // check but fails on s, so the button is greyed.
            if (!TextUtils.isEmpty(etPhoneCode.getText().toString().trim()) && !TextUtils.isEmpty(etAgainPaw.getText().toString()) && !TextUtils.isEmpty(etPaw.getText().toString())  && cbDeal.isChecked() && !TextUtils.isEmpty(s.toString().trim())) {
                UIHelper.setTextViewClick(tvNext,true);
                tvNext.setBackgroundResource(R.drawable.login_red_shape);
            } else {
                UIHelper.setTextViewClick(tvNext,false);
                tvNext.setBackgroundResource(R.drawable.register_gray_shape);
            }
        }
    };

    @OnClick({R.id.btn_gain_code, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_gain_code:
                goToVerify();
                break;
            case R.id.tv_next:
                // A blank field or an unchecked box ends here with no message; only a password
                // mismatch is toasted.
                if (TextUtils.isEmpty(etPhoneCode.getText().toString().trim()) || TextUtils.isEmpty(etAgainPaw.getText().toString().trim()) || TextUtils.isEmpty(etPaw.getText().toString().trim())  || !cbDeal.isChecked()) {

                } else if(!etPaw.getText().toString().trim().equals(etAgainPaw.getText().toString().trim())){
                    ToastUitl.showShort("两次输入的密码不一致，请再次输入");
                }else {
                    setPermission();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.onFinish();
        }
    }

    /**
     * Sends a GET with type "register" and the phone number; the progress dialog is closed in both
     * callbacks. A return_code of 1 shows the server message and may restart the countdown; any
     * other code only shows the server message. Empty or unparsable replies end quietly.
     */
    private void goToVerify() {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            return;
        }
        startProgressDialog();
        OkHttpUtils
                .get()
                .tag(this)
                .url(Api.DOS_MESSAGE)
                .addParams("type", "register")
                .addParams("mobile", getIntent().getStringExtra("phone_num"))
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
                        if (response == null) {
                            return;
                        }
                        try {
                            BaseModel mBaseModel = JSONObject.parseObject(response, BaseModel.class);
                            if (mBaseModel == null) {
                                return;
                            }
                            if (mBaseModel.getReturn_code() == 1) {
                                ToastUitl.showShort(mBaseModel.getReturn_info());
                                // A status of 2 leaves the button as it is; any other status
                                // starts a fresh 60-second countdown.
                                if(mBaseModel.getDatas().getStatus() != 2){
                                    getCountDownNum();
                                }
                            } else {
                                ToastUitl.showShort(mBaseModel.getReturn_info());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Fetches the link settings without a progress dialog; on return_code 1 it opens the about_us
     * address in a web view, otherwise it toasts the server message.
     */
    private void getAboutData() {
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
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (response == null) {
                                return;
                            }
                            try {
                                AboutModel mAboutModel = JSONObject.parseObject(response, AboutModel.class);
                                if (mAboutModel == null) {
                                    return;
                                }
                                if (mAboutModel.getReturn_code() == 1) {
                                    UIHelper.showWebViewActivity(RegisterAgainActivity.this, mAboutModel.getDatas().getAbout_us(), "关于我们");
                                } else {
                                    ToastUitl.showShort(mAboutModel.getReturn_info());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Posts the phone number as username, the trimmed password and code, the device ID as
     * model_number and the phone model as phone_code.
     */
    private void gotoRegister() {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            OkHttpUtils
                    .post()
                    .tag(this)
                    .url(Api.REGISTER)
                    .addParams("username", getIntent().getStringExtra("phone_num"))
                    .addParams("password", etPaw.getText().toString().trim())
                    .addParams("code", etPhoneCode.getText().toString().trim())
                    .addParams("model_number", UIHelper.getDeviceID(this))
                    .addParams("phone_code", UIHelper.getPhoneModel())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (response == null) {
                                return;
                            }
                            try {

                                // Only return_code is read first, so the body is mapped to
                                // LoginModel just for code 1; fastjson's getIntValue yields 0 when
                                // the key is missing, which matches no case, and any unlisted code
                                // produces no message.
                                int code = JSON.parseObject(response).getIntValue("return_code");
                                switch (code) {
                                    case 1:
                                        LoginModel mLoginModel = JSONObject.parseObject(response, LoginModel.class);
                                        if (mLoginModel == null) {
                                            return;
                                        }
                                        UserInfo userInfo = mLoginModel.getDatas();
                                        // The user info is saved through getCommonShared before
                                        // the complete-info screen opens.
                                        getCommonShared().setUserInfo(userInfo);
                                        UIHelper.showCompleteInfoActivity(RegisterAgainActivity.this);
                                        break;
                                    case 10001:
                                        ToastUitl.showShort("用户名错误！");
                                        break;
                                    case 10002:
                                        ToastUitl.showShort("密码错误！");
                                        break;
                                    case 10003:
                                        ToastUitl.showShort("手机唯一的识别码！");
                                        break;
                                    case 10004:
                                        ToastUitl.showShort("手机型号错误");
                                        break;
                                    case 10005:
                                        ToastUitl.showShort("手机验证码错误！");
                                        break;
                                    case 10006:
                                        ToastUitl.showShort("用户名包含敏感字符");
                                        break;
                                    case 10007:
                                        ToastUitl.showShort("用户名包含被系统屏蔽的字符");
                                        break;
                                    case 10008:
                                        ToastUitl.showShort("该用户名已被注册");
                                        break;
                                    case 10009:
                                        ToastUitl.showShort("Email地址无效");
                                        break;
                                    case 10010:
                                        ToastUitl.showShort("抱歉，Email包含不可使用的邮箱域名");
                                        break;
                                    case 10011:
                                        ToastUitl.showShort("该Email地址已被注册");
                                        break;
                                    case 10012:
                                        ToastUitl.showShort("未定义操作");
                                        break;
                                    case 10014:
                                        ToastUitl.showShort("抱歉，用户ID{uid}已被占用");
                                        break;
                                    case 10016:
                                        ToastUitl.showShort("用户名已注册");
                                        break;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Registration is posted only from the granted branch; a denial shows a toast and sends
     * nothing, and the empty onError means a failed request ends without feedback.
     */
    private void setPermission() {
        RxPermissions mRxPermissions = new RxPermissions(this);
        mRxPermissions
                .request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            gotoRegister();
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

}
