/*
 * Drives an Av_1 window through ActivityHarness with a chosen microphone signal and checks what
 * shows on screen. The first test feeds a sawtooth signal and expects Iniciar to lift the circle
 * of radius 85 to a translateY of -100, move it right, run the stopwatch and fill the ballPath
 * trace. After Pausa and a switch to silence, Iniciar must leave the circle at 0 and the stopwatch
 * at zero. The second test ties the ms slider to the width of the light green ruler.
 */
package voice.section3.section3_04;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.seconds;
import static harness.ActivityHarness.silence;
import static harness.ActivityHarness.slide;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.scene.control.Slider;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Av_1Test {

    /**
     * Each test sets this, and close runs after every test, passed or failed, to shut it.
     */
    Window<Av_1> window;

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voicedPulseLiftsAndMovesTheCircleAndTheStopwatchCounts() {
        microphone(sawtooth(150, 8000));
        window = ActivityHarness.open(Av_1::new);
        Circle ball = window.find(Circle.class, c -> c.getRadius() == 85).get(0);
        assertEquals("00:00.00", window.stopwatch());
        // The starting x is kept so that the jump check below asks for more than 20 px of movement
        // to the right of it.
        double x = fx(ball::getTranslateX);

        window.press("Iniciar");
        assertTrue(waitUntil(() -> ball.getTranslateY() == -100 && ball.getTranslateX() > x + 20, 3000),
                "the circle jumps and moves right on the voice");
        assertTrue(waitUntil(() -> seconds(window.stopwatch()) >= 0.3, 3000), "the stopwatch counts: " + window.stopwatch());
        assertFalse(fx(() -> window.app().ballPath.getElements().isEmpty()), "the trace is drawn");

        window.press("Pausa");
        microphone(silence());
        window.press("Iniciar");
        assertTrue(waitUntil(() -> ball.getTranslateY() == 0 && window.stopwatch().equals("00:00.00"), 2000),
                "silence: the circle is down and the stopwatch at zero: " + window.stopwatch());
    }

    @Test
    void msSliderSetsTheGreenRulerWidth() {
        window = ActivityHarness.open(Av_1::new);
        Slider ms = window.find(Slider.class, s -> s.getMax() == 1200).get(0);
        Rectangle ruler = window.find(Rectangle.class, r -> Color.LIGHTGREEN.equals(r.getFill())).get(0);
        // The start width, about 25.83, is read as 5 + ms / 12 with the slider at 250. Moving it
        // to 600 gives 5 + 50 = 55, the width awaited below.
        assertEquals(5 + 250 / 12.0, fx(ruler::getWidth), 1e-9);

        slide(ms, 600);
        assertTrue(waitUntil(() -> ruler.getWidth() == 55, 1000), "600 ms: " + fx(ruler::getWidth));
    }
}
