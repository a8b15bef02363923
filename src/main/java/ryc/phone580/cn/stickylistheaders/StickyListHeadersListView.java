package ryc.phone580.cn.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a StickyListHeadersAdapter: the first item of every header block is shown under
 * that block's header, and the header of the block at the top of the list stays pinned there
 * until the next block's header pushes it out.
 */
public class StickyListHeadersListView extends ListView {

	private AdapterWrapper wrapper;
	private View pinnedHeader;
	private long pinnedHeaderId = -1;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A StickyListHeadersAdapter gets its headers; any other adapter is shown as it is.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (wrapper != null)
			wrapper.release();
		pinnedHeader = null;
		pinnedHeaderId = -1;
		if (adapter instanceof StickyListHeadersAdapter) {
			wrapper = new AdapterWrapper((StickyListHeadersAdapter) adapter);
			super.setAdapter(wrapper);
		} else {
			wrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (wrapper == null || getChildCount() == 0)
			return;
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (position < 0 || position >= wrapper.getCount())
			return;
		StickyListHeadersAdapter delegate = wrapper.delegate;
		long headerId = delegate.getHeaderId(position);
		if (pinnedHeader == null || headerId != pinnedHeaderId) {
			pinnedHeader = delegate.getHeaderView(position, pinnedHeader, this);
			pinnedHeaderId = headerId;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int headerHeight = pinnedHeader.getMeasuredHeight();
		pinnedHeader.layout(0, 0, width, headerHeight);

		// The next block's header pushes the pinned one up as it reaches it.
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof StickyHeaderContainer && ((StickyHeaderContainer) child).hasHeader()) {
				int top = child.getTop() - getPaddingTop();
				if (top < headerHeight)
					offset = top - headerHeight;
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		canvas.clipRect(0, 0, width, headerHeight);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Wraps every item of the adapter in a StickyHeaderContainer, with the block's header above
	 * the first item of each block.
	 */
	private class AdapterWrapper extends BaseAdapter {
		final StickyListHeadersAdapter delegate;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				pinnedHeaderId = -1;
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				pinnedHeaderId = -1;
				notifyDataSetInvalidated();
			}
		};

		AdapterWrapper(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(observer);
		}

		void release() {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StickyHeaderContainer container = convertView instanceof StickyHeaderContainer
					? (StickyHeaderContainer) convertView : new StickyHeaderContainer(getContext());
			View item = delegate.getView(position, container.listItem, container);
			View header = null;
			if (position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1))
				header = delegate.getHeaderView(position, container.header, container);
			container.setContent(item, header, null, 0);
			return container;
		}
	}
}
