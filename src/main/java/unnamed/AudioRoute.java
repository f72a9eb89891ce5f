package unnamed;

import android.media.AudioDeviceInfo;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** One audio output the user can pick: its kind, shown name, stable id and device. */
public final class AudioRoute {
    public final String kind;
    public final String name;
    public final String id;
    public final AudioDeviceInfo device;
    /** Whether choosing it sets a communication device (or mode) rather than plain playback. */
    public final boolean communication;
    /** The input device that carries this route's microphone; 0 when there is none. */
    public final int micDeviceId;

    public AudioRoute(String kind, String name, String id, AudioDeviceInfo device, boolean communication, int micDeviceId) {
        this.kind = kind;
        this.name = name;
        this.id = id;
        this.device = device;
        this.communication = communication;
        this.micDeviceId = micDeviceId;
    }

    /** What the UI is told of the route: kind, name and id. */
    public Map toMap() {
        return MapsKt.mapOf(new Pair("kind", kind), new Pair("name", name), new Pair("id", id));
    }
}
