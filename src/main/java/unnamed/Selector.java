package unnamed;

/** Picks the sort key of an item. */
public interface Selector {
    Comparable select(Object item);
}
