package unnamed;

/** A voice start that waits for permissions: the call's title and its mute flag. */
public final class MicRequest {
    public final Object title;
    public final Object muted;

    public MicRequest(Object title, Object muted) {
        this.title = title;
        this.muted = muted;
    }
}
