package com.milevia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.milevia.bbs.R;
import com.milevia.bbs.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the images picked for a new discovery. Below MAX_COUNT images one "add" cell follows
 * them, at position list.size(). In delete mode each image shows a delete button whose tag is the
 * image's Integer position.
 */
public class ReleaseDiscoveryAdapter extends BaseAdapter {

    /** The picker's own limit (maxSelectNum(9)). */
    private static final int MAX_COUNT = 9;

    private Context context;
    private List<LocalMedia> list = new ArrayList<>();
    private boolean isDelete = false;
    private View.OnClickListener delOnClickListener;

    public ReleaseDiscoveryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the list by reference; changes show after notifyDataSetChanged.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setDelOnClickListener(View.OnClickListener delOnClickListener) {
        this.delOnClickListener = delOnClickListener;
    }

    /**
     * Shows or hides the delete buttons at the next bind.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    @Override
    public int getCount() {
        return list.size() < MAX_COUNT ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position < list.size() ? list.get(position) : null;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_release_image, parent, false);
            viewHolder.iv_release_image = (ImageView) convertView.findViewById(R.id.iv_release_image);
            viewHolder.tv_release_add = (TextView) convertView.findViewById(R.id.tv_release_add);
            viewHolder.tv_release_delete = (TextView) convertView.findViewById(R.id.tv_release_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position == list.size()) {
            // The add cell: the grid's item click opens the picker.
            viewHolder.iv_release_image.setVisibility(View.GONE);
            viewHolder.tv_release_add.setVisibility(View.VISIBLE);
            viewHolder.tv_release_delete.setVisibility(View.GONE);
        } else {
            viewHolder.iv_release_image.setVisibility(View.VISIBLE);
            viewHolder.tv_release_add.setVisibility(View.GONE);
            ImageLoaderUtils.display(context, viewHolder.iv_release_image, list.get(position).getPath(),
                    R.drawable.ic_discovery_default, R.drawable.ic_discovery_default);
            viewHolder.tv_release_delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            viewHolder.tv_release_delete.setOnClickListener(delOnClickListener);
            // The listener reads the image's position from this tag.
            viewHolder.tv_release_delete.setTag(position);
        }
        return convertView;
    }

    private static final class ViewHolder {
        ImageView iv_release_image;
        TextView tv_release_add;
        TextView tv_release_delete;
    }
}
