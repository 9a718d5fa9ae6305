/*
 * Stand-in for the XRefreshView pull-to-refresh library, which no registry here serves: a small
 * working replacement with only the members that the app's tab pages call.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds the page below a spinner that shows while a refresh runs; a pull down from the page's top
 * past PULL_DISTANCE_DP starts a refresh.
 */
public class XRefreshView extends LinearLayout {
    private static final int PULL_DISTANCE_DP = 80;

    private final ProgressBar spinner;
    private XRefreshViewListener listener;
    private boolean autoRefresh;
    private boolean refreshing;
    private long lastRefreshTime;
    private boolean pulling;
    private float downY;
    private int offsetY;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** Starts one refresh once the view is first laid out, by which time the listener is set. */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (autoRefresh) {
            autoRefresh = false;
            post(this::startRefresh);
        }
    }

    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        spinner.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        spinner.setVisibility(GONE);
        lastRefreshTime = System.currentTimeMillis();
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = !getChildAt(getChildCount() - 1).canScrollVertically(-1);
                downY = event.getY();
                offsetY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY = Math.max(0, (int) (event.getY() - downY));
                if (pulling && offsetY > 0 && listener != null) {
                    listener.onHeaderMove(offsetY / (double) pullDistance(), offsetY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && offsetY > 0) {
                    if (listener != null) {
                        listener.onRelease(offsetY);
                    }
                    if (offsetY >= pullDistance()) {
                        startRefresh();
                    }
                }
                pulling = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private int pullDistance() {
        return (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    public interface XRefreshViewListener {
        void onRefresh();

        /**
         * Nothing in this stub ever calls onLoadMore, whereas the real XRefreshView calls it when
         * the list is pulled up at its bottom to load more items.
         */
        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }
}
