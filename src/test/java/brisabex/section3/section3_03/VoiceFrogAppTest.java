/*
 * Plays a 150 Hz sawtooth into VoiceFrogApp and checks that the frog hops right and up. The shown
 * stopwatch must pass 0.3 s and the sun must turn while the voice is recorded. Pausa must then
 * stop the sun. A later Iniciar on near silence must reset the stopwatch to "00:00.00" and keep it
 * there while the frog stays put.
 */
package brisabex.section3.section3_03;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.seconds;
import static harness.ActivityHarness.silence;
import static harness.ActivityHarness.steps;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import java.util.List;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VoiceFrogAppTest {

    Window<VoiceFrogApp> window;

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voicedPulseMovesTheFrogAndTheShownStopwatchTimesIt() {
        microphone(sawtooth(150, 8000));
        window = ActivityHarness.open(VoiceFrogApp::new);
        ImageView frog = window.imageView("rana.png");
        // The sun is the parent of the yellow circle, so its rotation is read there.
        Node sun = window.find(Circle.class, c -> Color.YELLOW.equals(c.getFill())).get(0).getParent();
        assertEquals("00:00.00", window.stopwatch());
        double x = fx(frog::getTranslateX);
        double y = fx(frog::getTranslateY);

        window.press("Iniciar");
        // Upward means translateY decreases, so both coordinates must move by more than 20 px.
        assertTrue(waitUntil(() -> frog.getTranslateX() > x + 20 && frog.getTranslateY() < y - 20, 3000),
                "the frog hops right and up on the voice");
        // seconds turns "mm:ss.hh" into seconds, so "00:00.35" gives 0.35.
        assertTrue(waitUntil(() -> seconds(window.stopwatch()) >= 0.3, 3000), "the stopwatch counts: " + window.stopwatch());
        assertTrue(fx(sun::getRotate) > 0, "the sun is shown and turns while recording");

        window.press("Pausa");
        // The short wait lets frames already queued finish before rotation changes are recorded.
        pause(100);
        assertEquals(List.of(), steps(sun.rotateProperty(), 300), "Pausa stops the sun");
        // The silence takes effect from the next Iniciar, so it is set before pressing.
        microphone(silence());
        window.press("Iniciar");
        // The stopwatch must go back to zero rather than carry on from the voiced run.
        assertTrue(waitUntil(() -> window.stopwatch().equals("00:00.00"), 2000), "silence: " + window.stopwatch());
        double still = fx(frog::getTranslateX);
        pause(300);
        // Still zero after 300 ms of silence, so the stopwatch does not restart.
        assertEquals("00:00.00", window.stopwatch());
        assertEquals(still, fx(frog::getTranslateX), "the frog does not move on in silence");
    }
}
