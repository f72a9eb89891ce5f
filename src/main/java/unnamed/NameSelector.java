package unnamed;

import kotlin.jvm.functions.Function1;

/** A route's sort key is its name. */
public final class NameSelector implements Function1<Object, Comparable> {
    @Override
    public Comparable invoke(Object item) {
        return ((AudioRoute) item).name;
    }
}
