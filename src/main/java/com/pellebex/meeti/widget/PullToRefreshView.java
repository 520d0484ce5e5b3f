/*
 * Wraps one content view in a vertical layout with a header laid out above the layout's top edge
 * and a footer below its bottom edge, and reveals them by scrolling the layout itself rather than
 * moving children. A gesture reaches onInterceptTouchEvent first, which takes it from the content
 * once startPull sees a long enough move at the content's top or bottom. onTouchEvent then scrolls
 * by half the finger's travel and switches the header or footer text between its pull and release
 * states. A release at the full height switches to REFRESHING and calls the listener, and
 * startPull refuses every new pull until the matching complete method resets that state.
 * mPullState, mLastMotionY and both state fields are shared by the two touch methods.
 */
package com.pellebex.meeti.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉加载更多: a vertical layout around a list. When the list is at its top, pulling
 * down shows the header above it; released past the header's height, the header stays with a
 * spinner and the header listener is called, until onHeaderRefreshComplete hides it. At the
 * list's bottom, pulling up does the same with the footer below it (onFooterRefreshComplete).
 * A shorter pull springs back without a refresh, and no pull starts while a refresh runs.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Header and footer states: PULL_TO_REFRESH while the pull is shorter than that view's
	 * measured height, RELEASE_TO_REFRESH once it reaches it, REFRESHING from release until the
	 * matching complete call.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * Direction of the current gesture; reset to PULL_NONE on every down and after every up or
	 * cancel.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private View mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;
	/**
	 * Y of the last down; moves measure from it, so the pull distance is the whole travel since
	 * the touch, slop included.
	 */
	private float mLastMotionY;
	private int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderTextView = createTextView(16, Color.DKGRAY);
		mHeaderUpdateTextView = createTextView(12, Color.GRAY);
		// Stays hidden until onHeaderRefreshComplete receives a non-null label.
		mHeaderUpdateTextView.setVisibility(View.GONE);
		mHeaderProgressBar = createProgressBar();
		mHeaderView = createRefreshView(mHeaderProgressBar, mHeaderTextView, mHeaderUpdateTextView);
		mFooterTextView = createTextView(16, Color.DKGRAY);
		mFooterProgressBar = createProgressBar();
		mFooterView = createRefreshView(mFooterProgressBar, mFooterTextView, null);
		// Sets the starting texts and hides both spinners.
		showHeaderState(PULL_TO_REFRESH);
		showFooterState(PULL_TO_REFRESH);
		// They lie outside the layout (above and below the list) and come into view by scrolling.
		addView(mHeaderView, 0);
		// The layout has no children yet, so these become children 0 and 1 and inflated children
		// follow them; every loop below skips these two by identity, not by index.
		addView(mFooterView, 1);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * Hides the header and shows lastUpdated under it from now on.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mHeaderUpdateTextView.setText(lastUpdated);
		// A null label hides the line again; otherwise it stays visible for later pulls.
		mHeaderUpdateTextView.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
		showHeaderState(PULL_TO_REFRESH);
		// Scroll 0 brings the content back to the top edge and moves the header out of view above
		// it.
		scrollTo(0, 0);
	}

	public void onFooterRefreshComplete() {
		showFooterState(PULL_TO_REFRESH);
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down is recorded here too because the content may consume it, and then
			// onTouchEvent never sees it.
			mLastMotionY = event.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with a slop of 8, a 10-pixel move down on a list at its top starts
			// PULL_DOWN, and returning true takes the rest of the gesture from the list.
			if (startPull(event.getY() - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// When the intercept already chose a direction this check is skipped; otherwise each
			// move tries again to start the pull here.
			if (mPullState == PULL_NONE && !startPull(deltaY)) {
				break;
			}
			// the layout follows the finger at half its speed
			int distance = Math.max((int) (mPullState == PULL_DOWN ? deltaY : -deltaY) / 2, 0);
			if (mPullState == PULL_DOWN) {
				scrollTo(0, -distance);
				// With a header measured at 60 pixels, distance 150 gives RELEASE_TO_REFRESH and
				// 40 gives PULL_TO_REFRESH; the state can flip back and forth as the finger moves.
				showHeaderState(distance >= mHeaderView.getMeasuredHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else {
				scrollTo(0, distance);
				showFooterState(distance >= mFooterView.getMeasuredHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a started pull acts here; a tap that never passed the slop changes nothing.
			if (mPullState == PULL_DOWN) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					scrollTo(0, 0);
				}
			} else if (mPullState == PULL_UP) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					scrollTo(0, 0);
				}
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	/**
	 * A move of more than the touch slop starts a pull: down when the list is at its top, up when
	 * it is at its bottom, and only when someone listens and no refresh is running.
	 */
	private boolean startPull(float deltaY) {
		// A refresh on either side blocks pulls on both sides until its complete method runs.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		// A null content counts as being at both its top and its bottom.
		View content = getContentView();
		if (deltaY > mTouchSlop && mOnHeaderRefreshListener != null
				&& (content == null || !content.canScrollVertically(-1))) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < -mTouchSlop && mOnFooterRefreshListener != null
				&& (content == null || !content.canScrollVertically(1))) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private void headerRefreshing() {
		showHeaderState(REFRESHING);
		// Snaps the scroll to exactly the header height, whatever the pull distance was, so the
		// whole header stays in view while the listener works.
		scrollTo(0, -mHeaderView.getMeasuredHeight());
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		showFooterState(REFRESHING);
		scrollTo(0, mFooterView.getMeasuredHeight());
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/**
	 * Stores the state and updates only the text and spinner; callers do the scrolling.
	 */
	private void showHeaderState(int state) {
		mHeaderState = state;
		if (state == RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开后刷新");
		} else if (state == REFRESHING) {
			mHeaderTextView.setText("正在刷新...");
		} else {
			mHeaderTextView.setText("下拉刷新");
		}
		mHeaderProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}

	private void showFooterState(int state) {
		mFooterState = state;
		if (state == RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开后加载");
		} else if (state == REFRESHING) {
			mFooterTextView.setText("正在加载...");
		} else {
			mFooterTextView.setText("上拉加载更多");
		}
		mFooterProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}

	/** The wrapped list: the first child that is neither header nor footer. */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only content children are measured and stacked; the header and footer add nothing to the
		// layout's own size, since they sit outside it.
		int contentWidth = 0;
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView || child == mFooterView || child.getVisibility() == View.GONE) {
				continue;
			}
			// Passing contentHeight as the used height leaves less room for each later child.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, contentHeight);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			contentHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			contentWidth = Math.max(contentWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
		}
		setMeasuredDimension(
				resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		// Header and footer are measured after the layout's size is known: exactly its width and
		// as tall as they need, because the pull thresholds use their measured heights.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(width, unspecified);
		mFooterView.measure(width, unspecified);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// The header spans from minus its height to 0, so it is hidden until the scroll Y goes
		// negative.
		mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), width, 0);
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView || child == mFooterView || child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int left = getPaddingLeft() + lp.leftMargin;
			top += lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			top += child.getMeasuredHeight() + lp.bottomMargin;
		}
		// The footer starts at the bottom edge and shows only while the scroll Y is positive.
		mFooterView.layout(0, height, width, height + mFooterView.getMeasuredHeight());
	}

	private TextView createTextView(int textSizeSp, int color) {
		TextView textView = new TextView(getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		textView.setTextColor(color);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		return textView;
	}

	private ProgressBar createProgressBar() {
		return new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
	}

	/** A centred row: spinner, then the state text and the label under it. */
	private View createRefreshView(ProgressBar progressBar, TextView textView, TextView labelView) {
		// 12dp, used both as the row's padding and as the gap between spinner and text.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.rightMargin = padding;
		row.addView(progressBar, barParams);
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.addView(textView);
		if (labelView != null) {
			texts.addView(labelView);
		}
		row.addView(texts);
		return row;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
