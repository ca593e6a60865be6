/*
 * ListView that asks its listener for newer items when the user drags down while the first row is
 * showing, and for older items when dragging up at the bottom. A progress spinner in the header or
 * footer shows until requestComplete is called. onInterceptTouchEvent records where each gesture
 * starts, the scroll callbacks keep the top and bottom flags and the scroll state current, and
 * onTouch compares each move with the start to decide whether to load. isLoading blocks further
 * loads until requestComplete clears it.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that supports pull-to-load and load-more functionality.
 */
public class RefreshableListView extends ListView
        implements
            AbsListView.OnScrollListener,
            View.OnTouchListener
{
    /**
     * Is the list currently loading more?
     */
    private boolean isLoading = false;

    /**
     * Current state of the scrolling ({@link AbsListView.OnScrollListener#SCROLL_STATE_FLING},
     * {@link AbsListView.OnScrollListener#SCROLL_STATE_IDLE},
     * {@link AbsListView.OnScrollListener#SCROLL_STATE_TOUCH_SCROLL}).
     */
    private int currentScrollState;

    /**
     * The listener notified of load events
     */
    private OnRefreshListener onRefreshListener;

    /**
     * Whether the last and first rows are showing, as of the latest onScroll.
     */
    private boolean isBottom;
    private boolean isStart;

    /**
     * The "pull" indicator
     */
    private ProgressBar headerBar;
    /**
     * Footer spinner, GONE until a load of older items starts.
     */
    private ProgressBar footerBar;
    LinearLayout headerView;
    LinearLayout footer;
    /**
     * Shared params of the header spinner. The top margin is -48dp while the spinner is tucked
     * away and 0 while it is shown.
     */
    LinearLayout.LayoutParams headerLayoutParams;

    /**
     * lastY is the latest touch Y in view coordinates; initialY is the Y of the most recent down
     * event and serves as the reference for drag direction.
     */
    private float lastY = -1; //save event y
    private int initialY;

    /**
     * Turns off only the pull-down load; the load at the bottom does not check it.
     */
    public boolean isCanPullRefresh = true;
    /**
     * Display density, used by scale() to turn dp into pixels.
     */
    private float scale;

    /**
     * Constructor. Sets up headers/footers etc.
     * @param context 
     */
    public RefreshableListView(Context context)
    {
        super(context);
        scale = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

        setLayoutParams(layoutParams);
        setCacheColorHint(0);
        setDividerHeight(scale(4));
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);

        //custom divider color
        ShapeDrawable line = new ShapeDrawable(new RectShape());
        line.getPaint().setColor(0xFFCFD3D9);
        line.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        // SRC mode writes the divider color over what lies beneath instead of blending with it.
        line.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        line.setIntrinsicHeight(scale(2));
        setDivider(line);

        headerView = new LinearLayout(getContext());
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerView.setId(-1);
        headerView.setClickable(false);
        headerView.setFocusable(false);
        headerView.setFocusableInTouchMode(false);

        headerBar = new ProgressBar(getContext());
        headerBar.setIndeterminate(true);
        headerLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, scale(48));
        // A negative top margin equal to the spinner's 48dp height keeps it out of sight until a
        // load starts.
        headerLayoutParams.setMargins(0, -scale(48), 0, 0);
        headerBar.setLayoutParams(headerLayoutParams);
        headerView.addView(headerBar);

        footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);

        footerBar = new ProgressBar(context);
        footerBar.setIndeterminate(true);
        footerBar.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.WRAP_CONTENT, scale(48)));
        footerBar.setVisibility(View.GONE);
        footer.addView(footerBar);
        addHeaderView(headerView);
        addFooterView(footer);
        // The list acts as its own touch and scroll listener. Replacing either one through the
        // setters stops the load triggers or the flag updates.
        setOnTouchListener(this);
        setOnScrollListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Only records where the gesture began; ListView still decides whether to intercept.
        int y = (int) ev.getY();
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN :
                initialY = y;
                if (isStart)
                {
                    lastY = y;
                }
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        // Watches only move events and returns false, so ListView still handles every event.
        switch (e.getAction())
        {

            case MotionEvent.ACTION_MOVE :
                lastY = e.getY();

                // Positive when the finger is below where it went down. For example, down at 200
                // and now at 260 gives 60, a pull at the top.
                float result = lastY - initialY;
                // A pull at the top starts a load of newer items unless pulling is turned off, a
                // load is running or the list is flinging. The listener must be set before this
                // point.
                if (isCanPullRefresh && !isLoading && isStart && result > 0
                        && currentScrollState != SCROLL_STATE_FLING)
                {
                    isLoading = true;
                    showHeader();
                    onRefreshListener.onLoadNewer();
                }

                // A push at the bottom starts a load of older items only while the list is
                // scrolling or flinging, never when it is idle.
                if (!isLoading && isBottom && result < 0
                        && currentScrollState != SCROLL_STATE_IDLE)
                {
                    isLoading = true;
                    showFooter();
                    onRefreshListener.onLoadOlder();
                }

                break;

        }
        return false;
    }

    /**
     * Clean up loading animation footers etc
     */
    public void requestComplete()
    {
        // Call once per triggered load. This clears the flag so the next drag can start another
        // load, and hides whichever spinner was showing.
        isLoading = false;
        if (headerBar.getVisibility() == View.VISIBLE)
        {
            hideHeader();
        }
        if (footerBar.getVisibility() == View.VISIBLE)
        {
            hideFooter();
        }
    }

    private void hideFooter()
    {
        footerBar.setVisibility(View.GONE);
    }

    private void showFooter()
    {
        footerBar.setVisibility(View.VISIBLE);
    }

    private void showHeader()
    {
        headerBar.setVisibility(View.VISIBLE);
        // A zero margin brings the full 48dp spinner into the header.
        headerLayoutParams.setMargins(0, 0, 0, 0);
        headerBar.setLayoutParams(headerLayoutParams);
        headerBar.requestLayout();
    }

    private void hideHeader()
    {
        headerBar.setVisibility(View.GONE);
        headerLayoutParams.setMargins(0, -scale(48), 0, 0);
        headerBar.setLayoutParams(headerLayoutParams);
        headerBar.requestLayout();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        currentScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
        // The >= test marks the bottom once the last visible position reaches the total, with the
        // header and footer counted.
        isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
        isStart = (firstVisibleItem == 0);

        if (isStart && onRefreshListener != null)
        {
            // Called on every scroll callback while the first row shows, not only on arrival at
            // the top.
            onRefreshListener.isStart();
        }
    }

    protected int scale(int original)
    {
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (original * scale + 0.5);
    }

    /**
     * Interface for listening to "load more" and "refresh" events
     */
    public interface OnRefreshListener
    {
        /**
         * Requested by an upward drag at the bottom.
         */
        void onLoadOlder();

        /**
         * Requested by a downward pull at the top.
         */
        void onLoadNewer();

        void onAutoRefreshComplete(int position);

        /**
         * Notified from onScroll whenever the first row is visible.
         */
        void isStart();
    }

    /**
     * Set the listener that initiates listening for "load more" and "refresh" events
     * @param refreshListener The listener
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener)
    {
        onRefreshListener = refreshListener;
    }

    /**
     * Return the current listener being used
     * @return the current listener
     */
    public OnRefreshListener getOnRefreshListener()
    {
        return this.onRefreshListener;
    }
}
