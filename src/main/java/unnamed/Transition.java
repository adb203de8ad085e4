package unnamed;

import com.ea.sdk.SDKMIDlet;

// Quit request: ends the MIDlet's run loop (which then shuts down and destroys the MIDlet).
final class Transition {
    static Transition current;

    Transition() {
        // current is set before the stop call, so it is already set when the run loop ends.
        current = this;
        SDKMIDlet.stop();
    }
}
