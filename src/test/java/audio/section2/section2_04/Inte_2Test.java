/*
 * Drives Inte_2 with a 150 Hz sawtooth of peak 8000 and checks the 300-wide square. Above Umbral
 * the square takes colour b380b3 and rotates backwards at 120 × (0.16 dB − 6.28) degrees a second.
 * With Umbral at 80, above the voice level, it keeps its angle and stays whitesmoke. Its speed is
 * measured by sampling the rotation on every FX pulse through an AnimationTimer. Window opening
 * and closing wrap each test.
 */
package audio.section2.section2_04;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.slide;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import java.util.ArrayList;
import java.util.List;
import javafx.animation.AnimationTimer;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Inte_2Test {

    /**
     * 10·log10(8000²/3) ≈ 73.29 dB.
     */
    static final double DB = sawtoothDb(8000);

    Window<Inte_2> window;
    Rectangle square;
    Label level;

    @BeforeEach
    void open() {
        microphone(sawtooth(150, 8000));
        window = ActivityHarness.open(Inte_2::new);
        square = window.find(Rectangle.class, r -> r.getWidth() == 300).get(0);
        level = window.levelLabel();
    }

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voiceSpinsTheSquareAtARateFromTheLevel() {
        window.press("Iniciar");
        assertTrue(waitUntil(() -> Color.web("b380b3").equals(square.getFill()) && square.getRotate() != 0, 3000),
                "the square turns and takes the colour");
        // one turn (360 to 0) lasts 3 s at rate 1: the square turns 120 x rate degrees a second, backwards
        double rate = 0.16 * DB - 6.28;
        // The rotation decreases, so the measured speed is negated.
        double degreesPerSecond = -degreesPerSecondOver(800);
        assertEquals(120 * rate, degreesPerSecond, 0.05 * 120 * rate, "rate 0.16 x " + DB + " dB - 6.28");
    }

    @Test
    void underUmbralTheSquareHoldsStillInWhitesmoke() {
        // The Umbral slider is found as the one whose maximum is 90.
        Slider umbral = window.find(Slider.class, s -> s.getMax() == 90).get(0);
        slide(umbral, 80);
        window.press("Iniciar");
        // Waiting for the "73 dB" label shows the voice is heard, so a still square is due to
        // Umbral alone.
        assertTrue(waitUntil(() -> level.getText().equals((int) DB + " dB"), 3000), "level label: " + fx(level::getText));
        double angle = fx(square::getRotate);
        pause(300);
        assertEquals(angle, fx(square::getRotate), "the square stays");
        assertEquals(Color.WHITESMOKE, fx(square::getFill));
    }

    /** The square's turning speed read on each frame for ms, unwrapping the jump from 0 back to 360. */
    private double degreesPerSecondOver(long ms) {
        List<double[]> frames = new ArrayList<>();
        AnimationTimer timer = new AnimationTimer() {
            @Override
            public void handle(long now) {
                // The pulse timestamp is in nanoseconds and is stored in seconds beside the angle.
                frames.add(new double[] {now / 1e9, square.getRotate()});
            }
        };
        // AnimationTimer must be started and stopped on the FX thread, where handle also runs.
        fx(() -> { timer.start(); return null; });
        pause(ms);
        fx(() -> { timer.stop(); return null; });
        return fx(() -> {
            double turned = 0;
            for (int i = 1; i < frames.size(); i++) {
                double step = frames.get(i)[1] - frames.get(i - 1)[1];
                // A step past ±180 is a wrap: going from 2 to 358 gives +356, which counts as −4.
                turned += step > 180 ? step - 360 : step < -180 ? step + 360 : step;
            }
            // The total turn is divided by the time between the first and last sampled pulse.
            return turned / (frames.get(frames.size() - 1)[0] - frames.get(0)[0]);
        });
    }
}
