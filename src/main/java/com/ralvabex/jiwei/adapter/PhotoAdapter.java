/*
 * Adapter over an ArrayList of PhotoEntity items, each shown as its bitmap with a delete icon.
 * Clicks on the photo or on the delete icon go to an OnPhotoActionListener along with that row's
 * entity. Rows cache their two image views in a PhotoViewHolder tag.
 */
package com.ralvabex.jiwei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.PhotoEntity;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    private ArrayList<PhotoEntity> photos;
    private Context context;
    private OnPhotoActionListener listener;

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    public PhotoAdapter(Context context, ArrayList<PhotoEntity> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // The photos list must be non-null, since getCount and getItem use it without a check.
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_publish_photo_item, null);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        final PhotoEntity photo = (PhotoEntity) getItem(position);
        // Listeners are reattached on every bind, so a recycled row reports the photo it now
        // shows. With no listener set, the row keeps any handlers from an earlier bind.
        if (listener != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(photo);
                }
            });
            holder.photoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onPhotoClick(photo);
                }
            });
        }

        holder.photoView.setImageBitmap(photo.bitmap);
        // An entity whose id is 0 gets no delete icon; any other id shows it.
        if (photo.id == 0) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class PhotoViewHolder {
        ImageView photoView;
        ImageView deleteView;

        public PhotoViewHolder(View view) {
            photoView = (ImageView) view.findViewById(R.id.iv_photo);
            deleteView = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Replaces the list reference without notifying, so callers must call notifyDataSetChanged to
     * refresh.
     */
    public void setPhotos(ArrayList<PhotoEntity> photos) {
        this.photos = photos;
    }

    public interface OnPhotoActionListener {
        void onPhotoClick(PhotoEntity photo);

        void onDeleteClick(PhotoEntity photo);
    }
}
