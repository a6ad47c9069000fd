/*
 * Lets the user publish a new forum thread, or edit an existing one, with a title, a body and a
 * type picked from a horizontal list. The type request for the forum id in the intent is sent
 * before the views are wired, so its callback null-checks the adapter. A thread id in the intent
 * switches the screen into edit mode, which pre-fills the fields and chooses the edit endpoint.
 * The right toolbar action checks the input and submits it, and a success broadcasts events and
 * closes the screen. Requests are tagged with the activity and cancelled by that tag in onDestroy.
 */
package com.milevia.bbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.milevia.bbs.R;
import com.milevia.bbs.adapter.ForumTypeAdapter;
import com.milevia.bbs.app.Api;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.dialog.AlertDialog;
import com.milevia.bbs.event.EventBusUtils;
import com.milevia.bbs.event.ForumSentenceEvent;
import com.milevia.bbs.event.ReleaseForumEvent;
import com.milevia.bbs.model.ReleaseBbsModel;
import com.milevia.bbs.model.ReleaseForumTypeModel;
import com.milevia.bbs.utils.AppManager;
import com.milevia.bbs.utils.ToastUitl;
import com.milevia.bbs.view.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 发布词条的界面
 */

public class ReleaseSentenceActivity extends BaseActivity {

    @BindView(R.id.home_toolbar)
    TitleBar homeToolbar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.iv_delete_title)
    ImageView ivDeleteTitle;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.iv_delete_content)
    ImageView ivDeleteContent;
    @BindView(R.id.rcy_horizontal)
    RecyclerView rcyHorizontal;

    /**
     * Fixed once in initView from the presence of the thread id; it picks the toolbar label, the
     * endpoint, the mode-specific parameters and which events are posted after success.
     */
    private boolean isEdit;
    /**
     * Stays null until a type row is tapped, and both the submit check and the cancel check read
     * it; the type list is the only thing that sets it.
     */
    private String typeId;
    /**
     * Filled by the type request and read by the adapter and by the item click handler, so it must
     * keep the same order the adapter shows.
     */
    private List<ReleaseForumTypeModel.DatasBean.TypelistBean> list = new ArrayList<>();
    private ForumTypeAdapter adapter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_release_sentence;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The request is asynchronous, so calling it before initView still lets the adapter exist
        // by the time a normal response arrives.
        getTypeList();
        initView();
    }

    private void initView() {
        showStatusBarColor();
        setSupportActionBar(homeToolbar);
        homeToolbar.setTitleText("出句");
        homeToolbar.setLeftText("取消");
        homeToolbar.setOnClickTextLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes without asking only when the title and content are blank after
                // trimming and no type is chosen; any one of them set brings up the confirmation
                // dialog.
                if (TextUtils.isEmpty(etTitle.getText().toString().trim()) && TextUtils.isEmpty(etContent.getText().toString().trim()) && TextUtils.isEmpty(typeId)) {
                    AppManager.getAppManager().finishActivity();
                } else {
                    showBackDialogView();
                }
            }
        });

        // An empty or missing thread id means create mode; the title, content and author extras
        // are only read in edit mode.
        isEdit = !TextUtils.isEmpty(getIntent().getStringExtra("forum_bbs_tid"));
        if (isEdit) {
            etTitle.setText(getIntent().getStringExtra("forum_bbs_title"));
            etContent.setText(getIntent().getStringExtra("forum_bbs_content"));
            tvUserName.setVisibility(View.VISIBLE);
            tvUserName.setText("【" + getIntent().getStringExtra("forum_bbs_author") + "】");
            homeToolbar.setRightText("修改");
        } else {
            tvUserName.setVisibility(View.GONE);
            homeToolbar.setRightText("发布");
        }
        homeToolbar.setOnClickTextRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-double-click guard drops rapid repeat taps, so a double tap does not
                // send the same post twice.
                if (!UIHelper.isFastDoubleClick()) {
                    // The type is checked first, so a form that is empty and has no type shows
                    // only the type prompt.
                    if (TextUtils.isEmpty(typeId)) {
                        ToastUitl.showShort("请选择发布的类型");
                        return;
                    }
                    if (TextUtils.isEmpty(etContent.getText().toString().trim()) || TextUtils.isEmpty(etTitle.getText().toString().trim())) {
                        ToastUitl.showShort("请填写内容");
                        return;
                    }
                    gotoReleaseSentence();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcyHorizontal.setLayoutManager(linearLayoutManager);

        adapter = new ForumTypeAdapter(this, list);
        rcyHorizontal.setAdapter(adapter);
        adapter.setOnItemClickListener(new ForumTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The selection is marked in the adapter and redrawn before typeId is taken from
                // the same position, so the highlighted row and the submitted type match.
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                typeId = list.get(position).getTypeid();
            }
        });

        // One watcher instance serves both fields, so afterTextChanged cannot tell from its
        // argument alone which field changed.
        etContent.addTextChangedListener(textWatcher);
        etTitle.addTextChangedListener(textWatcher);
    }

    //  获取发布论坛的类型列表
    private void getTypeList() {
        // Without a network only a toast is shown and the list stays empty, so no type can be
        // chosen and submitting stays blocked.
        if (UIHelper.isNetWorkAvilable()) {
            startProgressDialog();
            OkHttpUtils.get().tag(this)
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
                                    // A return code other than 1, or a parse exception, leaves the
                                    // current list untouched.
                                    if (model != null && model.getReturn_code() == 1) {
                                        list.clear();
                                        list.addAll(model.getDatas().getTypelist());
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            ToastUitl.showShort("网络不可用");
        }
    }

    // 去发布词条
    private void gotoReleaseSentence() {
        if (UIHelper.isNetWorkAvilable()) {
            startProgressDialog();
            // The uid comes from shared user data, and the endpoint is chosen by isEdit.
            OkHttpUtils.get().tag(this).addParams("uid", getCommonShared().getUserId())
                    .url(isEdit ? Api.FORUM_EDIT_BBS : Api.FORUM_RELEASE_BBS)
                    .addParams("fid", getIntent().getStringExtra("forum_module_fid_id"))
                    .addParams("typeid", typeId)
                    .addParams("message", etContent.getText().toString().trim())
                    .addParams("subject", etTitle.getText().toString().trim())
                    .addParams("action", "newthread")
                    .addParams(isEdit ? "" : "isCouplet", isEdit ? "" : "1")
                    .addParams(isEdit ? "pid" : "", isEdit ? getIntent().getStringExtra("forum_bbs_pid") : "")
                    .addParams(isEdit ? "tid" : "", isEdit ? getIntent().getStringExtra("forum_bbs_tid") : "")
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
                                    ReleaseBbsModel model = JSONObject.parseObject(response, ReleaseBbsModel.class);
                                    if (model != null) {
                                        // A success always posts ReleaseForumEvent; edit mode also
                                        // posts ForumSentenceEvent. A null or unparsable response
                                        // closes only the progress dialog.
                                        if (model.getReturn_code() == 1) {
                                            EventBusUtils.post(new ReleaseForumEvent(true));
                                            if (isEdit) {
                                                EventBusUtils.post(new ForumSentenceEvent(true));
                                                ToastUitl.showShort("修改成功");
                                            } else {
                                                ToastUitl.showShort("发布成功");
                                            }
                                            finish();
                                        } else {
                                            // A failure keeps the screen open with the input
                                            // intact and shows the server's return_info text.
                                            ToastUitl.showShort(model.getReturn_info());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } else {
            ToastUitl.showShort("网络不可用");
        }
    }

    /**
     * Because both fields share this watcher, editable is whichever field just changed. Each icon
     * shows only when its own trimmed field is non-empty and editable is also non-empty. For
     * example, clearing the content hides both icons even if the title still has text, until the
     * title is edited again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            //  删除的按钮
            ivDeleteTitle.setVisibility((TextUtils.isEmpty(etTitle.getText().toString().trim()) || TextUtils.isEmpty(editable)) ? View.GONE : View.VISIBLE);
            ivDeleteContent.setVisibility((TextUtils.isEmpty(etContent.getText().toString().trim()) || TextUtils.isEmpty(editable)) ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Confirming closes the screen through the app manager and discards the input. The negative
     * button's listener is empty.
     */
    private void showBackDialogView() {
        new AlertDialog(this).builder().setTitle("确定取消吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppManager.getAppManager().finishActivity();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).setMsg("如果选择“确定”，您填好的信息将被丢弃。").show();
    }

    /**
     * Setting null empties the field, and the shared watcher then runs with an empty editable,
     * which hides both delete icons.
     */
    @OnClick({R.id.iv_delete_title, R.id.iv_delete_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete_title:
                etTitle.setText(null);
                break;
            case R.id.iv_delete_content:
                etContent.setText(null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This cancels any type or submit request still running, so its callback never runs after
        // the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        list.clear();
        if (adapter != null) {
            adapter = null;
        }
    }
}
