/*
 * Binds a MessageBus to one named channel: send encodes a method name and arguments with the codec
 * and posts them on the channel, while setHandler registers incoming calls through a
 * HandlerWrapper around this messenger.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ChannelMessenger {

    public final MessageBus messenger;
    public final String channel;
    public final CallEncoder codec;

    /**
     * Uses DefaultCodec.INSTANCE when no codec is given.
     */
    public ChannelMessenger(MessageBus messenger, String channel) {
        this(messenger, channel, DefaultCodec.INSTANCE);
    }

    public ChannelMessenger(MessageBus messenger, String channel, CallEncoder codec) {
        this.messenger = messenger;
        this.channel = channel;
        this.codec = codec;
    }

    public final void send(String method, Object args, ResultCallback callback) {
        CallMessage call = new CallMessage(method, args);
        ByteBuffer encoded = this.codec.encode(call);

        ResultReplier replier;
        // A null callback passes a null replier, so no reply callback is registered for this
        // message.
        if (callback == null) {
            replier = null;
        } else {
            replier = new ResultReplier(this, callback);
        }

        this.messenger.sendMessage(this.channel, encoded, replier);
    }

    public final void setHandler(MethodCallHandler handler) {
        HandlerWrapper wrapper;
        // A null handler is passed on as a null wrapper rather than being wrapped.
        if (handler == null) {
            wrapper = null;
        } else {
            wrapper = new HandlerWrapper(this, handler);
        }

        this.messenger.setMessageHandler(channel, wrapper);
    }
}
