/*
 * Wraps a StickyAdapter and forwards each adapter call to it, adding bookkeeping only in getView.
 * Each returned row view is paired one-to-one with its item id in recycleBin and filed under its
 * header id in viewCache. A row is hidden when its header id is in stableIds. Data-set observers
 * are registered on the delegate itself, so change notifications come from it.
 */
package sticky;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.BidirectionalMap;

public class WrappingAdapter extends BaseAdapter implements StickyAdapter {

    public final StickyAdapter delegate;

    // 构造函数
    public WrappingAdapter(final StickyAdapter delegate) {
        this.delegate = delegate;
    }

    public BidirectionalMap recycleBin = new BidirectionalMap(7);
    public ViewRecycler<Integer, View> viewCache = new ViewRecycler<Integer, View>();
    /**
     * Header ids whose rows getView sets to GONE.
     */
    public List<Long> stableIds = new ArrayList<Long>();

    @Override
    public View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
        return delegate.getHeaderView(position, convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    @Override
    public long getHeaderId(final int position) {
        return delegate.getHeaderId(position);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public Object getItem(final int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(final int position) {
        return delegate.getItemViewType(position);
    }

    //  2 个ViewRecycleBin中的视图缓存逻辑
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The delegate builds or rebinds the row first, and the view it returns, not convertView,
        // is what gets tracked.
        View view = delegate.getView(position, convertView, parent);

        // 视图与条目 id 的双向映射，先移除旧的关联
        BidirectionalMap bin = recycleBin;
        Long itemId = delegate.getItemId(position);
        if (((HashMap) bin.first).get(view) != null) {
            ((HashMap) bin.second).remove(((HashMap) bin.first).get(view));
        }
        ((HashMap) bin.first).remove(view);
        if (((HashMap) bin.second).get(itemId) != null) {
            ((HashMap) bin.first).remove(((HashMap) bin.second).get(itemId));
        }
        ((HashMap) bin.second).remove(itemId);
        ((HashMap) bin.first).put(view, itemId);
        ((HashMap) bin.second).put(itemId, view);

        // 按 header id 分组缓存视图，一个视图只属于一个分组
        ViewRecycler<Integer, View> cache = viewCache;
        // Only the low 32 bits of the long header id form the cache key.
        Integer headerId = (int) delegate.getHeaderId(position);
        // The group list is created the first time a header id is seen.
        if (cache.valuesByKey.get(headerId) == null) {
            cache.valuesByKey.put(headerId, new ArrayList<>());
        }
        // The view is removed from its previous group before being reassigned, so it belongs to
        // one group at a time.
        Object previousKey = cache.keysByItem.get(view);
        if (previousKey != null) {
            cache.valuesByKey.get(previousKey).remove(view);
        }
        cache.keysByItem.put(view, headerId);
        // The equals scan prevents adding the same view twice to a group.
        boolean alreadyCached = false;
        for (View cached : cache.valuesByKey.get(headerId)) {
            if (cached.equals(view)) {
                alreadyCached = true;
                break;
            }
        }
        if (!alreadyCached) {
            cache.valuesByKey.get(headerId).add(view);
        }

        // 根据当前id的状态，设定视图可见性
        if (stableIds.contains(delegate.getHeaderId(position))) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean isEnabled(final int position) {
        return delegate.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
