/*
 * Shows the forum home: a pull-to-refresh list of top-level forum categories under a header of
 * post and member counts. initView builds the toolbar, header and category adapter, then
 * getForumListData fetches the data once, and each later pull-down fetches it again. Each
 * successful response fills the header counters through setData and replaces the shared list that
 * the adapter draws, and every category row nests a grid of its child forums. Taps lead to the
 * message, search, category, child forum and scroll-to-top actions.
 */
package com.milevia.bbs.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CommonAdapter;
import com.milevia.bbs.adapter.ForumSonAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.ForumModel;
import com.milevia.bbs.ui.activity.BaseActivity;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.NoScrollGridView;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ForumFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.ptrf_listview_forum)
    PullToRefreshListView ptrfListviewForum;

    private ListView mListView;
    /**
     * Draws one row per entry of list with item_forum; it holds list itself, so rows change only
     * when list is changed and notifyDataSetChanged is called.
     */
    private CommonAdapter<ForumModel.DatasBean.CatlistBean> adapter;
    private ForumSonAdapter forumSonAdapter;
    //头部
    private TextView tv_today_num;
    private TextView tv_yesterday_num;
    private TextView tv_total_num;
    private TextView tv_member_num;

    /**
     * Holds the categories shared with the adapter; only onResponse changes it, clearing and
     * refilling it in place so the adapter keeps the same reference.
     */
    private List<ForumModel.DatasBean.CatlistBean> list = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.fragment_forum;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The views and adapter must exist before the first fetch, because the response writes
        // into the header text views and into list.
        initView();
        getForumListData();
    }

    private void initView() {
        //设置toolbar
        ((AppCompatActivity) getActivity()).setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("对联论坛");
        homeToolbar.setBackIcon(R.drawable.ic_message);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message screen opens only when the host activity reports a logged-in user;
                // the cast assumes the host is a BaseActivity and throws ClassCastException
                // otherwise.
                if(((BaseActivity) getActivity()).isLogin()){
                    UIHelper.showMessageActivity(getActivity());
                }
            }
        });

        //设置监听
        ptrfListviewForum.setOnRefreshListener(refreshListener);
        //设置样式
        mListView = ptrfListviewForum.getRefreshableView();
        // A transparent selector stops whole rows from showing a pressed highlight; clicks are
        // handled by views inside each row.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        //设置头部
        mListView.addHeaderView(getHeadView());

        // The header was added before setAdapter, the order older Android versions require for
        // addHeaderView.
        adapter = new CommonAdapter<ForumModel.DatasBean.CatlistBean>(getActivity(), list, R.layout.item_forum) {
            @Override
            public void convert(ViewHolder helper, final ForumModel.DatasBean.CatlistBean item) {
                helper.setText(R.id.tv_forum_title, item.getName());
                helper.setText(R.id.tv_forum_name, item.getModerators());
                // Only categories that have children get a grid adapter; each bind copies the
                // children into a new list so the click listener indexes the same list the grid
                // shows.
                if (!UIHelper.isEmpty(item.getSons())) {
                    final List<ForumModel.DatasBean.CatlistBean.SonsBean> sonsBeanList = new ArrayList<>();
                    sonsBeanList.clear();
                    sonsBeanList.addAll(item.getSons());
                    forumSonAdapter = new ForumSonAdapter(getActivity(), sonsBeanList);
                    ((NoScrollGridView) helper.getView(R.id.no_gv_son)).setAdapter(forumSonAdapter);
                    ((NoScrollGridView) helper.getView(R.id.no_gv_son)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Opens the tapped child forum with its fid, name and couplet flag.
                            UIHelper.showForumModuleActivity(getActivity(), sonsBeanList.get(position).getFid(), sonsBeanList.get(position).getName(), sonsBeanList.get(position).getIsCouplet());
                        }
                    });
                }

                // Tapping the category block opens that category with its fid and name.
                helper.getView(R.id.ll_big_forum).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIHelper.showForumBigClassifyActivity(getActivity(), item.getFid(), item.getName());
                    }
                });
            }
        };
        mListView.setAdapter(adapter);
    }

    private View getHeadView() {
        // The header is inflated with no parent, and its search view sends clicks to this
        // fragment's onClick.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_forum_hv, null);
        view.findViewById(R.id.tv_query).setOnClickListener(this);
        tv_today_num = (TextView) view.findViewById(R.id.tv_today_num);
        tv_yesterday_num = (TextView) view.findViewById(R.id.tv_yesterday_num);
        tv_total_num = (TextView) view.findViewById(R.id.tv_total_num);
        tv_member_num = (TextView) view.findViewById(R.id.tv_member_num);
        return view;
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Only a pull-down reloads; any other refresh gesture triggers no request here.
            if (ptrfListviewForum.isPullToDown()) {
                getForumListData();
            }
        }
    };

    //获取列表数据
    private void getForumListData() {
        // When offline, no request is made: a toast shows and the refresh animation is ended so
        // the list does not stay stuck refreshing.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfListviewForum.onRefreshComplete();
        } else {
            // The progress dialog opened here is closed in both onError and onResponse.
            startProgressDialog();
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.FORUM_LIST)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            stopProgressDialog();
                            e.printStackTrace();
                            ptrfListviewForum.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            // The first load comes from initView, not from a pull, so the refresh
                            // animation is ended only if one is running.
                            if (ptrfListviewForum.isRefreshing()) {
                                ptrfListviewForum.onRefreshComplete();
                            }
                            if (response != null) {
                                try {
                                    // A parse failure or a null getDatas() throws into the catch
                                    // below, so the header and list keep what they showed before.
                                    ForumModel model = JSONObject.parseObject(response, ForumModel.class);
                                    // Only a return code of 1 updates the screen; any other code
                                    // is ignored without a message.
                                    if (null != model && model.getReturn_code() == 1) {
                                        // The header counts are written before the list is
                                        // replaced. A null getCatlist() leaves the list empty.
                                        setData(model.getDatas());
                                        list.clear();
                                        if (model.getDatas().getCatlist() != null) {
                                            list.addAll(model.getDatas().getCatlist());
                                        }
                                        adapter.notifyDataSetChanged();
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
     * Writes the four header counters; it depends on getHeadView having already found these text
     * views.
     */
    private void setData(ForumModel.DatasBean datas) {
        tv_today_num.setText(datas.getTodayposts());
        tv_yesterday_num.setText(datas.getYesterdayposts());
        tv_total_num.setText(datas.getAllposts());
        tv_member_num.setText(datas.getAlluser());
    }


    /**
     * iv_top is bound by ButterKnife through the annotation, while tv_query reaches this method
     * through the listener set in getHeadView; both share this switch.
     */
    @OnClick({R.id.iv_top})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                // mListView stays null until initView has run, so a click before then does
                // nothing.
                if (mListView != null) {
                    GoTopTask task = new GoTopTask(mListView);
                    task.execute(0);
                }
                break;
            case R.id.tv_query:
                UIHelper.showForumSearchActivity(getActivity());
                break;
        }
    }
}
