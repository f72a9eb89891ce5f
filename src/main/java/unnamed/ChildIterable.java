/*
 * Adapts a ChildList to Iterable; each iterator() call starts a fresh ChildIterator over it.
 */
package unnamed;

import java.util.Iterator;

public final class ChildIterable implements Iterable {

    public final ChildList source;

    public ChildIterable(ChildList source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return new ChildIterator(this.source);
    }
}
