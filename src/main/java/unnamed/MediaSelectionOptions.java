/*
 * Value class wrapping one ImageSelectionOptions, with equality and hashing based only on that
 * field.
 */
package unnamed;

public final class MediaSelectionOptions {
    public final ImageSelectionOptions imageSelectionOptions;

    public MediaSelectionOptions(ImageSelectionOptions imageSelectionOptions) {
        this.imageSelectionOptions = imageSelectionOptions;
    }

    @Override
    public final boolean equals(Object other) {
        // Requires exactly the same runtime class, so null or any other type is unequal.
        if (other != null && other.getClass().equals(MediaSelectionOptions.class)) {
            if (this == other) {
                return true;
            } else {
                MediaSelectionOptions that = (MediaSelectionOptions) other;
                return ObjectUtils.valuesEqual(this.imageSelectionOptions, that.imageSelectionOptions);
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with the class's hash, then computes 31 * seed + field hash.
        int result = MediaSelectionOptions.class.hashCode();
        result *= 31;
        result += ObjectUtils.hashOf(this.imageSelectionOptions);
        return result;
    }

    @Override
    public final String toString() {
        return "MediaSelectionOptions(imageSelectionOptions=" + this.imageSelectionOptions + ")";
    }
}
