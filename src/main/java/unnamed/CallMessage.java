package unnamed;

import java.util.Map;

/** One method call on a channel: its name and its arguments. */
public final class CallMessage {
    public final String method;
    public final Object arguments;

    public CallMessage(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument of a map of arguments; null when absent or when there is no map. */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map) arguments).get(key) : null;
    }
}
