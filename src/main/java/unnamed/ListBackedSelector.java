package unnamed;

import java.util.List;

/** A route's key is its kind's place in the list; kinds not listed sort last. */
public final class ListBackedSelector implements Selector {
    public final List order;

    public ListBackedSelector(int kind, List order) {
        this.order = order;
    }

    @Override
    public Comparable select(Object item) {
        int index = order.indexOf(((AudioRoute) item).kind);
        return index < 0 ? order.size() : index;
    }
}
