/*
 * Generic list adapter base that holds its rows in one List and leaves only getView to subclasses.
 * Whichever method first needs the list creates it as an ArrayList. setItems, replaceItems and
 * appendItems call notifyDataSetChanged. addAll, add, remove and clear change the list without
 * notifying, so callers batching edits must notify afterwards. A null list reads as zero rows.
 */
package com.ralvabex.jiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseNewsAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    /**
     * Shared ImageLoader singleton that subclasses use to load row thumbnails.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public BaseNewsAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public BaseNewsAdapter(Context context) {
        this(context, null);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Appends a non-null collection and ignores a null one. When no list exists yet it becomes a
     * new ArrayList copy, so later edits don't touch the caller's collection.
     */
    public void addAll(Collection<T> entity) {
        if (entity != null) {
            if (items == null)
                items = new ArrayList<T>(entity);
            else
                items.addAll(entity);
        }

    }

    /**
     * Keeps the given list itself, not a copy, so later changes made by either side are shared.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItems(T[] items) {
        List<T> list = new ArrayList<T>(items.length);
        for (T t : items) {
            list.add(t);
        }
        setItems(list);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * 替换内容
     *
     * @param list
     */
    public void replaceItems(List<T> list) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        // Clearing in place also empties any list the caller passed to setItems, since the same
        // list object is held; the new items are copied first, as list may be that object.
        List<T> newItems = new ArrayList<T>(list);
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * 添加更多内容
     *
     * @param list
     */
    public void appendItems(List<T> list) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 清空内容
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * 添加
     *
     * @param item
     */
    public void add(T item) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.add(item);
    }

    /**
     * 删除
     *
     * @param entity
     */
    public void remove(T entity) {
        // Ignores null entities and a missing list; List.remove drops only the first equal
        // element, so duplicates stay.
        if (entity != null && items != null && items.contains(entity)) {
            items.remove(entity);
        }

    }
}
