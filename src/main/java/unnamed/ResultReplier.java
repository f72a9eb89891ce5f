package unnamed;

import java.nio.ByteBuffer;

/** Decodes the UI's answer to a call that ChannelMessenger sent and hands it to the callback. */
public final class ResultReplier implements MessageBus.BinaryReply {
    public final ChannelMessenger messenger;
    public final ResultCallback callback;

    public ResultReplier(ChannelMessenger messenger, ResultCallback callback) {
        this.messenger = messenger;
        this.callback = callback;
    }

    @Override
    public void reply(ByteBuffer reply) {
        messenger.codec.decodeAnswer(reply, callback);
    }
}
