/*
 * Bridges raw channel bytes to a MethodCallHandler. The messenger's codec decodes the call, and
 * the callback passed to the handler turns success, error or not-implemented into encoded replies.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Decodes an incoming call for the channel's handler and encodes the handler's answer as the
 * reply; a handler that throws answers error "error" with the exception's text.
 */
public final class HandlerWrapper implements MessageBus.MessageHandler {
    public final ChannelMessenger messenger;
    public final MethodCallHandler handler;

    public HandlerWrapper(ChannelMessenger messenger, MethodCallHandler handler) {
        this.messenger = messenger;
        this.handler = handler;
    }

    @Override
    public void onMessage(String channel, ByteBuffer message, MessageBus.BinaryReply reply) {
        CallEncoder codec = messenger.codec;
        // Decoding sits outside the try, so a malformed message throws to the bus instead of
        // getting an error reply.
        CallMessage call = codec.decodeCall(message);
        try {
            handler.onMethodCall(call, new ResultCallback() {
                @Override
                public void success(Object result) {
                    reply.reply(codec.encodeSuccess(result));
                }

                @Override
                public void error(String code, String msg, Object details) {
                    reply.reply(codec.encodeError(code, msg, details));
                }

                @Override
                public void notImplemented() {
                    // A null reply, not an encoded envelope, marks the method as not implemented.
                    reply.reply(null);
                }
            });
        } catch (RuntimeException e) {
            Log.e("welvino", "channel " + messenger.channel + " failed on " + call.method, e);
            // A null exception message goes out as a null error message.
            reply.reply(codec.encodeError("error", e.getMessage(), null));
        }
    }
}
