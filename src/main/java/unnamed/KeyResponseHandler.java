package unnamed;

/** Told whether the UI handled a key event. */
public interface KeyResponseHandler {
    void onHandled(boolean handled);
}
