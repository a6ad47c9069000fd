/*
 * Lists the poems of a category or author, named by intent extras, in pages from a server endpoint
 * inside a pull-to-refresh list. The page_number and list fields are shared state. A pull-up moves
 * to the next page and a pull-down resets to page 1. The server's current_page in each reply
 * decides whether the list is replaced or extended. A header view describes the category, and the
 * click handler maps list positions past the first two to poems. A tapped poem opens its detail
 * screen and is written to PoetryDBManager. A status bar appears once the list scrolls past its
 * first two positions, and iv_top scrolls back to the top.
 */
package com.milevia.bbs.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.milevia.bbs.database.PoetryDBManager;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.PoetryClassifyModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PoetryClassifyActivity extends BaseActivity {

    @BindView(R.id.ll_status)
    LinearLayout llStatus;
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.ptrf_listview_poetry_classify)
    PullToRefreshListView ptrfListviewPoetryClassify;

    private ListView mListView;
    private CommonAdapter<PoetryClassifyModel.DatasBean.PoetryListBean> adapter;
    /**
     * Sent as the "pag_size" query parameter.
     */
    private int pageSize = 10;
    /**
     * One-based page to request. The refresh listener changes it, and onRefreshFailed's return
     * value replaces it after a failure.
     */
    private int page_number = 1;
    /**
     * The same instance is handed to the adapter, so changes to it show once notifyDataSetChanged
     * is called.
     */
    private List<PoetryClassifyModel.DatasBean.PoetryListBean> list = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_poetry_classify;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
        // The first load requests page 1, since page_number starts at 1.
        getClassifyList();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("诗词分类");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        homeToolbar.setRightImageResource(R.drawable.ic_small_search);
        homeToolbar.setOnClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showPoetrySearchActivity(PoetryClassifyActivity.this);
            }
        });
        ptrfListviewPoetryClassify.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewPoetryClassify.getRefreshableView();
        // A transparent selector removes the default highlight when a row is pressed.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        // The header is added before setAdapter, which ListView requires on versions before API
        // 19.
        mListView.addHeaderView(getHeadView());
        mListView.setOnScrollListener(new ScrollListener());
        adapter = new CommonAdapter<PoetryClassifyModel.DatasBean.PoetryListBean>(getApplicationContext(), list, R.layout.item_poetry_classify) {
            @Override
            public void convert(ViewHolder helper, PoetryClassifyModel.DatasBean.PoetryListBean item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // Renders as "【X】Y" for dynasty X and author Y.
                helper.setText(R.id.tv_desc, "【" + item.getDynasty_name() + "】" + item.getAuthor());
                if (TextUtils.isEmpty(item.getPoetry_desc())) {
                    helper.getView(R.id.tv_detail).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.tv_detail).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_detail, item.getPoetry_desc());
                }
                // Every branch sets iv_type's visibility explicitly, because row views are
                // recycled and could keep an earlier row's icon. A null type would throw in this
                // string switch.
                switch (item.getType()) {
                    case "video":
                        helper.getView(R.id.iv_type).setVisibility(View.VISIBLE);
                        ((ImageView) helper.getView(R.id.iv_type)).setImageResource(R.drawable.ic_video);
                        break;
                    case "audio":
                        helper.getView(R.id.iv_type).setVisibility(View.VISIBLE);
                        ((ImageView) helper.getView(R.id.iv_type)).setImageResource(R.drawable.ic_audio);
                        break;
                    case "text":
                        helper.getView(R.id.iv_type).setVisibility(View.GONE);
                        break;
                    default:
                        helper.getView(R.id.iv_type).setVisibility(View.GONE);
                        break;
                }
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private View getHeadView() {
        View v = LayoutInflater.from(this).inflate(R.layout.layout_poetry_classify_hv, null);
        // The "poetry_classify_type" extra must not be null, because equals is called on it. An
        // author with a description gets the author block. Every other case shows the plain
        // description line, hidden when the description is empty.
        if (getIntent().getStringExtra("poetry_classify_type").equals("author") && !TextUtils.isEmpty(getIntent().getStringExtra("poetry_classify_desc"))) {
            v.findViewById(R.id.ll_is_author).setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_hv_desc).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.tv_author_desc)).setText(getIntent().getStringExtra("poetry_classify_desc"));
        } else {
            v.findViewById(R.id.ll_is_author).setVisibility(View.GONE);
            v.findViewById(R.id.tv_hv_desc).setVisibility(TextUtils.isEmpty(getIntent().getStringExtra("poetry_classify_desc")) ? View.GONE : View.VISIBLE);
            ((TextView) v.findViewById(R.id.tv_hv_desc)).setText(getIntent().getStringExtra("poetry_classify_desc"));
        }
        ((TextView) v.findViewById(R.id.tv_hv_type)).setText(getIntent().getStringExtra("poetry_classify_name"));
        return v;
    }

    /**
     * Without a network, the list's onRefreshFailed is given the current page and its result
     * becomes page_number. No request is made.
     */
    private void getClassifyList() {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            page_number = ptrfListviewPoetryClassify.onRefreshFailed(page_number);
        } else {
            // The progress dialog is shown for every load, refreshes included, and both callbacks
            // close it.
            startProgressDialog();
            OkHttpUtils.get()
                    .tag(this)
                    .url(Api.POETRY_CLASSIFY_LIST)
                    .addParams("listid", getIntent().getStringExtra("poetry_classify_id"))
                    .addParams("type", getIntent().getStringExtra("poetry_classify_type"))
                    .addParams("page", page_number + "")
                    .addParams("pag_size", pageSize + "")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            stopProgressDialog();
                            page_number = ptrfListviewPoetryClassify.onRefreshFailed(page_number);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            // The refresh is ended before parsing, so the spinner stops even if
                            // parsing throws.
                            if (ptrfListviewPoetryClassify.isRefreshing()) {
                                ptrfListviewPoetryClassify.onRefreshComplete();
                            }
                            try {
                                if (response != null) {
                                    PoetryClassifyModel model = JSONObject.parseObject(response, PoetryClassifyModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            // An empty page shows the "loaded all" message and
                                            // leaves the list unchanged.
                                            if (!UIHelper.isEmpty(model.getDatas().getPoetry_list())) {
                                                // The server's current_page decides this, not the
                                                // local counter. For example, a pull-up from page 1
                                                // sends page 2, the reply says current_page 2, and
                                                // the rows are appended.
                                                if (model.getDatas().getPage().getCurrent_page() == 1) {
                                                    list.clear();
                                                    list.addAll(model.getDatas().getPoetry_list());
                                                } else {
                                                    if (!UIHelper.isEmpty(model.getDatas().getPoetry_list())) {
                                                        list.addAll(model.getDatas().getPoetry_list());
                                                    } else {
                                                        ToastUitl.showLong(getResources().getString(R.string.loaded_all));
                                                    }
                                                }
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                ToastUitl.showLong(getResources().getString(R.string.loaded_all));
                                            }
                                        } else {
                                            ToastUitl.showShort(model.getReturn_info());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The footer and the header are checked separately. A pull-up asks for the next page,
            // and a pull-down reloads from page 1.
            if (ptrfListviewPoetryClassify.isFooterShown()) {
                page_number++;
                getClassifyList();
            }
            if (ptrfListviewPoetryClassify.isHeaderShown()) {
                page_number = 1;
                getClassifyList();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions 0 and 1 are not poems, and position p maps to list index p - 2. With 10
            // poems, position 2 opens list.get(0) and position 11 opens list.get(9). Anything
            // higher, such as a footer, is ignored by the bound check below.
            if (position == 0 || position == 1) {
                return;
            }
            if (position <= list.size() + 1 && list.size() > 0) {
                UIHelper.showPoetryDetailActivity(PoetryClassifyActivity.this, list.get(position - 2).getPoetry_id());
                // The poem is opened by poetry_id, and its whole record is then written locally
                // through createOrUpdate.
                PoetryDBManager.createOrUpdate(list.get(position-2));
            }
        }
    };

    @OnClick(R.id.iv_top)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_top:
                // GoTopTask is started with 0 on the list view. The null check covers a click that
                // arrives before initView has assigned mListView.
                if (mListView != null) {
                    GoTopTask task = new GoTopTask(mListView);
                    task.execute(0);
                }
                break;
        }
    }

    private final class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem counts the leading non-poem positions too, so the status bar
            // appears once positions 0 and 1 have scrolled off.
            if (firstVisibleItem >= 2) {
                llStatus.setVisibility(View.VISIBLE);
            } else {
                llStatus.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request here is tagged with this activity, so cancelling the tag stops callbacks
        // that would touch the adapter and dialog after destroy.
        OkHttpUtils.getInstance().cancelTag(this);
        if (adapter != null) {
            adapter = null;
        }
        list.clear();
    }

}
