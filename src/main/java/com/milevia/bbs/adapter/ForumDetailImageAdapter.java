/*
 * Binds a list of image URLs to full-width rows and starts a load into each row's ImageView on
 * every bind. A click listener set on each bind opens the image pager at that row's index. It
 * passes a copy of the list, so the pager's list does not change when the adapter's does.
 */
package com.milevia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.milevia.bbs.R;
import com.milevia.bbs.app.UIHelper;
import com.milevia.bbs.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread's images, one full-width row each. Tapping an image opens the image pager at it, so
 * the context must be able to start an activity.
 */
public class ForumDetailImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes show only after notifyDataSetChanged.
     */
    private List<String> list;

    public ForumDetailImageAdapter(Context context, List<String> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_forum_detail_image, parent, false);
            viewHolder.iv_detail_image = (ImageView) convertView.findViewById(R.id.iv_detail_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The same default drawable is passed for both of the loader's drawable arguments, so a
        // row never shows the previous row's image while it waits.
        ImageLoaderUtils.display(context, viewHolder.iv_detail_image, list.get(position),
                R.drawable.ic_home_default, R.drawable.ic_home_default);
        // No view tag here: the image loader keeps its request in the ImageView's tag.
        viewHolder.iv_detail_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy is a fresh ArrayList, so the pager gets a list of that type. For
                // example, if the list holds three URLs and the second row is tapped, the pager
                // opens at index 1 of a three-item copy.
                UIHelper.showImagePagerActivity(context, position, new ArrayList<>(list));
            }
        });
        return convertView;
    }

    private static final class ViewHolder {
        ImageView iv_detail_image;
    }
}
