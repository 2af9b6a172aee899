package com.bigkoo.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.R;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

/**
 * 实现无限滚动的Adapter
 *
 * @param <T>
 */
public class CBPageAdapter<T> extends PagerAdapter {

    protected List<T> mDatas;
    protected CBViewHolderCreator holderCreator;

    private boolean canLoop = true;
    private CBLoopViewPager viewPager;

    //可循环时，页数为数据个数乘以此数
    private final int MULTIPLE_COUNT = 300;


    /**
     * 实现无限滚动的Adapter
     * @param holderCreator 页面
     * @param data    数据
     */
    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> data) {
        this.holderCreator = holderCreator;
        this.mDatas = data;
    }

    /**
     * Maps a page index to a list index; with 5 items, page 7 gives 7 % 5 = 2. Returns 0 when the
     * list is empty so the modulo never divides by zero.
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) return 0;
        return (position) % realCount;
    }

    @Override
    public int getCount() {
        // When looping, 5 items give 5 * 300 = 1500 pages; with no items the count is 0 either
        // way.
        return canLoop ? getRealCount() * MULTIPLE_COUNT : getRealCount();
    }

    /**
     * 真实数量
     * @return 集合个数
     */
    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //eg: 5个数据时，传给 getView 的 position 就变成0,1,2,3,4,0,1,2,3,4.。。
        View view = getView(toRealPosition(position), null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 滑到第一页或最后一页时，重新定位当前页
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        // Being on the first or last page leaves no room to keep swiping, so the pager is moved
        // back to a position it picks, without animation. viewPager must be set before the first
        // layout pass or this throws.
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            position = viewPager.getFristItem();
        } else if (position == getCount() - 1) {
            position = viewPager.getLastItem();
        }
        try {
            // setCurrentItem can throw IllegalStateException while the pager is in the middle of
            // an update; that exception is swallowed and the jump is skipped.
            viewPager.setCurrentItem(position, false);
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setViewPager(CBLoopViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 通过position得到View
     *
     * @param position
     * @param convertView
     * @param container
     * @return
     */
    public View getView(int position, View convertView, ViewGroup container) {

        Holder holder;
        if (convertView == null) {
            holder = (Holder) holderCreator.createHolder();
            convertView = holder.createView(container.getContext());
            convertView.setTag(R.id.cb_item_tag, holder);
        } else {
            holder = (Holder) convertView.getTag(R.id.cb_item_tag);
        }
        // With an empty list the view is still built but never bound, so it shows no data.
        if (mDatas != null && !mDatas.isEmpty()) {
            holder.UpdateUI(container.getContext(), position, mDatas.get(position));
        }
        return convertView;
    }
}
