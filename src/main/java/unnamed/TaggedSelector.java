package unnamed;

/** A route's key is its name. */
public final class TaggedSelector implements Selector {
    public TaggedSelector(int kind) {
    }

    @Override
    public Comparable select(Object item) {
        return ((AudioRoute) item).name;
    }
}
