package unnamed;

import java.util.Comparator;

/** Compares by the first selector's keys, then by the next one's where they tie. */
public final class SelectorComparator implements Comparator<Object> {
    public final Selector[] selectors;

    public SelectorComparator(Selector[] selectors) {
        this.selectors = selectors;
    }

    @Override
    public int compare(Object a, Object b) {
        for (Selector selector : selectors) {
            int order = selector.select(a).compareTo(selector.select(b));
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }
}
