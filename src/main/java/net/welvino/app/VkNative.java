/*
 * Loads the vkmobile native library on class load and wraps a native byte-array call so callers
 * pass and receive UTF-8 strings.
 */
package net.welvino.app;

import android.content.Context;

import kotlin.text.Charsets;

public final class VkNative {
    public static final VkNative instance = new VkNative();

    static {
        System.loadLibrary("vkmobile");
    }

    public native void init(Context ctx);

    private native byte[] call(byte[] method, byte[] args);

    public String call(String method, String args) {
        return new String(call(method.getBytes(Charsets.UTF_8), args.getBytes(Charsets.UTF_8)), Charsets.UTF_8);
    }
}
