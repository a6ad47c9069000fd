/*
 * Searches threads by keyword as the user types and shows the matches in a pull-to-refresh list.
 * Each non-blank edit to the search box stores the text in keyWord and calls getSearchListData,
 * which also runs on a pull-down refresh with the last stored keyword. A successful response
 * refills the shared list from the map of threads the server returns. The adapter draws each
 * thread with its forum name, author, view count, date and up to three images. Tapping a row opens
 * the thread detail for logged-in users, and onDestroy clears state and cancels requests still in
 * flight.
 */
package com.milevia.bbs.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CommonAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.ForumSearchModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ForumSearchActivity extends BaseActivity {
    @BindView(R.id.et_search_content)
    EditText etSearchContent;
    @BindView(R.id.ptrf_listview_search_forum)
    PullToRefreshListView ptrfListviewSearchForum;

    /**
     * Inner ListView of the pull-to-refresh widget, shared by the adapter, the click listener and
     * the go-top button.
     */
    private ListView mListView;
    /**
     * Rows rendered by the adapter; refilled in place on each successful search.
     */
    private List<ForumSearchModel.DatasBean.ThreadlistBean> list = new ArrayList<>();
    private CommonAdapter<ForumSearchModel.DatasBean.ThreadlistBean> adapter;

    /**
     * Last non-blank text typed; null until the first such edit, and not cleared when the box is
     * emptied.
     */
    private String keyWord;

    @Override
    public int getContentViewId() {
        return R.layout.activity_forum_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        ptrfListviewSearchForum.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewSearchForum.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));

        // Searching starts only from typing or a pull-down; there is no initial fetch, so the list
        // begins empty.
        etSearchContent.addTextChangedListener(textWatcher);

        adapter = new CommonAdapter<ForumSearchModel.DatasBean.ThreadlistBean>(getApplicationContext(), list, R.layout.item_forum_module) {
            @Override
            public void convert(ViewHolder helper, ForumSearchModel.DatasBean.ThreadlistBean item) {
                // The forum name, when present, goes in 【】 ahead of the subject, e.g. forum "A"
                // and subject "B" give "【A】B".
                if (TextUtils.isEmpty(item.getForumname())) {
                    helper.setText(R.id.tv_title, item.getSubject());
                } else {
                    helper.setText(R.id.tv_title, "【" + item.getForumname() + "】" + item.getSubject());
                }
                // Author and view count are joined by three spaces, e.g. 35 views gives the
                // author's name, then "   35阅读".
                helper.setText(R.id.tv_detail, item.getAuthor() + "   " + item.getViews() + "阅读");
                helper.setText(R.id.tv_time, item.getDateline());
                // Each branch below sets the visibility of every image view it uses, so settings
                // from a previously bound item do not carry over if the row view is reused.
                if (UIHelper.isEmpty(item.getImages())) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                } else {
                    // One image uses the single large image view and hides the three-image row.
                    if (item.getImages().size() == 1) {
                        helper.getView(R.id.ll_images).setVisibility(View.GONE);
                        helper.getView(R.id.iv_image_only).setVisibility(View.VISIBLE);
                        ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_image_only),
                                item.getImages().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    } else if (item.getImages().size() == 2) {
                        helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                        helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                        // With two images the third slot is INVISIBLE rather than GONE, so it
                        // still takes up its space in the row.
                        helper.getView(R.id.iv_img_three).setVisibility(View.INVISIBLE);
                        ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_one),
                                item.getImages().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                        ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_two),
                                item.getImages().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    } else if (item.getImages().size() == 3 || item.getImages().size() > 3) {
                        helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                        helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_img_three).setVisibility(View.VISIBLE);
                        ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_one),
                                item.getImages().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                        ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_two),
                                item.getImages().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);
                        ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_three),
                                item.getImages().get(2), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    }
                }
            }
        };
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(onItemClickListener);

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
            // Blank or whitespace-only text skips the search and keeps the current results;
            // otherwise the untrimmed text becomes the keyword, so surrounding spaces are sent as
            // typed.
            if (!TextUtils.isEmpty(s.toString().trim())) {
                keyWord = s.toString();
                // Every qualifying change starts a new request, each tagged with this activity.
                getSearchListData();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When isLogin returns false the tap does nothing.
            if (!isLogin()) {
                return;
            }
            // Position 0 is skipped as a non-data row, so list index is position minus 1: position
            // 1 opens list.get(0).
            if (position == 0) {
                return;
            } else {
                UIHelper.showForumModuleDetailActivity(ForumSearchActivity.this, list.get(position - 1).getFid(),
                        list.get(position - 1).getTid(), list.get(position - 1).getAuthorid());
            }

        }
    };

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        public void onRefresh() {
            // Only a pull-down re-runs the search, using the stored keyWord.
            if (ptrfListviewSearchForum.isPullToDown()) { // 下拉刷新
                getSearchListData();
            }
        }
    };

    private void getSearchListData() {
        // Without network it shows a toast and ends any refresh in progress without sending a
        // request.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfListviewSearchForum.onRefreshComplete();
        } else {
            // With no stored keyword, e.g. a pull-down before anything was typed, it asks for
            // search text and ends the refresh.
            if (TextUtils.isEmpty(keyWord)) {
                ToastUitl.showShort("请输入搜索内容");
                ptrfListviewSearchForum.onRefreshComplete();
            } else {
                startProgressDialog();
                OkHttpUtils.get()
                        .tag(this)
                        .url(Api.FORUM_MODULE_SEARCH)
                        .addParams("srchtxt", keyWord)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both callbacks stop the progress dialog; an error is only logged
                                // and the previous results remain.
                                stopProgressDialog();
                                e.printStackTrace();
                                ptrfListviewSearchForum.onRefreshComplete();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                stopProgressDialog();
                                // Only an active pull refresh is ended; searches started by typing
                                // have none.
                                if (ptrfListviewSearchForum.isRefreshing()) {
                                    ptrfListviewSearchForum.onRefreshComplete();
                                }
                                if (response != null) {
                                    try {
                                        ForumSearchModel model = JSONObject.parseObject(response, ForumSearchModel.class);
                                        // Results replace the list only when return_code is 1.
                                        if (model != null && model.getReturn_code() == 1) {
                                            Map<Integer, ForumSearchModel.DatasBean.ThreadlistBean> threadMap =
                                                    model.getDatas().getThreadlist();
                                            list.clear();
                                            // Threads arrive as a map keyed by integer; they are
                                            // added in the key set's iteration order and the keys
                                            // themselves are dropped.
                                            for (int key : threadMap.keySet()) {
                                                list.add(threadMap.get(key));
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the rows and keyword and drops the adapter reference, then cancels requests
        // tagged with this activity so pending searches are abandoned.
        list.clear();
        keyWord = null;
        if (adapter != null) {
            adapter = null;
        }
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Both ids are wired through ButterKnife: cancel finishes the activity through AppManager, and
     * iv_top starts a GoTopTask on the list.
     */
    @OnClick({R.id.tv_serach_cancel, R.id.iv_top})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_serach_cancel:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.iv_top:
                // mListView stays null until initView has run.
                if (mListView != null) {
                    GoTopTask task = new GoTopTask(mListView);
                    task.execute(0);
                }
                break;
        }
    }
}
