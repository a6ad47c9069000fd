/*
 * Shows one user's forum posts in a non-scrolling list, for the user id passed to getInstance.
 * onCreate reads that id from the arguments and registers for events. initView builds the adapter
 * over the shared list field and then makes the first request. A successful response replaces the
 * list contents and refreshes the adapter. A pull-down event for position 1 resets the page and
 * requests again, and onDestroy unregisters, cancels this fragment's requests and clears the list.
 */
package com.milevia.bbs.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CommonAdapter;
import com.milevia.bbs.adapter.ViewHolder;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.event.OtherClassifyEvent;
import com.milevia.bbs.event.OtherEvent;
import com.milevia.bbs.model.MyBbsModel;
import com.milevia.bbs.ui.activity.BaseActivity;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.NoScrollListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the posts of the user given to getInstance, loading everything in one request and
 * reloading on a pull-down for position 1.
 */
public class OtherBbsFragment extends BaseFragment {
    @BindView(R.id.lv)
    NoScrollListView lv;
    /**
     * The adapter holds this same list instance, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the view without creating a new adapter.
     */
    private List<MyBbsModel.DatasBean.ListBean> list = new ArrayList<>();
    private CommonAdapter<MyBbsModel.DatasBean.ListBean> adapter;
    /**
     * With page 1 and a page size of 1000, one request fetches up to 1000 posts; page_number is
     * only ever set to 1 here.
     */
    private int pageSize = 1000;
    private int page_number = 1;
    private String userId;

    /**
     * The id goes into the arguments Bundle, which Android restores when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static OtherBbsFragment getInstance(String userId) {
        OtherBbsFragment other = new OtherBbsFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        other.setArguments(args);
        return other;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 检查登录状态
            if (((BaseActivity) getActivity()).isLogin()) {
                // The tapped position indexes list directly, so list must match what the adapter
                // is showing.
                if (!UIHelper.isEmpty(list)) {
                    UIHelper.showForumModuleDetailActivity(getActivity(), list.get(position).getFid(),
                            list.get(position).getTid(), list.get(position).getAuthorid());
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through getInstance; otherwise getArguments returns null
        // and this call fails.
        userId = getArguments().getString("userId");
        EventBusUtils.register(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_other_bbs;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The adapter has to exist before the request starts, because the response handler calls
        // adapter.notifyDataSetChanged.
        initView();
        getListData();
    }

    private void initView() {
        adapter = new CommonAdapter<MyBbsModel.DatasBean.ListBean>(getActivity(), list, R.layout.item_forum_module) {
            @Override
            public void convert(ViewHolder helper, MyBbsModel.DatasBean.ListBean item) {
                // When type names are present they are bracketed in front of the subject, e.g.
                // typenames "Help" and subject "Login" give "【Help】Login".
                if (TextUtils.isEmpty(item.getTypenames())) {
                    helper.setText(R.id.tv_title, item.getSubject());
                } else {
                    helper.setText(R.id.tv_title, "【" + item.getTypenames() + "】" + item.getSubject());
                }

                helper.setText(R.id.tv_detail, item.getAuthor() + "   " + item.getViews() + "阅读");
                helper.setText(R.id.tv_time, item.getDateline());

                // Rows are recycled, so each branch sets the visibility of every view it relies
                // on: no images hides both image areas, one image uses the single large view, two
                // images fill the first two grid slots, and three or more show only the first
                // three.
                if(UIHelper.isEmpty(item.getImages())) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                } else if(item.getImages().size() == 1) {
                    //只有一张图
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.VISIBLE);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_image_only), item.getImages().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);

                } else if(item.getImages().size() == 2) {
                    helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);

                    helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the space of the empty third slot in the
                    // row.
                    helper.getView(R.id.iv_img_three).setVisibility(View.INVISIBLE);

                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImages().get(0), R.drawable.ic_home_default, R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImages().get(1), R.drawable.ic_home_default, R.drawable.ic_home_default);

                } else if(item.getImages().size() == 3 || item.getImages().size() > 3) {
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
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(onItemClickListener);
    }

    private void getListData() {
        // Without a network there is only a toast: no request is made and no OtherEvent is posted.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            // The tag is this fragment, which lets onDestroy cancel the request with
            // cancelTag(this).
            OkHttpUtils.get().tag(this).url(Api.PERSON_BBS_LIST)
                    .addParams("page", "" + page_number)
                    .addParams("uid", userId)
                    .addParams("page_size", "" + pageSize)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure the error is only printed, the list stays as it was, and
                            // no OtherEvent is posted.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // This event is posted before parsing, so listeners hear about every
                            // response, even one that fails to parse or has a return code other
                            // than 1.
                            EventBusUtils.post(new OtherEvent(2));
                            if (response != null) {
                                try {
                                    MyBbsModel model = JSONObject.parseObject(response, MyBbsModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            // Posts arrive as a map keyed by integer, and they are
                                            // added in the map's key iteration order.
                                            Map<Integer, MyBbsModel.DatasBean.ListBean> listMap = model.getDatas().getList();
                                            // The list is cleared first so that a reload replaces
                                            // the earlier posts instead of appending to them.
                                            list.clear();
                                            for (int key : listMap.keySet()) {
                                                list.add(listMap.get(key));
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // A return code other than 1 shows the server's
                                            // message and leaves the current list untouched.
                                            ToastUitl.showShort(model.getReturn_info());
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse failure is printed and swallowed, so the list keeps
                                    // its previous contents.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 位置为 1 且为下拉刷新时，从第一页重新加载列表
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOtherClassifyEventPost(OtherClassifyEvent event) {
        // Only a pull-down for position 1 reloads, always starting again from page 1.
        if (event.position == 1 && event.isPullToDown) {
            // With POSTING, this runs on the thread that posted the event; getListData only starts
            // an asynchronous request from there.
            page_number = 1;
            getListData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Cancelling the tagged request stops a pending response from refilling the list after the
        // fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        list.clear();
        if (adapter != null) {
            adapter = null;
        }
    }

}
