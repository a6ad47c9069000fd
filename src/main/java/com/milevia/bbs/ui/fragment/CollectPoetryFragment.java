/*
 * Shows the user's favourited poems in a pull-to-refresh list, loaded from Api.COLLECT_LIST with
 * idtype "pid", and lets the user open, select and delete them. Edit mode, select-all, delete and
 * clear-selection requests arrive as CollectEditEvent objects over the event bus, which the
 * fragment registers for in onCreate and leaves in onDestroy. A delete first gathers the selected
 * poetry ids into idList and asks for confirmation. It then sends one delete request at a time,
 * each success starting the next, and reloads the list once every id has gone through.
 */
package com.milevia.bbs.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.CollectPoetryAdapter;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.dialog.AlertDialog;
import com.milevia.bbs.event.CollectEditEvent;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.CollectPoetryModel;
import com.milevia.bbs.model.ReleaseBbsModel;
import com.milevia.bbs.utils.ToastUitl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收藏 诗
 */
public class CollectPoetryFragment extends BaseFragment {
    /**
     * The refreshable list's inner ListView; null until initView has run.
     */
    private ListView mListView;
    private CollectPoetryAdapter poetryAdapter;
    /**
     * Backs the adapter as the same instance, so it is cleared and refilled in place rather than
     * replaced; the adapter then only needs notifyDataSetChanged.
     */
    private ArrayList<CollectPoetryModel.DatasBean.FavoriteListBean.PoetryBean> poetryList = new ArrayList<>();
    /**
     * Set only by type-1 events; while true, tapping a row does not open the poem's detail page.
     */
    private boolean isEdit;
    @BindView(R.id.ptrf_listview_collect_poetry)
    PullToRefreshListView ptrfListviewCollectPoetry;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is treated as a non-poem row and the rest are shifted down by one, so
            // tapping position 3 opens poetryList.get(2).
            if (!isEdit) {
                if (position != 0) {
                    UIHelper.showPoetryDetailActivity(getActivity(), poetryList.get(position - 1).getPoetry_id());
                }
            }
        }
    };
    /**
     * idList holds the poetry ids chosen for deletion, in list order. deletedIds holds the
     * ids deleted so far, and its size is the index of the next id to send.
     */
    private List<String> idList = new ArrayList<>();
    private List<String> deletedIds = new ArrayList<>();

    public static CollectPoetryFragment getInstance() {
        CollectPoetryFragment fragment = new CollectPoetryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events can arrive before initView
        // has built the adapter; the handlers null-check poetryAdapter for that reason.
        EventBusUtils.register(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_collect_poetry;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initView must run first: the load callback uses poetryAdapter and
        // ptrfListviewCollectPoetry, which initView wires up.
        initView();
        getListData();
    }

    private void initView() {
        ptrfListviewCollectPoetry.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewCollectPoetry.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        poetryAdapter = new CollectPoetryAdapter(getActivity(), poetryList);
        mListView.setAdapter(poetryAdapter);
        // The adapter tags each clickable row view with its int position; that row's selection
        // flag is set to whatever CollectPoetryModel.setSelect returns for it, and the list is
        // redrawn.
        poetryAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                poetryList.get(position).setSelectAll(CollectPoetryModel.setSelect(position, poetryList));
                poetryAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 获取列表数据
     */
    private void getListData() {
        // The offline branch still ends any refresh in progress, so a pull that started offline
        // does not leave the indicator spinning.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfListviewCollectPoetry.onRefreshComplete();
        } else {
            // Tagged with this fragment so that onDestroy's cancelTag drops the request if the
            // fragment goes away first.
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.COLLECT_LIST)
                    .tag(this)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("idtype", "pid")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            // The list is left unchanged on a network error; only the progress
                            // dialog and the refresh indicator are closed.
                            stopProgressDialog();
                            ptrfListviewCollectPoetry.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            if (ptrfListviewCollectPoetry.isRefreshing()) {
                                ptrfListviewCollectPoetry.onRefreshComplete();
                            }
                            if (response != null) {
                                try {
                                    // Any parse failure or missing nested object throws into the
                                    // catch below, which leaves the current list as it was.
                                    CollectPoetryModel model = JSONObject.parseObject(response, CollectPoetryModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            // The whole favourites list comes back in one
                                            // response, so it replaces the old contents instead of
                                            // being appended page by page.
                                            poetryList.clear();
                                            poetryList.addAll(model.getDatas().getFavoriteList().getPoetry());
                                            poetryAdapter.notifyDataSetChanged();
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
    }

    /**
     * 删除收藏
     */
    private void gotoDelete(final String favid) {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.COLLECT_ARTICLE)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("ftype", "poetry")
                    .addParams("op", "delete")
                    .addParams("id", favid)
                    .addParams("favid", favid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            stopProgressDialog();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            if (response != null) {
                                try {
                                    ReleaseBbsModel model = JSONObject.parseObject(response, ReleaseBbsModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            // deletedIds.size() is the index of the next id. With
                                            // idList [a, b, c]: after a succeeds the size is 1,
                                            // which is below 3, so b is sent; after c the size is
                                            // 3, the toast shows and the list reloads.
                                            deletedIds.add(favid);
                                            if (deletedIds.size() < idList.size()) {
                                                gotoDelete(idList.get(deletedIds.size()));
                                            } else {
                                                ToastUitl.showShort("删除成功");
                                                getListData();
                                            }
                                        } else {
                                            // A non-success reply ends the chain here, so later
                                            // ids in idList are not sent and the list is not
                                            // reloaded.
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
    }

    /**
     * POSTING runs the handler on whichever thread posted the event, so the adapter updates below
     * need the event to be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCollectEditEventPost(CollectEditEvent event) {
        switch (event.type) {
            // Each switch into or out of edit mode also clears every selection, so no stale checks
            // carry across modes.
            case 1:
                //是否编辑
                isEdit = event.isDoThing;
                if (poetryAdapter != null) {
                    poetryAdapter.setEdit(event.isDoThing);
                    CollectPoetryModel.setAllUnSelect(poetryList);
                    poetryAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                // Only events with position 2 apply to this fragment.
                if (event.position == 2) {
                    //全选
                    CollectPoetryModel.selectAll(poetryList);
                    if (poetryAdapter != null) {
                        poetryAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 3:
                // Builds idList in list order from the rows marked selected, then waits for
                // confirmation; an empty selection only shows a toast.
                if (event.position == 2) {
                    //删除
                    if (CollectPoetryModel.isSelect(poetryList)) {
                        idList.clear();
                        for (int i = 0; i < poetryList.size(); i++) {
                            if (poetryList.get(i).isSelectAll()) {
                                idList.add(poetryList.get(i).getPoetry_id());
                            }
                        }
                        showDeleteAlert();
                    } else {
                        ToastUitl.showShort("请先选择要删除的收藏！");
                    }
                }
                break;
            // Unlike types 2 and 3, this case does not check event.position, so any type-4 event
            // clears the selections here.
            case 4:
                //取消选择
                CollectPoetryModel.setAllUnSelect(poetryList);
                if (poetryAdapter != null) {
                    poetryAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 删除弹框
     */
    private void showDeleteAlert() {
        // Only the positive button acts; cancelling leaves idList and the selections as they are.
        new AlertDialog(getActivity()).builder().setTitle("提示").setPositiveButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                // Resetting deletedIds makes the chain start at idList index 0 and makes the
                // next-index count start again from zero.
                deletedIds.clear();
                gotoDelete(idList.get(deletedIds.size()));
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
            }
        }).setMsg("确定删除已选中的收藏吗？").show();
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Only a pull from the top reloads; the whole list arrives in one response, so there
            // is nothing more to load from the bottom.
            if (ptrfListviewCollectPoetry.isPullToDown()) {
                getListData();
            }
        }
    };

    @OnClick(R.id.iv_top)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                if (mListView != null) {
                    // Runs only after initView has set mListView.
                    GoTopTask task = new GoTopTask(mListView);
                    task.execute(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Cancelling the tagged requests keeps their callbacks from touching views and lists after
        // teardown; the fields are then reset.
        OkHttpUtils.getInstance().cancelTag(this);
        if (poetryAdapter != null) {
            poetryAdapter = null;
        }
        idList.clear();
        poetryList.clear();
        deletedIds.clear();
        isEdit = false;
    }
}
