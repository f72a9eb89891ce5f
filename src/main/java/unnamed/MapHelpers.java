package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds the ordered maps that the channel answers with. */
public final class MapHelpers {
    public static Map mapOf(ValuePair... pairs) {
        LinkedHashMap map = new LinkedHashMap(capacityFor(pairs.length));
        putAll(map, pairs);
        return map;
    }

    /** A hash map capacity that holds the given count without resizing. */
    public static int capacityFor(int count) {
        return count < 3 ? count + 1 : (int) (count / 0.75f + 1.0f);
    }

    public static void putAll(Map map, ValuePair[] pairs) {
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
    }
}
