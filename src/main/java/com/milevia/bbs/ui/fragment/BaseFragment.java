package com.milevia.bbs.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.milevia.bbs.app.App;
import com.milevia.bbs.dialog.LoadingDialog;
import com.milevia.bbs.utils.CommonShared;

/**
 * Base for the fragments: subclasses supply the layout id and initView, like BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);
        // Bound before initView so its @BindView fields are set. Not unbound: a network answer
        // arriving after the view is gone then still finds its fields.
        ButterKnife.bind(this, view);
        initView(savedInstanceState);
        return view;
    }

    public abstract int getContentViewId();

    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 获取sp辅助类
     */
    public CommonShared getCommonShared() {
        return App.getInstance().getCommonShared();
    }

    public void startProgressDialog() {
        LoadingDialog.showDialogForLoading(getActivity());
    }

    public void stopProgressDialog() {
        LoadingDialog.cancelDialogForLoading();
    }
}
