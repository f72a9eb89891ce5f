package net.welvino.app;

import android.content.Context;

import kotlin.text.Charsets;

public final class VkNative {
    public static final VkNative instance = new VkNative();

    static {
        // The native library is loaded once, when this class is first used.
        System.loadLibrary("vkmobile");
    }

    public native void init(Context ctx);

    private native byte[] call(byte[] bits, byte[] value);

    /**
     * Both inputs are encoded with the same charset that decodes the native result.
     */
    public String transform(String bits, String value) {
        return new String(call(bits.getBytes(Charsets.UTF_8), value.getBytes(Charsets.UTF_8)), Charsets.UTF_8);
    }
}
