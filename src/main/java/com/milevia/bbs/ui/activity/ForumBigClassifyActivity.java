/*
 * Lists the child forums of one parent forum in a pull-to-refresh list, with a search header above
 * the rows. The title and parent id come from the launching intent's "forum_big_title" and
 * "forum_big_parent_id" extras. initView builds the toolbar, header and adapter, then getListData
 * fetches the children once. A pull-down refresh calls getListData again, and each successful
 * response refills the shared list that the adapter renders. Tapping a row opens that child forum,
 * the header's search entry opens forum search, and the top button starts a GoTopTask on the list.
 */
package com.milevia.bbs.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CommonAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.ForumBigClassifyModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ForumBigClassifyActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.ptrf_listview_couplet_big_classify)
    PullToRefreshListView ptrfListviewCoupletBigClassify;

    /**
     * Inner ListView of the pull-to-refresh widget, kept so that the header, adapter, click
     * listener and GoTopTask all act on the same view.
     */
    private ListView mListView;
    /**
     * Backing rows for the adapter; it is cleared and refilled in place rather than replaced,
     * because the adapter was built around this instance.
     */
    private List<ForumBigClassifyModel.DatasBean.SonsBean> list = new ArrayList<>();
    private CommonAdapter<ForumBigClassifyModel.DatasBean.SonsBean> adapter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_forum_big_classify;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // View setup has to run before the first fetch, since the response callback writes through
        // the adapter created there.
        initView();
        getListData();
    }

    private void initView() {
        setSupportActionBar(homeToolbar);

        homeToolbar.setTitleText(getIntent().getStringExtra("forum_big_title"));
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        ptrfListviewCoupletBigClassify.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewCoupletBigClassify.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        // The header is added before setAdapter and takes a list position ahead of the data rows,
        // which onItemClickListener accounts for.
        mListView.addHeaderView(getHeadView());

        adapter = new CommonAdapter<ForumBigClassifyModel.DatasBean.SonsBean>(getApplicationContext(), list, R.layout.item_forum_big_classify) {
            @Override
            public void convert(ViewHolder helper, ForumBigClassifyModel.DatasBean.SonsBean item) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_content, item.getModerators());
                helper.setText(R.id.tv_author, item.getLast_thread_author());
                // Today's posts over total posts, e.g. 5 and 120 give "5/120".
                helper.setText(R.id.tv_num, item.getTodayposts() + "/" + item.getPosts());
                helper.setText(R.id.tv_time, item.getLast_thread_time());
                // The default icon serves as both the placeholder and the error image for the
                // child forum picture.
                ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img), item.getImg(),
                        R.drawable.ic_home_default, R.drawable.ic_home_default);
            }
        };
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(onItemClickListener);

    }

    private View getHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_forum_hv, null);
        // The search entry reports to this activity's onClick under tv_query; the total-count
        // block of the header layout is hidden, and only the search hint text is set.
        view.findViewById(R.id.tv_query).setOnClickListener(this);
        view.findViewById(R.id.ll_bbs_total).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_search_text)).setText("搜索论坛和帖子");
        return view;
    }

    private void getListData() {
        // Without network it shows a toast and ends any refresh in progress, so the pull indicator
        // does not stay open; no request is sent.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfListviewCoupletBigClassify.onRefreshComplete();
        } else {
            startProgressDialog();
            OkHttpUtils.get()
                    .tag(this)
                    .url(Api.FORUM_BIG_CLASSIFY_LIST)
                    .addParams("parent_id", getIntent().getStringExtra("forum_big_parent_id"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Both callbacks stop the progress dialog started before the request;
                            // an error is only logged and the current rows stay on screen.
                            stopProgressDialog();
                            e.printStackTrace();
                            ptrfListviewCoupletBigClassify.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            // onRefreshComplete is called only when a pull refresh is active; the
                            // first load from initView runs without one.
                            if (ptrfListviewCoupletBigClassify.isRefreshing()) {
                                ptrfListviewCoupletBigClassify.onRefreshComplete();
                            }
                            if (response != null) {
                                try {
                                    ForumBigClassifyModel model = JSONObject.parseObject(response, ForumBigClassifyModel.class);
                                    // Rows are replaced only when return_code is 1; any other
                                    // code, or an exception printed below, skips the adapter
                                    // notify.
                                    if (model != null && model.getReturn_code() == 1) {
                                        list.clear();
                                        list.addAll(model.getDatas().getSons());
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


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 and 1 are treated as non-data rows, one of them the search header, so
            // list index is position minus 2: position 2 opens list.get(0), and with 3 items the
            // last valid position is 4 (list.size() + 1); anything past that is ignored.
            if (position == 0 || position == 1) {
                return;
            } else if (position > list.size() + 1) {
                return;
            } else if (list.size() <= 0) {
                return;
            } else {
                UIHelper.showForumModuleActivity(ForumBigClassifyActivity.this,
                        list.get(position - 2).getFid(),
                        list.get(position - 2).getName(),
                        list.get(position - 2).getIsCouplet());
            }

        }
    };

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        public void onRefresh() {
            // Only a pull-down reloads; other refresh directions do nothing.
            if (ptrfListviewCoupletBigClassify.isPullToDown()) { // 下拉刷新
                getListData();
            }
        }
    };


    @OnClick(R.id.iv_top)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                // mListView stays null until initView has run.
                if (mListView != null) {
                    GoTopTask task = new GoTopTask(mListView);
                    task.execute(0);
                }
                break;
            case R.id.tv_query:  //搜索论坛和帖子
                UIHelper.showForumSearchActivity(this);
                break;
        }
    }
}
