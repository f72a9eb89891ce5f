/*
 * A job whose isActive answer is fixed at construction. It is true when some job in its chain of
 * parent links reports active, and false otherwise. The constructor calls initParentJob(null),
 * then follows PARENT_HANDLE while each handle is a ParentLinkNode, stopping at the first active
 * parent.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class RootJob extends JobSupportBase {
    public final boolean activeParent;

    public RootJob() {
        super(true);
        boolean activeParent = true;
        initParentJob(null);
        AtomicReferenceFieldUpdater updater = JobSupportBase.PARENT_HANDLE;
        ParentLink initialState = (ParentLink) updater.get(this);
        // A handle that is not a ParentLinkNode means there is no parent to check, and
        // activeParent ends false.
        JobNode startedFrom = (initialState instanceof ParentLinkNode) ? (ParentLinkNode) initialState : null;
        if (startedFrom != null) {
            JobSupportBase parent = startedFrom.parentJob();

            // Walk up the parent chain until one of them reports true
            do {
                if (parent.isActive()) {
                    this.activeParent = activeParent;
                    return;
                }

                // An inactive parent sends the walk to that parent's own handle. If the chain ends
                // with no active job, activeParent is false.
                ParentLink nestedState = (ParentLink) updater.get(parent);
                startedFrom = (nestedState instanceof ParentLinkNode) ? (ParentLinkNode) nestedState : null;
                if (startedFrom == null) {
                    break;
                }

                parent = startedFrom.parentJob();
            } while (true);
        }

        activeParent = false;
        this.activeParent = activeParent;
    }

    @Override
    public final boolean isActive() {
        return this.activeParent;
    }
}
