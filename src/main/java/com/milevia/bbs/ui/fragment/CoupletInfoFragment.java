/*
 * Shows a paged list of articles for one category from Api.ARTICLE_INFO_LIST under a header view
 * that holds a banner and four shortcut links. Pulling the footer loads the next page and pulling
 * the header reloads page 1. A response whose page number is 1 replaces the list, and later pages
 * are appended. Tapping an article opens its detail page and stores the article through
 * ArticleDBManager. The shortcut row in the header is shown only when the fragment was created
 * with an empty catId.
 */
package com.milevia.bbs.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CommonAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.database.ArticleDBManager;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.CoupletInfoModel;
import com.milevia.bbs.utils.GlideBannerImage;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 对联资讯
 */
public class CoupletInfoFragment extends BaseFragment implements View.OnClickListener {
    private ListView mListView;
    /**
     * Sent as "page_size" on every request.
     */
    private int pageSize = 10;
    /**
     * 1-based page to request; the footer pull adds one, the header pull resets it to 1, and a
     * failed load replaces it with what onRefreshFailed returns.
     */
    private int page_number = 1;
    /**
     * Backs the adapter as the same instance, so responses change it in place and only
     * notifyDataSetChanged is needed.
     */
    private ArrayList<CoupletInfoModel.DatasBean.ArticleListBean> list = new ArrayList<>();
    private CommonAdapter<CoupletInfoModel.DatasBean.ArticleListBean> adapter;
    private String catId;
    /**
     * banner and ll_head_view are looked up in getHeadView and stay null until initView has run.
     */
    private Banner banner;
    private LinearLayout ll_head_view;
    @BindView(R.id.ptrf_listview_couplet_info)
    PullToRefreshListView ptrfListviewCoupletInfo;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions 0 and 1 are treated as non-article rows, so article i sits at position i +
            // 2; with five articles, positions 2 to 6 are accepted and position 4 opens
            // list.get(2).
            if (position != 0 && position != 1 && position <= list.size() + 1 && list.size() > 0) {
                UIHelper.showCoupletInfoDetailActivity(getActivity(), list.get(position - 2).getArticle_id());
                // Stores the tapped article through ArticleDBManager, creating or updating its
                // record.
                ArticleDBManager.createOrUpdate(list.get(position - 2));
            }
        }
    };

    public static CoupletInfoFragment getInstance(String catId) {
        CoupletInfoFragment fragment = new CoupletInfoFragment();
        // Kept in the arguments, which outlive a recreated fragment.
        Bundle args = new Bundle();
        args.putString("catId", catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_couplet_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // catId has to be read before initView, because initView uses it to decide whether the
        // header's shortcut row is shown.
        catId = getArguments().getString("catId");
        initView();
        getCoupletInfoList();
    }

    private void initView() {
        ptrfListviewCoupletInfo.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewCoupletInfo.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        // The header is added before setAdapter because ListView on older Android versions rejects
        // headers that are added after an adapter is set.
        mListView.addHeaderView(getHeadView());
        // TextUtils.isEmpty treats null and "" alike, so both show the shortcut row.
        if (TextUtils.isEmpty(catId)) {
            ll_head_view.setVisibility(View.VISIBLE);
        } else {
            ll_head_view.setVisibility(View.GONE);
        }
        // Each row picks one of three image layouts by image count: none, a single large image, or
        // a strip of up to three thumbnails.
        adapter = new CommonAdapter<CoupletInfoModel.DatasBean.ArticleListBean>(getContext(), list, R.layout.item_couplet_info) {
            @Override
            public void convert(ViewHolder helper, CoupletInfoModel.DatasBean.ArticleListBean item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_source, item.getNewfrom() + " 评论" + item.getCommentnum());
                helper.setText(R.id.tv_time, item.getCreate_time());
                if (UIHelper.isEmpty(item.getImgs())) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                } else {
                    // Exactly one image goes in the large single-image view, and the thumbnail
                    // strip is hidden.
                    if (item.getImgs().size() == 1) {
                        helper.getView(R.id.ll_images).setVisibility(View.GONE);
                        helper.getView(R.id.iv_image_only).setVisibility(View.VISIBLE);
                        ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_image_only), item.getImgs().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    } else if (item.getImgs().size() == 2) {
                        helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                        helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE, so the empty third slot still takes its
                        // space in the strip.
                        helper.getView(R.id.iv_img_three).setVisibility(View.INVISIBLE);
                        ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImgs().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                        ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImgs().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    } else if (item.getImgs().size() == 3 || item.getImgs().size() > 3) {
                        helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                        helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_img_three).setVisibility(View.VISIBLE);
                        ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImgs().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                        ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImgs().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);
                        ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_three), item.getImgs().get(2), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    }
                }
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 头部View
     */
    private View getHeadView() {
        // Inflated with a null parent, since ListView.addHeaderView attaches it later.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_couplet_info_hv, null);
        banner = (Banner) headView.findViewById(R.id.banner);
        ll_head_view = (LinearLayout) headView.findViewById(R.id.ll_head_view);
        // All four shortcuts are handled by this fragment's onClick.
        headView.findViewById(R.id.tv_rhyme).setOnClickListener(this);
        headView.findViewById(R.id.tv_oblique).setOnClickListener(this);
        headView.findViewById(R.id.tv_read_poetry).setOnClickListener(this);
        headView.findViewById(R.id.tv_game).setOnClickListener(this);
        return headView;
    }

    /**
     * 获取对联资讯列表
     */
    private void getCoupletInfoList() {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            // Offline, the page number is replaced by whatever onRefreshFailed returns for it,
            // which also ends the pull in progress.
            page_number = ptrfListviewCoupletInfo.onRefreshFailed(page_number);
        } else {
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.ARTICLE_INFO_LIST)
                    .addParams("catid", catId)
                    .addParams("page", "" + page_number)
                    .addParams("page_size", "" + pageSize)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // page_number is only replaced when a pull is in progress; the first
                            // load in initView does not come from a pull.
                            if (ptrfListviewCoupletInfo != null && ptrfListviewCoupletInfo.isRefreshing()) {
                                page_number = ptrfListviewCoupletInfo.onRefreshFailed(page_number);
                            }
                            e.printStackTrace();
                            stopProgressDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            if (ptrfListviewCoupletInfo.isRefreshing()) {
                                ptrfListviewCoupletInfo.onRefreshComplete();
                            }
                            if (response != null) {
                                try {
                                    final CoupletInfoModel model = JSONObject.parseObject(response, CoupletInfoModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            if (!UIHelper.isEmpty(model.getDatas().getArticle_list())) {
                                                // The page number in the response, not page_number,
                                                // decides whether to replace or append; page 1
                                                // always replaces.
                                                if (model.getDatas().getPage().getPage() == 1) {
                                                    list.clear();
                                                    list.addAll(model.getDatas().getArticle_list());
                                                } else {
                                                    // Appends only while fewer items are held than the
                                                    // response's count; with count 25, a list of 20
                                                    // takes the page, but a list of 30 skips it.
                                                    if (list.size() < model.getDatas().getPage().getCount()) {
                                                        list.addAll(model.getDatas().getArticle_list());
                                                    }
                                                }
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                //没有更多数据了
                                                ToastUitl.showLong(getResources().getString(R.string.loaded_all));
                                            }
                                            // The banner is rebuilt and restarted whenever a
                                            // successful response carries banner items, later
                                            // pages included.
                                            if (!UIHelper.isEmpty(model.getDatas().getBanner())) {
                                                List<String> bannerList = new ArrayList<>();
                                                bannerList.clear();
                                                for (CoupletInfoModel.DatasBean.BannerBean item : model.getDatas().getBanner()) {
                                                    bannerList.add(item.getImg());
                                                }
                                                banner.setImages(bannerList).setBannerStyle(1).
                                                        setImageLoader(new GlideBannerImage()).
                                                        start();
                                                // The click handler reads the captured model's
                                                // banner list, whose order matches bannerList, so
                                                // the clicked index maps to the same item.
                                                banner.setOnBannerListener(new OnBannerListener() {
                                                    @Override
                                                    public void OnBannerClick(int position) {
                                                        // Each banner item's url is a path appended to a
                                                        // fixed site prefix, and its title becomes the web
                                                        // page's title.
                                                        UIHelper.showWebViewActivity(getContext(), "http://api.poetrysite.example/" + model.getDatas().getBanner().get(position).getUrl(), model.getDatas().getBanner().get(position).getTitle());
                                                    }
                                                });
                                            }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the tagged requests keeps their callbacks from reaching a destroyed view.
        OkHttpUtils.getInstance().cancelTag(this);
        list.clear();
        if (adapter != null) {
            adapter = null;
        }
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        // A pull shows either the footer or the header, so normally only one of the two loads
        // below runs.
        @Override
        public void onRefresh() {
            // Both checks run independently. The footer pull advances the page and the header pull
            // returns to page 1.
            if (ptrfListviewCoupletInfo.isFooterShown()) {
                //加载更多
                page_number += 1;
                getCoupletInfoList();
            }
            //加载最新数据
            if (ptrfListviewCoupletInfo.isHeaderShown()) {
                page_number = 1;
                getCoupletInfoList();
            }
        }
    };

    /**
     * Serves both the iv_top binding and the four header shortcuts, which registered this fragment
     * as their listener in getHeadView.
     */
    @OnClick(R.id.iv_top)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                if (mListView != null) {
                    // Runs only after initView has set mListView.
                    GoTopTask task = new GoTopTask(mListView);
                    task.execute(0);
                }
                break;
            case R.id.tv_rhyme:
                //搜韵
                UIHelper.showWebViewActivity(getActivity(), "http://api.poetrysite.example/zidian_wap.php", "搜韵");
                break;
            case R.id.tv_oblique:
                //平仄
                UIHelper.showWebViewActivity(getActivity(), "http://api.poetrysite.example/pingzechaxun_wap/index.html", "平仄");
                break;
            case R.id.tv_read_poetry:
                //读诗词
                UIHelper.showAppointMainView(getActivity(), "POETRY_CURRENT_TAB_POSITION");
                break;
            case R.id.tv_game:
                //游戏
                ToastUitl.showShort("游戏正在开发，敬请期待！");
                break;
        }
    }
}
