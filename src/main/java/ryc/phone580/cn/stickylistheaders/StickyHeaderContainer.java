package ryc.phone580.cn.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Stacks an optional header (or a plain header background) above one list item. The item always
 * fills the space below the header area.
 */
class StickyHeaderContainer extends ViewGroup {

	public StickyHeaderContainer(Context context) {
		super(context);
	}

	/**
	 * The header View.
	 */
	View header;

	/**
	 * The item View.
	 */
	View listItem;

	/**
	 * The header's background, if the header View is null.
	 */
	Drawable headerBackground;

	/**
	 * The top offset at which the item View is laid out.
	 */
	int itemOffset;

	/**
	 * The height of the header's background, if the header View is null.
	 */
	int headerHeight;

	/**
	 * Set the content.
	 * 
	 * @param listItem
	 *            The item view
	 * @param header
	 *            The header view
	 * @param headerBackground
	 *            The header's background, used when there is no header view
	 * @param headerHeight
	 *            The height of the header's background
	 */
	void setContent(View listItem, View header, Drawable headerBackground,
			int headerHeight) {

		// The item is required because measure and layout use it without null checks.
		if (null == listItem) {
			throw new NullPointerException("List view item must not be null.");
		}

		// Simple replace listItem
		if (this.listItem != listItem) {
			// The previous item is detached before the new one is attached, so only one item child
			// exists at a time.
			removeView(this.listItem);

			this.listItem = listItem;

			// A View can have only one parent, and addView throws if the child is still attached
			// elsewhere.
			final ViewParent oldItemParent = listItem.getParent();
			if (null != oldItemParent && oldItemParent != this
					&& oldItemParent instanceof ViewGroup) {
				((ViewGroup) oldItemParent).removeView(listItem);
			}

			addView(listItem);
		}

		// Replace header if it changed.
		if (this.header != header) {
			if (null != this.header) {
				removeView(this.header);
			}

			this.header = header;

			if (null != header) {
				addView(header);
			}
		}

		// Replace header background if it changed.
		if (this.headerBackground != headerBackground) {
			this.headerBackground = headerBackground;
			this.headerHeight = headerHeight;
			invalidate();
		}
	}

	boolean hasHeader() {
		return null != header;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Width is forced to EXACTLY so the header and item always span the full container width.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		int height = 0;

		if (null != header) {
			final LayoutParams lp = header.getLayoutParams();
			// A positive layout height is honoured exactly. MATCH_PARENT, WRAP_CONTENT or 0 fall
			// back to the child's natural height.
			if (null != lp && lp.height > 0) {
				final int headerHeightSpec = MeasureSpec.makeMeasureSpec(
						lp.height, MeasureSpec.EXACTLY);
				header.measure(widthSpec, headerHeightSpec);
			} else {
				final int headerHeightSpec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				header.measure(widthSpec, headerHeightSpec);
			}
			height += header.getMeasuredHeight();
		} else if (null != headerBackground) {
			// With no header View, the background reserves headerHeight pixels above the item.
			height += headerHeight;
		}

		final LayoutParams lp = listItem.getLayoutParams();
		if (null != lp && lp.height > 0) {
			final int listItemHeightSpec = MeasureSpec.makeMeasureSpec(
					lp.height, MeasureSpec.EXACTLY);
			listItem.measure(widthSpec, listItemHeightSpec);
		} else {
			final int listItemHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			listItem.measure(widthSpec, listItemHeightSpec);
		}

		height += listItem.getMeasuredHeight();

		// The total height is the header area plus the item, e.g. a header of 40 and an item of
		// 100 give 140.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final int width = getWidth();
		final int height = getHeight();

		if (null != header) {
			final int headerHeight = header.getMeasuredHeight();
			header.layout(0, 0, width, headerHeight);
			// itemOffset records where the item starts, so the header area is known outside
			// layout.
			itemOffset = headerHeight;
			listItem.layout(0, headerHeight, width, height);
		} else if (null != headerBackground) {
			headerBackground.setBounds(0, 0, width, headerHeight);
			itemOffset = headerHeight;
			listItem.layout(0, headerHeight, width, height);
		} else {
			itemOffset = 0;
			listItem.layout(0, 0, width, height);
		}
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		// The background is drawn after the children, over the strip its bounds cover at the top.
		super.dispatchDraw(canvas);

		if (null == header && null != headerBackground) {
			// Below API level 11 the canvas is also clipped to that strip.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				canvas.clipRect(0, 0, getWidth(), headerHeight);
			}
			headerBackground.draw(canvas);
		}
	}
}
