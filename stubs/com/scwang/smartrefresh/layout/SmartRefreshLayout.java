/*
 * Stand-in for SmartRefreshLayout, the pull-to-refresh frame around the app's lists (see a.h for
 * its users). A pull down from the top of the content, or w(), runs the refresh listener; a pull
 * up from the end of the content, or x(), runs the load-more listener. Each stays running, and a
 * new one of its kind is ignored, until l() or k() ends it after their delay.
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

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.b;
import com.scwang.smartrefresh.layout.c.d;

public class SmartRefreshLayout extends FrameLayout implements h {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private d refreshListener;
    private b loadMoreListener;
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
    public void b(d listener) {
        refreshListener = listener;
    }

    @Override
    public void b(b listener) {
        loadMoreListener = listener;
    }

    /**
     * Posted, so a listener set just after this call is the one that runs.
     */
    @Override
    public void w() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshEnabled && !refreshing && refreshListener != null) {
                    refreshing = true;
                    refreshListener.a_(SmartRefreshLayout.this);
                }
            }
        });
    }

    @Override
    public void x() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadMoreEnabled && !loading && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.a(SmartRefreshLayout.this);
                }
            }
        });
    }

    @Override
    public void A(boolean enabled) {
        refreshEnabled = enabled;
    }

    @Override
    public void B(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void l(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, delayed);
    }

    @Override
    public void k(int delayed) {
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
            w();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downY - event.getY() > touchSlop) {
            x();
        }
        return true;
    }
}
