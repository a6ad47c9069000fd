/*
 * Fills grid cells with the names of ForumModel sub-forum entries. The views are reused through a
 * holder in each cell's tag, so only newly inflated cells call findViewById. Item ids are
 * positions, so they change when the list changes.
 */
package com.milevia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milevia.bbs.R;
import com.milevia.bbs.model.ForumModel;

import java.util.List;

/**
 * Grid of one category's sub-forums, one cell per list item in list order, showing its name.
 */
public class ForumSonAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the caller changes it and then calls notifyDataSetChanged, and it must
     * not be null.
     */
    private List<ForumModel.DatasBean.CatlistBean.SonsBean> list;

    public ForumSonAdapter(Context context, List<ForumModel.DatasBean.CatlistBean.SonsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_forum_son, parent, false);
            // Looked up once per inflated cell; a recycled cell reuses this reference through its
            // tag.
            viewHolder.tv_son_name = (TextView) convertView.findViewById(R.id.tv_son_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, so a recycled cell never keeps the previous item's name.
        viewHolder.tv_son_name.setText(list.get(position).getName());
        return convertView;
    }

    private static final class ViewHolder {
        TextView tv_son_name;
    }
}
