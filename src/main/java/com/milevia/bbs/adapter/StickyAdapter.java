package com.milevia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milevia.bbs.R;
import com.milevia.bbs.model.ForumModuleModel;

import java.util.List;

/**
 * Sticky threads above a module's thread list. Folded, it shows the first FOLD_COUNT threads and
 * puts a "展开更多" link on the last of them; the link calls the listener from setOnClickListener,
 * and setList(list, false) then shows them all. Row i is list item i.
 */
public class StickyAdapter extends BaseAdapter {

    private static final int FOLD_COUNT = 3;

    private Context context;
    private List<ForumModuleModel.DatasBean.StickyListBean> list;
    private boolean isFold = true;
    private View.OnClickListener onClickListener;

    public StickyAdapter(List<ForumModuleModel.DatasBean.StickyListBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Takes the list by reference. isFold false shows every sticky thread.
     */
    public void setList(List<ForumModuleModel.DatasBean.StickyListBean> list, boolean isFold) {
        this.list = list;
        this.isFold = isFold;
    }

    /**
     * Called when the "展开更多" link is tapped.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private boolean hasMore() {
        return isFold && list.size() > FOLD_COUNT;
    }

    @Override
    public int getCount() {
        return hasMore() ? FOLD_COUNT : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_sticky, parent, false);
            viewHolder.tv_sticky_title = (TextView) convertView.findViewById(R.id.tv_sticky_title);
            viewHolder.tv_sticky_more = (TextView) convertView.findViewById(R.id.tv_sticky_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_sticky_title.setText(list.get(position).getSubject());
        // Only the last folded row carries the link; recycled rows are reset every bind.
        if (hasMore() && position == FOLD_COUNT - 1) {
            viewHolder.tv_sticky_more.setVisibility(View.VISIBLE);
            viewHolder.tv_sticky_more.setOnClickListener(onClickListener);
        } else {
            viewHolder.tv_sticky_more.setVisibility(View.GONE);
            viewHolder.tv_sticky_more.setOnClickListener(null);
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView tv_sticky_title;
        TextView tv_sticky_more;
    }
}
