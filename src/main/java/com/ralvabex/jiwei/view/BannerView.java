package com.ralvabex.jiwei.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.a.a_2;
import com.bigkoo.convenientbanner.b.b;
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
    private a_2<NewsEntity> adapter;
    private OnClickListener pageClickListener;
    private Handler handler = new Handler();

    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            handler.postDelayed(this, PLAY_INTERVAL);
        }
    };

    private OnClickListener pageClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pageClickListener != null) {
                pageClickListener.onClick(v);
            }
        }
    };

    private com.bigkoo.convenientbanner.b.a_2<b<NewsEntity>> holderCreator = new com.bigkoo.convenientbanner.b.a_2<b<NewsEntity>>() {
        @Override
        public b<NewsEntity> a() {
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
        adapter = new a_2<NewsEntity>(holderCreator, data);
        adapter.a(viewPager);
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

    private class BannerHolder implements b<NewsEntity> {
        private ImageView imageView;

        @Override
        public View a(Context context) {
            imageView = new ImageView(context);
            imageView.setId(R.id.activity_middle_imageview);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(pageClick);
            return imageView;
        }

        @Override
        public void a(Context context, int position, NewsEntity data) {
            imageView.setTag(data);
            ImageLoaderUtil.initImageLoader(context).displayImage(data.getThumb(), imageView,
                    ImageOptionsFactory.createDisplayOptions());
        }
    }
}
