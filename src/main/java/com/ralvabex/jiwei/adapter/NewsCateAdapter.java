/*
 * List adapter that shows each NewsCateEntity in the same row layout used for news items, reading
 * its fields directly. The des text goes into the title view, and the thumb image URL is loaded
 * into the logo view with the shared display options. Rows keep a NewsCateItemViewHolder in their
 * tag so recycled views rebind without new lookups.
 */
package com.ralvabex.jiwei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsCateEntity;
import com.ralvabex.jiwei.util.ImageOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class NewsCateAdapter extends BaseNewsAdapter<NewsCateEntity> {

    private DisplayImageOptions imageOptions = ImageOptionsFactory.createDisplayOptions();

    public NewsCateAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_news_normal_item, null);
            convertView.setTag(new NewsCateItemViewHolder(convertView));
            bindData(getItem(position), (NewsCateItemViewHolder) convertView.getTag());
        } else {
            bindData(getItem(position), (NewsCateItemViewHolder) convertView.getTag());
        }
        return convertView;
    }

    /**
     * Only the title and logo are set; the date, type and source views keep what the layout
     * inflated.
     */
    private void bindData(NewsCateEntity item, NewsCateItemViewHolder holder) {
        holder.titleView.setText(item.des);
        imageLoader.displayImage(item.thumb, holder.logoView, imageOptions);
    }

    /**
     * Holds the row's child views, found once by id when the row is inflated.
     */
    static class NewsCateItemViewHolder {
        private ImageView logoView;
        private TextView typeView;
        private TextView titleView;
        private TextView sourceView;
        private TextView dateView;

        public NewsCateItemViewHolder(View convertView) {
            logoView = (ImageView) convertView.findViewById(R.id.iv_new_logo);
            typeView = (TextView) convertView.findViewById(R.id.iv_type);
            titleView = (TextView) convertView.findViewById(R.id.news_title);
            sourceView = (TextView) convertView.findViewById(R.id.news_source);
            dateView = (TextView) convertView.findViewById(R.id.news_date);
        }
    }
}
