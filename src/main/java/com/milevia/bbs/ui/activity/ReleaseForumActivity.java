/*
 * Lets the user write a forum post (title, body, a type picked from a horizontal list, and
 * images), uploads any local images one at a time, and then submits the post as a new thread or as
 * an edit. initView(Bundle) first asks for the type list for the forum id in the intent, then sets
 * up the toolbar, the type list, the image grid and the delete controls. Pressing the right
 * toolbar text checks the input and keeps image paths that are already remote in successImageList.
 * It then starts the gotoUploadImage chain, which calls itself once per image until every image
 * has a URL, and then calls gotoReleaseBbs. typeId, localMediaList and successImageList are shared
 * by these callbacks; a successful submit posts EventBus events and finishes the activity.
 */
package com.milevia.bbs.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.ForumTypeAdapter;
import com.milevia.bbs.adapter.ReleaseForumAdapter;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.dialog.AlertDialog;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.event.ForumSentenceEvent;
import com.milevia.bbs.event.ReleaseForumEvent;
import com.milevia.bbs.model.ReleaseBbsModel;
import com.milevia.bbs.model.ReleaseForumTypeModel;
import com.milevia.bbs.model.UploadImageDiscoveryModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.NoScrollGridView;
import com.milevia.bbs.view.TitleBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * des:论坛发布帖子
 */
public class ReleaseForumActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.et_release_title)
    EditText etReleaseTitle;
    @BindView(R.id.et_release_content)
    EditText etReleaseContent;
    @BindView(R.id.rcy_horizontal)
    RecyclerView rcyHorizontal;
    @BindView(R.id.gv_release_img)
    NoScrollGridView gvReleaseImg;
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    /**
     * 类型的id
     */
    private String typeId;
    /**
     * Adapter for the horizontal type list; getTypeList's response fills it, and the item click
     * handler reads list through it to set typeId.
     */
    private ForumTypeAdapter adapter;
    /**
     * Type entries from the server, cleared and refilled on each successful type-list response and
     * cleared again in onDestroy.
     */
    private List<ReleaseForumTypeModel.DatasBean.TypelistBean> list = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_release_forum;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getTypeList only starts an asynchronous request; the type adapter that its response
        // refreshes is created by initView() just below.
        getTypeList();
        initView();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("发布帖子");
        homeToolbar.setLeftText("取消");
        homeToolbar.setOnClickTextLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel asks for confirmation only when isHasContent() finds a title, body,
                // chosen type or image; otherwise the screen closes at once through AppManager.
                if (isHasContent()) {
                    showBackDialogView();
                } else {
                    AppManager.getAppManager().finishActivity();
                }
            }
        });
        // Edit mode is on only when the intent carries a non-empty forum_bbs_title; this flag
        // later picks the edit URL and sends the pid and tid extras in gotoReleaseBbs.
        isEdit = !TextUtils.isEmpty(getIntent().getStringExtra("forum_bbs_title"));
        if (isEdit) {
            etReleaseTitle.setText(getIntent().getStringExtra("forum_bbs_title"));
            etReleaseContent.setText(getIntent().getStringExtra("forum_bbs_content"));
            homeToolbar.setRightText("修改");
        } else {
            homeToolbar.setRightText("发布");
        }
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastDoubleClick drops rapid repeat taps so one press starts at most one upload
                // and submit chain.
                if (!UIHelper.isFastDoubleClick()) {
                    if (TextUtils.isEmpty(typeId)) {
                        ToastUitl.showShort("请选择发布的类型");
                    } else if (TextUtils.isEmpty(etReleaseTitle.getText().toString().trim()) || TextUtils.isEmpty(etReleaseContent.getText().toString().trim())) {
                        ToastUitl.showShort("请填写内容");
                    } else {
                        // successImageList is rebuilt on every press: paths containing "http"
                        // count as already uploaded. Example: [remote, local, local] gives size 1,
                        // mUploadPhotoNum 2, and the upload starts at index 1.
                        successImageList.clear();
                        for (LocalMedia localMedia : localMediaList) {
                            if (localMedia.getPath().contains("http")) {
                                successImageList.add(localMedia.getPath());
                            }
                        }
                        // Number of images that still need uploading; zero submits at once, and
                        // any positive count starts the recursive upload chain.
                        mUploadPhotoNum = localMediaList.size() - successImageList.size();
                        if (mUploadPhotoNum == 0) {
                            gotoReleaseBbs();
                        } else if (mUploadPhotoNum > 0) {
                            gotoUploadImage(localMediaList.get(successImageList.size()));
                        }
                    }
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcyHorizontal.setLayoutManager(linearLayoutManager);
        // The adapter holds the same list object that getTypeList refills, so notifyDataSetChanged
        // there is enough to show new types.
        adapter = new ForumTypeAdapter(this, list);
        rcyHorizontal.setAdapter(adapter);
        adapter.setOnItemClickListener(new ForumTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the tapped type as selected and redraws the row; typeId then comes from
                // the same list entry, which is what makes submit pass its type check.
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                typeId = list.get(position).getTypeid();
            }
        });
        // A serializable image list passed as discovery_image replaces the current images, so the
        // post opens with those pictures already in the grid.
        if (!UIHelper.isEmpty((List) getIntent().getSerializableExtra("discovery_image"))) {
            localMediaList.clear();
            localMediaList.addAll((List<LocalMedia>) getIntent().getSerializableExtra("discovery_image"));
        }
        // The delete bar is shown only while there is at least one image; every place that changes
        // localMediaList repeats this check.
        llDelete.setVisibility(UIHelper.isEmpty(localMediaList) ? View.GONE : View.VISIBLE);
        releaseForumAdapter = new ReleaseForumAdapter(this);
        releaseForumAdapter.setList(localMediaList);
        gvReleaseImg.setAdapter(releaseForumAdapter);
        gvReleaseImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A click at position equal to localMediaList.size() opens the photo-source
                // dialog; any lower position opens a preview of the images starting at that index.
                if (position == localMediaList.size()) {
                    showDiscoveryPopupDialog();
                } else {
                    PictureSelector.create(ReleaseForumActivity.this).externalPicturePreview(position, localMediaList);
                }
            }
        });
        releaseForumAdapter.setDelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete button's tag holds the image index; after removing it the grid is
                // redrawn and the delete bar is hidden once the list is empty.
                int position = (int) view.getTag();
                localMediaList.remove(position);
                releaseForumAdapter.notifyDataSetChanged();
                llDelete.setVisibility(UIHelper.isEmpty(localMediaList) ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Grid adapter for the images; onActivityResult hands it a new list, and tv_status switches it
     * in and out of delete mode.
     */
    private ReleaseForumAdapter releaseForumAdapter;
    /**
     * Images shown in the grid. onActivityResult may replace this list object, and each listener
     * reads the field at call time, so all of them see the current list.
     */
    private List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * A new dialog is built on every showDiscoveryPopupDialog call; onClick and setPermission
     * dismiss it through UIHelper.setDialogCancel.
     */
    private Dialog popup_forum_dialog;

    /**
     * 展示动态帖子发布图片的dialog
     */
    public void showDiscoveryPopupDialog() {
        // ActionSheetDialogStyle is used together with the bottom gravity and full width set below
        // so the dialog sits as a bottom sheet.
        popup_forum_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充弹框布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_discovery_dialog_layout, null);
        //将布局设置给Dialog
        popup_forum_dialog.setContentView(dialogView);
        //获取Dialog所在的窗体
        Window dialogWindow = popup_forum_dialog.getWindow();
        //设置Dialog从窗体底部弹出
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            //设置窗口宽度为充满全屏
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            //将属性设置给窗体
            dialogWindow.setAttributes(lp);
        }
        // The lookups run on the dialog because the views belong to the inflated popup layout, not
        // to the activity.
        TextView tv_type = popup_forum_dialog.findViewById(R.id.tv_type);
        tv_type.setText("请选择照片来源");
        //弹出的页面设置参数
        popup_forum_dialog.findViewById(R.id.tv_camera).setOnClickListener(this);
        popup_forum_dialog.findViewById(R.id.tv_album).setOnClickListener(this);
        popup_forum_dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popup_forum_dialog.show();
    }


    /**
     * 获取帖子的分类
     */
    private void getTypeList() {
        // Without a network only a toast is shown; the type list stays empty, so no type can be
        // chosen and submit keeps asking for one.
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            // Tagging with this activity lets onDestroy cancel the request through cancelTag.
            OkHttpUtils.get()
                    .tag(this)
                    .url(Api.FORUM_RELEASE_TYPE)
                    .addParams("fid", getIntent().getStringExtra("forum_module_fid_id"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            stopProgressDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            stopProgressDialog();
                            if (response != null) {
                                try {
                                    ReleaseForumTypeModel model = JSONObject.parseObject(response, ReleaseForumTypeModel.class);
                                    // Only return_code 1 replaces the types; any other code, a
                                    // null response or a parse error leaves the current list as it
                                    // is.
                                    if (model != null && model.getReturn_code() == 1) {
                                        list.clear();
                                        list.addAll(model.getDatas().getTypelist());
                                        adapter.notifyDataSetChanged();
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
     * 上传图片
     */
    private void gotoUploadImage(final LocalMedia localMedia) {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            String path;
            // The compressed file is preferred when present, since both picker modes are launched
            // with compress(true).
            if (localMedia.isCompressed()) {
                path = localMedia.getCompressPath();
            } else {
                path = localMedia.getPath();
            }
            File file = new File(path);
            // A path with no file on disk stops the chain here with a toast, and nothing is
            // uploaded or submitted.
            if (!file.exists()) {
                ToastUitl.showLong("文件不存在");
            } else {
                // num is the one-based position of this image: with one URL already in
                // successImageList the next upload sends "2". The file goes in the "pic" form
                // part.
                PostFormBuilder pfb = OkHttpUtils.post()
                        .tag(this)
                        .url(Api.UPLOAD_IMAGE_OR_VIDEO)
                        .addParams("uid", getCommonShared().getUserId())
                        .addParams("type", "doing")
                        .addParams("num", (successImageList.size() + 1) + "")
                        .addParams("uploadType", "image")
                        .addFile("pic", file.getName(), file);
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
                                        UploadImageDiscoveryModel imageDiscoveryModel = JSONObject.parseObject(response, UploadImageDiscoveryModel.class);
                                        if (imageDiscoveryModel != null) {
                                            if (imageDiscoveryModel.getReturn_code() == 1) {
                                                // Each URL is appended and the next index is
                                                // successImageList.size(). Example: with three local
                                                // images, size 1 uploads index 1, size 2 uploads
                                                // index 2, size 3 submits.
                                                successImageList.add(imageDiscoveryModel.getDatas().getFileurl());
                                                if (successImageList.size() < localMediaList.size()) {
                                                    gotoUploadImage(localMediaList.get(successImageList.size()));
                                                } else {
                                                    gotoReleaseBbs();
                                                }
                                            } else {
                                                // A non-1 code shows the server text and ends the
                                                // chain. The next submit rebuilds successImageList
                                                // only from paths containing "http", so the local
                                                // images are all sent again.
                                                ToastUitl.showShort(imageDiscoveryModel.getReturn_info());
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
     * 发布帖子
     */
    private void gotoReleaseBbs() {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            startProgressDialog();
            // The URL depends on isEdit; pid and tid come from the intent only in edit mode and
            // are empty strings otherwise. action is always "newthread".
            OkHttpUtils.get()
                    .url(isEdit ? Api.FORUM_EDIT_BBS : Api.FORUM_RELEASE_BBS)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("fid", getIntent().getStringExtra("forum_module_fid_id"))
                    .addParams("typeid", typeId)
                    .addParams("message", etReleaseContent.getText().toString().trim())
                    .addParams("action", "newthread")
                    .addParams("subject", etReleaseTitle.getText().toString().trim())
                    .addParams("pid", isEdit ? getIntent().getStringExtra("forum_bbs_pid") : "")
                    .addParams("images", UIHelper.isEmpty(successImageList) ? "" : UIHelper.listToString(successImageList))
                    .addParams("tid", isEdit ? getIntent().getStringExtra("forum_bbs_tid") : "")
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
                            try {
                                if (response != null) {
                                    ReleaseBbsModel releaseBbsModel = JSONObject.parseObject(response, ReleaseBbsModel.class);
                                    if (releaseBbsModel != null) {
                                        if (releaseBbsModel.getReturn_code() == 1) {
                                            // ReleaseForumEvent is posted for every successful
                                            // submit; ForumSentenceEvent is added only after an
                                            // edit.
                                            EventBusUtils.post(new ReleaseForumEvent(true));
                                            if (isEdit) {
                                                ToastUitl.showShort("修改成功");
                                                EventBusUtils.post(new ForumSentenceEvent(true));
                                            } else {
                                                ToastUitl.showShort("发布成功");
                                            }
                                            // The screen closes only after a success; a failed
                                            // submit keeps the input so the user can try again.
                                            finish();
                                        } else {
                                            ToastUitl.showShort(releaseBbsModel.getReturn_info());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }


    /**
     * 退出编辑提示弹框
     */
    private void showBackDialogView() {
        // The positive button closes the screen through AppManager and drops the input; the
        // negative button's handler does nothing.
        new AlertDialog(this).builder()
                .setTitle("确定取消吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppManager.getAppManager().finishActivity();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setMsg("如果选择“确定”，您填好的信息将被丢弃。")
                .show();
    }

    /**
     * Delete-mode flag switched by tv_status and passed to the grid adapter, together with the
     * matching label text.
     */
    private boolean isDelete;
    private boolean isEdit;
    /**
     * Set on each submit press; it only decides between submitting at once and starting the
     * uploads.
     */
    private int mUploadPhotoNum;
    /**
     * Remote image URLs in list order. Its size is the index of the next image to upload and the
     * base for the num parameter, and gotoReleaseBbs joins it into the images field.
     */
    private List<String> successImageList = new ArrayList<>();

    /**
     * Butter Knife binds tv_status and tv_cancel here; the dialog's tv_camera, tv_album and
     * tv_cancel reach this method through the listeners set in showDiscoveryPopupDialog.
     */
    @OnClick({R.id.tv_status, R.id.tv_cancel})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_status:
                // Each tap flips between normal and delete mode, changes the label to match, and
                // redraws the grid so the delete buttons appear or disappear.
                if (isDelete) {
                    isDelete = false;
                    tvStatus.setText("删除图片");
                } else {
                    tvStatus.setText("完成");
                    isDelete = true;
                }
                releaseForumAdapter.setDelete(isDelete);
                releaseForumAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_camera:
                // The argument follows setPermission's contract: 1 opens the camera and 2 opens
                // the album.
                setPermission(1);
                break;
            case R.id.tv_album:
                setPermission(2);
                break;
            case R.id.tv_cancel:
                UIHelper.setDialogCancel(popup_forum_dialog);
                break;
        }
    }


    /**
     * 权限动态申请
     *
     * @param type 1--拍照  2--相册
     */
    private void setPermission(final int type) {
        // Storage and camera permissions are requested together for both sources; RxPermissions
        // emits true only when every requested permission is granted.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    if (type == 1) {
                        // selectionMode(2) allows picking several images. Passing localMediaList
                        // as selectionMedia hands the current images to the picker, and request
                        // code 188 routes the result to onActivityResult.
                        PictureSelector.create(ReleaseForumActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .selectionMode(2)
                                .compressGrade(4)
                                .compress(true)
                                .previewImage(true)
                                .compressMode(1)
                                .glideOverride(160, 160)
                                .selectionMedia(localMediaList)
                                .forResult(188);
                    } else {
                        // The album allows up to nine images in a four-column grid, with GIFs and
                        // no camera tile, and returns through the same request code 188.
                        PictureSelector.create(ReleaseForumActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .maxSelectNum(9)
                                .imageSpanCount(4)
                                .selectionMode(2)
                                .compressGrade(4)
                                .isCamera(false)
                                .isZoomAnim(true)
                                .compress(true)
                                .selectionMedia(localMediaList)
                                .compressMode(1)
                                .glideOverride(160, 160)
                                .isGif(true)
                                .forResult(188);
                    }
                    // The source dialog is closed in both branches, after the picker is launched
                    // or after the permission toast.
                    UIHelper.setDialogCancel(popup_forum_dialog);
                } else {
                    ToastUitl.showShort(R.string.picture_camera);
                    UIHelper.setDialogCancel(popup_forum_dialog);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with request code 188 is handled, so a cancelled picker leaves the
        // images unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // A non-empty result replaces the whole list object and is given to the
                    // adapter again; an empty result keeps the previous images.
                    if (!UIHelper.isEmpty(PictureSelector.obtainMultipleResult(data))) {
                        localMediaList = PictureSelector.obtainMultipleResult(data);
                        releaseForumAdapter.setList(localMediaList);
                        releaseForumAdapter.notifyDataSetChanged();

                    }
                    // The delete bar is updated for both the replaced list and the kept list.
                    llDelete.setVisibility(UIHelper.isEmpty(localMediaList) ? View.GONE : View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * 是否有输入内容
     */
    private boolean isHasContent() {
        // Any one of a trimmed title, a trimmed body, a chosen type or at least one image counts
        // as unsaved content.
        return !TextUtils.isEmpty(etReleaseTitle.getText().toString().trim()) || !TextUtils.isEmpty(etReleaseContent.getText().toString().trim())
                || !TextUtils.isEmpty(typeId) || !UIHelper.isEmpty(localMediaList);
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same rule as the toolbar's cancel text.
        if (isHasContent()) {
            showBackDialogView();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup after super.onDestroy: drops both adapters and the type data, and cancels every
        // request tagged with this activity (the type list and the image uploads).
        if (adapter != null) {
            adapter = null;
        }
        list.clear();
        typeId = null;
        OkHttpUtils.getInstance().cancelTag(this);

        if (releaseForumAdapter != null) {
            releaseForumAdapter = null;
        }
        localMediaList.clear();

    }
}
