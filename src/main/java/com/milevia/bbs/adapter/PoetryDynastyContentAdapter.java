/*
 * Binds dynasty entries to rows that show the name and an optional description. The description
 * view is hidden when the text is null or empty, and shown again otherwise. Recycled rows
 * therefore never keep a stale visibility or text. Views are reused through a holder stored in
 * each row's tag.
 */
package com.milevia.bbs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milevia.bbs.R;
import com.milevia.bbs.model.PoetryDynastyModel;

import java.util.List;

/**
 * The dynasties of one group, one row each with its name and, when present, its description.
 */
public class PoetryDynastyContentAdapter extends BaseAdapter {

    /**
     * Held by reference; the caller changes it and then calls notifyDataSetChanged, and it must
     * not be null.
     */
    private List<PoetryDynastyModel.DatasBean.SonsBean> list;
    private Context context;

    public PoetryDynastyContentAdapter(List<PoetryDynastyModel.DatasBean.SonsBean> list, Context context) {
        this.list = list;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_poetry_dynasty_content, parent, false);
            viewHolder.tv_dynasty_name = (TextView) convertView.findViewById(R.id.tv_dynasty_name);
            viewHolder.tv_dynasty_desc = (TextView) convertView.findViewById(R.id.tv_dynasty_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_dynasty_name.setText(list.get(position).getName());
        // TextUtils.isEmpty is true for both null and "", so either one hides the description.
        if (TextUtils.isEmpty(list.get(position).getDesc())) {
            // GONE, not INVISIBLE, so the row also gives up the description's space and shrinks to
            // the name alone.
            viewHolder.tv_dynasty_desc.setVisibility(View.GONE);
        } else {
            // Visibility must be set back explicitly, since a recycled row may have been hidden by
            // an earlier item with no description.
            viewHolder.tv_dynasty_desc.setVisibility(View.VISIBLE);
            viewHolder.tv_dynasty_desc.setText(list.get(position).getDesc());
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView tv_dynasty_name;
        TextView tv_dynasty_desc;
    }
}
