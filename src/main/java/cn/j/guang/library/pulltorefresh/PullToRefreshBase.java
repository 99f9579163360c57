/*
 * Pulls are handled by a pair of touch handlers. onInterceptTouchEvent watches a gesture until it
 * has moved past the touch slop toward an edge that the mode allows and that the subclass reports
 * as reached, then claims it. onTouchEvent then resizes the claimed header or footer as the finger
 * moves. They share pulling, initialY and lastY. startRefresh sets the refreshing flag, which
 * blocks every further pull and refresh until onRefreshComplete clears it.
 */
package cn.j.guang.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. Pulling the
 * refreshable view past its start (or end) opens the header (or footer); releasing it past the
 * header's height starts a refresh and calls the listener. onRefreshComplete closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Drag distance is divided by this, so a 240-pixel drag opens the layout 120 pixels.
	 */
	private static final float FRICTION = 2.0f;
	/**
	 * Converted with the display density at construction; 60 dp at density 2.0 gives 120 px, which
	 * is both the release threshold and the height held while refreshing.
	 */
	private static final int HEADER_HEIGHT_DP = 60;

	/**
	 * DISABLED permits neither direction; BOTH permits both.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * How the loading layouts animate. Only the rotating spinner is offered.
	 */
	public enum AnimationStyle {
		ROTATE
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The header or footer: spinner, state label and last-updated label.
	 */
	public class LoadingLayout extends LinearLayout {
		private final TextView indicator;
		private final ProgressBar progress;
		private final TextView label;
		private final TextView lastUpdated;
		private final String pullText;

		/**
		 * start true builds the header with a down arrow and pull-down text, false the footer with
		 * an up arrow.
		 */
		LoadingLayout(Context context, boolean start) {
			super(context);
			setGravity(Gravity.CENTER);
			pullText = start ? "下拉刷新" : "上拉加载更多";
			indicator = new TextView(context);
			indicator.setText(start ? "↓" : "↑");
			addView(indicator);
			progress = new ProgressBar(context);
			progress.setVisibility(View.GONE);
			// The spinner is a square half the header height; headerHeight is already set because
			// the outer constructor assigns it before building either layout.
			addView(progress, new LinearLayout.LayoutParams(headerHeight / 2, headerHeight / 2));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			label = new TextView(context);
			label.setText(pullText);
			texts.addView(label);
			lastUpdated = new TextView(context);
			lastUpdated.setVisibility(View.GONE);
			texts.addView(lastUpdated);
			addView(texts);
		}

		public void setLastUpdatedLabel(CharSequence text) {
			lastUpdated.setText(text);
			// Null or empty text hides the label rather than leaving a blank line.
			lastUpdated.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}

		void showPulled(boolean releaseToRefresh) {
			label.setText(releaseToRefresh ? "松开刷新" : pullText);
		}

		void showRefreshing() {
			indicator.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			label.setText("正在加载...");
		}

		void reset() {
			// Reads the outer showIndicator, which is why setShowIndicator resets both layouts to
			// apply it.
			indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
			progress.setVisibility(View.GONE);
			label.setText(pullText);
		}

		void setHeight(int height) {
			// The cast relies on the layout having been added with LinearLayout params, as the
			// constructor does.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
			// Params are only set on a real change, so moves that keep the same height request no
			// new layout.
			if (lp.height != height) {
				lp.height = height;
				setLayoutParams(lp);
			}
		}
	}

	private final int headerHeight;
	private final int touchSlop;

	private T refreshableView;
	private FrameLayout refreshableViewWrapper;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;

	private Mode mode = Mode.PULL_FROM_START;
	private boolean pullToRefreshEnabled = true;
	private boolean showIndicator = true;
	private boolean scrollingWhileRefreshingEnabled = true;
	/**
	 * True from startRefresh until onRefreshComplete; while set, pulls and further refreshes are
	 * ignored.
	 */
	private boolean refreshing;

	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	/** The layout being pulled (header or footer), null while not pulling. */
	private LoadingLayout pulling;
	/**
	 * Start of the current pull; reset when the pull is claimed so that the slop is not counted.
	 */
	private float initialY;
	private float lastY;

	public PullToRefreshBase(Context context) {
		this(context, null, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, null, mode);
	}

	/**
	 * AnimationStyle has the rotating spinner only, so it changes nothing here.
	 */
	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animationStyle) {
		this(context, null, mode);
	}

	private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		// Compared against movement since ACTION_DOWN to decide whether a gesture is a pull.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.mode = mode;

		headerLayout = new LoadingLayout(context, true);
		// Header and footer start at height 0, so they stay hidden until pulled.
		super.addView(headerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Runs inside this constructor, before subclass field initializers, so any subclass field
		// set here must have no initializer.
		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Height 0 with weight 1 makes the wrapper fill whatever the header and footer leave.
		super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		footerLayout = new LoadingLayout(context, false);
		super.addView(footerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Creates the view that is pulled.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its very first content, so a pull down opens the header.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * True when the refreshable view shows its very last content, so a pull up opens the footer.
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	/**
	 * Only the header is returned; the footer's labels are not reachable this way.
	 */
	public LoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullToRefreshEnabled = enabled;
	}

	/**
	 * Shows or hides the arrow beside the pull label.
	 */
	public void setShowIndicator(boolean showIndicator) {
		this.showIndicator = showIndicator;
		headerLayout.reset();
		footerLayout.reset();
	}

	/**
	 * When false, the refreshable view takes no touches while a refresh runs.
	 */
	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshingEnabled = enabled;
	}

	/**
	 * Setting one kind of listener clears the other, so only one is ever called.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Opens the header in its refreshing state and calls the listener, as a pull down would.
	 */
	public void setRefreshing() {
		// Goes through startRefresh, so nothing happens while a refresh runs, and the mode is not
		// checked.
		startRefresh(headerLayout);
	}

	/**
	 * Closes the header or footer after a refresh.
	 */
	public void onRefreshComplete() {
		// Collapses both layouts, whichever one was open.
		refreshing = false;
		pulling = null;
		headerLayout.reset();
		headerLayout.setHeight(0);
		footerLayout.reset();
		footerLayout.setHeight(0);
	}

	private void startRefresh(LoadingLayout layout) {
		if (refreshing)
			return;
		refreshing = true;
		// Held at exactly headerHeight while refreshing, however far the layout was pulled.
		layout.setHeight(headerHeight);
		layout.showRefreshing();
		// A plain listener takes precedence; the two-way listener is told the direction by which
		// layout opened.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (layout == headerLayout)
				onRefreshListener2.onPullDownToRefresh(this);
			else
				onRefreshListener2.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches are claimed only when scrolling is disabled; onTouchEvent then
		// consumes them, so the list gets none.
		if (refreshing)
			return !scrollingWhileRefreshingEnabled;
		if (!pullToRefreshEnabled || mode == Mode.DISABLED)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = event.getY();
				pulling = null;
				break;
			case MotionEvent.ACTION_MOVE:
				// lastY changes only on ACTION_DOWN until a pull is claimed, so dy is the total
				// movement since the finger went down; with a slop of 16, a 20-pixel downward move
				// with the list at its start opens the header.
				float dy = event.getY() - lastY;
				if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
					pulling = headerLayout;
				} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
					pulling = footerLayout;
				}
				if (pulling != null) {
					// The pull is measured from here, so the height starts at 0 rather than at the
					// slop distance.
					initialY = lastY = event.getY();
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing)
			return !scrollingWhileRefreshingEnabled;
		// With no pull claimed, touches are left to others.
		if (pulling == null)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				lastY = event.getY();
				pulling.setHeight(pullDistance());
				// The label switches once the pulled height reaches headerHeight, for example
				// after a 240-pixel drag when the header is 120 px.
				pulling.showPulled(pullDistance() >= headerHeight);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LoadingLayout released = pulling;
				// A release past the threshold refreshes; a cancel or a short release collapses
				// the layouts through onRefreshComplete.
				if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance() >= headerHeight) {
					startRefresh(released);
				} else {
					onRefreshComplete();
				}
				pulling = null;
				return true;
		}
		// Other actions are still consumed while a pull is in progress.
		return true;
	}

	private int pullDistance() {
		// An upward drag gives a negative value, which the footer negates. Clamping at 0 means a
		// drag back past the start, such as 30 px up on a header pull (-15), collapses the layout
		// instead of giving it a negative height.
		float distance = (lastY - initialY) / FRICTION;
		return (int) Math.max(0, pulling == headerLayout ? distance : -distance);
	}
}
