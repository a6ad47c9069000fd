/*
 * Shows one forum's threads split into four tabs, each a ForumModuleFragment given a type from "1"
 * to "4" and the forum id from the intent's "forum_module_fid_id" extra. The toolbar's right text
 * starts a new post for logged-in users: when the intent's "forum_module_info_type" is "1", a
 * popup that dims the window offers two post forms, otherwise the post screen opens directly.
 * initPopupWindow must run before the toolbar listener can fire, since that listener shows the
 * window it creates. initFragment must fill mFragments before initTab hands them to the tab
 * layout.
 */
package com.milevia.bbs.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.BindView;

import com.milevia.bbs.R;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.TabEntity;
import com.milevia.bbs.ui.fragment.ForumModuleFragment;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.view.TitleBar;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

public class ForumModuleActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.tab_layout)
    CommonTabLayout tabLayout;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Titles and types are parallel arrays: the title at index i labels the fragment built from
     * the type at the same index, e.g. the second tab gets type "2".
     */
    private final String[] mTitles = {"最新", "热门", "热帖", "精华"};
    private final String[] types = {"1", "2", "3", "4"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * Built once in initPopupWindow and reused each time the post button opens it.
     */
    private PopupWindow popupWindow;

    @Override
    public int getContentViewId() {
        return R.layout.activity_forum_module;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
        initFragment();
        initTab();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        // Runs before the toolbar listener is set, so popupWindow already exists when the post
        // button is tapped.
        initPopupWindow();
        homeToolbar.setTitleText(getIntent().getStringExtra("forum_module_title"));
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        homeToolbar.setRightText("发贴");
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLogin returns false the tap does nothing here.
                if (isLogin()) {
                    // The extra is expected to be present, because equals is called on it
                    // directly.
                    if (getIntent().getStringExtra("forum_module_info_type")
                            .equals("1")) {
                        // Dims the window to half opacity while the popup shows; the dismiss
                        // listener sets it back to 1.0.
                        setBackgroundAlpha(0.5f);
                        // Drops the popup below the button, shifted down by half of 44dp converted
                        // to pixels.
                        popupWindow.showAsDropDown(v, 0, UIHelper.dip2px(ForumModuleActivity.this, 44) / 2);
                    } else {
                        UIHelper.showReleaseForumActivity(ForumModuleActivity.this, getIntent().getStringExtra("forum_module_fid_id"));
                    }
                }
            }
        });
    }

    /**
     * 初始化弹窗
     */
    private void initPopupWindow() {
        View popview = LayoutInflater.from(this).inflate(R.layout.layout_forum_module_popup_view, null);
        // Only the first call builds the window; the click listeners below go to the view inflated
        // on this call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable lets outside touches dismiss
            // the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();

            // 设置一个触摸以外的监听
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Outside touches dismiss the popup and are consumed; every other touch
                    // returns false and passes through.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });
            //popupWindow消失监听方法
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal, however it happens, restores the full window opacity that
                    // the post button lowered.
                    setBackgroundAlpha(1.0f);
                }
            });
        }
        popview.findViewById(R.id.tv_forum_pattern).setOnClickListener(this);
        popview.findViewById(R.id.tv_sentence_pattern).setOnClickListener(this);
    }

    /**
     * 设置窗口的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, so 0.5 fades everything behind the popup
        // and 1.0 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    private void initFragment() {
        for (String type : types) {
            mFragments.add(createListFragments(type));
        }
        startProgressDialog();
    }

    private void initTab() {
        for (String mTitle : mTitles) {
            mTabEntities.add(new TabEntity(mTitle));
        }
        // Fragments and tab entities are built in the same order, which keeps each title matched
        // to its fragment; fl_body is the container the fragments are shown in.
        tabLayout.setTabData(mTabEntities, this, R.id.fl_body, mFragments);
        tabLayout.setCurrentTab(0);
    }

    private ForumModuleFragment createListFragments(String type) {
        ForumModuleFragment fragment = new ForumModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("forum_module_info_type", type);
        // Every tab gets the same forum id; only the type differs.
        bundle.putString("forum_module_fid_id", getIntent().getStringExtra("forum_module_fid_id"));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each popup choice opens its post screen with the forum id, then dismisses the popup,
            // which also restores the window alpha.
            case R.id.tv_forum_pattern:
                UIHelper.showReleaseForumActivity(this, getIntent().getStringExtra("forum_module_fid_id"));
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.tv_sentence_pattern:
                UIHelper.showReleaseSentenceActivity(this, getIntent().getStringExtra("forum_module_fid_id"));
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }
}
