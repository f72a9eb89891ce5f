/*
 * Value holder for a list of display features whose equality, hash and text form all delegate to
 * that list.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class WindowLayoutInfo {
    public final List displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || !WindowLayoutInfo.class.equals(other.getClass())) return false;
        WindowLayoutInfo that = (WindowLayoutInfo) other;
        return displayFeatures.equals(that.displayFeatures);
    }

    @Override
    public final int hashCode() {
        return displayFeatures.hashCode();
    }

    @Override
    public final String toString() {
        // A limit of -1 means every feature is printed, so the "..." truncation marker never
        // appears.
        return CollectionsKt.joinToString(displayFeatures, ", ", "WindowLayoutInfo{ DisplayFeatures[", "] }", -1, "...", null);
    }
}
