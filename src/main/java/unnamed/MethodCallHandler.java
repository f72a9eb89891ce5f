package unnamed;

/** Answers the method calls that arrive on a channel. */
public interface MethodCallHandler {
    void onMethodCall(CallMessage call, ResultCallback result);
}
