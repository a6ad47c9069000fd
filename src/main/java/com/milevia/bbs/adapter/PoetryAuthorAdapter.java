package com.milevia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milevia.bbs.R;
import com.milevia.bbs.model.PoetryAuthorModel;

import java.util.List;

/**
 * Authors sorted by their sort letter. The first author of each letter shows that letter above
 * the name. It keeps the caller's list by reference.
 */
public class PoetryAuthorAdapter extends BaseAdapter {

    private List<PoetryAuthorModel.DatasBean.SonsBean> list;
    private Context context;

    public PoetryAuthorAdapter(List<PoetryAuthorModel.DatasBean.SonsBean> list, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_poetry_author, parent, false);
            viewHolder.tv_author_letter = (TextView) convertView.findViewById(R.id.tv_author_letter);
            viewHolder.tv_author_name = (TextView) convertView.findViewById(R.id.tv_author_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PoetryAuthorModel.DatasBean.SonsBean item = list.get(position);
        if (position == getPositionForSection(sectionOf(item))) {
            viewHolder.tv_author_letter.setVisibility(View.VISIBLE);
            viewHolder.tv_author_letter.setText(item.getSortLetters());
        } else {
            viewHolder.tv_author_letter.setVisibility(View.GONE);
        }
        viewHolder.tv_author_name.setText(item.getName());
        return convertView;
    }

    /**
     * The list index of the first author whose sort letter is section (e.g. 'A'), or -1 when no
     * author has it. The index counts list items only, not the ListView's header rows.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (sectionOf(list.get(i)) == section) {
                return i;
            }
        }
        return -1;
    }

    private static int sectionOf(PoetryAuthorModel.DatasBean.SonsBean item) {
        String letters = item.getSortLetters();
        return letters == null || letters.isEmpty() ? -1 : Character.toUpperCase(letters.charAt(0));
    }

    private static final class ViewHolder {
        TextView tv_author_letter;
        TextView tv_author_name;
    }
}
