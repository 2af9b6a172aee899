/*
 * Stand-in for SmartRefreshLayout, the pull-to-refresh frame around the app's lists (see
 * api.RefreshLayout for its users). A pull down from the top of the content, or autoRefresh(),
 * runs the refresh listener; a pull up from the end of the content, or autoLoadmore(), runs the
 * load-more listener. Each stays running, and a new one of its kind is ignored, until
 * finishRefresh() or finishLoadmore() ends it after their delay.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, no header or footer is drawn and the content never follows the finger; a
 * pull only runs the listener.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Posted, so a listener set just after this call is the one that runs.
     */
    @Override
    public void autoRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshEnabled && !refreshing && refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    @Override
    public void autoLoadmore() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadMoreEnabled && !loading && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.onLoadmore(SmartRefreshLayout.this);
                }
            }
        });
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    @Override
    public void setEnableLoadmore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void finishRefresh(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, delayed);
    }

    @Override
    public void finishLoadmore(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, delayed);
    }

    /**
     * Takes over a downward drag that starts while the content is at its top, and an upward one
     * that starts while it is at its end and no load runs.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View content = getChildAt(0);
            return refreshEnabled && event.getY() - downY > touchSlop
                    && (content == null || !content.canScrollVertically(-1))
                    || loadMoreEnabled && !loading && downY - event.getY() > touchSlop
                    && (content == null || !content.canScrollVertically(1));
        }
        return false;
    }

    /**
     * A pull released far enough down refreshes; one released far enough up loads more.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - downY > touchSlop) {
            autoRefresh();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downY - event.getY() > touchSlop) {
            autoLoadmore();
        }
        return true;
    }
}
