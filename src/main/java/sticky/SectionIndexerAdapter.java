/*
 * Adds SectionIndexer support to the sticky adapter base by keeping the delegate cast to
 * SectionIndexer and forwarding all three section methods to it. A delegate that does not
 * implement SectionIndexer makes the constructor throw ClassCastException.
 */
package sticky;

import android.content.Context;
import android.widget.SectionIndexer;

public class SectionIndexerAdapter extends se.emilsjolander.stickylistheaders.a_2 implements SectionIndexer {

    public SectionIndexer sectionIndexer;


    // 构造 super
    public SectionIndexerAdapter(final Context context, final StickyAdapter delegate) {
        super(context, delegate);
        // The delegate handed to super is the same object answering section queries, so sections
        // line up with the adapter's items.
        sectionIndexer = (SectionIndexer) delegate;
    }

    @Override
    public int getPositionForSection(final int section) {
        return sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(final int position) {
        return sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer.getSections();
    }
}
