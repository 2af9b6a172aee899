package com.ralvabex.jiwei.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.util.ImageLoaderUtil;
import com.ralvabex.jiwei.util.ImageOptionsFactory;

import java.util.ArrayList;

/**
 * 轮播图: a looping pager of news pictures that turns by itself while playing. A page is an
 * ImageView with id activity_middle_imageview and its NewsEntity as tag; a tap on it goes to the
 * listener given to setOnClickListener.
 */
public class BannerView extends FrameLayout {

    /**
     * Time each page stays before the next one, in ms.
     */
    private static final long PLAY_INTERVAL = 3000;

    private CBLoopViewPager viewPager;
    private CBPageAdapter<NewsEntity> adapter;
    private OnClickListener pageClickListener;
    /**
     * Made with the view, so it posts to the looper of the view's thread, and playTask runs there.
     */
    private Handler handler = new Handler();

    /**
     * Posts itself again after every run, so it keeps going until stopPlay removes it. With no
     * pages it keeps waiting without turning.
     */
    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                // Always one step forward; the adapter moves the pager back when it reaches an
                // end.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            handler.postDelayed(this, PLAY_INTERVAL);
        }
    };

    /**
     * One listener for all pages. It reads pageClickListener at tap time, so a listener set after
     * the pages are built still gets the taps.
     */
    private OnClickListener pageClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pageClickListener != null) {
                pageClickListener.onClick(v);
            }
        }
    };

    private CBViewHolderCreator<Holder<NewsEntity>> holderCreator = new CBViewHolderCreator<Holder<NewsEntity>>() {
        @Override
        public Holder<NewsEntity> createHolder() {
            return new BannerHolder();
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager is handed to the adapter first: the adapter moves it when it reaches an end.
     */
    public void setData(ArrayList<NewsEntity> data) {
        // A new adapter on each call; the pages are built again from data.
        adapter = new CBPageAdapter<NewsEntity>(holderCreator, data);
        adapter.setViewPager(viewPager);
        viewPager.setAdapter(adapter);
    }

    /**
     * Starts turning the pages; a second call starts the wait again.
     */
    public void startPlay() {
        handler.removeCallbacks(playTask);
        handler.postDelayed(playTask, PLAY_INTERVAL);
    }

    public void stopPlay() {
        handler.removeCallbacks(playTask);
    }

    /**
     * The listener gets taps on the pages, not on the banner's frame.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.pageClickListener = listener;
    }

    private class BannerHolder implements Holder<NewsEntity> {
        /**
         * Each holder keeps the one view its createView made, and UpdateUI fills that view.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setId(R.id.activity_middle_imageview);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(pageClick);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, NewsEntity data) {
            // The tag is set before the image loads, so a tap during loading still finds this
            // page's entity.
            imageView.setTag(data);
            ImageLoaderUtil.initImageLoader(context).displayImage(data.getThumb(), imageView,
                    ImageOptionsFactory.createDisplayOptions());
        }
    }
}
