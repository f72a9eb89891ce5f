/*
 * Stand-in for the Flutter engine's method codec (io.flutter is not served): turns method calls
 * and their answers into bytes and back.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface CallEncoder {
    ByteBuffer encode(CallMessage call);

    CallMessage decodeCall(ByteBuffer message);

    ByteBuffer encodeSuccess(Object result);

    ByteBuffer encodeError(String code, String message, Object details);

    /**
     * Answers the result of an encoded answer to the callback; a null answer is notImplemented.
     */
    void decodeAnswer(ByteBuffer answer, ResultCallback callback);
}
