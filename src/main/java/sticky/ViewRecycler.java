/*
 * A view cache made of two insertion-ordered maps: valuesByKey holds the item list for each key,
 * and keysByItem holds each item's current key. WrappingAdapter updates both maps together so that
 * an item sits in only one list.
 */
package sticky;

import java.util.LinkedHashMap;
import java.util.List;

public class ViewRecycler<TKey, TItemValue> {
    public interface ViewKeyProvider<TKey, TItemValue> {
    }

    public LinkedHashMap<Object, List<TItemValue>> valuesByKey;
    public LinkedHashMap<Object, TKey> keysByItem;

    public ViewKeyProvider<TKey, TItemValue> provider;

    public ViewRecycler() {
        ViewKeyProvider<TKey, TItemValue> defaultProvider = new ViewKeyProvider<TKey, TItemValue>() {};
        valuesByKey = new LinkedHashMap<>();
        keysByItem = new LinkedHashMap<>();
        provider = defaultProvider;
    }

}
