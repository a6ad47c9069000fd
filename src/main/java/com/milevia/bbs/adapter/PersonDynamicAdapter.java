/*
 * Binds a user's feed entries to rows that show the emoji-rendered title and a formatted time. The
 * time comes from the entry's dateline string, read as seconds since the epoch. It is turned into
 * a Date in milliseconds, and TimeFormater formats it. An empty or missing dateline leaves the
 * time blank instead of failing.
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
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.model.PersonDynamicModel;
import com.milevia.bbs.utils.TimeFormater;

import java.util.Date;
import java.util.List;

/**
 * A user's feed ("动态"): one row per feed entry with its text and time. It keeps the caller's
 * list by reference.
 */
public class PersonDynamicAdapter extends BaseAdapter {

    private Context context;
    private List<PersonDynamicModel.DatasBean.FeedsBean> list;

    public PersonDynamicAdapter(Context context, List<PersonDynamicModel.DatasBean.FeedsBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_person_dynamic, parent, false);
            viewHolder.tv_feed_title = (TextView) convertView.findViewById(R.id.tv_feed_title);
            viewHolder.tv_feed_time = (TextView) convertView.findViewById(R.id.tv_feed_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PersonDynamicModel.DatasBean.FeedsBean item = list.get(position);
        // The title goes through setEmojiText rather than setText, so emoji codes in the feed text
        // are rendered.
        UIHelper.setEmojiText(context, viewHolder.tv_feed_title, item.getTitle());
        // dateline is in seconds, e.g. "1500000000" becomes 1500000000000 ms.
        if (TextUtils.isEmpty(item.getDateline())) {
            // The time must be cleared, or a recycled row would keep the time of the entry it
            // showed before.
            viewHolder.tv_feed_time.setText("");
        } else {
            // The value is parsed as a long before the multiply, so seconds times 1000 cannot
            // overflow an int. A dateline that is not a number throws NumberFormatException here,
            // because isEmpty only guards null and "".
            viewHolder.tv_feed_time.setText(TimeFormater.formatDateTime(new Date(Long.parseLong(item.getDateline()) * 1000)));
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView tv_feed_title;
        TextView tv_feed_time;
    }
}
