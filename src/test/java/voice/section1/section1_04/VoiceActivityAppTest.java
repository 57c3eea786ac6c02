/*
 * Tests the VoiceActivityApp square, the first Rectangle 250 wide, under a 200 Hz sawtooth set up
 * before each test. After Iniciar it must turn by more than 10 degrees and fill with the picked
 * colour. Once Umbral is raised to 80, its rotation must freeze and its fill return to whitesmoke,
 * while the level label keeps showing the signal's whole dB.
 */
package voice.section1.section1_04;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoiceActivityAppTest {

    Window<VoiceActivityApp> window;
    Rectangle square;
    Label level;

    @BeforeEach
    void open() {
        microphone(sawtooth(200, 8000));
        window = ActivityHarness.open(VoiceActivityApp::new);
        square = window.find(Rectangle.class, r -> r.getWidth() == 250).get(0);
        level = window.levelLabel();
    }

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voiceTurnsTheSquareInThePickedColour() {
        window.pickColour(Color.ORANGE);
        assertTrue(waitUntil(() -> Color.WHITESMOKE.equals(square.getFill()), 1000), "whitesmoke before Iniciar");
        double start = fx(square::getRotate);

        window.press("Iniciar");
        assertTrue(waitUntil(() -> Math.abs(square.getRotate() - start) > 10, 3000), "the square turns on the voice");
        assertEquals(Color.ORANGE, fx(square::getFill));
    }

    @Test
    void underUmbralTheSquareStopsWhitesmoke() {
        window.press("Iniciar");
        // Measured from 0, so the square is taken to start unrotated.
        assertTrue(waitUntil(() -> Math.abs(square.getRotate()) > 10, 3000), "the square turns on the voice");

        window.umbral(80);
        // 100 ms lets a tick in flight land, then 300 ms must leave the angle unchanged.
        pause(100);
        double stopped = fx(square::getRotate);
        pause(300);
        assertEquals(stopped, fx(square::getRotate), "the square stops under Umbral");
        assertEquals(Color.WHITESMOKE, fx(square::getFill));
        // The level is still read and shown while the voice is under Umbral.
        assertEquals((int) sawtoothDb(8000) + " dB", fx(level::getText));
    }
}
