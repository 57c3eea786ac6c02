/*
 * Drives Ds_1all with a simulated microphone and checks two activities side by side. A voiced
 * sawtooth started with the bottom bar's buttons moves the hummingbird and runs the stopwatch, and
 * Pausa freezes both. A noise blow started with the other pair moves the balloon, while a voiced
 * sound leaves it in place. Each check waits for movement with a timeout, because the recorder
 * works on its own thread.
 */
package IxteLio.section3.section3_05;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.noise;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Ds_1allTest {

    Window<Ds_1all> window;
    ImageView colibri;
    ImageView globo;

    @BeforeEach
    void open() {
        window = ActivityHarness.open(Ds_1all::new);
        colibri = window.imageView("colibri.png");
        globo = window.imageView("globo1.png");
    }

    @AfterEach
    void close() {
        window.close();
    }

    /** The TMF pair sits in the bottom bar's HBox, the TME pair straight in the root, beside the balloon. */
    private void press(boolean tmf, String text) {
        // Both pairs of buttons carry the same labels, so the button is told apart by whether its
        // parent is an HBox. get(0) fails if no button matches.
        Button button = window.find(Button.class, b -> text.equals(b.getText())
                && (b.getParent() instanceof HBox) == tmf).get(0);
        fx(() -> {
            button.fire();
            return null;
        });
    }

    @Test
    void voicedTimesTheHummingbirdAndPausaKeepsTheTime() {
        // A 150 Hz sawtooth stands in for a voice; the stopwatch must read zero before Iniciar.
        microphone(sawtooth(150, 8000));
        assertEquals("00:00.00", window.stopwatch());
        press(true, "Iniciar");
        assertTrue(waitUntil(() -> colibri.getTranslateX() > 15, 3000), "the hummingbird moves on the voice");
        assertEquals(0, fx(globo::getTranslateX), "the balloon stays");
        assertNotEquals("00:00.00", window.stopwatch(), "the stopwatch counts");

        // After Pausa the test waits 100 ms so that late updates land, then samples the time and
        // position, waits 300 ms more and expects both unchanged.
        press(true, "Pausa");
        pause(100);
        String time = window.stopwatch();
        double stopped = fx(colibri::getTranslateX);
        pause(300);
        assertEquals(time, window.stopwatch(), "Pausa stops the stopwatch and leaves the time");
        assertEquals(stopped, fx(colibri::getTranslateX), "the hummingbird stays after Pausa");
    }

    @Test
    void blowMovesTheBalloonAndVoiceDoesNot() {
        Label level = window.levelLabel();
        microphone(sawtooth(150, 8000));
        press(false, "Iniciar");
        // The level label must show the whole-dB level of the sawtooth, which shows the recorder
        // is hearing it before the balloon is checked.
        assertTrue(waitUntil(() -> level.getText().equals((int) ActivityHarness.sawtoothDb(8000) + " dB"), 2000),
                "level label: " + fx(level::getText));
        pause(400);
        assertTrue(fx(globo::getTranslateX) < 3, "a voiced sound leaves the balloon: " + fx(globo::getTranslateX));
        press(false, "Pausa");

        // Pausa first, then noise at the same amplitude: this time the balloon has to move.
        microphone(noise(8000));
        press(false, "Iniciar");
        assertTrue(waitUntil(() -> globo.getTranslateX() > 15, 3000), "the balloon moves on the blow");
        assertEquals(0, fx(colibri::getTranslateX), "the hummingbird stays");
        assertNotEquals("00:00.00", window.stopwatch(), "the stopwatch counts");
        press(false, "Pausa");
    }
}
