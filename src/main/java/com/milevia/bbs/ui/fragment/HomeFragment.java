/*
 * Builds the home screen: a title bar with a message button and a search button, above a tabbed
 * ViewPager that holds one CoupletInfoFragment per entry in mCatIds. mTitles and mCatIds are
 * paired by index, so each tab's title matches the category its page was created with. The pager,
 * adapter and tabs are set up only when UIHelper reports a network connection; without one, the
 * page fragments are created but never attached to a pager.
 */
package com.milevia.bbs.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindView;

import com.milevia.bbs.R;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.ui.activity.BaseActivity;
import com.milevia.bbs.view.TitleBar;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.tab_layout)
    SlidingTabLayout tabLayout;//对联资讯
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    private MyPagerAdapter mAdapter;
    //内部变量
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Must keep the same length and order as mCatIds, because getPageTitle reads this array at the
     * same position. For example, position 1 shows "对联资讯" over the page built with "43".
     */
    private final String[] mTitles = {"推荐", "对联资讯", "对联知识", "对联大全","春节对联","古代联集","当代联集"};
    private final String[] mCatIds = {"","43","82","80","83","131","132"};

    @Override
    public int getContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();//初始化界面
    }

    //初始化界面
    private void initView(){
        ((AppCompatActivity)getActivity()).setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("中国对联网");//设置标题
        homeToolbar.setBackIcon(R.drawable.ic_message);//首页消息按钮
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击消息按钮方法
                // The host activity must be a BaseActivity; the message screen opens only when
                // isLogin() returns true.
                if(((BaseActivity)getActivity()).isLogin()){
                    UIHelper.showMessageActivity(getActivity());
                }
            }
        });
        homeToolbar.setRightImageResource(R.drawable.ic_small_search);//搜索按钮
        homeToolbar.setOnClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击搜索按钮方法
                UIHelper.showSearchHomeActivity(getActivity());
            }
        });

        // One page per category id, in the same order as mTitles.
        for (String catId : mCatIds) {
            mFragments.add(CoupletInfoFragment.getInstance(catId));
        }
        if(UIHelper.isNetWorkAvilable()){//判断网络
            startProgressDialog();//显示进度条
            mAdapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());
            viewPager.setAdapter(mAdapter);
            tabLayout.setViewPager(viewPager);
            // A limit equal to the page count, 7, keeps every page created, because no page has
            // more than 6 others on either side.
            viewPager.setOffscreenPageLimit(mCatIds.length);
            tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                }

                @Override
                public void onTabReselect(int position) {
                }
            });
        }
    }

    /**
     * ViewPager适配器
     **/
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from mFragments, which holds one entry per category id, so
            // mTitles must be at least that long.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
