/*
 * Adapter that turns an array of text items into list rows, each inflated from
 * gc_dialog_normal_item with its TextView cached in the row's tag for reuse.
 */
package com.ralvabex.jiwei.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvabex.jiwei.R;

public class ListAdapter extends BaseAdapter {
    private Context context;
    private CharSequence[] items;

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }


    public ListAdapter(Context context) {
        this.context = context;
    }

    public ListAdapter(Context context, CharSequence[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so the list stays empty.
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int position) {
        // Returns null when no array is set; an out-of-range position throws from the array
        // access.
        return items == null ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.gc_dialog_normal_item, null);
            textView = (TextView) convertView.findViewById(R.id.popup_text);
            // The TextView is stored as the tag so recycled rows skip findViewById.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }

        textView.setText(getItemText(position));
        return convertView;
    }
}
