package unnamed;

/** MainActivity's state holder; it keeps nothing yet. */
public final class ActivityState {
}
