/*
 * dispatchTouchEvent hands every event to handleGesture before the ListView sees it. A down
 * records where the touch started and which MenuRow lies under it; while no gesture is chosen,
 * each move is checked against the touch slop to pick a swipe, a pull-down or a push-up. Once a
 * gesture is chosen, its later events are withheld from the ListView, which receives one synthetic
 * cancel instead. mOpenRow tracks the single open menu, and any down outside that row's menu
 * closes it. MenuAdapter asks the SwipeMenuCreator only when it builds a new MenuRow, so a creator
 * set later affects only rows built after that.
 */
package com.tellerio.yizhengtong.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and a swipe menu on each row.
 * <p>
 * Pulling down from the top of the list by more than 60 dp and letting go shows the header text
 * (with the time given to setRefreshTime) and calls IXListViewListener.onRefresh; stopRefresh hides
 * it again. When pull-load is enabled, pushing up from the bottom by the same distance calls
 * onLoadMore. Every adapter row is wrapped in a horizontal row holding the row view and, to its
 * right, one cell per item of the SwipeMenu that the SwipeMenuCreator built for it; a swipe left
 * scrolls the cells into view, and a tap on one calls OnMenuItemClickListener.onMenuItemClick with
 * the row's adapter position, its menu and the item's index.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    /** The header's TextView carries this tag. */
    public static final String HEADER_TAG = "pull_refresh_header";
    /** A menu cell carries this tag followed by its index. */
    public static final String MENU_ITEM_TAG = "swipe_menu_item_";

    /**
     * Both the pull-down and the push-up threshold; init converts it to pixels, for example 120 px
     * at density 2.0.
     */
    private static final int PULL_DISTANCE_DP = 60;
    /**
     * Gesture kinds for mTouchState; NONE holds until a move past the slop picks one of the
     * others.
     */
    private static final int NONE = 0;
    private static final int SWIPE = 1;
    private static final int PULL_DOWN = 2;
    private static final int PULL_UP = 3;

    private IXListViewListener mListViewListener;
    private OnMenuItemClickListener mMenuItemClickListener;
    private SwipeMenuCreator mMenuCreator;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    /**
     * Set when a pull is released past the threshold and cleared by stopRefresh; while it is set,
     * no new pull-down starts and setRefreshTime rewrites the header at once.
     */
    private boolean mRefreshing;
    /**
     * Appears only in the refreshing text; while null, the time line is left out.
     */
    private String mRefreshTime;
    private TextView mHeaderText;

    /**
     * Pixels the finger must travel before a move counts as a swipe or a pull.
     */
    private int mTouchSlop;
    private int mPullDistance;
    /**
     * Down position; swipe and pull distances are measured from here, not from the previous move.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Taken at the down, so a list that only reaches its top or bottom during the gesture cannot
     * start a pull in that gesture.
     */
    private boolean mDownAtTop;
    private boolean mDownAtBottom;
    private int mTouchState = NONE;
    /**
     * Row under the finger at the down; null over the header, between rows or past the last row.
     */
    private MenuRow mTouchRow;
    /**
     * Lets a swipe continue from where the row was: with an open 200 px menu, a 50 px drag to the
     * right scrolls it to 150.
     */
    private int mTouchRowStartScroll;
    /**
     * The row whose menu is open, or null; it is closed and cleared by the next down that is not
     * on its menu.
     */
    private MenuRow mOpenRow;

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // System touch slop in pixels, scaled for the screen density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = dp2px(PULL_DISTANCE_DP);
        // The text sits in a wrapper so that the header row has no height while the text is gone.
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setTag(HEADER_TAG);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(Color.GRAY);
        int pad = dp2px(10);
        mHeaderText.setPadding(pad, pad, pad, pad);
        mHeaderText.setVisibility(View.GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so taps on the header give no item click. The header takes list position
        // 0, which is why MenuRow keeps the adapter position for menu clicks. It is added in the
        // constructor, before any setAdapter call.
        addHeaderView(header, null, false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null passes through so the list can be cleared. Because a header exists, ListView wraps
        // this MenuAdapter in its own header adapter, so getAdapter does not return the caller's
        // adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Also hides a header that is showing and clears mRefreshing, without calling the
            // listener.
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        // Checked on each move while no gesture is chosen, so a change applies to the next
        // push-up.
        mPullLoadEnable = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
        // When not refreshing, the time is only stored until the next refresh shows it.
        if (mRefreshing) {
            showRefreshing();
        }
    }

    /**
     * The owner calls this once its onRefresh work is done; until then a new pull-down cannot
     * start.
     */
    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When handleGesture returns true, the ListView never sees the event, so it neither
        // scrolls nor registers a click for it.
        return handleGesture(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Follows one gesture; returns true for the events it takes away from the ListView.
     */
    private boolean handleGesture(MotionEvent ev) {
        // Masking drops the pointer index, so secondary-finger events fall to the default case.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = NONE;
                mDownAtTop = isAtTop();
                mDownAtBottom = isAtBottom();
                mTouchRow = findRow(ev.getX(), ev.getY());
                // An open row closes on a down on any other row, off the rows, or on its own
                // content; a down on its menu keeps it open so the cell's click can still happen.
                if (mOpenRow != null && (mOpenRow != mTouchRow || !mOpenRow.isOverMenu(ev.getX()))) {
                    mOpenRow.close();
                    mOpenRow = null;
                }
                mTouchRowStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                // The ListView always receives the down, so ordinary taps and scrolling start as
                // usual.
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchState == NONE) {
                    // A swipe needs horizontal travel past the slop that is larger than the
                    // vertical travel, on a row with menu cells. For example, with a 16 px slop,
                    // dx -30 and dy 10 give SWIPE.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                            && mTouchRow != null && mTouchRow.hasMenu()) {
                        mTouchState = SWIPE;
                    } else if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        // A vertical move that fits neither pull leaves the state at NONE, so the
                        // ListView scrolls and the next move is checked again.
                        if (dy > 0 && mDownAtTop && mPullRefreshEnable && !mRefreshing) {
                            mTouchState = PULL_DOWN;
                        } else if (dy < 0 && mDownAtBottom && mPullLoadEnable) {
                            mTouchState = PULL_UP;
                        }
                    }
                    if (mTouchState != NONE) {
                        // Cancels the row press and scroll tracking the ListView began for this
                        // gesture, and stops parents from intercepting the rest of it.
                        cancelList(ev);
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (mTouchState == SWIPE) {
                    // Dragging left makes dx negative and the scroll grows: from 0, dx -80 reveals
                    // 80 px, kept within 0..menuWidth by scrollMenu.
                    mTouchRow.scrollMenu(mTouchRowStartScroll - (int) dx);
                } else if (mTouchState == PULL_DOWN) {
                    mHeaderText.setVisibility(View.VISIBLE);
                    // The prompt changes at the threshold. With a 120 px threshold, dy 100 shows
                    // the pull prompt and dy 130 shows the release prompt; the visible text pushes
                    // the rows down.
                    mHeaderText.setText(dy >= mPullDistance ? "松开刷新" : "下拉刷新");
                }
                return mTouchState != NONE;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The state is reset before acting, so the next down always starts from NONE.
                int state = mTouchState;
                mTouchState = NONE;
                // A cancel never starts a refresh or a load; only a real lift does.
                boolean up = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
                if (state == SWIPE) {
                    // Opens when more than half the menu shows: with menuWidth 200, scrollX 120
                    // opens (240 > 200), and scrollX 100 closes (200 is not greater).
                    if (mTouchRow.getScrollX() * 2 > mTouchRow.menuWidth) {
                        mTouchRow.open();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.close();
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                } else if (state == PULL_DOWN) {
                    // Measured at the lift point, not at the farthest pull: pulling 150 px and
                    // back to 90 px with a 120 px threshold hides the header without refreshing.
                    if (up && ev.getY() - mDownY >= mPullDistance) {
                        mRefreshing = true;
                        showRefreshing();
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        mHeaderText.setVisibility(View.GONE);
                    }
                } else if (state == PULL_UP) {
                    // Nothing is shown while pushing up; only the distance at the lift and the
                    // listener decide.
                    if (up && mDownY - ev.getY() >= mPullDistance && mListViewListener != null) {
                        mListViewListener.onLoadMore();
                    }
                }
                // The lift of a chosen gesture is withheld; the ListView already got a cancel, so
                // no item click follows.
                return state != NONE;
            }
            default:
                // Other actions, such as a second finger, reach the ListView unless a gesture is
                // already chosen.
                return mTouchState != NONE;
        }
    }

    /**
     * Ends whatever the ListView and its rows made of the gesture so far (press, scroll).
     */
    private void cancelList(MotionEvent ev) {
        // A pooled copy of the current event with its action changed; it is recycled once
        // dispatched.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Calls the superclass directly so the cancel skips handleGesture.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void showRefreshing() {
        String text = "正在刷新...";
        if (mRefreshTime != null) {
            text += "\n上次更新时间：" + mRefreshTime;
        }
        mHeaderText.setText(text);
        mHeaderText.setVisibility(View.VISIBLE);
    }

    private boolean isAtTop() {
        // An empty list counts as being at both the top and the bottom. Otherwise, the top means
        // position 0 (the header) is visible with its top not above the top padding.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        // getCount includes the header, so this is the last adapter row, whose bottom must lie
        // within the bottom padding.
        int count = getChildCount();
        return count == 0
                || (getLastVisiblePosition() == getCount() - 1
                && getChildAt(count - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    private MenuRow findRow(float x, float y) {
        // The position includes the header; subtracting the first visible position gives the child
        // index.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        // The header and any child that is not a MenuRow give null, so no swipe can start there.
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private int dp2px(int dp) {
        // The cast truncates: 10 dp at density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * One list row: the adapter's view at full width, then the menu cells to its right, brought
     * into view by scrolling the row.
     */
    private class MenuRow extends LinearLayout {
        /**
         * Kept for the whole life of the row; the creator is not asked again when the row is
         * reused.
         */
        private final SwipeMenu menu;
        private View content;
        /**
         * Adapter position, reset by each getView; menu clicks report this value.
         */
        private int position;
        /**
         * Sum of the cell widths; 0 when the menu has no items, and then hasMenu blocks swiping.
         */
        private int menuWidth;

        MenuRow(Context context, SwipeMenu swipeMenu) {
            super(context);
            menu = swipeMenu;
            setOrientation(HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView cell = new ImageView(context);
                cell.setImageDrawable(item.getIcon());
                cell.setScaleType(ImageView.ScaleType.CENTER);
                // Even-index and odd-index cells get the two background colours in turn.
                cell.setBackgroundColor(i % 2 == 0 ? 0xFFC9C9CE : 0xFFF93F25);
                // For example, swipe_menu_item_0 for the first cell, so cells can be found by tag.
                cell.setTag(MENU_ITEM_TAG + i);
                final int index = i;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the row and clears mOpenRow before reporting, so the listener
                        // sees no open row.
                        close();
                        if (mOpenRow == MenuRow.this) {
                            mOpenRow = null;
                        }
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                // The cell width comes from the item, and its height follows the row.
                addView(cell, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
        }

        void setContent(View view) {
            // A reused content view needs no change, which keeps recycled rows from re-adding it.
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            // Keeps the adapter view's own height. The width is forced to the full row, so the
            // cells start past the right edge until the row scrolls.
            int height = view.getLayoutParams() != null
                    ? view.getLayoutParams().height : LayoutParams.WRAP_CONTENT;
            content = view;
            // Index 0 keeps the content to the left of the cells.
            addView(view, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        boolean hasMenu() {
            return menuWidth > 0;
        }

        boolean isOverMenu(float listX) {
            // Converts to row coordinates; the visible menu starts at width minus scrollX. With
            // width 720 and scrollX 200, x from 520 counts, and a closed row never matches.
            return listX - getLeft() >= getWidth() - getScrollX();
        }

        void scrollMenu(int x) {
            // Clamped so the row can never show more than the menu or scroll to the right of its
            // content.
            scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
        }

        void open() {
            // Jumps straight to the end position, without animation; close does the same toward 0.
            scrollTo(menuWidth, 0);
        }

        void close() {
            scrollTo(0, 0);
        }
    }

    /**
     * Wraps the caller's adapter so that each row comes back inside a MenuRow.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Forwards the caller's change notices, so the ListView, which observes this wrapper,
            // refreshes when the caller's adapter does.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are passed through, so a recycled MenuRow comes back only for a row of
            // the same type, and its content can be reused.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled row keeps its menu; the creator builds a menu only for new rows and is
            // never told the position.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
            } else {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
            }
            // The row's previous content is passed as convertView, so the caller's adapter can
            // rebind it; on a new row it is null.
            row.setContent(mAdapter.getView(position, row.content, parent));
            row.position = position;
            // A recycled row always starts closed, so a menu left open never reappears on another
            // position; mOpenRow is cleared if it pointed here.
            row.close();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            return row;
        }
    }

    /**
     * onRefresh follows a pull-down released past the threshold; onLoadMore follows a push-up
     * released past it while pull-load is enabled.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        /**
         * position is the adapter position, not counting the header; index is the cell's place in
         * menu.getMenuItems.
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
