/*
 * Stand-in for the Flutter engine's standard method codec (io.flutter is not served). Values are
 * written with a one-byte tag: null, Boolean, Integer, Long, Double, String, byte[], List, Map.
 * An answer is tag 0 then the value (success) or tag 1 then code, message and details (error).
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DefaultCodec implements CallEncoder {
    public static final DefaultCodec INSTANCE = new DefaultCodec();

    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    private static ByteBuffer bytes(Writer writer) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writer.write(new DataOutputStream(bytes));
            return ByteBuffer.wrap(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static DataInputStream input(ByteBuffer buffer) {
        ByteBuffer b = buffer.duplicate();
        return new DataInputStream(new InputStream() {
            @Override
            public int read() {
                return b.hasRemaining() ? b.get() & 0xff : -1;
            }
        });
    }

    @Override
    public ByteBuffer encode(CallMessage call) {
        return bytes(out -> {
            writeValue(out, call.method);
            writeValue(out, call.arguments);
        });
    }

    @Override
    public CallMessage decodeCall(ByteBuffer message) {
        try {
            DataInputStream in = input(message);
            return new CallMessage((String) readValue(in), readValue(in));
        } catch (IOException e) {
            throw new IllegalArgumentException("bad method call", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccess(Object result) {
        return bytes(out -> {
            out.writeByte(0);
            writeValue(out, result);
        });
    }

    @Override
    public ByteBuffer encodeError(String code, String message, Object details) {
        return bytes(out -> {
            out.writeByte(1);
            writeValue(out, code);
            writeValue(out, message);
            writeValue(out, details);
        });
    }

    @Override
    public void decodeAnswer(ByteBuffer answer, ResultCallback callback) {
        if (answer == null) {
            callback.notImplemented();
            return;
        }
        try {
            DataInputStream in = input(answer);
            if (in.readByte() == 0) {
                callback.success(readValue(in));
            } else {
                callback.error((String) readValue(in), (String) readValue(in), readValue(in));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad answer", e);
        }
    }

    /**
     * The tag numbers and the fixed four-byte sizes are this stub's own; Flutter's standard codec
     * uses other tag numbers and writes sizes in a variable-length form, so bytes from here do not
     * match it.
     */
    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(0);
        } else if (value instanceof Boolean) {
            out.writeByte((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer) {
            out.writeByte(3);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(4);
            out.writeLong((Long) value);
        } else if (value instanceof Number) {
            out.writeByte(5);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            writeBytes(out, 6, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            writeBytes(out, 7, (byte[]) value);
        } else if (value instanceof List) {
            out.writeByte(8);
            out.writeInt(((List<?>) value).size());
            for (Object item : (List<?>) value) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            out.writeByte(9);
            out.writeInt(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                writeValue(out, e.getKey());
                writeValue(out, e.getValue());
            }
        } else {
            throw new IllegalArgumentException("unsupported value: " + value.getClass());
        }
    }

    private static void writeBytes(DataOutputStream out, int tag, byte[] bytes) throws IOException {
        out.writeByte(tag);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static Object readValue(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case 0: return null;
            case 1: return Boolean.TRUE;
            case 2: return Boolean.FALSE;
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readDouble();
            case 6:
            case 7: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return tag == 6 ? new String(bytes, StandardCharsets.UTF_8) : bytes;
            }
            case 8: {
                int size = in.readInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case 9: {
                int size = in.readInt();
                Map<Object, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(in), readValue(in));
                }
                return map;
            }
            default:
                throw new IOException("unknown tag " + tag);
        }
    }
}
