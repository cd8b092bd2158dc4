/*
 * A pull-to-refresh list: a header with a progress spinner sits above a ListView and starts hidden
 * at top -MAX_LENGHT. Each touch passes through a GestureDetector whose onScroll calls move() to
 * slide the header and the list together. When the finger lifts, release() animates the header
 * either closed or to top 0, where onRefresh shows the spinner and notifies the listener.
 * FlingRunnable drives those animations, and mPading carries the header's top into onLayout. The
 * owner must call onRefreshComplete() to close the header again.
 */
package com.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

public class ListView_PullDownRefresh extends FrameLayout implements
        OnGestureListener {
    ImageView iv_reboot;
    ImageView iv_info;
    ImageView iv_emap;
    View item_view;
    private static final int CLOSEDELAY = 100;
    private static final int REFRESHDELAY = 100;
    private GestureDetector mDetector;
    private FlingRunnable mFlinger;
    private float lastY;
    private boolean listviewDoScroll = false;
    private boolean isFirstLoading = false;
    /**
     * mState values: STATE_REFRESH while the refresh runs, SCROLL_TO_REFRESH while the header
     * animates to 0, and SCROLL_TO_CLOSE while it closes; it starts at 0 and FlingRunnable sets it
     * to -1 after a close.
     */
    public static final int STATE_REFRESH = 1;
    public static final int SCROLL_TO_CLOSE = 2;
    public static final int SCROLL_TO_REFRESH = 3;
    private static final int REFRESH_VIEW_HEIGHT = 80;
    private int mState;
    private OnRefreshListioner mRefreshListioner;
    /**
     * Header top that the running animation stops at: 0 when opening, -MAX_LENGHT when closing.
     */
    private int mDestPading;
    /**
     * onScroll multiplies finger travel by this, so a 100 px drag moves the header 90 px.
     */
    public static final double SCALE = 0.9;
    /**
     * Header top: -MAX_LENGHT when hidden, 0 when fully shown, above 0 when pulled further;
     * onLayout places both children from it.
     */
    private int mPading;
    private LinearLayout mFirstChild;
    private ProgressBar mProgressBar;
    private Velbetor_UI ui;
    public Velbetor_UI.CustomListView mListView;
    private int layout_width;
    private int layout_height;
    public static int MAX_LENGHT = 0;
    private boolean isPhone;
    private MotionEvent downEvent;
    private CheckForLongPress mPendingCheckForLongPress = new CheckForLongPress();
    private CheckForLongPress2 mPendingCheckForLongPress2 = new CheckForLongPress2();
    /**
     * Set once the synthetic long-press CANCEL has been sent; dispatchTouchEvent then drops events
     * until the next DOWN.
     */
    private boolean mLongPressing;

    public ListView_PullDownRefresh(Context context, Velbetor_UI ui, int width,
                                    int height, boolean isPhone, BaseAdapter adapter) {
        super(context);
        this.ui = ui;
        this.isPhone = isPhone;
        mDetector = new GestureDetector(context, this);
        mFlinger = new FlingRunnable();
        // init() comes first because both add methods read its sizes; the header is added before
        // the list so that getChildAt(0) in onScroll is the header.
        init(width, height);
        addRefreshBar();
        addListView(adapter);
    }

    public void setRefreshListioner(OnRefreshListioner l) {
        mRefreshListioner = l;
    }

    public ListView getListView() {

        return mListView;
    }

    private void addRefreshBar() {
        mFirstChild = ui.createLinearLayout(this, 0, false, layout_width,
                REFRESH_VIEW_HEIGHT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
        mFirstChild.setGravity(Gravity.CENTER);
        // Spinner frame sizes: 65 on a phone, else 45, and that value / scaleH * scaleW,
        // truncated, e.g. 65 / 1.0 * 1.5 = 97.
        FrameLayout pbarLayout = ui.createFrameLayout(mFirstChild, 0,
                REFRESH_VIEW_HEIGHT - (isPhone ? 15 : 35),
                (int) ((REFRESH_VIEW_HEIGHT - (isPhone ? 15 : 35)) / ui.scaleH
                        * ui.scaleW), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);

        mProgressBar = ui.createProgressBar(pbarLayout,
                android.R.attr.progressBarStyle);
    }

    public void addListView(BaseAdapter adapter) {
        mListView = ui.createListView(this, null, null, 1, adapter,
                layout_width, layout_height, 0, null, 0, -1,
                Gravity.CENTER, 0, 0, 0, 0, null, null);
        mListView.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mListView.setDividerHeight((int) (10.0 * ui.scaleH));
        mListView.setFadingEdgeLength(0);
        mListView.setScrollingCacheEnabled(false);
        mListView.setAnimationCacheEnabled(false);
        if (android.os.Build.VERSION.SDK_INT > 8)
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setVerticalScrollBarEnabled(false);
    }

    private void init(int width, int height) {
        MAX_LENGHT = (int) (REFRESH_VIEW_HEIGHT * (double) ui.scaleH);
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        mDetector.setIsLongpressEnabled(false);
        mPading = -MAX_LENGHT;
        layout_width = width;
        layout_height = height;
    }


    /**
     * Shifts the header and the list together by -diff pixels, where diff > 0 moves them up.
     * FlingRunnable calls (isLoad) are clamped to mDestPading. Finger calls keep the header from
     * rising above -MAX_LENGHT and, while refreshing, from being pulled past top 0.
     */
    private boolean move(float diff, boolean isLoad) {
        boolean ret;
        // An upward push with the header already hidden moves nothing and returns false.
        if (!(diff > 0 && mFirstChild.getTop() == -MAX_LENGHT)) {
            ret = false;
            if (isLoad) {
                // Stops exactly at the target: closing from top 30 toward -80 with diff 120 would
                // reach -90, so diff becomes 110.
                if (mFirstChild.getTop() - diff < mDestPading) {
                    diff = mFirstChild.getTop() - mDestPading;
                }
                mFirstChild.offsetTopAndBottom((int) -diff);
                mListView.offsetTopAndBottom((int) -diff);
                mPading = mFirstChild.getTop();
                // An opening animation that lands on 0 starts the refresh.
                if (mDestPading == 0 && mFirstChild.getTop() == 0
                        && mState == SCROLL_TO_REFRESH) {
                    onRefresh();
                }
                invalidate();
                updateView();
                ret = true;
            } else {
                // This reduces to refreshing with diff <= 0: a pull down can then only bring the
                // header to top 0, while pushes up take the else branch and move freely.
                if ((mState == STATE_REFRESH && !(mState == STATE_REFRESH && diff > 0))) {
                    if (mState == STATE_REFRESH && diff < 0
                            && mFirstChild.getTop() <= 0) {
                        if ((mFirstChild.getTop() - diff) > 0) {
                            diff = mFirstChild.getTop();
                        }
                        mFirstChild.offsetTopAndBottom((int) -diff);
                        mListView.offsetTopAndBottom((int) -diff);
                        mPading = mFirstChild.getTop();
                    }
                } else {
                    mFirstChild.offsetTopAndBottom((int) -diff);
                    mListView.offsetTopAndBottom((int) -diff);
                    mPading = mFirstChild.getTop();
                }
                // An upward push that overshoots is moved back to exactly -MAX_LENGHT and returns
                // false, so later MOVEs reach the list.
                if (diff > 0 && mFirstChild.getTop() <= -MAX_LENGHT) {
                    mPading = -MAX_LENGHT;
                    diff = -MAX_LENGHT - mFirstChild.getTop();
                    mFirstChild.offsetTopAndBottom((int) diff);
                    mListView.offsetTopAndBottom((int) diff);
                    mPading = mFirstChild.getTop();
                    updateView();
                    invalidate();
                } else {
                    updateView();
                    invalidate();
                    ret = true;
                }
            }
        } else {
            ret = false;
            mPading = -MAX_LENGHT;
        }
        return ret;
    }

    private void updateView() {

    }

    /**
     * If the header's top has passed 0 it animates back to 0 and refreshes; otherwise it closes.
     * With MAX_LENGHT 80, a 100 px drag (90 after SCALE) leaves top 10 and refreshes, while an 80
     * px drag leaves -8 and closes.
     */
    private boolean release() {
        boolean ret;
        if (listviewDoScroll) {
            listviewDoScroll = false;
            ret = true;
        } else {
            if (mFirstChild.getTop() > 0) {
                scrollToUpdate(false);
            } else {
                scrollToClose();
            }
            invalidate();
            ret = false;
        }
        return ret;
    }

    /**
     * From top 0 the full travel ends exactly at -MAX_LENGHT; from partway, e.g. -30, move()
     * clamps it there.
     */
    private void scrollToClose() {
        mDestPading = -MAX_LENGHT;
        mFlinger.startUsingDistance(MAX_LENGHT, REFRESHDELAY);
    }

    /**
     * SCROLL_TO_REFRESH lets move() start the refresh on reaching 0; without autoUpdate the travel
     * equals the current top, e.g. 10 px up from top 10.
     */
    private void scrollToUpdate(boolean autoUpdate) {
        mState = SCROLL_TO_REFRESH;
        mDestPading = 0;
        if (autoUpdate) {
            mFlinger.startUsingDistance(50, CLOSEDELAY);
        } else {
            mFlinger.startUsingDistance(mFirstChild.getTop(), CLOSEDELAY);
        }
    }

    private void onRefresh() {
        mState = STATE_REFRESH;
        mProgressBar.setVisibility(View.VISIBLE);
        if (mRefreshListioner != null) {
            mRefreshListioner.onRefresh();
        }
    }

    public void onRefreshComplete() {
        onRefreshComplete(null);
    }

    private void onRefreshComplete(String date) {
        mState = SCROLL_TO_CLOSE;
        scrollToClose();
    }

    /**
     * Each event goes first to the GestureDetector, whose onScroll drives move(). Then, depending
     * on the action, it is forwarded to the children, swapped for a CANCEL, or ends the drag
     * through release(). A long-press timer runs alongside.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent e) {
        boolean ret = false;
        if (isFirstLoading) {
            ret = false;
        } else {
            float y = e.getY();
            boolean mResult = false;
            final int action = e.getAction();
            if (mLongPressing && action != MotionEvent.ACTION_DOWN) {
                ret = false;
            } else {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mLongPressing = true;
                }

                mResult = mDetector.onTouchEvent(e);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Copied because the framework may reuse e after dispatch, while the
                        // long-press runnables read it later.
                        downEvent = MotionEvent.obtain(e);
                        mLongPressing = false;

                        // Fires 100 ms after the system long-press timeout unless the first MOVE,
                        // an UP or a CANCEL removes it.
                        postDelayed(mPendingCheckForLongPress, ViewConfiguration
                                .getLongPressTimeout()
                                + REFRESHDELAY);
                        mPendingRemoved = false;
                        int pos = mListView.pointToPosition((int) e.getX(), (int) e
                                .getY());
                        // Adapter position minus the first visible position gives the child index;
                        // a touch off any row gives a negative index, and getChildAt then returns
                        // null.
                        int pos_tmp = pos - mListView.getFirstVisiblePosition();
                        item_view = mListView.getChildAt(pos_tmp);
                        iv_reboot = null;
                        iv_emap = null;
                        iv_info = null;
                        if (item_view != null && null != (MyBaseAdapter.ViewHolder) (item_view.getTag())) {
                            iv_reboot = (ImageView) (((MyBaseAdapter.ViewHolder) (item_view.getTag())).v[4]);
                            iv_emap = (ImageView) (((MyBaseAdapter.ViewHolder) (item_view.getTag())).v[5]);
                            iv_info = (ImageView) (((MyBaseAdapter.ViewHolder) (item_view.getTag())).v[2]);
                        }
                        super.dispatchTouchEvent(e);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float diff = lastY - y;
                        lastY = y;
                        if (!mPendingRemoved) {
                            removeCallbacks(mPendingCheckForLongPress);
                            mPendingRemoved = true;
                        }
                        // No header move and the header hidden: an ordinary list scroll, passed
                        // straight to the children.
                        if (!mResult && mFirstChild.getTop() == -MAX_LENGHT) {
                            try {
                                return super.dispatchTouchEvent(e);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                return true;
                            }
                        } else {
                            // While the header is dragged down, the children get a CANCEL instead
                            // so the list drops its own gesture; e itself becomes CANCEL.
                            if (mResult && mListView.getTop() > 0 && diff < 0) {
                                e.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(e);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        removeCallbacks(mPendingCheckForLongPress);
                        removeCallbacks(mPendingCheckForLongPress2);
                        boolean inListView;
                        if (mListView.getTop() <= e.getY() && e.getY() <= mListView.getBottom())
                            inListView = true;
                        else
                            inListView = false;
                        // A tap inside the list with the header hidden, or any UP during a
                        // refresh, reaches the children; otherwise release() settles the dragged
                        // header.
                        if ((!mResult && mFirstChild.getTop() == -MAX_LENGHT && inListView)
                                || mState == STATE_REFRESH) {
                            super.dispatchTouchEvent(e);
                        } else {
                            ret = release();
                        }
                        if (iv_reboot != null) {
                            ui.setOrigBackground(iv_reboot);
                        }
                        if (iv_emap != null) {
                            ui.setOrigBackground(iv_emap);
                        }
                        if (iv_info != null) {
                            ui.setOrigBackground(iv_info);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        removeCallbacks(mPendingCheckForLongPress);
                        removeCallbacks(mPendingCheckForLongPress2);
                        ret = release();
                        super.dispatchTouchEvent(e);
                        break;
                    default:
                        break;
                }
                ret = true;
            }
        }
        return ret;
    }

    private boolean mPendingRemoved = false;

    /**
     * The list sits right below the header and keeps the measured height H: with MAX_LENGHT 80,
     * mPading -80 gives header -80..0 and list 0..H, and mPading 10 gives 10..90 and 90..H+90.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int localPading = mPading;
        final int realWidth = getMeasuredWidth();
        mFirstChild.layout(0, localPading, realWidth, localPading
                + MAX_LENGHT);
        final int realHeight = getMeasuredHeight() + mPading + MAX_LENGHT;
        mListView.layout(0, localPading + MAX_LENGHT, realWidth,
                realHeight);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent mDown, MotionEvent curMotion,
                            float distanceX, float distanceY) {
        boolean ret = false;
        // GestureDetector gives distanceY as previous minus current Y, so it is negative on a pull
        // down.
        distanceY = (float) (distanceY * SCALE);
        boolean ListViewOnTop = false;
        if (mListView.getCount() == 0) {
            ListViewOnTop = true;
        } else {
            View topChild = mListView.getChildAt(0);
            if (mListView.getFirstVisiblePosition() == 0 && topChild != null
                    && topChild.getTop() == 0) {
                ListViewOnTop = true;
            }
        }
        // A pull down at the list's top (empty, or item 0 flush with the top edge) opens the
        // header; once any of it shows, scrolls in either direction move it.
        if (distanceY < 0 && ListViewOnTop ||
                getChildAt(0).getTop() > -MAX_LENGHT) {
            ret = move(distanceY, false);
        }

        return ret;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    public interface OnRefreshListioner {
        void onRefresh();
    }

    /**
     * Each run() passes the Scroller's change in Y since the last frame to move(..., true) and
     * reposts itself until the scroll from 0 to the given distance ends.
     */
    class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mLastFlingY;

        public FlingRunnable() {
            mScroller = new Scroller(getContext());
        }

        private void startCommon() {
            removeCallbacks(this);
        }

        @Override
        public void run() {
            boolean scrolling = mScroller.computeScrollOffset();
            final int curY = mScroller.getCurrY();
            final int deltaY = curY - mLastFlingY;
            if (scrolling) {
                move(deltaY, true);
                mLastFlingY = curY;
                post(this);
            } else {
                removeCallbacks(this);
                if (mState == SCROLL_TO_CLOSE) {
                    mState = -1;
                }
            }
        }

        public void startUsingDistance(int distance, int duration) {
            startCommon();
            if (distance == 0) {
                distance = distance - 1;
            }
            mLastFlingY = 0;
            mScroller.startScroll(0, 0, 0, distance, duration);
            post(this);
        }
    }

    /**
     * Runs if the finger has stayed down for the long-press timeout plus 100 ms without moving; it
     * posts the second stage 100 ms later, but only when the list has an item long-click listener.
     */
    private class CheckForLongPress implements Runnable {

        @Override
        public void run() {
            if (mListView.getOnItemLongClickListener() != null) {
                postDelayed(mPendingCheckForLongPress2,
                        CLOSEDELAY);
            }
        }
    }

    /**
     * Sends the children a CANCEL built from the saved DOWN and sets mLongPressing, so
     * dispatchTouchEvent ignores the rest of the gesture.
     */
    private class CheckForLongPress2 implements Runnable {

        @Override
        public void run() {
            mLongPressing = true;
            final MotionEvent newEvent = MotionEvent.obtain(
                    downEvent.getDownTime(), downEvent.getEventTime()
                            + ViewConfiguration.getLongPressTimeout(),
                    MotionEvent.ACTION_CANCEL, downEvent.getX(), downEvent
                            .getY(), downEvent.getMetaState());
            ListView_PullDownRefresh.super.dispatchTouchEvent(newEvent);
        }

    }
}
