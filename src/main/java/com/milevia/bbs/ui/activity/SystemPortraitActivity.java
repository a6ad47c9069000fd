package com.milevia.bbs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.BindView;

import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CommonAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.event.CompleteUserInfoEvent;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统头像：点选一个内置头像作为用户头像
 */
public class SystemPortraitActivity extends BaseActivity {
    private static final String[] PORTRAITS = {"ic_default_portrait", "ic_boy", "ic_girl"};

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.gv_portrait)
    GridView gvPortrait;

    @Override
    public int getContentViewId() {
        return R.layout.activity_system_portrait;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        showSetTranslanteBar();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("系统头像");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        final List<String> list = new ArrayList<>();
        for (String name : PORTRAITS) {
            list.add("android.resource://" + getPackageName() + "/drawable/" + name);
        }
        gvPortrait.setAdapter(new CommonAdapter<String>(getApplicationContext(), list, R.layout.item_system_portrait) {
            @Override
            public void convert(ViewHolder helper, String item) {
                ImageLoaderUtils.displayRoundAvatar(getApplicationContext(), (ImageView) helper.getView(R.id.iv_portrait), item);
            }
        });
        gvPortrait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getCommonShared().setUserAvatar(list.get(position));
                EventBusUtils.post(new CompleteUserInfoEvent(true));
                AppManager.getAppManager().finishActivity();
            }
        });
    }
}
