/*
 * Shows one poetry item whose id comes from the intent extra "poetry_classify_detail_id". On
 * creation it builds the toolbar and scrollable body, asks the server whether the current user has
 * collected the item, then fetches the detail and fills in the title, author, HTML content and
 * analysis. The item's type chooses the media shown: a video that starts in the embedded player,
 * an audio clip played through one reused MediaPlayer when the play icon is tapped, or text only.
 * The toolbar's text button sends a collect request and sets its icon from the server's answer,
 * and the share button opens a bottom sheet whose entries ask for storage permission before
 * handing a web link to the Umeng share SDK. Every request is tagged with the activity, so
 * onDestroy can cancel them while it releases both players.
 */
package com.milevia.bbs.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.lib.CompatibleScrollView;
import com.milevia.bbs.lib.PullToRefreshBase;
import com.milevia.bbs.lib.PullToRefreshScrollView;
import com.milevia.bbs.model.BaseModel;
import com.milevia.bbs.model.CollectModel;
import com.milevia.bbs.model.PoetryDetailModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.luck.picture.lib.permissions.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import okhttp3.Call;

/**
 * 诗词内容页面
 */
public class PoetryDetailActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    /**
     * Pull-to-refresh wrapper around a ScrollView; pulling down from the header reloads the
     * detail.
     */
    @BindView(R.id.ptrf_listview_poetry_detail)
    PullToRefreshScrollView ptrfListviewPoetryDetail;
    private TextView tv_title;
    private TextView tv_author;
    private WebView wb_content;
    private WebView wb_comment;

    private NiceVideoPlayer niceVideoPlayer;
    private ImageView iv_audio_play;
    private CompatibleScrollView mScrollView;
    /**
     * A new dialog is built on each share-button tap, and the sheet entries dismiss whichever
     * instance is current.
     */
    private Dialog popup_share_dialog;

    /**
     * Set only when the loaded item has type "audio"; the play-icon click reads it.
     */
    private String audioUrl;
    /**
     * Created once in initView and reused for every tap on the play icon; onDestroy releases it
     * and sets it to null.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public int getContentViewId() {
        return R.layout.activity_poetry_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The views must exist before either request's callback touches the toolbar or the content
        // views; the collect check and the detail load are independent, so their responses can
        // arrive in either order.
        initView();
        checkIsCollect();
        getDetailData();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("内容页");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
        homeToolbar.setRightImageResource(R.drawable.ic_right_share);
        homeToolbar.setOnClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSharePopupDialog();
            }
        });

        // The not-collected icon is shown until checkIsCollect's response replaces it.
        homeToolbar.setRightTextBackGround(R.drawable.ic_title_no_collect);
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCollectPoetry();
            }
        });

        mediaPlayer = new MediaPlayer();

        ptrfListviewPoetryDetail.setOnRefreshListener(refreshListener);
        // The content is inflated separately and added by code because the pull-to-refresh widget
        // creates the refreshable ScrollView, which accepts only a single child, so this runs
        // once.
        mScrollView = ptrfListviewPoetryDetail.getRefreshableView();//PullToRefreshScrollView获取原生的ScrollView
        mScrollView.addView(getScrollContentView());
    }

    /**
     * Inflates the scroll body and caches its child views in fields, which setDataInfo later
     * writes to; the audio icon sends its clicks to this activity's onClick.
     */
    private View getScrollContentView() {
        View v = LayoutInflater.from(this).inflate(R.layout.layout_poetry_detail_sv, null);
        niceVideoPlayer = v.findViewById(R.id.video_player);
        tv_title = v.findViewById(R.id.tv_title);
        tv_author = v.findViewById(R.id.tv_author);
        wb_content = v.findViewById(R.id.wb_content);
        wb_comment = v.findViewById(R.id.wb_comment);
        iv_audio_play = v.findViewById(R.id.iv_audio_play);
        iv_audio_play.setOnClickListener(this);

        return v;
    }

    /**
     * 分享弹出框
     */
    public void showSharePopupDialog() {
        // Uses the action-sheet style, placed at the bottom of the screen and stretched to full
        // width below.
        popup_share_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate_share = LayoutInflater.from(this).inflate(R.layout.popup_share_dialog_layout, null);
        popup_share_dialog.setContentView(inflate_share);

        Window dialogWindow = popup_share_dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        // All seven entries, including cancel, use this activity as listener and are handled in
        // onClick.
        inflate_share.findViewById(R.id.tv_weixin_friend).setOnClickListener(this);
        inflate_share.findViewById(R.id.tv_qq_friend).setOnClickListener(this);
        inflate_share.findViewById(R.id.tv_weixin_circle).setOnClickListener(this);
        inflate_share.findViewById(R.id.tv_weixin_collect).setOnClickListener(this);
        inflate_share.findViewById(R.id.tv_wei_bo).setOnClickListener(this);
        inflate_share.findViewById(R.id.tv_qq_sapce).setOnClickListener(this);
        inflate_share.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        popup_share_dialog.show();
    }

    /**
     * 刷新
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Only a pull from the header reloads the detail.
            if (ptrfListviewPoetryDetail.isHeaderShown()) {
                getDetailData();
            }
        }
    };

    private void getDetailData() {
        // With no network the request is skipped, but onRefreshComplete still runs so that a pull
        // gesture leaves its refreshing state.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
            ptrfListviewPoetryDetail.onRefreshComplete();
            return;
        }
        startProgressDialog();
        // The item id comes from the launching intent; tag(this) lets onDestroy cancel the
        // request.
        OkHttpUtils.get().tag(this).url(Api.POETRY_DETAIL_DATA).addParams("poetry_id", getIntent().getStringExtra("poetry_classify_detail_id")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // onError ends the progress dialog and the refresh every time, while onResponse
                // completes the refresh only if one is in progress.
                stopProgressDialog();
                e.printStackTrace();
                ptrfListviewPoetryDetail.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                stopProgressDialog();
                if (ptrfListviewPoetryDetail.isRefreshing()) {
                    ptrfListviewPoetryDetail.onRefreshComplete();
                }
                if (response != null) {
                    try {
                        // Parse errors, and any exception thrown while filling the views, are
                        // caught and only logged, so a malformed body leaves the previous content
                        // on screen.
                        PoetryDetailModel model = JSONObject.parseObject(response, PoetryDetailModel.class);
                        if (model != null) {
                            // A return_code of 1 means success; any other code shows the server's
                            // return_info as a toast.
                            if (model.getReturn_code() == 1) {
                                setDataInfo(model.getDatas().getPoetry_info());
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

    /**
     * Fills the content views from one item, and the type string decides which media control is
     * visible. A type other than video, audio or text matches no case, so both controls keep their
     * previous visibility.
     */
    private void setDataInfo(PoetryDetailModel.DatasBean.PoetryInfoBean item) {
        switch (item.getType()) {
            case "video":
                niceVideoPlayer.setVisibility(View.VISIBLE);
                iv_audio_play.setVisibility(View.GONE);

                niceVideoPlayer.setPlayerType(222);//IjkPlayer or MediaPlayer
                niceVideoPlayer.setUp(item.getUrl(), null);
                TxVideoPlayerController controller = new TxVideoPlayerController(this);
                // A video item starts playing as soon as the detail loads, without a tap, and the
                // controller is attached afterwards.
                niceVideoPlayer.start();
                niceVideoPlayer.setController(controller);
                break;
            case "audio":
                // Audio does not start here; the URL is kept for the play icon's click handler.
                audioUrl = item.getUrl();

                niceVideoPlayer.setVisibility(View.GONE);
                iv_audio_play.setVisibility(View.VISIBLE);
                break;
            case "text":
                niceVideoPlayer.setVisibility(View.GONE);
                iv_audio_play.setVisibility(View.GONE);
                break;
        }

        tv_title.setText(item.getTitle());
        // For example, dynasty D and author A give "【D】A".
        tv_author.setText("【" + item.getDynasty_name() + "】" + item.getAuthor());
        // Both fields are loaded as HTML, so markup from the server is rendered; '%' and '#' are
        // text there, not URL escapes.
        wb_content.loadDataWithBaseURL(null, item.getContent(), "text/html", "UTF-8", null);
        wb_comment.loadDataWithBaseURL(null, item.getAnalysis(), "text/html", "UTF-8", null);
    }

    /**
     * Asks whether the current user has collected this item (ftype "poetry") and sets the toolbar
     * icon to match. It runs silently: with no network it does nothing, and errors are only
     * logged, so the default not-collected icon stays.
     */
    private void checkIsCollect() {
        if (UIHelper.isNetWorkAvilable()) {
            OkHttpUtils.get().tag(this).url(Api.COLLECT_CHECK).addParams("uid", getCommonShared().getUserId()).addParams("id", getIntent().getStringExtra("poetry_classify_detail_id")).addParams("ftype", "poetry").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null) {
                        try {
                            CollectModel model = JSONObject.parseObject(response, CollectModel.class);
                            if (model != null) {
                                if (model.getReturn_code() == 1) {
                                    // The icon changes only when message is null; a return_info of
                                    // "未收藏" selects the not-collected icon, and any other text
                                    // selects the collected one.
                                    if (model.getMessage() == null) {
                                        homeToolbar.setRightTextBackGround(model.getReturn_info().equals("未收藏") ? R.drawable.ic_title_no_collect : R.drawable.ic_title_already_collect);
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

    /**
     * Sent only when isLogin() returns true. The icon follows the status the server returns, 0 for
     * not collected and anything else for collected, instead of being flipped locally.
     */
    private void gotoCollectPoetry() {
        if (isLogin()) {
            if (!UIHelper.isNetWorkAvilable()) {
                ToastUitl.showShort("网络不可用");
                return;
            }
            startProgressDialog();
            OkHttpUtils.get().tag(this).url(Api.COLLECT_ARTICLE).addParams("uid", getCommonShared().getUserId()).addParams("id", getIntent().getStringExtra("poetry_classify_detail_id")).addParams("ftype", "poetry").build().execute(new StringCallback() {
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
                            BaseModel model = JSONObject.parseObject(response, BaseModel.class);
                            if (model != null) {
                                if (model.getReturn_code() == 1) {
                                    homeToolbar.setRightTextBackGround(model.getDatas().getStatus() == 0 ? R.drawable.ic_title_no_collect : R.drawable.ic_title_already_collect);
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
     * One click handler for the back-to-top button (bound by ButterKnife), the audio icon and the
     * share sheet entries.
     */
    @OnClick(R.id.iv_top)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top:
                if (mScrollView != null) {
                    // post defers the scroll to the view's message queue, so it runs after any
                    // pending layout.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
                break;
            case R.id.iv_audio_play:
                try {
                    ToastUitl.showShort("请注意播放音量！");
                    // reset returns the player to its idle state, so setDataSource can be called
                    // again on repeated taps, even while an earlier clip is playing.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(audioUrl);
                    // prepareAsync returns at once, and the listener set next starts playback when
                    // preparation finishes.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_weixin_friend:
                // The codes 0 to 5 are the platform codes that goToShare maps; each entry first
                // requests permission and then dismisses the sheet.
                setPermission(0);
                UIHelper.setDialogCancel(popup_share_dialog);
                break;
            case R.id.tv_qq_friend:
                setPermission(1);
                UIHelper.setDialogCancel(popup_share_dialog);
                break;
            case R.id.tv_weixin_circle:
                setPermission(2);
                UIHelper.setDialogCancel(popup_share_dialog);
                break;
            case R.id.tv_weixin_collect:
                setPermission(3);
                UIHelper.setDialogCancel(popup_share_dialog);
                break;
            case R.id.tv_wei_bo:
                setPermission(4);
                UIHelper.setDialogCancel(popup_share_dialog);
                break;
            case R.id.tv_qq_sapce:
                setPermission(5);
                UIHelper.setDialogCancel(popup_share_dialog);
                break;
            case R.id.tv_share_cancel:
                // Cancel only dismisses the sheet.
                UIHelper.setDialogCancel(popup_share_dialog);
                break;
        }
    }

    /**
     * Maps the code from onClick to an Umeng platform: 0 WeChat, 1 QQ, 2 WeChat Moments, 3 WeChat
     * favourites, 4 Sina Weibo, 5 QZone. The shared link is Api.SHARE with the item id and type
     * appended; for example, id 42 gives Api.SHARE + "&id=42&type=poetry". The outcome is reported
     * through umShareListener.
     */
    private void goToShare(int type) {
        SHARE_MEDIA share = null;
        switch (type) {
            case 0:
                share = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                share = SHARE_MEDIA.QQ;
                break;
            case 2:
                share = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 3:
                share = SHARE_MEDIA.WEIXIN_FAVORITE;
                break;
            case 4:
                share = SHARE_MEDIA.SINA;
                break;
            case 5:
                share = SHARE_MEDIA.QZONE;
                break;

        }
        UMImage image = new UMImage(this, R.mipmap.ic_logo);
        image.compressStyle = UMImage.CompressStyle.SCALE;

        UMWeb web = new UMWeb(Api.SHARE + "&id=" + getIntent().getStringExtra("poetry_classify_detail_id") + "&type=poetry");
        web.setThumb(image);
        web.setTitle("  ");
        web.setDescription("  ");
        new ShareAction(this)
                .setPlatform(share)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Reports the share outcome as a toast that includes the platform's enum name; onStart does
     * nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            ToastUitl.showShort(platform + "分享成功啦");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUitl.showShort(platform + "分享失败啦");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUitl.showShort(platform + "分享取消了");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the Umeng SDK, which uses it to finish shares that
        // return through another activity and to call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE and starts the share only if it is granted; a denial shows a
     * toast. The final type is captured by the observer, and onError is empty, so an error during
     * the request shows nothing.
     */
    private void setPermission(final int type) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean value) {
                        if (value) {//权限允许
                            goToShare(type);
                        } else {
                            ToastUitl.showShort("获取手机状态权限被拒");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back, for example to leave fullscreen, the activity stays
        // open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Pausing here and restarting in onRestart keeps video playback in step with whether the
        // screen is visible.
        NiceVideoPlayerManager.instance().pauseNiceVideoPlayer();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NiceVideoPlayerManager.instance().restartNiceVideoPlayer();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Releases the video player and the audio player, and cancels every request tagged with
        // this activity so that late callbacks do not reach destroyed views.
        super.onDestroy();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
