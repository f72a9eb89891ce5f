package unnamed;

/** A voice start that waits for permissions: the call's title and its mute flag. */
public final class MicRequest {
    public final String title;
    public final Boolean muted;

    public MicRequest(String title, Boolean muted) {
        this.title = title;
        this.muted = muted;
    }
}
