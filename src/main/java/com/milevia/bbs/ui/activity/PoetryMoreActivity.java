/*
 * Lists poetry categories in a pull-to-refresh grid. On creation it sets up the grid and its
 * adapter, then fetches the list from the server, replaces the contents of the shared list and
 * notifies the adapter. Tapping a cell opens the category screen with that entry's status, tag id
 * and tag name. Pulling down fetches the list again, and the back-to-top button runs a small
 * AsyncTask that moves the grid's selection.
 */
package com.milevia.bbs.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CommonAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshGridView;
import com.milevia.bbs.model.PoetryMoreModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 诗词分类
 */
public class PoetryMoreActivity extends BaseActivity {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.ptrf_listview_production_more)
    PullToRefreshGridView ptrfGridViewProductionMore;
    private GridView mGridView;

    private CommonAdapter<PoetryMoreModel.DatasBean.PoetryListBean> adapter;
    /**
     * Backing list shared by the adapter and the click listener; it is refilled in place and never
     * reassigned, so the adapter always sees the same instance.
     */
    private List<PoetryMoreModel.DatasBean.PoetryListBean> list = new ArrayList<>();

    // 接口 onItemClickListener 当GradView的item被点击时的监听器
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // position indexes list directly, so list and adapter must stay in step; the tag name is
        // passed twice, as the last two arguments.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //position是点击item的位置
            UIHelper.showPoetryClassifyActivity(PoetryMoreActivity.this, list.get(position).getStatus(),
                    list.get(position).getTagid(), list.get(position).getTagname(), list.get(position).getTagname());
        }
    };


    @Override
    public int getContentViewId() {
        return R.layout.activity_poetry_more;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
        getProductionList();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("诗词分类");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });

        ptrfGridViewProductionMore.setOnRefreshListener(refreshListener);
        mGridView = ptrfGridViewProductionMore.getRefreshableView();
        // 设置GridView的列宽度
        mGridView.setColumnWidth(4);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//点击item选中颜色（消除selector）
        mGridView.setBackgroundColor(getResources().getColor(R.color.white));
        //设置adapter
        adapter = new CommonAdapter<PoetryMoreModel.DatasBean.PoetryListBean>(getApplicationContext(), list, R.layout.item_poetry_more) {
            @Override
            public void convert(ViewHolder helper, PoetryMoreModel.DatasBean.PoetryListBean item) {
                helper.setText(R.id.tv_name, item.getTagname());
                helper.setText(R.id.tv_detail, item.getTagname());
            }
        };
        mGridView.setAdapter(adapter);

        // 给GridView设置监听器
        mGridView.setOnItemClickListener(onItemClickListener);
    }


    /**
     * 刷新
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // Only a pull from the top reloads the list.
            if (ptrfGridViewProductionMore.isPullToDown()) {
                getProductionList();
            }

        }
    };

    private void getProductionList() {
        // With no network the request is skipped, and onRefreshComplete still ends any pull
        // gesture.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfGridViewProductionMore.onRefreshComplete();
            return;
        }

        startProgressDialog();
        // The parameter "type" is sent with the literal value "type".
        OkHttpUtils.get().tag(this).url(Api.POETRY_PRODUCTION_MORE).addParams("type", "type").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                stopProgressDialog();
                e.printStackTrace();
                ptrfGridViewProductionMore.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                if (ptrfGridViewProductionMore.isRefreshing()) {
                    ptrfGridViewProductionMore.onRefreshComplete();
                }
                stopProgressDialog();
                if (response != null) {
                    try {
                        PoetryMoreModel model = JSONObject.parseObject(response, PoetryMoreModel.class);
                        if (model != null) {
                            if (model.getReturn_code() == 1) {
                                // Clearing before addAll replaces the contents on each successful
                                // load, so refreshes do not duplicate entries; an empty server
                                // list empties the grid.
                                list.clear();
                                list.addAll(model.getDatas().getPoetry_list());
                                adapter.notifyDataSetChanged();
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

    @OnClick({R.id.iv_top})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                if (mGridView != null) {
                    // A new task is created for each click because an AsyncTask instance can be
                    // executed only once.
                    GoTopTask task = new GoTopTask();
                    // With a start of 0 the loop runs once (i = 0) and publishes 0 twice, so the
                    // selection jumps to the first cell.
                    task.execute(0);
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
        list.clear();
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * On a background thread it publishes positions from params[0] down to 0, with a 5 ms sleep
     * per step, and each step also publishes 0; for example, a start of 2 publishes 2, 0, 1, 0, 0,
     * 0. onProgressUpdate applies each value on the UI thread.
     */
    private class GoTopTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            for (int i = params[0]; i >= 0; i--) {
                publishProgress(i);
                publishProgress(0);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, where changing the GridView's selection is allowed.
            mGridView.setSelection(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
