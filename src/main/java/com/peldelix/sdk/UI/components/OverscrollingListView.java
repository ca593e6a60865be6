/*
 * Wraps a ListView in a FrameLayout and lays two bars of floating views over it, one pinned to the
 * top and one to the bottom. It also gives the list a header and a footer that stretch while the
 * user drags past either end. The inner list's touch handling measures each drag, resizes the
 * header or footer, and reports the uncovered pixels to that view's OnOverscrollListener. On
 * release it posts a runnable that scrolls the stretched part away, keeping as much as the
 * listener asks for. The same drag tracking slides the floating bars out after 32 pixels of
 * movement toward the end, and back in after movement toward the start or on reaching the first
 * row. The remaining public methods forward to the inner list.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can disappear / appear components at the top of the screen,
 * but maintains position in the list.
 * 
 * This Class is responsible for two primary tasks
 * 
 * 1. Add the components to the top and bottom of the screen. 2. Add elasticity
 * to the ListView
 * 
 */
@SuppressLint("ViewConstructor")
public class OverscrollingListView extends FrameLayout
{
    /**
     * Passed to onReleasedAt. The overscroll view calls it once its release action has finished,
     * and the list then scrolls whatever is still showing of that view out of sight.
     */
    public interface OnOverscrollActionDoneListener
    {
        public void onOverscrollActionDone();
    }

    public interface OnOverscrollListener
    {
        /**
         * Receives how many pixels of the header or footer the current drag has uncovered. The
         * count is 1 when the drag has not moved since overscrolling began.
         */
        public void onVisiblePixelsChanged(final int visible);

        /**
         * Called on release with the visible pixel count. The return value is how many pixels the
         * list leaves showing: returning 0 scrolls the view fully away, and returning visible
         * leaves it where it is.
         */
        public int onReleasedAt(final int visible,
                final OnOverscrollActionDoneListener listener);
    }

    /**
     * Bars of floating views drawn over the list, placed at the top and bottom of this frame by
     * their gravity.
     */
    private LinearLayout floatingViewsAtStart;
    private LinearLayout floatingViewsAtEnd;
    /**
     * Slide animations for the bars, rebuilt each time a bar changes size. Until a bar's first
     * size change its field is null.
     */
    private TranslateAnimation floatingViewsAtStartAnimation;
    private TranslateAnimation floatingViewsAtEndAnimation;

    /**
     * With normal the bar animations slide the bars out of view; with reverse the same animation
     * runs from the full offset back to zero.
     */
    private Interpolator normal = new LinearInterpolator();
    /**
     * Maps progress t to |t - 1|. For example, 0.25 gives 0.75 of the offset, so the bar starts
     * fully off-screen and ends in its resting place.
     */
    private Interpolator reverse = new Interpolator()
    {
        public float getInterpolation(float input)
        {
            return Math.abs(input - 1f);
        }
    };

    private ActualOverscrollingListView actualOverscrollingListView;

    /**
     * Duration in milliseconds of each snap-back smooth scroll.
     */
    private static final int SNAP_BACK_ANIMATION_DURATION = 384;

    /**
     * overscrollView becomes the list header revealed by pulling past the top, and underscrollView
     * the footer revealed by pulling past the bottom. Either may be null, which turns off
     * overscrolling at that end.
     */
    public <T extends View & OnOverscrollListener> OverscrollingListView(
            final Context context, final T overscrollView,
            final T underscrollView)
    {
        super(context);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;

        floatingViewsAtStart = new LinearLayout(context)
        {

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh)
            {
                // Uses the top bar's height as the list's top padding, so the first row starts
                // just below the bar. The bottom bar sets no padding.
                actualOverscrollingListView.setPadding(0, h, 0,
                        actualOverscrollingListView.getPaddingBottom());

                // Moves the bar up by its own height over 200 ms and holds the final position; for
                // example, a 120-pixel bar ends 120 pixels above its slot.
                floatingViewsAtStartAnimation = new TranslateAnimation(0, 0, 0, -h);
                floatingViewsAtStartAnimation.setDuration(200);
                floatingViewsAtStartAnimation.setFillAfter(true);
            }

        };
        floatingViewsAtStart.setLayoutParams(params);

        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        floatingViewsAtEnd = new LinearLayout(context)
        {

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh)
            {
                // Mirrors the top animation, moving the bar down by its height.
                floatingViewsAtEndAnimation = new TranslateAnimation(0, 0, 0, h);
                floatingViewsAtEndAnimation.setDuration(200);
                floatingViewsAtEndAnimation.setFillAfter(true);
            }

        };
        floatingViewsAtEnd.setLayoutParams(params);

        LayoutParams listViewParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        actualOverscrollingListView = new ActualOverscrollingListView(context,
                overscrollView, underscrollView);
        actualOverscrollingListView.setLayoutParams(listViewParams);
        // Lets rows draw in the padded area under the top bar as they scroll, instead of being
        // clipped at the padding.
        actualOverscrollingListView.setClipToPadding(false);

        // The list is added first, so both bars are drawn on top of it.
        addView(actualOverscrollingListView);
        addView(floatingViewsAtStart);
        addView(floatingViewsAtEnd);
    }

    /**
     * Views go into the bar's LinearLayout, which lays them out horizontally by default.
     */
    public void addFloatingViewAtStart(final View view)
    {
        floatingViewsAtStart.addView(view);
    }

    public void addFloatingViewAtEnd(final View view)
    {
        floatingViewsAtEnd.addView(view);
    }

    /**
     * Shows both bars again, but only while the top bar is GONE and its animation is not running.
     * Visibility is restored before the reversed slide so the slide is drawn. The listener is
     * cleared so that a hide-on-end listener left over from onScrollTowardsEnd does not set the
     * bar GONE again.
     */
    private void onScrollTowardsStart()
    {
        if (floatingViewsAtStart.getVisibility() == View.GONE
                && !isActive(floatingViewsAtStartAnimation))
        {
            floatingViewsAtStart.setVisibility(View.VISIBLE);
            floatingViewsAtStartAnimation.reset();
            floatingViewsAtStartAnimation.setAnimationListener(null);
            floatingViewsAtStartAnimation.setInterpolator(reverse);
            floatingViewsAtStart.startAnimation(floatingViewsAtStartAnimation);

            floatingViewsAtEnd.setVisibility(View.VISIBLE);
            floatingViewsAtEndAnimation.reset();
            floatingViewsAtEndAnimation.setAnimationListener(null);
            floatingViewsAtEndAnimation.setInterpolator(reverse);
            floatingViewsAtEnd.startAnimation(floatingViewsAtEndAnimation);
        }
    }

    /**
     * Hides both bars only when the list has left its first row, the top bar is showing and its
     * animation is idle. Each bar becomes GONE when its slide ends, which is the state
     * onScrollTowardsStart waits for before showing them.
     */
    private void onScrollTowardsEnd()
    {
        if (!actualOverscrollingListView.atStart
                && floatingViewsAtStart.getVisibility() == View.VISIBLE
                && !isActive(floatingViewsAtStartAnimation))
        {
            floatingViewsAtStartAnimation.setAnimationListener(new AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    floatingViewsAtStart.setVisibility(View.GONE);
                }
            });
            floatingViewsAtStartAnimation.reset();
            floatingViewsAtStartAnimation.setInterpolator(normal);
            floatingViewsAtStart.startAnimation(floatingViewsAtStartAnimation);

            floatingViewsAtEndAnimation.setAnimationListener(new AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    floatingViewsAtEnd.setVisibility(View.GONE);
                }
            });
            floatingViewsAtEndAnimation.reset();
            floatingViewsAtEndAnimation.setInterpolator(normal);
            floatingViewsAtEnd.startAnimation(floatingViewsAtEndAnimation);

        }
    }

    /**
     * Treats an animation as running from its start until it has ended, so the show and hide
     * methods never restart a slide halfway.
     */
    private boolean isActive(Animation animation)
    {
        return animation.hasStarted() && !animation.hasEnded();
    }

    /**
     * ListView that owns the stretchable header ("before") and footer ("after") and does all touch
     * and scroll tracking. It keeps the atStart flag that the outer class reads.
     */
    @SuppressLint("NewApi")
    private class ActualOverscrollingListView extends ListView
            implements
                android.widget.AbsListView.OnScrollListener
    {
        /**
         * The header view is stored twice, once as a View and once as its listener. Its layout
         * params are the object whose height is changed to stretch it.
         */
        private View before;
        private OnOverscrollListener beforeListener;
        private AbsListView.LayoutParams beforeLayoutParams;

        private View after;
        private OnOverscrollListener afterListener;
        private AbsListView.LayoutParams afterLayoutParams;

        /**
         * Whether the first and last rows are showing, refreshed by every onScroll. Both start
         * true until the first callback.
         */
        private boolean atStart = true;
        private boolean atEnd = true;

        /**
         * Pixels of the header or footer currently uncovered, shared by the touch handler and
         * snapBack.
         */
        private int visible;

        private Rect rect = new Rect();

        /**
         * Scratch results of calculateVisibleFor, computed together with the shared rect.
         */
        private int topEdge;
        private int bottomEdge;

        /**
         * y is the raw Y of the previous touch event. scrollStart is the raw Y where the current
         * run of movement in one direction began.
         */
        private float y;
        private float scrollStart;
        private boolean lastScrollWasTowardsStart = true;

        /**
         * Raw Y where the current overscroll drag began, or -1 while no overscroll is in progress.
         */
        private float overscrollStart = -1;

        /**
         * Posted on finger up or cancel to shrink whichever end is stretched. The header is
         * checked first, so it wins when both ends are showing.
         */
        private Runnable snapBack = new Runnable()
        {

            @Override
            public void run()
            {
                if (atStart && before != null)
                {

                    visible = calculateVisibleFor(before);

                    // Scrolls toward the end by the visible height minus what the listener keeps.
                    // For example, 150 visible and 60 kept scrolls by 90, leaving 60 pixels of
                    // header.
                    int smoothScrollAmount = visible - beforeListener.onReleasedAt(visible,
                            new OnOverscrollActionDoneListener()
                            {
                                @Override
                                public void onOverscrollActionDone()
                                {
                                    // When the listener reports it is done, any header pixels
                                    // still showing are scrolled away, unless the list has
                                    // meanwhile left its first row.
                                    visible = atStart ? calculateVisibleFor(before) : 0;
                                    if (visible != 0)
                                    {
                                        smoothScrollBy(visible,
                                                SNAP_BACK_ANIMATION_DURATION);
                                    }
                                }
                            });

                    smoothScrollBy(smoothScrollAmount, SNAP_BACK_ANIMATION_DURATION);
                }
                else if (atEnd && after != null)
                {
                    visible = calculateVisibleFor(after);

                    // The footer case is negated: 150 visible and 60 kept gives -90, a scroll back
                    // toward the start that leaves 60 pixels of footer.
                    int smoothScrollAmount = -visible + afterListener.onReleasedAt(visible,
                            new OnOverscrollActionDoneListener()
                            {

                                @Override
                                public void onOverscrollActionDone()
                                {
                                    visible = atEnd ? calculateVisibleFor(after) : 0;
                                    if (visible != 0)
                                    {
                                        smoothScrollBy(-visible,
                                                SNAP_BACK_ANIMATION_DURATION);
                                    }
                                }
                            });

                    smoothScrollBy(smoothScrollAmount, SNAP_BACK_ANIMATION_DURATION);
                }
            }

        };

        public <T extends View & OnOverscrollListener> ActualOverscrollingListView(
                Context context, T before, T after)
        {
            super(context);

            // Shows the platform overscroll effect only when the content is longer than the list.
            setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            setHeaderDividersEnabled(false);
            setFooterDividersEnabled(false);

            if (before != null)
            {
                this.before = before;
                this.beforeListener = before;
                // The header and footer start one pixel tall, which is the base the +1 in the drag
                // count refers to; onScroll returns them to this height.
                beforeLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        1);
                before.setLayoutParams(beforeLayoutParams);
                addHeaderView(before);
            }

            if (after != null)
            {
                this.after = after;
                this.afterListener = after;
                afterLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        1);
                after.setLayoutParams(afterLayoutParams);
                addFooterView(after);
            }

            // Registers the list as its own scroll listener so that onScroll keeps atStart and
            // atEnd current.
            super.setOnScrollListener(this);
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount)
        {
            // atEnd holds when the last visible position is the final one, with the header and
            // footer counted. For example, first 10 plus 5 visible equals a total of 15.
            atStart = firstVisibleItem == 0;
            atEnd = firstVisibleItem + visibleItemCount == totalItemCount;

            // Collapses a stretched header or footer back to one pixel once its end scrolls out of
            // view, so the next drag starts from the base height.
            if (before != null && !atStart)
            {
                beforeLayoutParams.height = 1;
                before.setLayoutParams(beforeLayoutParams);
            }

            if (after != null && !atEnd)
            {
                afterLayoutParams.height = 1;
                after.setLayoutParams(afterLayoutParams);
            }

            // Reaching the first row brings the floating bars back.
            if (atStart)
            {
                onScrollTowardsStart();
            }
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState)
        {
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            // Records the raw Y of each event passing through interception, so the first move
            // handled in onTouchEvent has a previous position to compare with.
            y = ev.getRawY();
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            float currentY = event.getRawY();

            // When the first and last rows both show, meaning the content fits, all overscroll and
            // bar tracking is skipped and the event goes straight to the ListView.
            if (!atStart || !atEnd)
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        // Ends the overscroll drag. The snap-back runs after the current event has
                        // been handled.
                        overscrollStart = -1;
                        post(snapBack);
                        break;

                    case MotionEvent.ACTION_DOWN :
                    case MotionEvent.ACTION_MOVE :
                        // A positive yDiff means the finger moved down since the last event,
                        // toward the start of the list.
                        float yDiff = currentY - y;

                        if (atStart && before != null)
                        {
                            // The first event handled while at the top fixes the drag's origin.
                            if (overscrollStart == -1)
                            {
                                overscrollStart = currentY;
                            }

                            // Drag distance plus the one-pixel base: an origin of 500 and a
                            // current Y of 620 give 121.
                            visible = Math.round(currentY - overscrollStart) + 1;

                            // The header grows only while the finger moves down; moving back up
                            // keeps the larger height it already has.
                            if (yDiff > 0)
                            {
                                beforeLayoutParams.height = Math.max(visible,
                                        beforeLayoutParams.height);
                                before.setLayoutParams(beforeLayoutParams);
                            }

                            beforeListener.onVisiblePixelsChanged(visible);
                        }
                        else if (atEnd && after != null)
                        {
                            if (overscrollStart == -1)
                            {
                                overscrollStart = currentY;
                            }

                            // Mirrors the header case with the distance measured upward: an origin
                            // of 620 and a current Y of 500 give 121.
                            visible = Math.round(overscrollStart - currentY) + 1;

                            if (yDiff < 0)
                            {
                                afterLayoutParams.height = Math.max(visible,
                                        afterLayoutParams.height);
                                after.setLayoutParams(afterLayoutParams);
                            }

                            afterListener.onVisiblePixelsChanged(visible);
                        }
                        else
                        {
                            // Away from both ends nothing is overscrolled, so the origin is
                            // cleared for the next drag.
                            visible = 0;
                            overscrollStart = -1;
                        }

                        // A change of direction restarts the distance count from the current
                        // position.
                        if ((yDiff < 0 && lastScrollWasTowardsStart)
                                || (yDiff > 0 && !lastScrollWasTowardsStart))
                        {
                            scrollStart = currentY;
                        }
                        // A move of exactly zero counts as movement toward the end.
                        lastScrollWasTowardsStart = yDiff > 0;

                        // After more than 32 pixels in one direction the bars are shown or hidden.
                        // The count then restarts, so the call repeats only after every further 32
                        // pixels.
                        if (Math.abs(currentY - scrollStart) > 32)
                        {
                            scrollStart = currentY;
                            if (lastScrollWasTowardsStart)
                            {
                                onScrollTowardsStart();
                            }
                            else
                            {
                                onScrollTowardsEnd();
                            }
                        }
                        break;

                    default :
                        break;
                }
            }

            y = currentY;
            return super.onTouchEvent(event);
        }

        /**
         * Measures how much of the header or footer is on screen. For the header, this runs from
         * below the list's top padding to the header's bottom; for the footer, from its top to
         * above the bottom padding. A view not on screen gives 0. For example, frame top 100,
         * padding 80 and header bottom 300 give 300 - 180 = 120.
         */
        private int calculateVisibleFor(View view)
        {
            OverscrollingListView.this.getGlobalVisibleRect(rect);

            if (view == before)
            {
                topEdge = rect.top + getPaddingTop();
                bottomEdge = before.getGlobalVisibleRect(rect) ? rect.bottom : topEdge;
            }
            else if (view == after)
            {
                bottomEdge = rect.bottom - getPaddingBottom();
                topEdge = after.getGlobalVisibleRect(rect) ? rect.top : bottomEdge;
            }

            return bottomEdge - topEdge;
        }
    }

    /**
     * Headers added here come after the overscroll header, so they appear below it.
     */
    public void addHeaderView(View v)
    {
        actualOverscrollingListView.addHeaderView(v);
    }

    /**
     * With a header or footer present, ListView returns its own HeaderViewListAdapter wrapper, not
     * the adapter that was passed in.
     */
    public ListAdapter getAdapter()
    {
        return actualOverscrollingListView.getAdapter();
    }

    public void setAdapter(ListAdapter adapter)
    {
        actualOverscrollingListView.setAdapter(adapter);
    }

    public void setDivider(Drawable divider)
    {
        actualOverscrollingListView.setDivider(divider);
    }

    public void setSelectionFromTop(int position, int y)
    {
        // Positions count the overscroll header, when there is one, as position 0.
        actualOverscrollingListView.setSelectionFromTop(position, y);
    }

    public void setStackFromBottom(boolean stackFromBottom)
    {
        actualOverscrollingListView.setStackFromBottom(stackFromBottom);
    }

    public void setTranscriptMode(int mode)
    {
        actualOverscrollingListView.setTranscriptMode(mode);
    }

    public void smoothScrollToPosition(int position)
    {
        actualOverscrollingListView.smoothScrollToPosition(position);
    }

    /**
     * Includes the overscroll header when one was passed to the constructor.
     */
    public int getHeaderViewsCount()
    {
        return actualOverscrollingListView.getHeaderViewsCount();
    }

    public void setCacheColorHint(int color)
    {
        actualOverscrollingListView.setCacheColorHint(color);
    }

    public void setDividerHeight(int height)
    {
        actualOverscrollingListView.setDividerHeight(height);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener)
    {
        actualOverscrollingListView.setOnItemLongClickListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        actualOverscrollingListView.setOnItemClickListener(listener);
    }
}
