/*
 * Stand-in for the Flutter engine's binary messenger (io.flutter is not served). Messages from
 * the app go to the UI's handler, MessageBus.ui; messages from the UI (fromUi) go to the handler
 * set on their channel, and each side answers through a BinaryReply.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class MessageBus {
    /** The UI's end of every bus; with none, messages from the app are answered with null. */
    public static MessageHandler ui;

    public interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    public interface MessageHandler {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    private final Map<String, MessageHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The app sends to the UI. */
    public void sendMessage(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryReply answer = reply != null ? reply : r -> { };
        if (ui == null) {
            answer.reply(null);
        } else {
            ui.onMessage(channel, message, answer);
        }
    }

    /** The UI sends to the app; a channel with no handler is answered with null. */
    public void fromUi(String channel, ByteBuffer message, BinaryReply reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(channel, message, reply);
        }
    }
}
