/*
 * Shared JUnit cases for the pitch activities: a subclass passes a constructor reference and the
 * figure's image name, and each test opens that activity through ActivityHarness, finds the
 * figure's ImageView and watches it. One test plays a 200 Hz sawtooth and checks the figure's
 * height and its step on each tick; the other checks that the figure holds still under Umbral.
 * Each test assigns window, which close shuts after the test.
 */
package harness;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.slide;
import static harness.ActivityHarness.steps;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness.Window;
import java.util.List;
import java.util.function.Supplier;
import javafx.application.Application;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The cases of the pitch activities whose figure's layoutY is height x (500 - f) / 410 - 150 and
 * that moves right by Velocidad (Tono_1kid, Tono_2kid): each activity's test class names its
 * window and figure.
 */
public abstract class PitchHeightCases<T extends Application> {

    private final Supplier<T> activity;
    private final String figure;
    Window<T> window;

    protected PitchHeightCases(Supplier<T> activity, String figure) {
        this.activity = activity;
        this.figure = figure;
    }

    @AfterEach
    protected void close() {
        window.close();
    }

    @Test
    protected void pitchSetsTheHeightAndEachTickMovesRightByVelocidad() {
        microphone(sawtooth(200, 8000));
        window = ActivityHarness.open(activity);
        ImageView view = window.imageView(figure);
        // Read once before Iniciar, because the expected layoutY scales with this scene height.
        double height = fx(() -> view.getScene().getHeight());
        slide(window.find(Slider.class, s -> s.getMax() == 2.5).get(0), 2);

        window.press("Iniciar");
        // 200 Hz gives height x 300 / 410 - 150: a 600 px scene would give 439.02 - 150 = 289.02,
        // matched to within half a pixel.
        assertTrue(waitUntil(() -> Math.abs(view.getLayoutY() - (height * (500 - 200) / 410 - 150)) < 0.5, 3000),
                "layoutY at 200 Hz: " + fx(view::getLayoutY));
        List<Double> steps = steps(view.translateXProperty(), 300);
        assertFalse(steps.isEmpty(), "the figure moves right");
        for (double step : steps) {
            // Negative steps are the jump back at the right edge; every other step must equal the
            // Velocidad of 2 set above.
            assertTrue(step < 0 || Math.abs(step - 2) < 1e-9, "a step: " + step);
        }
    }

    @Test
    protected void underUmbralTheFigureStays() {
        window = ActivityHarness.open(activity);
        ImageView view = window.imageView(figure);
        double rest = fx(view::getLayoutY);

        window.quietVoiceUnderUmbral();
        assertEquals(0, fx(view::getTranslateX));
        assertEquals(rest, fx(view::getLayoutY));
    }
}
