/*
 * Lets the user write a forum reply and either publish it as a new reply or save it as an edit of
 * an existing one, chosen by the boolean extra forum_bbs_comment_edit. initView sets up the title
 * bar, the emoji input menu and any prefilled text from the intent, and the right title text then
 * validates the input and calls gotoReleaseComment or gotoEditComment. Both send a GET request
 * built from ids in the intent extras and show a progress dialog until the callback. On
 * return_code 1 they post ForumSentenceEvent(true) and finish, and onDestroy cancels requests
 * tagged with this activity.
 */
package com.milevia.bbs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.emojicon.EmojiChatInputMenu;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.event.ForumSentenceEvent;
import com.milevia.bbs.model.ReleaseBbsModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ReleaseCommentActivity extends BaseActivity {
    @BindView(R.id.et_comment)
    EditText etComment;
    @BindView(R.id.input_menu)
    EmojiChatInputMenu inputMenu;
    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    /**
     * Read once from the intent in initView; true sends the text to the edit endpoint instead of
     * the reply endpoint.
     */
    private boolean isCommentEdit;

    @Override
    public int getContentViewId() {
        return R.layout.activity_release_comment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("发布评论");
        homeToolbar.setLeftText("取消");
        // The left text only calls AppManager's finishActivity; nothing is sent.
        homeToolbar.setOnClickTextLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        // The emoji menu is initialised with its own input row and keyboard hidden, and is bound
        // to etComment so chosen emoji are inserted into the comment field.
        inputMenu.init();
        inputMenu.setInputVisible(false);
        inputMenu.setInputKeyBoardVisible(false);
        inputMenu.setEditText(etComment);
        homeToolbar.setRightText("发表");
        isCommentEdit = getIntent().getBooleanExtra("forum_bbs_comment_edit",false);
        // Existing text passed in the intent is loaded and the cursor is placed after its last
        // character, so a 12-character text gives selection 12.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("forum_bbs_comment_content"))){
            etComment.setText(getIntent().getStringExtra("forum_bbs_comment_content"));
            etComment.setSelection(getIntent().getStringExtra("forum_bbs_comment_content").length());
        }
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which UIHelper.isFastDoubleClick returns true are ignored, so a rapid
                // second tap does not start another request.
                if (!UIHelper.isFastDoubleClick()){
                    // The check uses the trimmed text, so input of only spaces is rejected with a
                    // toast, and the same trimmed text is what gets sent as message.
                    if (TextUtils.isEmpty(etComment.getText().toString().trim())){
                        ToastUitl.showShort("请输入回复内容");
                    }else {
                        if (isCommentEdit){
                            gotoEditComment();
                        }else {
                            gotoReleaseComment();
                        }
                    }
                }
            }
        });
    }

    /**
     * 发表帖子回复
     */
    private void gotoReleaseComment() {
        // With no network only a toast is shown, and no dialog is started.
        if (!UIHelper.isNetWorkAvilable()){
            ToastUitl.showShort("网络不可用");
        }else {
            startProgressDialog();
            // The request is tagged with this activity so onDestroy can cancel it. When
            // forum_bbs_pid is empty, the comment and pid parameters are added under an empty key;
            // otherwise comment=yes and the pid are sent with the reply. fid is treated the same
            // way, depending on forum_module_fid_id.
            OkHttpUtils
                    .get()
                    .tag(this)
                    .addParams("uid", getCommonShared().getUserId())
                    .url(Api.FORUM_RELEASE_BBS)
                    .addParams("message",etComment.getText().toString().trim())
                    .addParams("action","reply")
                    .addParams(TextUtils.isEmpty(getIntent().getStringExtra("forum_bbs_pid"))?"":"comment",TextUtils.isEmpty(getIntent().getStringExtra("forum_bbs_pid"))?"":"yes")
                    .addParams("tid",getIntent().getStringExtra("forum_module_bbs_tid"))
                    .addParams("subject","")
                    .addParams("isCouplet","0")
                    .addParams(TextUtils.isEmpty(getIntent().getStringExtra("forum_bbs_pid"))?"":"pid",getIntent().getStringExtra("forum_bbs_pid"))
                    .addParams(TextUtils.isEmpty(getIntent().getStringExtra("forum_module_fid_id"))?"":"fid",getIntent().getStringExtra("forum_module_fid_id"))
                    .build()
                    .execute(new StringCallback() {
                        // A failed request only closes the dialog and logs the error, so the
                        // screen and the typed text stay as they were.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            stopProgressDialog();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The dialog is closed before parsing, so it comes down even when
                            // parsing throws.
                            stopProgressDialog();
                            if (response!=null){
                                try {
                                    ReleaseBbsModel model = JSONObject.parseObject(response, ReleaseBbsModel.class);
                                    if (model!=null){
                                        // return_code 1 counts as success and the event is posted
                                        // before finish. Any other code shows the server's
                                        // return_info as a toast, while a null model or a parse
                                        // error shows nothing and leaves the screen open.
                                        if (model.getReturn_code()==1){
                                            EventBusUtils.post(new ForumSentenceEvent(true));
                                            ToastUitl.showShort("回复成功");
                                            finish();
                                        }else {
                                            ToastUitl.showShort(model.getReturn_info());
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 编辑帖子回复
     */
    private void gotoEditComment() {
        if (!UIHelper.isNetWorkAvilable()){
            ToastUitl.showShort("网络不可用");
        }else {
            startProgressDialog();
            // Unlike the reply request, fid and pid are sent under fixed keys, taken from the
            // intent extras as they are.
            OkHttpUtils
                    .get()
                    .url(Api.FORUM_EDIT_BBS)
                    .addParams("uid",getCommonShared().getUserId())
                    .addParams("fid",getIntent().getStringExtra("forum_module_fid_id"))
                    .addParams("message",etComment.getText().toString().trim())
                    .addParams("typeid","")
                    .addParams("subject","")
                    .addParams("pid",getIntent().getStringExtra("forum_bbs_pid"))
                    .addParams("tid",getIntent().getStringExtra("forum_module_bbs_tid"))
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
                            if (response!=null){
                                try {
                                    ReleaseBbsModel model = JSONObject.parseObject(response, ReleaseBbsModel.class);
                                    if (model!=null){
                                        // Outcome handling matches the reply path, with a
                                        // different success toast.
                                        if (model.getReturn_code()==1){
                                            EventBusUtils.post(new ForumSentenceEvent(true));
                                            ToastUitl.showShort("编辑成功");
                                            finish();
                                        }else {
                                            ToastUitl.showShort(model.getReturn_info());
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the emoji menu's onBackPressed as the screen goes away, then cancels outstanding
        // requests tagged with this activity.
        inputMenu.onBackPressed();
        OkHttpUtils.getInstance().cancelTag(this);
        etComment.setText(null);
    }
}
