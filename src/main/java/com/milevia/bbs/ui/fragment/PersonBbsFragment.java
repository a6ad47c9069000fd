/*
 * Shows a list of posts fetched for the user id held in shared settings, and opens a post's detail
 * screen when a row is tapped. When the view is set up, it builds the row adapter over a shared
 * list and requests page 1. Each successful response fills that list and refreshes the adapter. A
 * bus event either reloads page 1 or asks for the next page, and every response posts a
 * PersonEvent back. The bus registration and pending requests are released in onDestroy.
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
import com.milevia.bbs.event.PersonClassifyEvent;
import com.milevia.bbs.event.PersonEvent;
import com.milevia.bbs.model.MyBbsModel;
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
 * Fragment 我的帖子
 */
public class PersonBbsFragment extends BaseFragment {

    @BindView(R.id.lv)
    NoScrollListView lv;
    /**
     * Built over the same list object as the field below, so changing that list and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private CommonAdapter<MyBbsModel.DatasBean.ListBean> adapter;

    /**
     * Backing rows: cleared when page 1 arrives and on destroy, appended for later pages. It must
     * not be reassigned, because the adapter keeps this instance.
     */
    private List<MyBbsModel.DatasBean.ListBean> list = new ArrayList<>();
    /**
     * Sent as page_size with every request.
     */
    private int pageSize = 1000;
    /**
     * One-based page index, reset to 1 on pull-down events and incremented otherwise. The value 1
     * decides whether a response replaces the rows or adds to them.
     */
    private int page_number = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach the fragment for as long as it
        // lives.
        EventBusUtils.register(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_person_bbs;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The adapter must exist before the request starts, because the response handler calls
        // adapter.notifyDataSetChanged.
        initView();
        getListData();
    }

    private void initView() {
        adapter = new CommonAdapter<MyBbsModel.DatasBean.ListBean>(getActivity(), list, R.layout.item_forum_module) {
            @Override
            public void convert(ViewHolder helper, MyBbsModel.DatasBean.ListBean item) {
                // With typenames "A" and subject "B", the title becomes "【A】B"; an empty typenames
                // shows only "B".
                if (TextUtils.isEmpty(item.getTypenames()))
                    helper.setText(R.id.tv_title, item.getSubject());
                else
                    helper.setText(R.id.tv_title, "【" + item.getTypenames() + "】" + item.getSubject());
                helper.setText(R.id.tv_detail, item.getAuthor() + "   " + item.getViews() + "阅读");
                helper.setText(R.id.tv_time, item.getDateline());
                // Layout depends on the image count. With none, both image areas are hidden. With
                // one, only the single view shows. With two, the row of three shows with the third
                // slot hidden. With three or more, all three slots show.
                if (UIHelper.isEmpty(item.getImages())) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                } else if (item.getImages().size() == 1) {
                    helper.getView(R.id.ll_images).setVisibility(View.GONE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.VISIBLE);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_image_only), item.getImages().get(0), R.drawable.ic_home_default,
                            R.drawable.ic_home_default);

                } else if (item.getImages().size() == 2) {
                    helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                    helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the empty third slot's space in the layout.
                    helper.getView(R.id.iv_img_three).setVisibility(View.INVISIBLE);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImages().get(0), R.drawable.ic_home_default,
                            R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImages().get(1), R.drawable.ic_home_default,
                            R.drawable.ic_home_default);
                } else if (item.getImages().size() == 3 || item.getImages().size() > 3) {
                    helper.getView(R.id.ll_images).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_image_only).setVisibility(View.GONE);
                    helper.getView(R.id.iv_img_one).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_two).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_img_three).setVisibility(View.VISIBLE);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_one), item.getImages().get(0), R.drawable.ic_home_default,
                            R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_two), item.getImages().get(1), R.drawable.ic_home_default,
                            R.drawable.ic_home_default);
                    ImageLoaderUtils.display(getContext(), (ImageView) helper.getView(R.id.iv_img_three), item.getImages().get(2), R.drawable.ic_home_default,
                            R.drawable.ic_home_default);
                }
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(onItemClickListener);
    }

    private void getListData() {
        // Without a network only a toast is shown, so a page_number already incremented by the
        // event handler stays incremented.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            // The tag lets onDestroy cancel this request through cancelTag.
            OkHttpUtils.get().tag(this).url(Api.PERSON_BBS_LIST)
                    .addParams("page", "" + page_number)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("page_size", "" + pageSize).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    stopProgressDialog();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response, int id) {
                    stopProgressDialog();
                    // Posted on every response, before parsing, whether or not the server reports
                    // success.
                    EventBusUtils.post(new PersonEvent(2));
                    if (response != null) {
                        try {
                            MyBbsModel model = JSONObject.parseObject(response, MyBbsModel.class);
                            if (model != null) {
                                // Only return code 1 fills the list; any other code shows the
                                // server's return_info as a toast.
                                if (model.getReturn_code() == 1) {
                                    // Page 1 replaces the whole list; a later page is added to
                                    // the earlier rows. Row order follows the map's key iteration
                                    // order.
                                    Map<Integer, MyBbsModel.DatasBean.ListBean> listMap = model.getDatas().getList();
                                    if (page_number == 1) {
                                        list.clear();
                                    }
                                    for (int key : listMap.keySet()) {
                                        list.add(listMap.get(key));
                                    }
                                    adapter.notifyDataSetChanged();
                                } else ToastUitl.showShort(model.getReturn_info());
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, so the rows stay as they were before
                            // this response.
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
            // The position indexes the list directly, matching the adapter's row order.
            if (!UIHelper.isEmpty(list))
                UIHelper.showForumModuleDetailActivity(getActivity(), list.get
                        (position).getFid(), list.get(position).getTid(), list.get(position).getAuthorid());
        }
    };

    /**
     * POSTING delivers the event on the thread that posted it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPersonClassifyEventPost(PersonClassifyEvent event) {
        // Only events whose position is 1 are handled here; others are ignored.
        if (event.position == 1) {
            if (event.isPullToDown) {
                page_number = 1;
                getListData();
            } else {
                // For example, page 1 becomes 2, and the rows from that response are added after
                // the current ones.
                page_number++;
                getListData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Cancelling by the fragment's tag drops pending requests, so their callbacks do not
        // update this fragment's list and adapter after destroy.
        OkHttpUtils.getInstance().cancelTag(this);
        list.clear();
        if (adapter != null) {
            adapter = null;
        }
    }
}
