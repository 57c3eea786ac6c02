/*
 * Tests the Tono_1adl circle, the first Circle of radius 60. Under a 200 Hz sawtooth it must take
 * the height and colour set by the pitch and move right. Under Umbral it must keep its place and
 * the colour 99b3ff. Each test assigns window, which close shuts afterwards.
 */
package speech.section4.section4_04;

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
import javafx.scene.control.Slider;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Tono_1adlTest {

    Window<Tono_1adl> window;

    @AfterEach
    void close() {
        window.close();
    }

    Circle circle() {
        return window.find(Circle.class, c -> c.getRadius() == 60).get(0);
    }

    @Test
    void pitchSetsTheCircleHeightAndColour() {
        microphone(sawtooth(200, 8000));
        window = ActivityHarness.open(Tono_1adl::new);
        Circle circle = circle();
        double height = fx(() -> circle.getScene().getHeight());

        window.press("Iniciar");
        // (530 - 200) / 440 is 0.75, so a 600 px scene puts the circle's layoutY at 450 - 60 =
        // 390, within half a pixel.
        assertTrue(waitUntil(() -> Math.abs(circle.getLayoutY() - (height * (530 - 200) / 440 - 60)) < 0.5, 3000),
                "circle layoutY at 200 Hz: " + fx(circle::getLayoutY));
        Color fill = (Color) fx(circle::getFill);
        // Red and blue stay full; only green is checked against the pitch.
        assertEquals(1, fill.getRed());
        // the detector gives 8000 / 40 samples in float steps, 199.99996 Hz, so 255 - (int) (f / 2) is 156
        assertEquals(255 - 200 / 2, fill.getGreen() * 255, 1.5, "green of " + fill);
        assertEquals(1, fill.getBlue());
        assertTrue(waitUntil(() -> circle.getTranslateX() > 20, 3000), "the circle moves right");
    }

    @Test
    void underUmbralTheCircleStaysInThePickedColour() {
        window = ActivityHarness.open(Tono_1adl::new);
        Circle circle = circle();
        // Taken before the quiet voice, so any drift from the starting height shows.
        double rest = fx(circle::getLayoutY);

        window.quietVoiceUnderUmbral();
        assertEquals(0, fx(circle::getTranslateX));
        assertEquals(rest, fx(circle::getLayoutY));
        // The fill must still be the starting colour, untouched by a voice under Umbral.
        assertEquals(Color.web("99b3ff"), fx(circle::getFill));
    }
}
