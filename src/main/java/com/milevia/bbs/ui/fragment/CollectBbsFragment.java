/*
 * Lists the current user's collected forum threads in a pull-to-refresh list, loaded from
 * Api.COLLECT_LIST with idtype "tid", and deletes the selected threads through a chain of single
 * requests. CollectEditEvent commands received between onCreate and onDestroy drive it. Type 1
 * sets isEdit and clears all selections, type 2 selects all, type 3 gathers the selected tids into
 * idList and asks for confirmation, and type 4 clears selections. After confirmation, gotoDelete
 * sends idList entries in order, using deletedIds' size as the index of the next one, and calls
 * getListData when all have succeeded.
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
import com.milevia.bbs.adapter.CollectBbsAdapter;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.dialog.AlertDialog;
import com.milevia.bbs.event.CollectEditEvent;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.CollectBbsModel;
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
 * One tab of the favourites screen, listing collected threads. It shares CollectEditEvent with
 * CollectArticleFragment and acts on tab-specific events only when event.position is 1.
 */
public class CollectBbsFragment extends BaseFragment {

    @BindView(R.id.ptrf_listview_collect_bbs)
    PullToRefreshListView ptrfListviewCollectBbs;
    /**
     * Rows for the adapter, filled in place by clear and addAll on each successful load; their
     * selection flags are what the type 3 event reads.
     */
    private ArrayList<CollectBbsModel.DatasBean.FavoriteListBean.ThreadBean> threadList = new ArrayList<>();
    private CollectBbsAdapter bbsAdapter;
    private ListView mListView;

    /**
     * No arguments are stored, so each instance builds its content entirely from the network
     * request.
     */
    public static CollectBbsFragment getInstance() {
        CollectBbsFragment sf = new CollectBbsFragment();
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, which is why each handler branch null-checks
        // bbsAdapter.
        EventBusUtils.register(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_collect_bbs;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The views and adapter must exist before getListData, whose callbacks use both.
        initView();
        getListData();
    }

    private void initView() {
        ptrfListviewCollectBbs.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewCollectBbs.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置选中listView中的背景颜色透明
        mListView.setBackgroundColor(getResources().getColor(R.color.white));


        bbsAdapter = new CollectBbsAdapter(getActivity(), threadList);
        mListView.setAdapter(bbsAdapter);


        bbsAdapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag must be an Integer holding the threadList index; it is used as is,
                // without the offset the item-click listener applies.
                int position = (int) v.getTag();
                threadList.get(position).setSelectAll(CollectBbsModel.setSelect(position, threadList));
                bbsAdapter.notifyDataSetChanged();
            }
        });


        mListView.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 opens nothing; position n reads threadList.get(n - 1), so position 2 uses
            // the second thread's fid, tid and authorid. No thread opens while isEdit is true.
            if (!isEdit && position != 0)
                UIHelper.showForumModuleDetailActivity(getActivity(), threadList.get(position - 1).getFid(), threadList.get(position - 1).getTid(), threadList.get(position - 1).getAuthorid());
        }
    };

    private void getListData() {
        // No request is sent offline, but onRefreshComplete still runs so a pull that triggered
        // the load ends.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfListviewCollectBbs.onRefreshComplete();
        } else {
            // The fragment tag allows cancellation in onDestroy; idtype "tid" selects thread
            // favourites, where CollectArticleFragment sends "aid".
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.COLLECT_LIST)
                    .tag(this)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("idtype", "tid")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            stopProgressDialog();
                            // A failed load keeps the previous rows and only resets the refresh
                            // indicator and any progress dialog.
                            ptrfListviewCollectBbs.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            // The guard is needed because the initial load from initView starts
                            // without a pull in progress.
                            if (ptrfListviewCollectBbs.isRefreshing())
                                ptrfListviewCollectBbs.onRefreshComplete();
                            if (response != null) {
                                try {
                                    // Parse failures, including a missing datas or favoriteList
                                    // section that makes the getters throw, are caught and leave
                                    // the list as it was.
                                    CollectBbsModel model = JSONObject.parseObject(response, CollectBbsModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            // Clear then addAll replaces the rows, so the reload
                                            // after deletion shows only the threads the server
                                            // still holds.
                                            threadList.clear();
                                            threadList.addAll(model.getDatas().getFavoriteList().getThread());
                                            bbsAdapter.notifyDataSetChanged();
                                        } else {
                                            // A return_code other than 1 shows the server's
                                            // return_info and keeps the old rows.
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
     * Deletes one thread favourite and on success recurses for the next id. With idList [x, y],
     * the dialog sends x; success gives deletedIds size 1 < 2, so y is sent; then size 2 stops the
     * chain, shows a toast and reloads. An error or a return_code other than 1 ends the chain, and
     * any ids already sent stay deleted.
     */
    private void gotoDelete(final String favid) {
        if (!UIHelper.isNetWorkAvilable()) {
            // Offline, nothing is sent and the chain stops with deletedIds unchanged.
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.COLLECT_ARTICLE)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("ftype", "thread")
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
                                            // Adding the id first is what moves the cursor, since
                                            // deletedIds.size() indexes the next id to send.
                                            deletedIds.add(favid);
                                            // 逐个删除选中的收藏，全部完成后刷新列表
                                            if (deletedIds.size() < idList.size()) {
                                                gotoDelete(idList.get(deletedIds.size()));
                                            } else {
                                                ToastUitl.showShort("删除成功");
                                                getListData();
                                            }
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
     * Tids chosen for deletion by the latest type 3 event, in threadList order.
     */
    private List<String> idList = new ArrayList<>();
    /**
     * Tids deleted successfully in the running chain; cleared by the confirm button so a new chain
     * starts at index 0.
     */
    private List<String> deletedIds = new ArrayList<>();


    /**
     * Set only by type 1 events and checked before opening a thread.
     */
    private boolean isEdit;

    /**
     * POSTING runs the handler on the poster's thread, so events must be posted from the main
     * thread because the branches update the adapter or show UI.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCollectEditEventPost(CollectEditEvent event) {
        switch (event.type) {
            case 1:
                // Type 1 has no position check, so both tabs change their edit flag together.
                isEdit = event.isDoThing;
                if (bbsAdapter != null) {
                    bbsAdapter.setEdit(event.isDoThing);
                    // Entering or leaving edit mode here also clears every thread's selection, but
                    // only when the adapter exists.
                    CollectBbsModel.setAllUnSelect(threadList);
                    bbsAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                // position 1 restricts select-all and delete to this tab, since both tabs receive
                // every event.
                if (event.position == 1) {
                    CollectBbsModel.selectAll(threadList);
                    if (bbsAdapter != null) {
                        bbsAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 3:
                if (event.position == 1) {
                    // Without a selection only a toast appears; otherwise the selected tids are
                    // copied into idList, so a later reload of threadList does not change what a
                    // confirmed delete sends.
                    if (CollectBbsModel.isSelect(threadList)) {
                        idList.clear();
                        for (int i = 0; i < threadList.size(); i++) {
                            if (threadList.get(i).isSelectAll()) {
                                idList.add(threadList.get(i).getTid());
                            }
                        }
                        showDeleteAlert();
                    } else {
                        ToastUitl.showShort("请先选择要删除的收藏！");
                    }
                }
                break;
            // Type 4 has no position check and clears selection in every receiving tab.
            case 4:
                // Row flags are cleared, but isEdit and the adapter's edit setting are left as
                // they are.
                CollectBbsModel.setAllUnSelect(threadList);
                if (bbsAdapter != null) {
                    bbsAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Only the positive button starts deletion; cancelling leaves idList as it is until the next
     * type 3 event rebuilds it.
     */
    private void showDeleteAlert() {
        new AlertDialog(getActivity()).builder()
                .setTitle("提示")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletedIds.clear();
                        // With deletedIds emptied, its size is 0, so the first request uses
                        // idList's first tid.
                        gotoDelete(idList.get(deletedIds.size()));
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setMsg("确定删除已选中的收藏吗？")
                .show();
    }


    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Only a pull-down triggers a reload; other refresh directions start nothing here.
            if (ptrfListviewCollectBbs.isPullToDown()) {
                getListData();
            }
        }

    };

    @OnClick({R.id.iv_top})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                // mListView stays null until initView, so an earlier tap does nothing.
                if (mListView != null) {
                    GoTopTask task = new GoTopTask(mListView);
                    task.execute(0);
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Cancels any outstanding load or delete tagged with this fragment, ending an unfinished
        // delete chain.
        OkHttpUtils.getInstance().cancelTag(CollectBbsFragment.this);
        if (bbsAdapter != null)
            bbsAdapter = null;
        // Resetting lists and flag leaves no rows or pending tids in the destroyed fragment.
        idList.clear();
        threadList.clear();
        deletedIds.clear();
        isEdit = false;
    }
}
