/*
 * Shows the registration-complete screen and decides where the toolbar arrow, the system back key
 * and the home button lead. The home button always opens the main view with "0". Back does the
 * same when the shared isMainView flag is set; otherwise it closes this screen along with the
 * login, both registration and complete-info screens through AppManager, so none of them remain in
 * the stack.
 */
package com.milevia.bbs.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.milevia.bbs.R;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.view.TitleBar;

public class RegisterSuccessActivity extends BaseActivity {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;

    @Override
    public int getContentViewId() {
        return R.layout.activity_register_success;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        showStatusBarColor();
        homeToolbar.setTitleText("注册成功");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read on each click, so its value when back is pressed decides the
                // path.
                if(getCommonShared().isMainView()){
                    UIHelper.showAppointMainView(RegisterSuccessActivity.this,"0");
                }else {
                    AppManager.getAppManager().finishActivity(LoginActivity.class);
                    AppManager.getAppManager().finishActivity(RegisterSuccessActivity.this);
                    AppManager.getAppManager().finishActivity(RegisterActivity.class);
                    AppManager.getAppManager().finishActivity(RegisterAgainActivity.class);
                    AppManager.getAppManager().finishActivity(CompleteInfoActivity.class);
                }
            }
        });
    }

    /**
     * super is not called, so the screen closes only through AppManager in the else branch; the
     * main-view branch leaves the closing of this screen to that call.
     */
    @Override
    public void onBackPressed() {
        if(getCommonShared().isMainView()){
            UIHelper.showAppointMainView(this,"0");
        }else {
            AppManager.getAppManager().finishActivity(this);
            AppManager.getAppManager().finishActivity(LoginActivity.class);
            AppManager.getAppManager().finishActivity(RegisterActivity.class);
            AppManager.getAppManager().finishActivity(RegisterAgainActivity.class);
            AppManager.getAppManager().finishActivity(CompleteInfoActivity.class);
        }
    }

    @OnClick(R.id.tv_go_indexs)
    public void onViewClicked() {
        UIHelper.showAppointMainView(RegisterSuccessActivity.this, "0");
    }
}
