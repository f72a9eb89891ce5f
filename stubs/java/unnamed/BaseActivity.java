/*
 * Stand-in for the Flutter host activity (io.flutter is not served). It owns the engine's
 * MessageBus and gives its subclass one hook to set up channels once the engine exists, and one to
 * take them down before the engine goes. It renders no UI: the UI's side of the bus is whoever
 * sets MessageBus.ui (the README's console, or a test).
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    public MessageBus messageBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageBus = new MessageBus();
        configureEngine(this.messageBus);
    }

    @Override
    public void onDestroy() {
        cleanUpEngine(this.messageBus);
        super.onDestroy();
    }

    /** The engine is ready: the subclass joins its channels to the bus. */
    public void configureEngine(MessageBus bus) {
    }

    /** The engine is going: the subclass detaches what it joined. */
    public void cleanUpEngine(MessageBus bus) {
    }
}
