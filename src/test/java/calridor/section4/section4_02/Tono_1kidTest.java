package calridor.section4.section4_02;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Tono_1kidTest {

    Window<Tono_1kid> window;

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void pitchSetsTheFishHeightAndEachTickMovesItRightByVelocidad() {
        microphone(sawtooth(200, 8000));
        window = ActivityHarness.open(Tono_1kid::new);
        ImageView fish = window.imageView("pez.png");
        Slider velocidad = window.find(Slider.class, s -> s.getMax() == 2.5).get(0);
        double height = fx(() -> fish.getScene().getHeight());
        List<Double> steps = new CopyOnWriteArrayList<>();
        fx(() -> {
            velocidad.setValue(2);
            fish.translateXProperty().addListener((o, was, now) -> steps.add(now.doubleValue() - was.doubleValue()));
            return null;
        });

        window.press("Iniciar");
        assertTrue(waitUntil(() -> Math.abs(fish.getLayoutY() - (height * (500 - 200) / 410 - 150)) < 0.5, 3000),
                "fish layoutY at 200 Hz: " + fx(fish::getLayoutY));
        assertTrue(waitUntil(() -> fish.getTranslateX() > 40, 3000), "the fish moves right");
        assertFalse(steps.isEmpty());
        for (double step : steps) {
            assertTrue(step < 0 || Math.abs(step - 2) < 1e-9, "a step of the fish: " + step);
        }
    }

    @Test
    void underUmbralTheFishStays() {
        microphone(sawtooth(200, 800));
        window = ActivityHarness.open(Tono_1kid::new);
        ImageView fish = window.imageView("pez.png");
        Slider umbral = window.find(Slider.class, s -> s.getMax() == 90).get(0);
        fx(() -> {
            umbral.setValue(60);
            return null;
        });
        double rest = fx(fish::getLayoutY);

        window.press("Iniciar");
        String level = (int) sawtoothDb(800) + " dB";
        assertTrue(waitUntil(() -> !window.find(Label.class, l -> l.getText().equals(level)).isEmpty()
                && !window.find(Label.class, l -> l.getText().matches("(199|200) Hz")).isEmpty(), 3000),
                "the recorder hears the quiet voice at its pitch");
        pause(300);
        assertEquals(0, fx(fish::getTranslateX));
        assertEquals(rest, fx(fish::getLayoutY));
    }
}
