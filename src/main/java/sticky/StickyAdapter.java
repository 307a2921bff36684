/*
 * Extends ListAdapter with a header view and a header id for each position. WrappingAdapter groups
 * its cached row views by that id.
 */
package sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);

}
