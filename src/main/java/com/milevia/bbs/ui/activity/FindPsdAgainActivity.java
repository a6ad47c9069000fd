/*
 * Second recovery step: shows the number received in the "phone_num" extra, runs a 60-second
 * lockout on the resend button, and submits the typed code. goToVerify sends the number and code
 * to Api.PASSWORD_FIND. On return_code 1 it opens FindPsdResetActivity with the number and the uid
 * from the response. getAgain asks Api.DOS_MESSAGE for another reset SMS and, when that succeeds,
 * restarts the countdown through getCountDownNum. The watcher enables the next button while the
 * trimmed code is non-empty.
 */
package com.milevia.bbs.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.BaseModel;
import com.milevia.bbs.model.FindPsdAgainModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * @function 输入验证码
 */
public class FindPsdAgainActivity extends BaseActivity {

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;
    @BindView(R.id.btn_gain_code)
    Button btnGainCode;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @BindView(R.id.tv_next)
    TextView tvNext;
    /**
     * The most recently started countdown. getCountDownNum reassigns it on load and after each
     * successful resend.
     */
    private CountDownTimer mTimer;

    @Override
    public int getContentViewId() {
        return R.layout.activity_find_psd_again;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("输入验证码");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
        etPhoneCode.addTextChangedListener(textWatcher);
        // The "phone_num" extra is read again in goToVerify and getAgain. If it is absent,
        // getStringExtra returns null in all three places.
        tvPhoneNum.setText(getIntent().getStringExtra("phone_num"));
        // The countdown starts at once because FindPsdActivity requested the SMS before opening
        // this screen.
        getCountDownNum();
    }

    //请求验证验证码
    private void goToVerify() {
        //检测网络
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            // This is a GET with username and code to the same URL that the reset screen later
            // POSTs to with the new password.
            OkHttpUtils.get()
                    .tag(this)
                    .url(Api.PASSWORD_FIND)
                    .addParams("username", getIntent().getStringExtra("phone_num"))
                    .addParams("code", etPhoneCode.getText().toString().trim())
                    .build().execute(new StringCallback() {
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
                            // return_code is read with the generic parser first, so the error
                            // codes need no typed model. getIntValue yields 0 when the key is
                            // missing, and that matches no case below.
                            int code = JSON.parseObject(response).getIntValue("return_code");
                            // Only codes 1, 10006 and 10007 are handled. Any other value,
                            // including 0, leaves the user on this screen with no message.
                            switch (code) {
                                case 1://请求成功
                                    FindPsdAgainModel model = JSONObject.parseObject(response, FindPsdAgainModel.class);
                                    if (model != null) {
                                        // Forwards the number and the uid from datas to the reset
                                        // step, which sends them back to the server with the new
                                        // password.
                                        UIHelper.showFindPsdResetActivity(FindPsdAgainActivity.this, getIntent().getStringExtra("phone_num"), model.getDatas().getUid());
                                    }
                                    break;
                                case 10006://用户不存在
                                    ToastUitl.showShort("用户不存在");
                                    break;
                                case 10007://手机验证码不正确
                                    ToastUitl.showShort("手机验证码不正确");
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

    //重新获取验证码
    private void getAgain() {
        //检测网络
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            OkHttpUtils.get()
                    .tag(this)
                    .url(Api.DOS_MESSAGE)//重设密码发送短信
                    .addParams("type", "reset")
                    .addParams("mobile", getIntent().getStringExtra("phone_num"))
                    .build().execute(new StringCallback() {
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
                            BaseModel model = JSONObject.parseObject(response, BaseModel.class);
                            if (model != null) {
                                if (model.getReturn_code() == 1) {
                                    ToastUitl.showShort(model.getReturn_info());
                                    // Shows return_info either way. The countdown restarts unless
                                    // datas status is 2. With status 2, the button keeps whatever
                                    // state the last timer left it in.
                                    if (model.getDatas().getStatus() != 2) {
                                        getCountDownNum();
                                    }
                                } else {
                                    ToastUitl.showShort(model.getReturn_info());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @OnClick({R.id.tv_next, R.id.iv_delete, R.id.btn_gain_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete://消除
                etPhoneCode.setText(null);
                break;
            case R.id.tv_next://提交验证码
                // Only emptiness after trimming is checked. The code's length and format are left
                // to the server, which answers with 10007 when the code is wrong.
                if (TextUtils.isEmpty(etPhoneCode.getText().toString().trim())) {
                    ToastUitl.showLong("请输入验证码");
                } else {
                    //验证验证码
                    goToVerify();
                }
                break;
            case R.id.btn_gain_code://重新获取验证码
                getAgain();
                break;
        }
    }

    /**
     * 获取倒计时
     */
    private void getCountDownNum() {
        // The timer runs 60 seconds with 1-second ticks. onTick shows whole seconds by integer
        // division, for example 45500 ms shows 45 followed by the tv_code_send string.
        mTimer = new CountDownTimer(60 * 1000, 1000) {

            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {
                //按钮设置为不可用按钮 btnGainCode为获取验证码按钮
                btnGainCode.setEnabled(false);
                btnGainCode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.tv_code_send));
            }

            @Override
            public void onFinish() {
                //按钮设置为可用按钮
                btnGainCode.setEnabled(true);
                // Restores the original label and re-enables resend once the countdown ends.
                btnGainCode.setText(getResources().getString(R.string.tv_gain_code));
            }
        };
        mTimer.start();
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
            // The delete icon follows the raw text, while the next button follows the trimmed
            // text. Input of only spaces therefore shows the icon but keeps next disabled.
            ivDelete.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(s.toString().trim())) {
                UIHelper.setTextViewClick(tvNext, true);
                tvNext.setBackgroundResource(R.drawable.login_red_shape);
            } else {
                UIHelper.setTextViewClick(tvNext, false);
                tvNext.setBackgroundResource(R.drawable.register_gray_shape);
            }
        }
    };
}
