/*
 * Shows another user's profile: a pull-to-refresh scroll view holds a header with portrait, name,
 * signature and a three-tab layout, and each tab's fragment is built for the "user_id" extra. A
 * pull-down does not fetch anything here. It posts an OtherClassifyEvent naming the current tab,
 * then waits for an OtherEvent through EventBus, which fills the header and ends the refresh. When
 * the profile is not the logged-in user's own, the toolbar's right text shows follow state, read
 * and changed over HTTP. EventBus registration and request tags are both released in onDestroy.
 */
package com.milevia.bbs.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.event.OtherClassifyEvent;
import com.milevia.bbs.event.OtherEvent;
import com.milevia.bbs.lib.CompatibleScrollView;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshScrollView;
import com.milevia.bbs.model.BaseModel;
import com.milevia.bbs.model.OtherUserInfo;
import com.milevia.bbs.model.TabEntity;
import com.milevia.bbs.ui.fragment.OtherBbsFragment;
import com.milevia.bbs.ui.fragment.OtherDiscoveryFragment;
import com.milevia.bbs.ui.fragment.OtherDynamicFragment;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherActivity extends BaseActivity {

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.ptrf_listview_other)
    PullToRefreshScrollView ptrfListviewOther;

    private CommonTabLayout tabLayout;

    /**
     * Tab titles, in the same order the fragments are added in initTab: index 0 is the dynamic
     * fragment, 1 the posts fragment and 2 the discovery fragment.
     */
    private String[] mTitles = {"他的动态", "他的帖子", "他的发现"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Kept up to date by onTabSelect so that a pull-down can name the tab on screen in its refresh
     * event.
     */
    private int currentTabPosition;
    private TextView tv_user_name;
    private TextView tv_user_desc;
    private ImageView iv_portrait;

    @Override
    public int getContentViewId() {
        return R.layout.activity_other;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; onOtherEventPost receives events only while
        // this registration lasts.
        EventBusUtils.register(this);
        initView();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText(getIntent().getStringExtra("user_name"));
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        // The "user_id" extra must be present, because equals is called on it and a missing extra
        // throws NullPointerException. On the user's own profile the follow text is hidden and no
        // follow-status request is made.
        if (getIntent().getStringExtra("user_id").equals(getCommonShared().getUserId())) {
            homeToolbar.setRightTextVisibility(false);
        } else {
            homeToolbar.setRightTextVisibility(true);
            homeToolbar.setRightText("关注他");
            // "关注他" is only the starting label; getFollowData replaces it once the server replies
            // with the real status.
            getFollowData();
            homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoFollow();
                }
            });
        }
        ptrfListviewOther.setOnRefreshListener(refreshListener);
        CompatibleScrollView mScrollView = ptrfListviewOther.getRefreshableView();
        // The header, including the tab layout, goes inside the refreshable scroll view, so the
        // tabs scroll together with the profile.
        mScrollView.addView(getHeadView());
    }

    private View getHeadView() {
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against any parent.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_other_hv, null);
        iv_portrait = (ImageView) v.findViewById(R.id.iv_portrait);
        tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        tv_user_desc = (TextView) v.findViewById(R.id.tv_user_desc);
        // tabLayout must be assigned before initTab runs, because initTab configures it straight
        // away.
        tabLayout = (CommonTabLayout) v.findViewById(R.id.tab_layout);
        initTab();
        return v;
    }

    /**
     * Appends to mTabEntities and fragments without clearing them, so it expects to run once for
     * each activity instance.
     */
    private void initTab() {
        currentTabPosition = 0;
        for (String mTitle : mTitles) {
            mTabEntities.add(new TabEntity(mTitle));
        }
        fragments.add(OtherDynamicFragment.getInstance(getIntent().getStringExtra("user_id")));
        fragments.add(OtherBbsFragment.getInstance(getIntent().getStringExtra("user_id")));
        fragments.add(OtherDiscoveryFragment.getInstance(getIntent().getStringExtra("user_id")));
        // The entity list and the fragment list must have the same length and order. The tab
        // layout shows the fragment at the selected index inside the R.id.fl_body container.
        tabLayout.setTabData(mTabEntities, this, R.id.fl_body, fragments);
        tabLayout.setCurrentTab(currentTabPosition);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentTabPosition = position;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Only a pull-down from the header reacts. On tab 2, for example, this posts
            // OtherClassifyEvent(2, true), and the refresh spinner stays until onOtherEventPost
            // ends it.
            if (ptrfListviewOther.isHeaderShown()) {
                EventBusUtils.post(new OtherClassifyEvent(currentTabPosition, true));
            }
        }
    };

    /**
     * Asks whether the logged-in user (uid) follows the profile owner (fuid). Status 1 gives
     * "取消关注" and any other value gives "关注他". Nothing is sent without a network, and errors are
     * only logged.
     */
    private void getFollowData() {
        if (UIHelper.isNetWorkAvilable()) {
            OkHttpUtils.get()
                    .tag(this)
                    .url(Api.FOLLOW_IS_NOT)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("fuid", getIntent().getStringExtra("user_id"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (response != null) {
                                try {
                                    BaseModel model = JSONObject.parseObject(response, BaseModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            // If getDatas() is null, the NullPointerException is
                                            // caught by the catch below, and the label stays as it
                                            // was.
                                            homeToolbar.setRightText(model.getDatas().getStatus() == 1 ? "取消关注" : "关注他");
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

    /**
     * Sends the follow request for the current user and the profile owner; nothing is sent unless
     * isLogin() passes. The label is then set from the status the server returns, using the same
     * rule as getFollowData. The server's return_info is shown whenever a model parses, whether or
     * not the code is 1.
     */
    private void gotoFollow() {
        if (isLogin()) {
            if (!UIHelper.isNetWorkAvilable()) {
                ToastUitl.showShort("网络不可用");
            } else {
                OkHttpUtils.get()
                        .tag(this)
                        .url(Api.DISCOVERY_ADD_FOLLOW)
                        .addParams("uid", getCommonShared().getUserId())
                        .addParams("fuid", getIntent().getStringExtra("user_id"))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    if (response != null) {
                                        BaseModel model = JSONObject.parseObject(response, BaseModel.class);
                                        if (model != null) {
                                            if (model.getReturn_code() == 1) {
                                                homeToolbar.setRightText(model.getDatas().getStatus() == 1 ? "取消关注" : "关注他");
                                            }
                                            ToastUitl.showShort(model.getReturn_info());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    /**
     * An empty icon URL falls back to the default portrait. Gender "1" uses the boy icon, "2" the
     * girl icon, and any other value also uses the boy icon. A null userGender throws, because
     * equals is called on it.
     */
    private void setHeadViewData(OtherUserInfo ucresult) {
        if (TextUtils.isEmpty(ucresult.userIcon)) {
            iv_portrait.setImageResource(R.drawable.ic_default_portrait);
        } else {
            ImageLoaderUtils.displayRound(OtherActivity.this, iv_portrait, ucresult.userIcon);
        }
        Drawable drawableRight;
        if (ucresult.userGender.equals("1")) {
            drawableRight = getResources().getDrawable(R.drawable.ic_boy);
        } else if (ucresult.userGender.equals("2")) {
            drawableRight = getResources().getDrawable(R.drawable.ic_girl);
        } else {
            drawableRight = getResources().getDrawable(R.drawable.ic_boy);
        }
        // The gender icon is placed to the right of the name at its own intrinsic size.
        tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        tv_user_name.setText(ucresult.userNick);
        tv_user_desc.setText(ucresult.userSignature);
    }

    /**
     * POSTING delivers on the poster's thread, so posters must be on the main thread for these
     * view updates to work. Type 1 fills the header and ends the refresh, type 2 only ends the
     * refresh, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOtherEventPost(OtherEvent event) {
        switch (event.type) {
            case 1:
                setHeadViewData(event.userInfo);
                // The check keeps onRefreshComplete from running when no pull is in progress, for
                // example when a header update arrives on first load.
                if (ptrfListviewOther.isRefreshing()) {
                    ptrfListviewOther.onRefreshComplete();
                }
                break;
            case 2:
                if (ptrfListviewOther.isRefreshing()) {
                    ptrfListviewOther.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Every request here is tagged with this activity, so cancelling the tag stops their
        // callbacks from touching views after destroy.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
