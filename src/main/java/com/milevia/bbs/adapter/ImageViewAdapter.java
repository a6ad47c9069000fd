/*
 * Shows each ImageBean's thumbnail in a grid cell, through a view holder stored in the cell's tag.
 * Every bind starts a new thumbnail load, so a recycled cell is pointed at its new image. The
 * adapter sets no click handling, so the grid's owner handles taps by position.
 */
package com.milevia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.milevia.bbs.R;
import com.milevia.bbs.model.ImageBean;
import com.milevia.bbs.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Thumbnail grid of a post's images, one cell per image in list order. Taps are the caller's.
 */
public class ImageViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference; it must not be null, and changes show after notifyDataSetChanged.
     */
    private List<ImageBean> list;

    public ImageViewAdapter(Context context, List<ImageBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_image_view, parent, false);
            viewHolder.iv_grid_image = (ImageView) convertView.findViewById(R.id.iv_grid_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Loads the thumb URL rather than any full-size image. The same default drawable fills
        // both of the loader's drawable arguments, so a recycled cell does not flash the image it
        // showed before.
        ImageLoaderUtils.display(context, viewHolder.iv_grid_image, list.get(position).getThumb(),
                R.drawable.ic_discovery_default, R.drawable.ic_discovery_default);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView iv_grid_image;
    }
}
