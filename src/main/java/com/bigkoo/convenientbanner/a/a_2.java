package com.bigkoo.convenientbanner.a;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.b.b;
import com.bigkoo.convenientbanner.b_2;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

/**
 * 实现无限滚动的Adapter
 *
 * @param <T>
 */
public class a_2<T> extends PagerAdapter {

    protected List<T> a;
    protected com.bigkoo.convenientbanner.b.a_2 b_3;

    private boolean c = true;
    private CBLoopViewPager d;

    //可循环时，页数为数据个数乘以此数
    private final int e = 300;


    /**
     * 实现无限滚动的Adapter
     * @param holderCreator 页面
     * @param data    数据
     */
    public a_2(com.bigkoo.convenientbanner.b.a_2 holderCreator, List<T> data) {
        this.b_3 = holderCreator;
        this.a = data;
    }

    /**
     * Maps a page index to a list index; with 5 items, page 7 gives 7 % 5 = 2. Returns 0 when the
     * list is empty so the modulo never divides by zero.
     */
    public int a(int position) {
        int realCount = a();
        if (realCount == 0) return 0;
        return (position) % realCount;
    }

    @Override
    public int getCount() {
        // When looping, 5 items give 5 * 300 = 1500 pages; with no items the count is 0 either
        // way.
        return c ? a() * e : a();
    }

    /**
     * 真实数量
     * @return 集合个数
     */
    public int a() {
        return a == null ? 0 : a.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //eg: 5个数据时，传给 a(int, View, ViewGroup) 的 position 就变成0,1,2,3,4,0,1,2,3,4.。。
        View view = a(a(position), null, container);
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
        // back to a position it picks, without animation. d must be set before the first layout
        // pass or this throws.
        int position = d.getCurrentItem();
        if (position == 0) {
            position = d.a();
        } else if (position == getCount() - 1) {
            position = d.b();
        }
        try {
            // setCurrentItem can throw IllegalStateException while the pager is in the middle of
            // an update; that exception is swallowed and the jump is skipped.
            d.setCurrentItem(position, false);
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void a(boolean canLoop) {
        this.c = canLoop;
    }

    public void a(CBLoopViewPager viewPager) {
        this.d = viewPager;
    }

    /**
     * 通过position得到View
     *
     * @param position
     * @param convertView
     * @param container
     * @return
     */
    public View a(int position, View convertView, ViewGroup container) {

        b holder;
        if (convertView == null) {
            holder = (b) b_3.a();
            convertView = holder.a(container.getContext());
            convertView.setTag(b_2.b.cb_item_tag, holder);
        } else {
            holder = (b) convertView.getTag(b_2.b.cb_item_tag);
        }
        // With an empty list the view is still built but never bound, so it shows no data.
        if (a != null && !a.isEmpty()) {
            holder.a(container.getContext(), position, a.get(position));
        }
        return convertView;
    }
}
