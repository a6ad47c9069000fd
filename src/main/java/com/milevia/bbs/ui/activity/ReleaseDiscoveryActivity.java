/*
 * Lets the user write a post with either pictures or a video that the previous screen passed in
 * under the "discovery_image" extra, and publishes it. On publish, the media files upload one at a
 * time. Each successful upload callback stores the returned URL and starts the next upload. After
 * the last one, a final form post sends the trimmed text together with the collected URLs.
 * selectList is shared by the grid adapter, the picker result handler and the upload chain, and
 * the size of successImageList serves as the index of the next file to send. Cancel and back both
 * ask for confirmation when text or media would be lost.
 */
package com.milevia.bbs.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.ReleaseDiscoveryAdapter;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.dialog.AlertDialog;
import com.milevia.bbs.event.DiscoveryEvent;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.model.ReleaseBbsModel;
import com.milevia.bbs.model.UploadImageDiscoveryModel;
import com.milevia.bbs.model.UploadVideoDiscoveryModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.NoScrollGridView;
import com.milevia.bbs.view.TitleBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ReleaseDiscoveryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Media for the post, in display and upload order: filled from the intent extra, shrunk by the
     * grid's delete buttons and replaced by picker results with request code 188.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Created only in picture mode; video mode leaves it null.
     */
    private ReleaseDiscoveryAdapter adapter;
    /**
     * Whether the grid shows per-item delete buttons; flipped by the ll_delete toggle and pushed
     * to the adapter.
     */
    private boolean isDelete;
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.gv_release_img)
    NoScrollGridView gvReleaseImg;
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.iv_video)
    ImageView ivVideo;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    /**
     * Bottom sheet with camera, album and cancel entries; rebuilt on every
     * showDiscoveryPopupDialog call and null until the first one.
     */
    private Dialog popup_discovery_dialog;
    /**
     * Media kind of the first selected item as returned by PictureMimeType.isPictureType; compared
     * with ofVideo() to pick the layout and the form field that carries the URLs.
     */
    private int uploadType;
    /**
     * Server URLs returned so far, in selection order; its size is both the index of the next item
     * to upload and one less than the "num" value sent with it.
     */
    private List<String> successImageList = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_release_discovery;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("发表我的发现");
        homeToolbar.setLeftText("取消");
        // Leaving through the left text asks for confirmation only when isHasContent finds text or
        // media.
        homeToolbar.setOnClickTextLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHasContent()) {
                    showBackDialog();
                } else {
                    AppManager.getAppManager().finishActivity();
                }
            }
        });
        homeToolbar.setRightText("发表");
        // Publishing needs a login, ignores rapid repeat taps and requires non-blank text before
        // anything is uploaded.
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    return;
                }
                if (UIHelper.isFastDoubleClick()) {
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    ToastUitl.showShort("内容不能为空");
                } else {
                    if (!UIHelper.isEmpty(selectList)) {
                        // Clearing restarts the chain at index 0, so a retry after a failed upload
                        // sends every item again from the first, not just the missing ones.
                        successImageList.clear();
                        gotoUploadImage(selectList.get(successImageList.size()));
                    } else {
                        // With no media the text is posted alone, and the images or video field
                        // goes out as an empty string.
                        gotoReleaseDiscovery();
                    }
                }
            }
        });
        selectList.clear();
        // Index 0 is read right after, so an empty list throws IndexOutOfBoundsException here, and
        // a missing extra makes addAll throw NullPointerException.
        selectList.addAll((List<LocalMedia>) getIntent().getSerializableExtra("discovery_image"));
        uploadType = PictureMimeType.isPictureType(selectList.get(0).getPictureType());
        // Video mode shows a thumbnail with a duration label and hides both the picture grid and
        // the delete toggle.
        if (uploadType == PictureMimeType.ofVideo()) {
            rlVideo.setVisibility(View.VISIBLE);
            llDelete.setVisibility(View.GONE);
            gvReleaseImg.setVisibility(View.GONE);
            final LocalMedia media = selectList.get(0);
            String path;
            // The compressed copy is used when the picker produced one; gotoUploadImage chooses
            // its file by the same rule.
            if (media.isCompressed()) {
                path = media.getCompressPath();
            } else {
                path = media.getPath();
            }
            // Playback uses the original path even when the thumbnail came from the compressed
            // file.
            ivVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PictureSelector.create(ReleaseDiscoveryActivity.this)
                            .externalPictureVideo(media.getPath());
                }
            });
            ImageLoaderUtils.displayTopic(this, ivVideo, path, R.drawable.ic_discovery_default, R.drawable.ic_discovery_default);
            Drawable drawable = ContextCompat.getDrawable(ReleaseDiscoveryActivity.this, R.drawable.video_icon);
            StringUtils.modifyTextViewDrawable(tvDuration, drawable, 0);
            // The duration is taken from the media item and formatted by DateUtils.timeParse.
            tvDuration.setText(DateUtils.timeParse(media.getDuration()));
        } else {
            rlVideo.setVisibility(View.GONE);
            llDelete.setVisibility(View.VISIBLE);
            gvReleaseImg.setVisibility(View.VISIBLE);
            // The grid is backed by the same list object as selectList, so removals made by the
            // delete listener appear once notifyDataSetChanged runs.
            adapter = new ReleaseDiscoveryAdapter(getApplicationContext());
            adapter.setList(selectList);
            gvReleaseImg.setAdapter(adapter);
            gvReleaseImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position equal to selectList.size() is one past the last picture and is
                    // treated as the add cell, which opens the picker sheet; lower positions
                    // preview that picture. With 3 pictures, tapping position 3 opens the sheet.
                    if (position == selectList.size()) {
                        showDiscoveryPopupDialog();
                    } else {
                        PictureSelector.create(ReleaseDiscoveryActivity.this)
                                .externalPicturePreview(position, selectList);
                    }
                }
            });
            adapter.setDelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter keeps the item index in the delete view's tag; remove(int)
                    // shifts later items down, and the refresh that follows rebinds the tags to
                    // the new positions.
                    int position = (Integer) view.getTag();
                    selectList.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    public void showDiscoveryPopupDialog() {
        // Anchored to the bottom of the screen at full width, styled as an action sheet.
        popup_discovery_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_discovery_dialog_layout, null);
        popup_discovery_dialog.setContentView(dialogView);
        Window dialogWindow = popup_discovery_dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        // All three entries route to this activity's onClick.
        popup_discovery_dialog.findViewById(R.id.tv_camera).setOnClickListener(this);
        popup_discovery_dialog.findViewById(R.id.tv_album).setOnClickListener(this);
        popup_discovery_dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popup_discovery_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are handled; 188 is the request code that setPermission passes
        // to forResult for both camera and gallery.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // An empty result leaves the selection unchanged. A non-empty one replaces the
                    // field with a new list object, so the adapter is handed that list again, and
                    // later deletes and uploads read the new one.
                    if (!UIHelper.isEmpty(PictureSelector.obtainMultipleResult(data))) {
                        selectList = PictureSelector.obtainMultipleResult(data);
                        adapter.setList(selectList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private void gotoReleaseDiscovery() {
        // The network check runs before the spinner starts, so an offline tap shows only the
        // toast.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            // Tagging the request with the activity lets onDestroy cancel it through cancelTag.
            PostFormBuilder pfb = OkHttpUtils.post()
                    .tag(this)
                    .url(Api.RELEASE_DISCOVERY)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("message", etContent.getText().toString().trim());
            // A video post sends only the first uploaded URL. A picture post sends every URL
            // joined by UIHelper.listToString. Either field is an empty string when nothing was
            // uploaded.
            if (uploadType == PictureMimeType.ofVideo()) {
                pfb.addParams("video", UIHelper.isEmpty(successImageList) ? "" : successImageList.get(0));
            } else {
                pfb.addParams("images", UIHelper.isEmpty(successImageList) ? "" : UIHelper.listToString(successImageList));
            }
            pfb.build()
                    .execute(new StringCallback() {
                        // A transport error only closes the spinner and logs; the user stays on
                        // the screen with no message.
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
                                        // A return_code of 1 counts as success: a
                                        // DiscoveryEvent(true) is posted on the event bus and the
                                        // screen closes. Any other code shows the server's
                                        // return_info.
                                        if (model.getReturn_code() == 1) {
                                            ToastUitl.showShort("发布成功");
                                            EventBusUtils.post(new DiscoveryEvent(true));
                                            ReleaseDiscoveryActivity.this.finish();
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
     * Uploads one item and, from its success callback, either calls itself for the next item or
     * publishes, forming a sequential chain. Each step starts and stops the spinner itself. The
     * chain stops at the first network, file, server or parse failure, and successImageList keeps
     * the URLs gathered so far until the next publish clears it.
     */
    private void gotoUploadImage(LocalMedia localMedia) {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            String path;
            if (localMedia.isCompressed()) {
                path = localMedia.getCompressPath();
            } else {
                path = localMedia.getPath();
            }
            // A missing file ends the whole chain with a toast, so none of the later items are
            // uploaded.
            final File file = new File(path);
            if (!file.exists()) {
                stopProgressDialog();
                ToastUitl.showLong("文件不存在");
            } else {
                // The type is worked out per item rather than taken from uploadType, and it
                // decides both the request fields and how the response is parsed.
                final int type = PictureMimeType.isPictureType(localMedia.getPictureType());
                PostFormBuilder pfb = OkHttpUtils.post()
                        .tag(this)
                        .url(Api.UPLOAD_IMAGE_OR_VIDEO)
                        .addParams("uid", getCommonShared().getUserId())
                        .addParams("type", "doing")
                        .addParams("num", "" + (successImageList.size() + 1));
                // Videos go in the "video" file part and pictures in the "pic" part, each tagged
                // by a matching uploadType value.
                if (type == PictureMimeType.ofVideo()) {
                    pfb.addParams("uploadType", "video");
                    pfb.addFile("video", file.getName(), file);
                } else {
                    pfb.addParams("uploadType", "image");
                    pfb.addFile("pic", file.getName(), file);
                }
                pfb.build()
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
                                        // A video response nests the URL one level deeper
                                        // (getFileurl().getUrl()) than a picture response, whose
                                        // getFileurl() is the URL itself.
                                        if (type == PictureMimeType.ofVideo()) {
                                            UploadVideoDiscoveryModel model = JSONObject.parseObject(response, UploadVideoDiscoveryModel.class);
                                            if (model != null) {
                                                if (model.getReturn_code() == 1) {
                                                    successImageList.add(model.getDatas().getFileurl().getUrl());
                                                    // With 3 items, the first success makes the size 1,
                                                    // which is less than 3, so index 1 uploads next.
                                                    // After the third success the size is 3 and the post
                                                    // is published.
                                                    if (successImageList.size() < selectList.size()) {
                                                        gotoUploadImage(selectList.get(successImageList.size()));
                                                    } else {
                                                        gotoReleaseDiscovery();
                                                    }
                                                } else {
                                                    ToastUitl.showShort(model.getReturn_info());
                                                }
                                            }
                                        } else {
                                            UploadImageDiscoveryModel model = JSONObject.parseObject(response, UploadImageDiscoveryModel.class);
                                            if (model != null) {
                                                if (model.getReturn_code() == 1) {
                                                    successImageList.add(model.getDatas().getFileurl());
                                                    if (successImageList.size() < selectList.size()) {
                                                        gotoUploadImage(selectList.get(successImageList.size()));
                                                    } else {
                                                        gotoReleaseDiscovery();
                                                    }
                                                } else {
                                                    ToastUitl.showShort(model.getReturn_info());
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
    }

    /**
     * Handles both the ButterKnife-bound ll_delete toggle and the sheet entries wired in
     * showDiscoveryPopupDialog.
     */
    @Override
    @OnClick({R.id.ll_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_delete:
                // The label names the action the next tap performs: "完成" while delete buttons
                // show, "删除图片" otherwise.
                if (isDelete) {
                    isDelete = false;
                    tvStatus.setText("删除图片");
                } else {
                    tvStatus.setText("完成");
                    isDelete = true;
                }
                // Relies on the adapter, which exists only in picture mode, where ll_delete is
                // visible.
                adapter.setDelete(isDelete);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_camera:
                // 1 selects the camera and 2 the gallery in setPermission.
                setPermission(1);
                break;
            case R.id.tv_album:
                setPermission(2);
                break;
            case R.id.tv_cancel:
                UIHelper.setDialogCancel(popup_discovery_dialog);
                break;
        }
    }

    /**
     * Asks for storage and camera permissions together, then opens the camera (type 1) or the
     * gallery (any other value), seeded with the current selection. The result comes back to
     * onActivityResult under request code 188.
     */
    private void setPermission(final int type) {
        RxPermissions permissions = new RxPermissions(ReleaseDiscoveryActivity.this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only a true value opens the picker; either way the sheet is dismissed
                        // afterwards.
                        if (aBoolean) {
                            if (type == 1) {
                                PictureSelector.create(ReleaseDiscoveryActivity.this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .selectionMode(2)
                                        .compressGrade(4)
                                        .compress(true)
                                        .previewImage(true)
                                        .compressMode(1)
                                        .glideOverride(160, 160)
                                        .selectionMedia(selectList)
                                        .forResult(188);
                            } else {
                                PictureSelector.create(ReleaseDiscoveryActivity.this)
                                        .openGallery(PictureMimeType.ofImage())
                                        .theme(R.style.picture_default_style)
                                        .maxSelectNum(9)
                                        .imageSpanCount(4)
                                        .selectionMode(2)
                                        .compressGrade(4)
                                        .isCamera(false)
                                        .isZoomAnim(true)
                                        .compress(true)
                                        .selectionMedia(selectList)
                                        .compressMode(1)
                                        .glideOverride(160, 160)
                                        .isGif(true)
                                        .forResult(188);
                            }
                            UIHelper.setDialogCancel(popup_discovery_dialog);
                        } else {
                            // On denial only a toast is shown and no picker is opened.
                            ToastUitl.showShort(R.string.picture_camera);
                            UIHelper.setDialogCancel(popup_discovery_dialog);
                        }
                    }

                    // A failed permission stream is ignored, which leaves the sheet open.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * A confirm dialog whose positive button closes the screen through AppManager. The negative
     * button does nothing extra, so the draft stays on screen.
     */
    private void showBackDialog() {
        new AlertDialog(this).builder()
                .setTitle("确定取消吗？")
                .setPositiveButton("确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppManager.getAppManager().finishActivity();
                            }

                        })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                    }
                })
                .setMsg("如果选择确定，您填好的信息和已选择的图片将被丢弃。")
                .show();
    }

    @Override
    public void onBackPressed() {
        // The system back button follows the same rule as the toolbar's cancel text.
        if (isHasContent()) {
            showBackDialog();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    /**
     * True when any media is selected or the trimmed text is non-empty. In video mode selectList
     * always holds the video, so the dialog always shows.
     */
    private boolean isHasContent() {
        return !UIHelper.isEmpty(selectList) || !TextUtils.isEmpty(etContent.getText().toString().trim());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any upload or publish request still tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        // Dismisses the picker sheet if one was created.
        UIHelper.setDialogCancel(popup_discovery_dialog);
        selectList.clear();
        successImageList.clear();
        if (adapter != null) {
            adapter = null;
        }
    }
}
