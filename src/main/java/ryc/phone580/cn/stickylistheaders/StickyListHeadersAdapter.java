package ryc.phone580.cn.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for a list whose items are grouped into blocks, each shown under one header view.
 * Besides the usual ListAdapter duties, an implementation maps every item position to its block
 * through getHeaderId and builds that block's header through getHeaderView, which may reuse
 * convertView the same way getView does.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * Get a View that displays the header data at the specified position in the
     * Adapter. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply default layout parameters unless you use
     * {@link android.view.LayoutInflater#inflate(int, android.view.ViewGroup, boolean)}
     * to specify a root view and to prevent attachment to the root.
     *
     * @param position The position of the item within the adapter's data set of the
     *        header block.
     *
     * @param convertView The old view to reuse, if possible. Note: You should check
     *        that this view is non-null and of an appropriate type before using.
     *        If it is not possible to convert this view to display the correct data,
     *        this method can create a new view. Heterogeneous lists can specify their
     *        number of view types, so that this View is always of the right type
     *        (see {@link #getViewTypeCount()} and {@link #getItemViewType(int)}).
     *
     * @param parent The parent that this view will eventually be attached to
     *
     * @return A View corresponding to the data at the specified position.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * The ListViews data sources have to provide stable header ids. This
     * means the same header id should be returned by this method for
     * the same block of items in the {@link ListAdapter}. It needs to
     * hold that:
     *
     * header id for an item in one block = header id for all other items in the same block
     * header id for an item in one block != header id for any item in another block
     *
     * @param position The position of the item to generate the header id for
     * @return the header id for the item in the requested position.
     */
    public long getHeaderId(int position);
}
