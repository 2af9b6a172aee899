/*
 * Feeds a sticky-header list with NewsEntity rows, using each row's getType value as its header
 * id. The list library draws one header above each run of rows that share that id. Rows show a
 * title and a thumbnail, with the divider hidden. A header takes its title from the getName of the
 * row at its position. When a listener was set, it forwards clicks on its more view with that row.
 * Rows and headers both cache their child views in a tag holder, so recycled views only rebind.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NewsStickyAdapter extends BaseNewsAdapter<NewsEntity> implements
        StickyListHeadersAdapter {

    private DisplayImageOptions imageOptions;
    /**
     * Must be set before headers are bound; headers bound while it is null get no click handler on
     * their more view.
     */
    private OnHeaderClickListener headerClickListener;

    public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public NewsStickyAdapter(Context context) {
        super(context);
        imageOptions = ImageOptionsFactory.createDisplayOptions();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsStickyItemViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching it keeps the layout params from the
            // row's root.
            convertView = inflater.inflate(R.layout.view_news_normal_item, parent,
                    false);
            holder = new NewsStickyItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsStickyItemViewHolder) convertView.getTag();
        }
        final NewsEntity innerItem = getItem(position);
        holder.titleView.setText(innerItem.getTitle());
        // The divider is hidden on every row, whatever the layout declares.
        holder.dividerView.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(innerItem.getThumb(), holder.logoView,
                imageOptions);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_special_header, parent,
                    false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.moreView = (TextView) convertView.findViewById(R.id.tv_more);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header text and the click payload both come from the row entity at the given
        // position, captured as final for the listener.
        final NewsEntity header = getItem(position);
        holder.titleView.setText(header.getName());
        if (headerClickListener != null) {
            holder.moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    headerClickListener.onHeaderClick(header);
                }
            });
        }

        return convertView;
    }

    class HeaderViewHolder {
        TextView titleView, moreView;
    }

    @Override
    public long getHeaderId(int position) {
        // Reads items directly, so the list must exist when headers are requested; for example,
        // rows typed 3, 3, 7 give ids 3, 3, 7 and so two header groups.
        return items.get(position).getType();
    }

    static class NewsStickyItemViewHolder {
        private ImageView logoView;
        private TextView typeView;
        private TextView titleView;
        private TextView sourceView;
        private TextView dateView;
        private View dividerView;

        public NewsStickyItemViewHolder(View view) {
            logoView = (ImageView) view.findViewById(R.id.iv_new_logo);
            typeView = (TextView) view.findViewById(R.id.iv_type);
            titleView = (TextView) view.findViewById(R.id.news_title);
            sourceView = (TextView) view.findViewById(R.id.news_source);
            dateView = (TextView) view.findViewById(R.id.news_date);
            dividerView = view.findViewById(R.id.v_line);
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(NewsEntity entity);
    }
}
