package net.welvino.app;

import android.content.Context;

import unnamed.Encodings;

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
        return new String(call(bits.getBytes(Encodings.CHARSET), value.getBytes(Encodings.CHARSET)), Encodings.CHARSET);
    }
}
