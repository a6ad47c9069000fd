/*
 * Shows one forum section's threads in pages, with pinned threads in a header above them. The
 * section type and fid come from the fragment arguments and are sent with page_number and pageSize
 * by getInfoList; a pull-down resets to page 1, and a pull-up moves to the next page. Responses
 * fill two shared lists, list for threads and stickyList for pinned entries, each drawn by its own
 * adapter. A ReleaseForumEvent with isRefresh set reloads page 1, and onDestroy unregisters from
 * the event bus, cancels requests tagged with this fragment and clears both lists.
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
import com.milevia.bbs.adapter.StickyAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.database.ThreadDBManager;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.event.ReleaseForumEvent;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.ForumModuleModel;
import com.milevia.bbs.ui.activity.BaseActivity;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.NoScrollListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForumModuleFragment extends BaseFragment {
    @BindView(R.id.ptrf_listview_couplet_info)
    PullToRefreshListView ptrfListviewCoupletInfo;

    private ListView mListView;
    private CommonAdapter<ForumModuleModel.DatasBean.ForumThreadlistBean> adapter;
    /**
     * Draws stickyList inside the header; it is given the same list object, so refilling
     * stickyList and calling notifyDataSetChanged redraws the pinned rows.
     */
    private StickyAdapter stickyAdapter;
    /**
     * Read from the arguments and sent as the type request parameter; it stays null when no
     * arguments were given.
     */
    private String type;
    /**
     * Read from the arguments and sent as the fid request parameter.
     */
    private String fidId;
    private LinearLayout ll_head_view;

    /**
     * Sent as page_size on every request; nothing changes it.
     */
    private int pageSize = 10;
    /**
     * Page numbers start at 1; refreshListener raises or resets the number before a request, and a
     * failed request replaces it with the value onRefreshFailed returns.
     */
    private int page_number = 1;

    /**
     * Threads shared with adapter; page 1 replaces its contents and later pages append to it.
     */
    private ArrayList<ForumModuleModel.DatasBean.ForumThreadlistBean> list = new ArrayList<>();
    /**
     * Pinned entries shared with stickyAdapter; rebuilt from every successful response.
     */
    private List<ForumModuleModel.DatasBean.StickyListBean> stickyList = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.fragment_forum_module;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registers before the first fetch so a ReleaseForumEvent sent while loading is still
        // received; onDestroy unregisters.
        EventBusUtils.register(this);
        initView();
        getInfoList();
    }

    private void initView() {
        //获取传递过来的参数
        if (getArguments() != null) {
            // Both values come from these two argument keys; without arguments they remain null
            // and are sent that way.
            type = getArguments().getString("forum_module_info_type");
            fidId = getArguments().getString("forum_module_fid_id");
        }

        //设置监听
        ptrfListviewCoupletInfo.setOnRefreshListener(refreshListener);
        //设置样式
        mListView = ptrfListviewCoupletInfo.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        //设置头部
        mListView.addHeaderView(getHeadView());
        //设置适配器
        adapter = new CommonAdapter<ForumModuleModel.DatasBean.ForumThreadlistBean>(getActivity(), list, R.layout.item_forum_module) {
            @Override
            public void convert(ViewHolder helper, ForumModuleModel.DatasBean.ForumThreadlistBean item) {
                //设置数据
                if (TextUtils.isEmpty(item.getTypenames())) {
                    helper.setText(R.id.tv_title, item.getSubject());
                } else {
                    helper.setText(R.id.tv_title, "【" + item.getTypenames() + "】" + item.getSubject());
                }
                // The detail line is the author, three spaces, the view count and then 阅读.
                helper.setText(R.id.tv_detail, item.getAuthor() + "   " + item.getViews() + "阅读");
                helper.setText(R.id.tv_time, item.getDateline());

                //设置图片
                if (UIHelper.isEmpty(item.getImages())) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                } else if (item.getImages().size() == 1) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.VISIBLE);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_image_only), item.getImages().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                } else if (item.getImages().size() == 2) {
                    helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                    helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_three).setVisibility(View.INVISIBLE);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImages().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImages().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);
                } else if (item.getImages().size() == 3 || item.getImages().size() > 3) {
                    helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                    helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_three).setVisibility(View.VISIBLE);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImages().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImages().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_three), item.getImages().get(2), R.drawable.ic_home_default, R.drawable.ic_home_default);
                }
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private View getHeadView() {
        // The pinned header is inflated with no parent, and its inner layout ll_head_view is shown
        // or hidden by each response.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_forum_module_hv, null);
        ll_head_view = (LinearLayout) v.findViewById(R.id.ll_head_view);
        stickyAdapter = new StickyAdapter(stickyList, getContext());
        ((NoScrollListView) v.findViewById(R.id.lv_hv)).setAdapter(stickyAdapter);
        ((NoScrollListView) v.findViewById(R.id.lv_hv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Pinned rows open the thread detail only for a logged-in user, and position
                // indexes stickyList directly.
                if (((BaseActivity) getActivity()).isLogin()) {
                    UIHelper.showForumModuleDetailActivity(getActivity(), stickyList.get(position).getFid(), stickyList.get(position).getTid(),
                            stickyList.get(position).getAuthorid());
                }
            }
        });

        // When the adapter reports a click, stickyList is set back on it with the flag false and
        // the pinned rows are redrawn.
        stickyAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickyAdapter.setList(stickyList, false);
                stickyAdapter.notifyDataSetChanged();
            }
        });

        return v;
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-up moves to the next page before fetching; the pull-down check after it
            // resets to page 1 instead.
            if (ptrfListviewCoupletInfo.isFooterShown()) {
                page_number += 1;
                getInfoList();
            }
            if (ptrfListviewCoupletInfo.isHeaderShown()) {
                page_number = 1;
                getInfoList();
            }
        }
    };

    private void getInfoList() {
        // Offline, no request is sent and page_number becomes whatever onRefreshFailed returns for
        // the page that was asked for.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            page_number = ptrfListviewCoupletInfo.onRefreshFailed(page_number);
        } else {
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.FORUM_MODULE_LIST)
                    .addParams("type", type)
                    .addParams("fid", fidId)
                    .addParams("page", page_number + "")
                    .addParams("page_size", pageSize + "")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            stopProgressDialog();
                            e.printStackTrace();
                            // A network failure treats the page number the same way as the offline
                            // case.
                            page_number = ptrfListviewCoupletInfo.onRefreshFailed(page_number);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            // A reload from an event or from initView is not a pull, so the
                            // refresh animation is ended only if one is running.
                            if (ptrfListviewCoupletInfo.isRefreshing()) {
                                ptrfListviewCoupletInfo.onRefreshComplete();
                            }
                            try {
                                if (response != null) {
                                    // Any exception from here on, such as a parse failure or null
                                    // getDatas(), falls to the catch and shows the loaded-all
                                    // message.
                                    ForumModuleModel model = JSONObject.parseObject(response, ForumModuleModel.class);
                                    if (null != model && model.getReturn_code() == 1) {
                                        // An empty thread page leaves list and its rows untouched,
                                        // but the pinned entries below are still rebuilt.
                                        if (!UIHelper.isEmpty(model.getDatas().getForum_threadlist())) {
                                            // The page the server reports decides the merge, not
                                            // page_number: page 1 replaces the rows, so a
                                            // pull-down after three pages of 10 leaves 10, and
                                            // page 2 appends, growing 10 rows to 20.
                                            if (model.getDatas().getPage() == 1) {
                                                list.clear();
                                                list.addAll(model.getDatas().getForum_threadlist());
                                            } else if (!UIHelper.isEmpty(model.getDatas().getForum_threadlist())) {
                                                list.addAll(model.getDatas().getForum_threadlist());
                                            } else {
                                                ToastUitl.showLong(getResources().getString(R.string.loaded_all));
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                        //设置头部粘贴
                                        stickyList.clear();
                                        // With no pinned entries the whole header section is
                                        // hidden, and it shows again once a response brings some.
                                        if (UIHelper.isEmpty(model.getDatas().getStickyList())) {
                                            ll_head_view.setVisibility(View.GONE);
                                        } else {
                                            ll_head_view.setVisibility(View.VISIBLE);
                                            stickyList.addAll(model.getDatas().getStickyList());
                                            stickyAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // Any failure while handling the response ends with the loaded-all
                                // toast.
                                e.printStackTrace();
                                ToastUitl.showLong(getResources().getString(R.string.loaded_all));
                            }
                        }
                    });
        }
    }

    /**
     * POSTING runs this handler on the thread that posted the event; the request itself is
     * asynchronous.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onForumEventPost(ReleaseForumEvent event) {
        if (event.isRefresh) {
            // The reload starts again from page 1, where a new thread shows.
            page_number = 1;
            getInfoList();
        }
    }

    @OnClick({R.id.iv_top})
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
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Threads open only for a logged-in user; other taps are ignored.
            if (((BaseActivity) getActivity()).isLogin()) {
                // two header rows precede the thread list
                if (position != 0 && position != 1 && (position <= list.size() + 1) && list.size() > 0) {
                    UIHelper.showForumModuleDetailActivity(getActivity(), list.get(position - 2).getFid(), list.get(position - 2).getTid(),
                            list.get(position - 2).getAuthorid());
                    // The opened thread is also written through ThreadDBManager, created or
                    // updated.
                    ThreadDBManager.createOrUpdate(list.get(position - 2));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so events no longer reach this fragment once it is destroyed.
        EventBusUtils.unregister(this);
        if (null != adapter) {
            adapter = null;
        }
        if (null != stickyAdapter) {
            stickyAdapter = null;
        }
        list.clear();
        stickyList.clear();
        // Cancels the requests that getInfoList tagged with this fragment.
        OkHttpUtils.getInstance().cancelTag(this);
        this.type = null;
        this.fidId = null;
    }
}
