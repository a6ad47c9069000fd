/*
 * Shows the forum-thread browsing history stored by ThreadDBManager as a list, and lets the user
 * open, select and delete entries. initView builds the ListView and HistoryBbsAdapter over one
 * shared threadList, which getData then fills from the database; each change to that list is
 * followed by notifyDataSetChanged. HistoryEvent posts on EventBus switch edit mode, select all,
 * delete or cancel, and this instance receives them from onCreate until onDestroy. While isEdit is
 * true, row taps do not open the thread detail screen, and selection is toggled through the
 * adapter's own click listener.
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

import com.milevia.bbs.R;
import com.milevia.bbs.adapter.HistoryBbsAdapter;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.callback.GoTopTask;
import com.milevia.bbs.database.ThreadDBManager;
import com.milevia.bbs.dialog.AlertDialog;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.event.HistoryEvent;
import com.milevia.bbs.lib.PullToRefreshListView;
import com.milevia.bbs.model.ForumModuleModel;
import com.milevia.bbs.utils.ToastUitl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Browsing-history list for forum threads, loaded from ThreadDBManager. It follows HistoryEvent
 * broadcasts but acts on select-all and delete only when position is 1; the article and poetry
 * history fragments use 0 and 2.
 */
public class HistoryBbsFragment extends BaseFragment{
    /**
     * Bound by ButterKnife; initView keeps its inner ListView in mListView.
     */
    @BindView(R.id.ptrf_listview_bbs_article)
    PullToRefreshListView ptrfListviewBbsArticle;

    //内部变量
    private List<ForumModuleModel.DatasBean.ForumThreadlistBean> threadList=new ArrayList<>();//全部版块列表
    private HistoryBbsAdapter bbsAdapter;//浏览记录版块适配器
    /**
     * Changed only by edit events and reset in onDestroy; while true, tapping a row opens nothing.
     */
    private boolean isEdit;//是否进入编辑状态
    private ListView mListView;//内部组件

    public static HistoryBbsFragment getInstance(){
        HistoryBbsFragment sf=new HistoryBbsFragment();
        return sf;
    }

    /**
     * Registering this early lets events arrive before bbsAdapter is created, which is why the
     * handler checks it for null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_history_bbs;
    }

    /**
     * Order matters: the private initView creates bbsAdapter, which getData needs for its redraw.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();//初始化界面
        getData();
    }

    //初始化界面
    private void initView(){
        mListView=ptrfListviewBbsArticle.getRefreshableView();
        // The transparent selector stops any pressed-state highlight from being drawn on tapped
        // rows.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        //实例化适配器
        bbsAdapter=new HistoryBbsAdapter(getActivity(),threadList);
        mListView.setAdapter(bbsAdapter);
        //点击事件
        bbsAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must tag the clicked view with the row's Integer index; the index
                // goes straight into threadList, with no minus-one offset as in the item-click
                // listener.
                int position=(int)v.getTag();
                // ForumModuleModel.setSelect derives the row's new selection flag, and the result
                // is written back to that thread before the list is redrawn.
                threadList.get(position).setSelectAll(ForumModuleModel.setSelect(position,threadList));
                bbsAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 获取版块列表数据
     */
    private void getData(){
        // Refills the same list object the adapter holds, after clearing it, so a reload never
        // leaves entries from a previous load behind.
        threadList.clear();
        threadList.addAll(ThreadDBManager.queryAll());//获取浏览记录版块
        bbsAdapter.notifyDataSetChanged();
    }

    /**
     * With POSTING, the handler runs on the posting thread, so HistoryEvent must be posted from
     * the main thread, because the handler touches the adapter and shows toasts.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onHistoryEventPost(HistoryEvent event) {
        //全部 选中 删除 取消 编辑
        switch (event.type){
            // Edit and cancel ignore position, so every registered history fragment switches
            // together.
            case 1://编辑
                isEdit=event.isDoThing;
                if(bbsAdapter!=null){//为空的条件
                    bbsAdapter.setEdit(event.isDoThing);
                    // Every selection is dropped whenever edit mode is switched, so a new edit
                    // session starts with nothing selected.
                    ForumModuleModel.setAllUnSelect(threadList);
                    bbsAdapter.notifyDataSetChanged();
                }
                break;
            case 2://全部选中
                // Events for position 0 or 2 belong to the other history tabs and leave threadList
                // unchanged.
                if(event.position==1){
                    ForumModuleModel.selectAll(threadList);
                    if (bbsAdapter != null) {
                        bbsAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 3://删除
                // Select-all and delete act only for this fragment's position 1.
                if(event.position==1){
                    // An empty selection produces only a toast, and the handler returns without
                    // showing the dialog.
                    if(UIHelper.isEmpty(ForumModuleModel.selectList(threadList))){
                        ToastUitl.showShort("请先选择要删除的浏览记录！");
                        return;
                    }
                    // The tids of the selected threads are gathered again and passed to the
                    // dialog; nothing is deleted unless the user confirms.
                    showDeleteAlert(ForumModuleModel.selectList(threadList));
                }
                break;
            case 4://取消
                ForumModuleModel.setAllUnSelect(threadList);
                if (bbsAdapter != null) {
                    bbsAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 确认删除弹出框
     */
    private void showDeleteAlert(final List<String> tids){
        new AlertDialog(getActivity()).builder()
                .setTitle("提示")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tid is removed from the database, and the list is reloaded after
                        // every removal, so after the loop it matches what is still stored. For
                        // example, two selected threads mean two deletions and two reloads.
                        for(int i=0; i<tids.size(); i++){
                            ThreadDBManager.deleteByTid(tids.get(i));
                            getData();//删除浏览记录版块，重新获取列表数据
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setMsg("确定删除已选中的浏览记录吗？").show();
    }

    /**
     * 滑动至指定位置
     */
    @OnClick({R.id.iv_top})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_top://滑动至顶部
                if (mListView != null) {
                    // Guarded by the null check, so a tap before initView has assigned mListView
                    // does nothing.
                    GoTopTask task = new GoTopTask(mListView);
                    task.execute(0);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // After unregistering, this instance receives no further HistoryEvent posts; edit mode is
        // cleared too.
        super.onDestroy();
        EventBusUtils.unregister(this);
        isEdit=false;
    }

    /**
     * 点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is not an entry, so list position n reads threadList index n - 1. For
            // example, position 1 passes the fid, tid and authorid of the first thread.
            if (!isEdit && position!=0) {
                UIHelper.showForumModuleDetailActivity(getActivity(),
                        threadList.get(position -1).getFid(),
                        threadList.get(position -1).getTid(),
                        threadList.get(position - 1).getAuthorid());//显示论坛版块详情界面
            }
        }
    };
}
