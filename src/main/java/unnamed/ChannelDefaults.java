/*
 * Reads the default channel buffer size once, at class load, from a system property through
 * SystemProps, passing 64 as the default and 1 and 2147483646 as limits.
 */
package unnamed;

public final class ChannelDefaults {
    public static final ChannelDefaults INSTANCE = new ChannelDefaults();
    public static final int defaultBuffer;

    static {
        String defaultBufferPropName = "kotlinx.coroutines.channels.defaultBuffer";
        defaultBuffer = (int) SystemProps.systemProp(defaultBufferPropName, 64L, 1L, 2147483646L);
    }
}
