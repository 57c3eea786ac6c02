/*
 * Checks that AudioCapture turns the 16-bit little-endian samples written by
 * ActivityHarness.microphone back into the same shorts, frame after frame. Three reads of 80
 * samples at 8000 Hz must return consecutive slices of what was written.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import harness.ActivityHarness;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class AudioCaptureTest {

    @Test
    void readFrameTurnsTheLittleEndianBytesIntoTheSameShorts() {
        short[] written = new short[800];
        // These sit on either side of the byte boundaries (255/256, -255/-256) and the extremes,
        // so a wrong sign or byte order changes at least one of them.
        short[] edges = {Short.MIN_VALUE, -32767, -256, -255, -1, 0, 1, 255, 256, 32767};
        for (int i = 0; i < written.length; i++) {
            // The cast wraps: for i = 100, 39700 becomes -25836.
            written[i] = i < edges.length ? edges[i] : (short) (i * 397);
        }
        ActivityHarness.microphone(written);
        AudioCapture capture = new AudioCapture(8000, 80);
        capture.start();
        short[] frame = new short[80];
        for (int k = 0; k < 3; k++) {
            capture.readFrame(frame, 80);
            assertArrayEquals(Arrays.copyOfRange(written, 80 * k, 80 * k + 80), frame, "frame " + k);
        }
        capture.stop();
    }
}
