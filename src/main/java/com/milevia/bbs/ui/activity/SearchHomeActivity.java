/*
 * Searches articles as the user types and shows the results in a pull-to-refresh list whose rows
 * change layout by image count. Each non-blank edit stores the keyword, resets to page 1 and sends
 * a request. A pull from the top reloads page 1, and a pull from the bottom asks for the next
 * page. page_number is shared by the refresh listener, the watcher and the request, and every
 * failure path sets it to the value returned by onRefreshFailed. The response callback replaces
 * the list when the server reports page 1 and appends otherwise, within the server's count.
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
import com.milevia.bbs.model.SearchHomeModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 搜索的界面
 */

public class SearchHomeActivity extends BaseActivity {

    @BindView(R.id.et_search_content)
    EditText etSearchContent;
    @BindView(R.id.ptrf_listview_search_home)
    PullToRefreshListView ptrfListviewSearchHome;

    /**
     * This is the inner list of the pull-to-refresh view. Its row 0 is the header, so data
     * positions are offset by one in the click handler.
     */
    private ListView mListView;
    private CommonAdapter<SearchHomeModel.DatasBean.ArticlelistBean> adapter;
    private int pageSize = 10;
    /**
     * Page numbers start at 1. The footer pull raises it before the request, and the failure paths
     * hand it to onRefreshFailed and store what that returns.
     */
    private int page_number = 1;
    private List<SearchHomeModel.DatasBean.ArticlelistBean> list = new ArrayList<>();
    /**
     * Holds the untrimmed text from the last non-blank edit. The request sends it, and row binding
     * passes it to setKeyWordColor for the title.
     */
    private String keyWord;

    @Override
    public int getContentViewId() {
        return R.layout.activity_search_home;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        ptrfListviewSearchHome.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewSearchHome.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        etSearchContent.addTextChangedListener(textWatcher);

        // Each row's title is coloured with the current keyWord, so changing the keyword and
        // refreshing the adapter restyles rows that are already shown.
        adapter = new CommonAdapter<SearchHomeModel.DatasBean.ArticlelistBean>(getApplicationContext(), list, R.layout.item_search_home) {
            @Override
            public void convert(ViewHolder helper, SearchHomeModel.DatasBean.ArticlelistBean item) {
                ((TextView) helper.getView(R.id.tv_title)).setText(UIHelper.setKeyWordColor(item.getTitle(), keyWord));
                helper.setText(R.id.tv_source, item.getNewfrom() + "   " + item.getCommentnum() + "阅读");
                helper.setText(R.id.tv_time, item.getCreate_time());

                // 按图片数量加载图片
                if (UIHelper.isEmpty(item.getImgs())) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                } else if (item.getImgs().size() == 1) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.VISIBLE);
                    ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_image_only), item.getImgs().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                } else if (item.getImgs().size() == 2) {
                    helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                    helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_three).setVisibility(View.INVISIBLE);
                    ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImgs().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImgs().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);
                } else if (item.getImgs().size() == 3 || item.getImgs().size() > 3) {
                    helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                    helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_three).setVisibility(View.VISIBLE);
                    ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImgs().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImgs().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getApplicationContext(), (ImageView) helper.getView(R.id.iv_img_three), item.getImgs().get(2), R.drawable.ic_home_default, R.drawable.ic_home_default);
                }
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With the footer shown, the next page is requested. With the header shown, the page
            // resets to 1 and the first page is fetched again.
            if (ptrfListviewSearchHome.isFooterShown()) {
                page_number++;
                getSearchListData();
            }
            // Both checks run independently after the footer branch, so if both indicators were
            // shown, page 1 would be requested after the next page.
            if (ptrfListviewSearchHome.isHeaderShown()) {
                page_number = 1;
                getSearchListData();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 输入框实时事件
            if (!TextUtils.isEmpty(editable.toString().trim())) {
                // Trimming is used only to test for blank input. Clearing the box sends no request
                // and keeps the last results and keyword.
                keyWord = editable.toString();
                page_number = 1;
                getSearchListData();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Row 0 is the header, so a tap at position i opens list item i-1; for example, a tap
            // at position 1 opens list.get(0).
            if (i != 0) {
                UIHelper.showCoupletInfoDetailActivity(SearchHomeActivity.this, list.get(i - 1).getArticle_id());
            }
        }
    };

    // 获取搜索的数据列表
    private void getSearchListData() {
        if (UIHelper.isNetWorkAvilable()) {
            // With no keyword yet, a pull is ended here and the page number is set back through
            // onRefreshFailed.
            if (TextUtils.isEmpty(keyWord)) {
                ToastUitl.showShort("请输入搜索内容");
                page_number = ptrfListviewSearchHome.onRefreshFailed(page_number);
                return;
            }
            startProgressDialog();
            // The request sends the keyword, the page and the fixed page size of 10. Its tag lets
            // onDestroy cancel it.
            OkHttpUtils.get().tag(this)
                    .url(Api.SEARCH_ARTICLE_LIST)
                    .addParams("srchtxt", keyWord)
                    .addParams("page", page_number + "")
                    .addParams("page_size", pageSize + "")
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    stopProgressDialog();
                    e.printStackTrace();
                    // After a footer pull has raised the page, the value from onRefreshFailed is
                    // stored so the next pull does not skip a page.
                    page_number = ptrfListviewSearchHome.onRefreshFailed(page_number);
                }

                @Override
                public void onResponse(String response, int id) {
                    stopProgressDialog();
                    // The refresh indicator is cleared when a response arrives, and when the
                    // load fails.
                    if (ptrfListviewSearchHome.isRefreshing()) {
                        ptrfListviewSearchHome.onRefreshComplete();
                    }
                    try {
                        if (response != null) {
                            JSONObject object = JSONObject.parseObject(response);
                            // The response is parsed twice: first as a generic object to read
                            // return_code, then into the typed model only when that code is 1.
                            if (object.getIntValue("return_code") == 1) {
                                SearchHomeModel model = JSONObject.parseObject(response, SearchHomeModel.class);
                                if (!UIHelper.isEmpty(model.getDatas().getArticlelist())) {
                                    // The server's page field, not page_number, decides whether to
                                    // replace or append. Appending stops once the list reaches
                                    // count; for example, with count 25 and 20 items held, page 3
                                    // adds 5 more, and after that later pages are ignored.
                                    if (model.getDatas().getPage().getPage() == 1) {
                                        list.clear();
                                        list.addAll(model.getDatas().getArticlelist());
                                    } else if (list.size() < model.getDatas().getPage().getCount()) {
                                        list.addAll(model.getDatas().getArticlelist());
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty later page leaves the list unchanged and only shows
                                    // the "loaded all" message; an empty first page empties it.
                                    if (page_number == 1) {
                                        list.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    ToastUitl.showLong(getResources().getString(R.string.loaded_all));
                                }
                            } else {
                                // A non-success code shows the server's return_info and leaves the
                                // list unchanged.
                                ToastUitl.showShort(object.getString("return_info"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUitl.showShort("网络不可用");
            page_number = ptrfListviewSearchHome.onRefreshFailed(page_number);
        }
    }

    @OnClick({R.id.iv_top, R.id.tv_serach_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_top:
                //回到顶部
                if (mListView != null) {
                    // GoTopTask is given the inner ListView and started with 0.
                    GoTopTask goTopTask = new GoTopTask(mListView);
                    goTopTask.execute(0);
                }
                break;
            case R.id.tv_serach_cancel:
                AppManager.getAppManager().finishActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Outstanding search requests are cancelled by this activity's tag, so their callbacks do
        // not touch the cleared list or the null adapter.
        super.onDestroy();
        list.clear();
        keyWord = null;
        if (adapter != null) {
            adapter = null;
        }
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
