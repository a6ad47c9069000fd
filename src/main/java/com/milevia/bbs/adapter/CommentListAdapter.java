/*
 * Binds CommentAllBean items to list rows and joins each author and message into one string that
 * UIHelper.setEmojiText renders. Each inflated row keeps a small holder in its view tag. When the
 * ListView recycles a row, getView reads the holder back instead of looking the TextView up again.
 * The adapter never changes the list itself.
 */
package com.milevia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milevia.bbs.R;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.CommentAllBean;

import java.util.List;

/**
 * Comments under one reply or article comment, one row each as "author：message" with emoji.
 */
public class CommentListAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so the caller changes this list and then calls
     * notifyDataSetChanged. It must not be null, because getCount calls size on it.
     */
    private List<CommentAllBean> list;
    private Context context;

    public CommentListAdapter(List<CommentAllBean> list, Context context) {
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
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against parent so the row gets its layout params, but not attached (false),
            // because the ListView adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_comment_list, parent, false);
            viewHolder.tv_comment_text = (TextView) convertView.findViewById(R.id.tv_comment_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For example, author "A" and message "好" give "A：好".
        UIHelper.setEmojiText(context, viewHolder.tv_comment_text,
                list.get(position).getAuthor() + "：" + list.get(position).getMessage());
        return convertView;
    }

    private static final class ViewHolder {
        TextView tv_comment_text;
    }
}
