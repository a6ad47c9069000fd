/*
 * Shows the current user's collected articles in a pull-to-refresh list, loaded from
 * Api.COLLECT_LIST with idtype "aid", and deletes the selected ones one request at a time. Edit,
 * select-all, delete and clear-selection commands arrive as CollectEditEvent between onCreate and
 * onDestroy. Type 1 sets isEdit, which blocks opening an article, and type 3 copies the selected
 * ids into idList before a confirmation dialog starts the delete chain. gotoDelete walks idList,
 * using the size of deletedIds as its cursor, and reloads the list once every id has succeeded.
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
import com.milevia.bbs.adapter.CollectArticleAdapter;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.dialog.AlertDialog;
import com.milevia.bbs.event.CollectEditEvent;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.CollectArticleModel;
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
 * One tab of the favourites screen, listing collected articles. It shares CollectEditEvent with
 * CollectBbsFragment and acts on tab-specific events only when event.position is 0.
 */
public class CollectArticleFragment extends BaseFragment {

    @BindView(R.id.ptrf_listview_collect_article)
    PullToRefreshListView ptrfListviewCollectArticle;
    /**
     * Rows shown by the adapter; each successful load clears it and adds the server's items, so a
     * reload replaces the items together with the selection flags they carry.
     */
    private ArrayList<CollectArticleModel.DatasBean.FavoriteListBean.ArticleBean> articleList = new ArrayList<>();
    private CollectArticleAdapter articleAdapter;
    private ListView mListView;

    /**
     * Takes no arguments and sets none, so every instance starts empty and fills itself from the
     * network once its view is set up.
     */
    public static CollectArticleFragment getInstance() {
        CollectArticleFragment sf = new CollectArticleFragment();
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the view exists, so an event can arrive before initView has
        // built the adapter; this is why the handler null-checks articleAdapter.
        EventBusUtils.register(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_collect_article;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views must be wired before the first load, since the load callbacks call
        // onRefreshComplete on the list and notify articleAdapter.
        initView();
        getListData();
    }

    private void initView() {
        ptrfListviewCollectArticle.setOnRefreshListener(refreshListener);
        mListView = ptrfListviewCollectArticle.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置选中listView中的背景颜色透明
        mListView.setBackgroundColor(getResources().getColor(R.color.white));

        articleAdapter = new CollectArticleAdapter(getActivity(), articleList);

        mListView.setAdapter(articleAdapter);


        articleAdapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag must be an Integer holding the articleList index; unlike
                // the item-click listener below, no offset is subtracted.
                int position = (int) v.getTag();
                articleList.get(position).setSelectAll(CollectArticleModel.setSelect(position, articleList));
                articleAdapter.notifyDataSetChanged();
            }
        });


        mListView.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is ignored and every other position maps to articleList index position -
            // 1, so position 3 opens articleList.get(2); while isEdit is true no article opens.
            if (!isEdit && position != 0)
                UIHelper.showCoupletInfoDetailActivity(getActivity(), articleList.get(position - 1).getArticle_id());
        }
    };

    private void getListData() {
        // Without a network no request is sent, but onRefreshComplete still runs so a pull that
        // triggered the load does not stay in the refreshing state.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfListviewCollectArticle.onRefreshComplete();
        } else {
            // Tagging with this fragment lets onDestroy cancel the request; idtype "aid" asks for
            // article favourites, where CollectBbsFragment sends "tid".
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.COLLECT_LIST)
                    .tag(this)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("idtype", "aid")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            stopProgressDialog();
                            // On failure the list keeps its previous rows; only the refresh
                            // indicator and any progress dialog are cleared.
                            ptrfListviewCollectArticle.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            // The check is needed because the first load from initView runs
                            // without any pull in progress.
                            if (ptrfListviewCollectArticle.isRefreshing())
                                ptrfListviewCollectArticle.onRefreshComplete();
                            if (response != null) {
                                try {
                                    // Any parse problem, including a null datas or favoriteList
                                    // section that makes the chained getters throw, lands in the
                                    // catch and leaves the current rows untouched.
                                    CollectArticleModel model = JSONObject.parseObject(response, CollectArticleModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            // Clearing before addAll replaces the rows instead of
                                            // appending, so the reload after a delete shows
                                            // exactly what the server still holds.
                                            articleList.clear();
                                            articleList.addAll(model.getDatas().getFavoriteList().getArticle());
                                            articleAdapter.notifyDataSetChanged();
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
     * Sends one delete and, on success, calls itself for the next id, so requests run strictly one
     * after another. For idList [a, b, c] the dialog starts with a; success makes deletedIds size
     * 1, so b follows, then c, and at size 3 a toast is shown and getListData reloads. A failure
     * or a return_code other than 1 ends the chain, and any earlier ids stay deleted.
     */
    private void gotoDelete(final String favid) {
        if (!UIHelper.isNetWorkAvilable()) {
            // With no network nothing is sent and the chain stops here; deletedIds keeps the ids
            // already removed.
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(Api.COLLECT_ARTICLE)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("ftype", "article")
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
                                            // Recording the id before the size check advances the
                                            // cursor: deletedIds.size() is then the index of the
                                            // next id to send.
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
     * Ids picked for deletion by a type 3 event, in articleList order; it is rebuilt from the
     * current selection on every delete request.
     */
    private List<String> idList = new ArrayList<>();
    /**
     * Ids deleted successfully in the current chain; the confirm button clears it so each chain
     * starts at index 0.
     */
    private List<String> deletedIds = new ArrayList<>();


    /**
     * Set only by type 1 events; item clicks check it before opening an article.
     */
    private boolean isEdit;

    /**
     * POSTING runs the handler on the posting thread, so events must be posted from the main
     * thread because every branch touches the adapter or shows UI.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCollectEditEventPost(CollectEditEvent event) {
        switch (event.type) {
            case 1:
                // Type 1 has no position check, so both tabs switch their edit flag together.
                isEdit = event.isDoThing;
                if (articleAdapter != null) {
                    articleAdapter.setEdit(event.isDoThing);
                    articleAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                // Both tabs receive every event. position 0 restricts select-all and delete to this
                // tab.
                if (event.position == 0) {
                    CollectArticleModel.selectAll(articleList);
                    if (articleAdapter != null) {
                        articleAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 3:
                if (event.position == 0) {
                    // With nothing selected only a toast appears; otherwise the selected rows'
                    // article ids are copied into idList, so a later reload of articleList does
                    // not change what a confirmed delete sends.
                    if (CollectArticleModel.isSelect(articleList)) {
                        idList.clear();
                        for (int i = 0; i < articleList.size(); i++) {
                            if (articleList.get(i).isSelectAll()) {
                                idList.add(articleList.get(i).getArticle_id());
                            }
                        }
                        showDeleteAlert();
                    } else {
                        ToastUitl.showShort("请先选择要删除的收藏！");
                    }
                }
                break;
            // Type 4 has no position check, so it clears the selection in every tab that receives
            // it.
            case 4:
                // Only the row flags are cleared here; isEdit and the adapter's edit setting stay
                // as they were.
                CollectArticleModel.setAllUnSelect(articleList);
                if (articleAdapter != null) {
                    articleAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Only the positive button starts deletion; cancelling leaves idList filled until the next
     * type 3 event rebuilds it.
     */
    private void showDeleteAlert() {
        new AlertDialog(getActivity()).builder()
                .setTitle("提示")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletedIds.clear();
                        // After the clear, deletedIds.size() is 0, so the chain begins with
                        // idList's first id.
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
            // Only a pull-down reloads; any other refresh direction starts no request here.
            if (ptrfListviewCollectArticle.isPullToDown()) {
                getListData();
            }
        }

    };

    @OnClick({R.id.iv_top})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                // mListView is null until initView runs, so a tap before then does nothing.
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
        // Cancels any load or delete still tagged with this fragment, which also stops an
        // unfinished delete chain.
        OkHttpUtils.getInstance().cancelTag(CollectArticleFragment.this);
        if (articleAdapter != null)
            articleAdapter = null;
        // Resetting the lists and the flag leaves the fragment holding no rows or pending ids
        // after destruction.
        idList.clear();
        articleList.clear();
        deletedIds.clear();
        isEdit = false;
    }
}
