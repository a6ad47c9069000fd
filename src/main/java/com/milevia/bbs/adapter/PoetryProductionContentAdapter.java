/*
 * Fills grid cells with the names of PoetryProductionModel category entries, in list order. Each
 * cell's TextView is found once and kept in a holder on the cell's tag for reuse. Item ids are
 * positions, so they change whenever the list changes.
 */
package com.milevia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milevia.bbs.R;
import com.milevia.bbs.model.PoetryProductionModel;

import java.util.List;

/**
 * Grid of the categories in one works group, one cell per item in list order, showing its name.
 */
public class PoetryProductionContentAdapter extends BaseAdapter {

    /**
     * Kept by reference, so the caller updates it and then calls notifyDataSetChanged; it must not
     * be null.
     */
    private List<PoetryProductionModel.DatasBean.SonsBean> list;
    private Context context;

    public PoetryProductionContentAdapter(List<PoetryProductionModel.DatasBean.SonsBean> list, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_poetry_production_content, parent, false);
            viewHolder.tv_production_name = (TextView) convertView.findViewById(R.id.tv_production_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, so a recycled cell always shows its current item's name.
        viewHolder.tv_production_name.setText(list.get(position).getName());
        return convertView;
    }

    private static final class ViewHolder {
        TextView tv_production_name;
    }
}
