package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** A route's sort key is its kind's place in the list; kinds not listed sort last. */
public final class ListBackedSelector implements Function1<Object, Comparable> {
    public final List order;

    public ListBackedSelector(List order) {
        this.order = order;
    }

    @Override
    public Comparable invoke(Object item) {
        int index = order.indexOf(((AudioRoute) item).kind);
        return index < 0 ? order.size() : index;
    }
}
