package evdato.section2.section2_01;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Inte_1kidTest {

    Window<Inte_1kid> window;
    ImageView car;
    Slider umbral;
    Label level;

    @BeforeEach
    void open() {
        microphone(sawtooth(200, 2000)); // steady 61 dB
        window = ActivityHarness.open(Inte_1kid::new);
        car = window.imageView("car2.png");
        umbral = window.find(Slider.class, s -> true).get(0);
        assertTrue(waitUntil(() -> !window.find(Label.class, l -> l.getText().equals("0 dB")).isEmpty(), 1000));
        level = window.find(Label.class, l -> l.getText().equals("0 dB")).get(0);
    }

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void eachWholeDbOverUmbralAddsTwoTenthsOfAPixelATick() {
        window.press("Iniciar");
        assertStep(sawtoothDb(2000), 50, 0.2 * 11);
        assertStep(sawtoothDb(2000), 40, 0.2 * 21); // lower Umbral: faster

        window.press("Pausa");
        microphone(sawtooth(200, 8000)); // steady 73 dB
        window.press("Iniciar");
        assertStep(sawtoothDb(8000), 40, 0.2 * 33); // louder: faster
    }

    @Test
    void umbralAboveTheLevelHoldsTheCar() {
        fx(() -> {
            umbral.setValue(62);
            return null;
        });
        window.press("Iniciar");
        assertTrue(waitUntil(() -> level.getText().equals((int) sawtoothDb(2000) + " dB"), 2000),
                "level label: " + fx(level::getText));
        assertEquals(List.of(), steps(car.translateXProperty(), 300), "the car stays");
    }

    /** At this level and Umbral every tick moves the car by step (leaving out the jump back at the right edge). */
    private void assertStep(double db, double atUmbral, double step) {
        fx(() -> {
            umbral.setValue(atUmbral);
            return null;
        });
        assertTrue(waitUntil(() -> level.getText().equals((int) db + " dB"), 2000), "level label: " + fx(level::getText));
        pause(100);
        List<Double> forward = steps(car.translateXProperty(), 300).stream().filter(d -> d > 0).toList();
        assertTrue(forward.size() > 5, "ticks: " + forward);
        forward.forEach(d -> assertEquals(step, d, 1e-9, "steps at Umbral " + atUmbral + ": " + forward));
    }

    /** The changes (new minus old value) made to value on the FX thread during ms. */
    private static List<Double> steps(ObservableValue<? extends Number> value, long ms) {
        List<Double> steps = new CopyOnWriteArrayList<>();
        ChangeListener<Number> record = (o, was, now) -> steps.add(now.doubleValue() - was.doubleValue());
        fx(() -> {
            value.addListener(record);
            return null;
        });
        pause(ms);
        fx(() -> {
            value.removeListener(record);
            return null;
        });
        return steps;
    }
}
