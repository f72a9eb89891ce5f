package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Checks {
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Reports a property read before it was set; callers throw right after. */
    public static void throwUninitializedProperty(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static List singletonList(Object item) {
        return Collections.singletonList(item);
    }
}
