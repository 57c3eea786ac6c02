package speech.section4.section4_01;

import static harness.ActivityHarness.RATE;
import static harness.ActivityHarness.drag;
import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.slide;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import java.util.Comparator;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Circle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Pitch_1evalTest {

    Window<Pitch_1eval> window;

    @AfterEach
    void close() {
        window.close();
    }

    /** Half a second at each pitch, looping (whole periods of both, so no seam). */
    static short[] alternating(double hz1, double hz2) {
        short[] s = sawtooth(hz1, 8000);
        System.arraycopy(sawtooth(hz2, 8000), 0, s, RATE / 2, RATE / 2);
        return s;
    }

    Label label(String start) {
        return window.find(Label.class, l -> l.getText().startsWith(start)).get(0);
    }

    int hz(String start) {
        String[] words = fx(() -> label(start).getText()).trim().split("\\s+");
        assertEquals("Hz", words[2], start);
        return Integer.parseInt(words[1]);
    }

    /** Places the hoop on the ball's path at its x, then Iniciar at Velocidad 1 (the ball's x pixel by pixel). */
    void attempt(ImageView hoop, double x) {
        fx(() -> {
            hoop.setTranslateX(x);
            return null;
        });
        window.press("Iniciar");
        slide(window.find(Slider.class, s -> s.getMax() == 1.8).get(0), 1);
    }

    /**
     * Drags the pattern's first circle (the leftmost of the circles the user places, at x 80) right by dx,
     * once the activity's timeline has given it its drag handler.
     */
    void dragFirstCircle(double dx) {
        Circle first = fx(() -> window.find(Circle.class, c -> c.getCursor() == Cursor.HAND).stream()
                .min(Comparator.comparingDouble(Circle::getLayoutX)).get());
        if (!waitUntil(() -> first.getOnMouseDragged() != null, 2000)) {
            throw new AssertionError("the first circle cannot be dragged");
        }
        drag(first, dx, 0);
    }

    /** The hoop's statistics once the ball reaches it; the detector's pitch is a hair under 8000 / lag. */
    void assertStatistics(int low, int high) {
        assertTrue(waitUntil(() -> label("max").getText().endsWith("Hz"), 10000), "the ball reaches the hoop");
        assertEquals(low, hz("min"), 1);
        assertEquals(high, hz("max"), 1);
        assertEquals(high - low, hz("RD"));
        assertTrue(hz("med") >= low - 1 && hz("med") <= high, "med " + hz("med"));
    }

    @Test
    void theHoopShowsThePitchStatisticsOfEachAttemptAlone() {
        microphone(alternating(200, 250));
        window = ActivityHarness.open(Pitch_1eval::new);
        ImageView ball = window.imageView("pelota.png");
        ImageView hoop = window.imageView("aro.png");
        double height = fx(() -> ball.getScene().getHeight());

        // the hoop, at its height, takes the ball at 176..201 Hz
        attempt(hoop, -400);
        assertTrue(waitUntil(() -> Math.abs(ball.getLayoutY() - (height * 0.7 - 200)) < 0.5, 3000), "ball at 200 Hz");
        assertTrue(waitUntil(() -> Math.abs(ball.getLayoutY() - (height * 0.7 - 250)) < 0.5, 3000), "ball at 250 Hz");
        assertStatistics(200, 250);
        window.press("Parar");

        // a nearer hoop: the first attempt's 250 Hz lies beyond this path and must not count
        microphone(alternating(160, 200));
        attempt(hoop, -550);
        assertStatistics(160, 200);
    }

    @Test
    void withThePatternStartDraggedRightTheAttemptStillShowsItsFigures() {
        microphone(alternating(200, 250));
        window = ActivityHarness.open(Pitch_1eval::new);
        dragFirstCircle(220); // from x 80 to 300
        attempt(window.imageView("aro.png"), -150);
        assertStatistics(200, 250);
    }

    @Test
    void aVoiceWithTheHoopDraggedOntoTheRestingBallIsMeasured() {
        microphone(sawtooth(100, 8000));
        window = ActivityHarness.open(Pitch_1eval::new);
        // the hoop (at 690, 196) onto the ball at rest (at 5, 290); 100 Hz lifts the ball 5 px, still
        // in the hoop, and each hit takes it back, so every point of its way lies at one height
        drag(window.imageView("aro.png"), -660, 94);
        assertTrue(waitUntil(() -> label("max").getText().endsWith("Hz"), 1000), "the hoop takes the ball");
        assertEquals(0, hz("min"), "nothing heard yet");
        assertEquals(0, hz("max"), "nothing heard yet");
        window.press("Iniciar");
        assertTrue(waitUntil(() -> label("max").getText().endsWith("Hz") && Math.abs(hz("max") - 100) <= 1, 3000),
                label("max").getText());
    }

    @Test
    void underUmbralTheBallStays() {
        window = ActivityHarness.open(Pitch_1eval::new);
        ImageView ball = window.imageView("pelota.png");
        double rest = fx(ball::getLayoutY);

        window.quietVoiceUnderUmbral();
        assertEquals(0, fx(ball::getTranslateX));
        assertEquals(rest, fx(ball::getLayoutY));
        assertEquals("min   0  dB", fx(() -> label("min").getText()));
    }
}
