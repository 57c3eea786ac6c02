// Part of the microphone stand-in (see WavMixerProvider): what its mixer and its line share,
// a line with no controls that sends no events.
package stubs;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

abstract class PlainLine implements Line {

    @Override
    public Control[] getControls() { return new Control[0]; }

    @Override
    public boolean isControlSupported(Control.Type control) { return false; }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) { }

    @Override
    public void removeLineListener(LineListener listener) { }
}
