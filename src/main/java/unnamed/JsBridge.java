package unnamed;

/** Sends events to the page over the channel while the page is attached. */
public final class JsBridge {
    /** The page's channel; null while no page is attached, and events are then dropped. */
    public static volatile ChannelMessenger target;

    public static void emit(String event, Object arg) {
        ChannelMessenger channel = target;
        if (channel != null) {
            channel.send(event, arg, null);
        }
    }
}
