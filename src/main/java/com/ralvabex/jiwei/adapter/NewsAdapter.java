/*
 * List adapter that shows each NewsEntity in the shared news row layout: its date, its title and a
 * thumbnail loaded asynchronously through the inherited ImageLoader. Each row view carries a
 * NewsItemViewHolder as its tag, made once per inflated view, so recycled rows skip the
 * findViewById lookups and only rebind.
 */
package com.ralvabex.jiwei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.util.ImageOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class NewsAdapter extends BaseNewsAdapter<NewsEntity> {

    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_SPECIAL = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private DisplayImageOptions imageOptions = ImageOptionsFactory.createDisplayOptions();

    public NewsAdapter(Context context) {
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
            convertView.setTag(new NewsItemViewHolder(convertView));
            // Both branches bind the row, so a freshly inflated view and a recycled one end up
            // showing the same item data.
            bindData(getItem(position), (NewsItemViewHolder) convertView.getTag());
        } else {
            bindData(getItem(position), (NewsItemViewHolder) convertView.getTag());
        }
        return convertView;
    }

    /**
     * Fills only the date, title and logo; the type and source views found by the holder are left
     * as inflated.
     */
    private void bindData(NewsEntity item, NewsItemViewHolder holder) {
        holder.dateView.setText(item.getTimes());
        holder.titleView.setText(item.getTitle());
        imageLoader.displayImage(item.getThumb(), holder.logoView, imageOptions);
    }

    /**
     * Caches the row's child views, looked up once by id when the row is first inflated.
     */
    static class NewsItemViewHolder {
        private ImageView logoView;
        private TextView typeView;
        private TextView titleView;
        private TextView sourceView;
        private TextView dateView;

        public NewsItemViewHolder(View convertView) {
            logoView = (ImageView) convertView.findViewById(R.id.iv_new_logo);
            typeView = (TextView) convertView.findViewById(R.id.iv_type);
            titleView = (TextView) convertView.findViewById(R.id.news_title);
            sourceView = (TextView) convertView.findViewById(R.id.news_source);
            dateView = (TextView) convertView.findViewById(R.id.news_date);
        }
    }
}
