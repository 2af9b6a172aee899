/*
 * Builds the news tab pager: one tab per title string, with a text label as each tab view. The
 * page fragment is chosen from the category id of the tab entity at the same position. Fragments
 * are created on first request and cached by position in a map, so repeated getItem calls return
 * the same instance. tabs must hold at least as many entries as titles, since the count comes from
 * titles while getItem indexes tabs.
 */
package com.ralvabex.jiwei.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.fragment.NewsNormalFragment;
import com.ralvabex.jiwei.fragment.NewsSpecialFragment;
import com.ralvabex.jiwei.fragment.ParamFragment;
import com.ralvabex.jiwei.fragment.ReportFragment;
import com.ralvabex.jiwei.model.bean.NewsTabEntity;
import com.ralvabex.jiwei.viewpager.view.indicator.adapter.IndicatorFragmentPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsTabPagerAdapter extends IndicatorFragmentPagerAdapter {

    private String[] titles;
    private LayoutInflater inflater;
    private List<NewsTabEntity> tabs;
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public NewsTabPagerAdapter(Context context, FragmentManager fm, String[] titles, List<NewsTabEntity> tabs) {
        super(fm);
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public View getTabView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_news_tab_top, parent, false);
        }
        TextView view = (TextView) convertView;
        view.setText(titles[position % titles.length]);
        // Padding is in pixels: 20 on the left and right, none vertically.
        view.setPadding(20, 0, 20, 0);
        return convertView;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // Category ids pick the fragment type; for example, id 6 gives
            // NewsSpecialFragment.newInstance(6), and an unlisted id such as 7 falls through to
            // ParamFragment.
            int cateId = tabs.get(position).getId();
            if (cateId == 1001) {
                //监察公告
                fragment = ReportFragment.newInstance();
            }else if (cateId == 1 || cateId == 2 || cateId == 19) {
                //不规则列表
                fragment = NewsNormalFragment.newInstance(cateId);
            } else if (cateId == 5||cateId==6) {
                //特色列表
                fragment = NewsSpecialFragment.newInstance(cateId);
            } else {
                //正常列表
                fragment = ParamFragment.newInstance(cateId);
            }
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every page object changed, so a data-set change makes
        // it rebuild all pages.
        return PagerAdapter.POSITION_NONE;
    }
}
