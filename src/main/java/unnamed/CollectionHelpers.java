package unnamed;

import java.util.Collection;

public final class CollectionHelpers {
    /** The collection's size, or 10 for an iterable whose size is not known. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
