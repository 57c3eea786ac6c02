package harness;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.steps;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness.Window;
import java.util.List;
import java.util.function.Supplier;
import javafx.application.Application;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cases of the intensity activities whose figure advances 0.2 px a tick per whole dB over
 * Umbral (Inte_1kid, Inte_2kid): each activity's test class names its window and figure.
 */
public abstract class SpeedRuleCases<T extends Application> {

    private final Supplier<T> activity;
    private final String figure;
    Window<T> window;
    ImageView figureView;
    Label level;

    protected SpeedRuleCases(Supplier<T> activity, String figure) {
        this.activity = activity;
        this.figure = figure;
    }

    @BeforeEach
    protected void open() {
        microphone(sawtooth(200, 2000)); // steady 61 dB
        window = ActivityHarness.open(activity);
        figureView = window.imageView(figure);
        level = window.levelLabel();
    }

    @AfterEach
    protected void close() {
        window.close();
    }

    @Test
    protected void eachWholeDbOverUmbralAddsTwoTenthsOfAPixelATick() {
        window.press("Iniciar");
        assertStep(sawtoothDb(2000), 50, 0.2 * 11);
        assertStep(sawtoothDb(2000), 40, 0.2 * 21); // lower Umbral: faster

        window.press("Pausa");
        microphone(sawtooth(200, 8000)); // steady 73 dB
        window.press("Iniciar");
        assertStep(sawtoothDb(8000), 40, 0.2 * 33); // louder: faster
    }

    @Test
    protected void umbralAboveTheLevelHoldsTheFigure() {
        window.umbral(62);
        window.press("Iniciar");
        assertTrue(waitUntil(() -> level.getText().equals((int) sawtoothDb(2000) + " dB"), 2000),
                "level label: " + fx(level::getText));
        assertEquals(List.of(), steps(figureView.translateXProperty(), 300), "the figure stays");
    }

    /** At this level and Umbral every tick moves the figure by step (leaving out the jump back at the right edge). */
    private void assertStep(double db, double atUmbral, double step) {
        window.umbral(atUmbral);
        assertTrue(waitUntil(() -> level.getText().equals((int) db + " dB"), 2000), "level label: " + fx(level::getText));
        pause(100);
        List<Double> forward = steps(figureView.translateXProperty(), 300).stream().filter(d -> d > 0).toList();
        assertTrue(forward.size() > 5, "ticks: " + forward);
        forward.forEach(d -> assertEquals(step, d, 1e-9, "steps at Umbral " + atUmbral + ": " + forward));
    }
}
