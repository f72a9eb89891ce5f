package unnamed;

/** String helpers for the channel handlers' reports. */
public final class StringHelpers {
    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }

    public static boolean isBlank(CharSequence text) {
        return text.toString().trim().isEmpty();
    }

    /** The items' strings joined with the separator between them. */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder joined = new StringBuilder();
        String between = "";
        for (Object item : items) {
            joined.append(between).append(item);
            between = separator;
        }
        return joined.toString();
    }
}
