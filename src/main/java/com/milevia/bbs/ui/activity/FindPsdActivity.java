/*
 * Collects the phone number for password recovery and asks the server to text a reset code, then
 * opens the code-entry screen. The text watcher enables the next button only when exactly 11
 * characters are typed. Both the toolbar's right text and that button lead to goToVerify once
 * UIHelper.isPhoneNoValid accepts the number. goToVerify sends a GET to Api.DOS_MESSAGE with type
 * "reset" and the trimmed number. On success it passes that number on to FindPsdAgainActivity.
 */
package com.milevia.bbs.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.BaseModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * @function 找回密码
 */
public class FindPsdActivity extends BaseActivity {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.et_phone_num)
    EditText etPhoneNum;
    @BindView(R.id.tv_next)
    TextView tvNext;

    @Override
    public int getContentViewId() {
        return R.layout.activity_find_psd;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Sets up the toolbar and attaches the watcher. The toolbar's right-text listener checks only
     * isPhoneNoValid, not the 11-character length rule that the tv_next path applies first.
     */
    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("找回密码");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
        homeToolbar.setRightText("下一步");
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs on the untrimmed text, while goToVerify sends and forwards the
                // trimmed text.
                if (!UIHelper.isPhoneNoValid(etPhoneNum.getText().toString())) {
                    ToastUitl.showShort("请输入正确的手机号码");
                } else {//请求验证码，再进入输入验证码页面
                    goToVerify();
                }
            }
        });
        etPhoneNum.addTextChangedListener(textWatcher);
    }

    //请求发送验证码
    private void goToVerify() {
        //检测网络
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            // The dialog opened here is closed in both onError and onResponse, so every exit path
            // of the request must keep one of those calls.
            startProgressDialog();
            OkHttpUtils.get()
                    .tag(this)
                    .url(Api.DOS_MESSAGE)//重设密码发送短信
                    .addParams("type", "reset")
                    .addParams("mobile", etPhoneNum.getText().toString().trim())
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
                            // Any parse failure or null access in this block goes to the catch
                            // below, which only prints the trace, so the user gets no message.
                            BaseModel model = JSONObject.parseObject(response, BaseModel.class);
                            if (model != null) {
                                // For return_code 1 the server's return_info is shown, and the
                                // next screen opens unless datas status is 3. Any other code shows
                                // return_info and stays here. A missing datas object would throw
                                // and be swallowed by the catch.
                                if (model.getReturn_code() == 1) {
                                    ToastUitl.showShort(model.getReturn_info());
                                    if (model.getDatas().getStatus() != 3) {
                                        UIHelper.showFindPsdAgainActivity(FindPsdActivity.this, etPhoneNum.getText().toString().trim());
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

    @OnClick({R.id.iv_delete, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete://消除
                etPhoneNum.setText(null);
                break;
            case R.id.tv_next://验证手机号
                // This is a second guard beside the watcher. For example, a 10-character entry
                // disables the button and returns without a toast. Typing an 11th character
                // re-enables it through afterTextChanged.
                if (TextUtils.isEmpty(etPhoneNum.getText()) || etPhoneNum.getText().length() != 11) {
                    tvNext.setPressed(false);
                    tvNext.setEnabled(false);
                    tvNext.setClickable(false);
                    return;
                }
                if (!UIHelper.isPhoneNoValid(etPhoneNum.getText().toString())) {
                    ToastUitl.showShort("请输入正确的手机号码");
                } else {
                    //请求验证码
                    goToVerify();
                }
                break;
        }
    }

    /**
     * Created at construction but registered only in initView, after the views are bound, because
     * afterTextChanged touches ivDelete and tvNext.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE keeps the icon's space in the layout when the field is empty.
            ivDelete.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.INVISIBLE);
            // All four updates share one test: text length exactly 11. A 10- or 12-character entry
            // gets the gray background and a disabled, unclickable button.
            tvNext.setBackgroundResource(!TextUtils.isEmpty(s) && s.length() == 11 ? R.drawable.login_red_shape : R.drawable.register_gray_shape);
            tvNext.setPressed(!TextUtils.isEmpty(s) && s.length() == 11);
            tvNext.setEnabled(!TextUtils.isEmpty(s) && s.length() == 11);
            tvNext.setClickable(!TextUtils.isEmpty(s) && s.length() == 11);
        }
    };

}
