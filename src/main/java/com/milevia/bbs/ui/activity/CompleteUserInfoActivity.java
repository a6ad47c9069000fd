/*
 * Lets the signed-in user edit their profile (avatar, gender, nickname, address, signature) and
 * send it to the server. initView(Bundle) registers for bus events, wires the title bar and text
 * watchers, then setData fills the fields from getCommonShared(). Taps go to one onClick, which
 * also receives clicks from the two dialogs built here. Avatar changes go through a permission
 * request, the picker (request code 188), onActivityResult and a multipart upload. Saving sends
 * the form fields in a GET. Both success paths store the new data in getCommonShared() and post
 * PersonEvent(1).
 */
package com.milevia.bbs.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.event.CompleteUserInfoEvent;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.event.PersonEvent;
import com.milevia.bbs.model.CompleteInfoModel;
import com.milevia.bbs.model.UploadAvatarModel;
import com.milevia.bbs.model.UserInfo;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ImageLoaderUtils;
import com.milevia.bbs.utils.ToastUitl;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.iv_portrait)
    ImageView ivPortrait;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.et_nick)
    EditText etNick;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.iv_delete_nick)
    ImageView ivDeleteNick;
    @BindView(R.id.iv_delete_address)
    ImageView ivDeleteAddress;
    @BindView(R.id.et_signature)
    EditText etSignature;
    @BindView(R.id.iv_delete_et_signature)
    ImageView ivDeleteEtSignature;
    /**
     * Holds the picker's last result; onActivityResult replaces it wholesale and onDestroy clears
     * it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * A new dialog is built on each avatar tap; the field keeps the latest one so onClick,
     * setPermission and onDestroy can dismiss it.
     */
    private Dialog popup_portrait_dialog;
    private Dialog dialogGender;
    /**
     * Gender code sent with the save request: "1" for 男, "2" for 女, "0" for 保密. Set by setData and
     * by the three options in the gender dialog.
     */
    private String gender;

    /**
     * Only forwards to the superclass; setup happens in initView(Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_complete_user_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; needed for onCompleteUserInfoEventPost to
        // receive events.
        EventBusUtils.register(this);
        // Must run before setData: the watchers are attached here, so setData's setText calls fire
        // afterTextChanged and the clear icons start out matching the prefilled text.
        initView();
        setData();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("完善资料");
        homeToolbar.setBackIcon(R.drawable.ic_back);
        homeToolbar.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        etNick.addTextChangedListener(textWatcher);
        etAddress.addTextChangedListener(textWatcher);
        etSignature.addTextChangedListener(textWatcher);
    }

    private void setData() {
        // With no stored avatar URL, the bundled default image is shown rather than loading an
        // empty URL.
        if (TextUtils.isEmpty(getCommonShared().getUserAvatar())) {
            ivPortrait.setImageResource(R.drawable.ic_default_portrait);
        } else {
            ImageLoaderUtils.displayRoundAvatar(this, ivPortrait, getCommonShared().getUserAvatar());
        }
        // Any stored value other than "1" or "2", such as "0", is shown as 保密 and saved back as
        // "0".
        if (getCommonShared().getUserGender().equals("1")) {
            tvGender.setText("男");
            gender = "1";
        } else if (getCommonShared().getUserGender().equals("2")) {
            tvGender.setText("女");
            gender = "2";
        } else {
            tvGender.setText("保密");
            gender = "0";
        }
        etNick.setText(getCommonShared().getUserName());
        // Puts the cursor after the prefilled nickname, e.g. after the 5th character for a
        // 5-character name.
        etNick.setSelection(getCommonShared().getUserName().length());
        etAddress.setText(getCommonShared().getUserHomeAddress());
        etSignature.setText(getCommonShared().getUserSignature());
    }

    /**
     * One watcher is shared by all three fields, so an edit in any field re-checks all three clear
     * icons.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps each icon's space, so the row layout does not shift
            // as text appears or vanishes.
            ivDeleteNick.setVisibility(!TextUtils.isEmpty(etNick.getText()) ? View.VISIBLE : View.INVISIBLE);
            ivDeleteAddress.setVisibility(!TextUtils.isEmpty(etAddress.getText()) ? View.VISIBLE : View.INVISIBLE);
            ivDeleteEtSignature.setVisibility(TextUtils.isEmpty(etSignature.getText()) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private void showDialogForGenderSelect() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_gender_select_dialog, null);
        // A fresh dialog is built on every tap and stored in dialogGender, so the option handlers
        // in onClick close the one currently shown.
        dialogGender = new Dialog(this, R.style.CustomProgressDialog);
        // The gender dialog's content fills the dialog in both directions.
        dialogGender.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The options route to this activity's onClick, which maps tv_girl to "2", tv_boy to "1"
        // and tv_secret to "0".
        view.findViewById(R.id.tv_girl).setOnClickListener(this);
        view.findViewById(R.id.tv_boy).setOnClickListener(this);
        view.findViewById(R.id.tv_secret).setOnClickListener(this);
        dialogGender.show();
    }

    public void showPortraitPopupDialog() {
        // Each call builds a new dialog; its options call back into onClick (camera, album, system
        // portrait, cancel).
        popup_portrait_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_portrait_dialog_layout, null);
        popup_portrait_dialog.setContentView(dialogView);
        Window dialogWindow = popup_portrait_dialog.getWindow();
        if (dialogWindow != null) {
            // Pins the dialog to the bottom and stretches it to full width so it shows as an
            // action sheet.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

        popup_portrait_dialog.findViewById(R.id.tv_camera).setOnClickListener(this);
        popup_portrait_dialog.findViewById(R.id.tv_album).setOnClickListener(this);
        popup_portrait_dialog.findViewById(R.id.tv_system_portrait).setOnClickListener(this);
        popup_portrait_dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popup_portrait_dialog.show();
    }

    /**
     * Called from onActivityResult with the chosen image's path. Sends the user id and the file as
     * a multipart POST tagged with this activity, so onDestroy can cancel it.
     */
    private void gotoUploadPortrait(String picPath) {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            PostFormBuilder pfb = OkHttpUtils.post()
                    .tag(this)
                    .url(Api.UPLOAD_PORTRAIT)
                    .addParams("uid", getCommonShared().getUserId());
            File file = new File(picPath);
            // A missing file ends the upload here with a toast; nothing is sent.
            if (!file.exists()) {
                ToastUitl.showLong("文件不存在");
            } else {
                // The image goes in the "pic" form field under its own file name.
                pfb.addFile("pic", file.getName(), file)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Network failures are only logged; the user gets no message.
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                if (response != null) {
                                    try {
                                        UploadAvatarModel model = JSONObject.parseObject(response, UploadAvatarModel.class);
                                        if (model != null) {
                                            // A return_code of 1 plus the marker
                                            // "api_uploadavatar_success" counts as success. Then
                                            // the new icon URL is stored, shown at once, and
                                            // PersonEvent(1) is posted. Any other code shows the
                                            // server's return_info.
                                            if (model.getReturn_code() == 1) {
                                                if (model.getDatas().getUploadavatar().equals("api_uploadavatar_success")) {
                                                    ToastUitl.showShort("上传成功");
                                                    getCommonShared().setUserAvatar(model.getDatas().getIconurl());
                                                    ImageLoaderUtils.displayRoundAvatar(CompleteUserInfoActivity.this, ivPortrait, model.getDatas().getIconurl());
                                                    EventBusUtils.post(new PersonEvent(1));
                                                } else {
                                                    ToastUitl.showShort("上传失败");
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
    }

    /**
     * Sends the trimmed nickname ("realname"), the gender code, the address and the signature
     * ("sightml") with an empty email. The request is tagged with this activity so onDestroy can
     * cancel it.
     */
    private void gotoSave() {
        if (!UIHelper.isNetWorkAvilable()) {
            ToastUitl.showShort("网络不可用");
        } else {
            // The progress dialog is stopped in both onError and onResponse, so it closes whatever
            // the outcome.
            startProgressDialog();
            OkHttpUtils.get()
                    .tag(this)
                    .url(Api.SAVE_INFO)
                    .addParams("uid", getCommonShared().getUserId())
                    .addParams("realname", etNick.getText().toString().trim())
                    .addParams("gender", gender)
                    .addParams("address", etAddress.getText().toString().trim())
                    .addParams("sightml", etSignature.getText().toString().trim())
                    .addParams("email", "")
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
                                    CompleteInfoModel model = JSONObject.parseObject(response, CompleteInfoModel.class);
                                    if (model != null) {
                                        if (model.getReturn_code() == 1) {
                                            // The server's signature arrives in sightml, but the
                                            // stored UserInfo uses desc, so it is copied over
                                            // before saving.
                                            UserInfo info = model.getDatas().getUcresult();
                                            info.desc = model.getDatas().getUcresult().sightml;
                                            getCommonShared().setUserInfo(info);
                                            EventBusUtils.post(new PersonEvent(1));
                                            // The activity closes only on success; on failure the
                                            // user stays on the form.
                                            finish();
                                        }
                                        // Runs on both paths, so the server's return_info message
                                        // shows whether the save worked or not.
                                        ToastUitl.showShort(model.getReturn_info());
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
     * ButterKnife binds the layout views listed here, and the two dialogs register their own
     * option views with setOnClickListener(this), so one switch handles every tap on this screen.
     */
    @OnClick({R.id.tv_save, R.id.iv_portrait, R.id.ll_gender_select, R.id.iv_delete_nick, R.id.iv_delete_address, R.id.iv_delete_et_signature})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_portrait:
                showPortraitPopupDialog();
                break;
            case R.id.ll_gender_select:
                showDialogForGenderSelect();
                break;
            case R.id.tv_save:
                gotoSave();
                break;
            case R.id.iv_delete_nick:
                // Clearing the text also fires the shared watcher, which hides this clear icon.
                etNick.setText(null);
                break;
            case R.id.iv_delete_address:
                etAddress.setText(null);
                break;
            case R.id.iv_delete_et_signature:
                etSignature.setText(null);
                break;
            case R.id.tv_girl:
                tvGender.setText("女");
                gender = "2";
                // Each gender option updates the label and the code together, then closes the
                // dialog; nothing is sent until Save.
                UIHelper.setDialogCancel(dialogGender);
                break;
            case R.id.tv_boy:
                tvGender.setText("男");
                gender = "1";
                UIHelper.setDialogCancel(dialogGender);
                break;
            case R.id.tv_secret:
                tvGender.setText("保密");
                gender = "0";
                UIHelper.setDialogCancel(dialogGender);
                break;
            case R.id.tv_camera:
                // 1 opens the camera and 2 opens the album; setPermission treats any value other
                // than 1 as the album.
                setPermission(1);
                break;
            case R.id.tv_album:
                setPermission(2);
                break;
            case R.id.tv_cancel:
                UIHelper.setDialogCancel(popup_portrait_dialog);
                break;
            case R.id.tv_system_portrait:
                // The portrait dialog is closed as soon as the system-portrait screen is started.
                UIHelper.showSystemPortraitActivity(this);
                UIHelper.setDialogCancel(popup_portrait_dialog);
                break;
        }
    }

    /**
     * Asks for storage and camera access together, then opens the camera or the gallery. Both
     * routes use request code 188, which onActivityResult matches to start the upload.
     */
    private void setPermission(final int type) {
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // On a false result no picker opens; a toast explains why and the portrait
                        // dialog closes.
                        if (aBoolean) {
                            if (type == 1) {
                                PictureSelector.create(CompleteUserInfoActivity.this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .selectionMode(1)
                                        .compressGrade(3)
                                        .compress(true)
                                        .previewImage(true)
                                        .compressMode(1)
                                        .glideOverride(160, 160)
                                        .isGif(true)
                                        .forResult(188);
                            } else {
                                PictureSelector.create(CompleteUserInfoActivity.this)
                                        .openGallery(PictureMimeType.ofImage())
                                        .theme(R.style.picture_default_style)
                                        .maxSelectNum(1)
                                        .imageSpanCount(4)
                                        .selectionMode(1)
                                        .compressGrade(3)
                                        .isCamera(false)
                                        .isZoomAnim(true)
                                        .compress(true)
                                        .compressMode(1)
                                        .glideOverride(160, 160)
                                        .isGif(true)
                                        .forResult(188);
                            }
                            // Closes the portrait dialog once the picker has been started.
                            UIHelper.setDialogCancel(popup_portrait_dialog);
                        } else {
                            ToastUitl.showShort(R.string.picture_camera);
                            UIHelper.setDialogCancel(popup_portrait_dialog);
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
        // Cancelled or failed picks (any result other than RESULT_OK) are ignored, and so is every
        // request code but 188.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188: // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    if (!UIHelper.isEmpty(selectList)) {
                        String path;
                        // Prefers the compressed copy when the picker made one and falls back to
                        // the original path. Only the first item is used.
                        if (selectList.get(0).isCompressed()) {
                            path = selectList.get(0).getCompressPath();
                        } else {
                            path = selectList.get(0).getPath();
                        }
                        gotoUploadPortrait(path);
                    }
                    break;
            }
        }
    }

    /**
     * POSTING runs the handler on the thread that posted the event. When refresh is set, it
     * reloads the avatar from getCommonShared() and forwards PersonEvent(1).
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCompleteUserInfoEventPost(CompleteUserInfoEvent event) {
        if (event.isRefresh()) {
            ImageLoaderUtils.displayRoundAvatar(this, ivPortrait, getCommonShared().getUserAvatar());
            EventBusUtils.post(new PersonEvent(1));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Cancels both requests tagged with this activity, so their callbacks stop updating views
        // or calling finish after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        selectList.clear();
        // Dismisses any dialog still open so it does not outlive the activity's window.
        UIHelper.setDialogCancel(popup_portrait_dialog);
        UIHelper.setDialogCancel(dialogGender);
    }
}
