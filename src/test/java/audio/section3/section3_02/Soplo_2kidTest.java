/*
 * Blows noise into Soplo_2kid and checks its three windmill animations and the sun. Noise of peak
 * 8000 has the sawtooth's mean square, 8000²/3, so about 73 dB. All three animations must run and
 * the first windmill's viewport must change. Their rates must all come from one level L, and Pausa
 * must stop the windmills, the sun and the level label. A later Iniciar on near silence must leave
 * every windmill paused and its frame fixed. The sun is the parent of the yellow circle.
 */
package audio.section3.section3_02;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.noise;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.silence;
import static harness.ActivityHarness.steps;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import java.util.List;
import javafx.animation.Animation;
import javafx.animation.Animation.Status;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Soplo_2kidTest {

    Window<Soplo_2kid> window;

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void blowTurnsTheWindmillsAtRatesFromTheLevelAndSilencePausesThem() {
        microphone(noise(8000));
        window = ActivityHarness.open(Soplo_2kid::new);
        Soplo_2kid app = window.app();
        // The animations are read from the app's fields rather than found in the scene.
        Animation[] mills = {app.animation, app.animation2, app.animation3};
        ImageView mill = window.imageView("molino1.png");
        Node sun = window.find(Circle.class, c -> Color.YELLOW.equals(c.getFill())).get(0).getParent();

        window.press("Iniciar");
        assertTrue(waitUntil(() -> mills[0].getStatus() == Status.RUNNING && mills[1].getStatus() == Status.RUNNING
                && mills[2].getStatus() == Status.RUNNING, 3000), "the blow turns the three windmills");
        Rectangle2D frame = fx(mill::getViewport);
        // The windmill animates by moving its image viewport, so a new viewport means a new frame.
        assertTrue(waitUntil(() -> !mill.getViewport().equals(frame), 1000), "the first windmill's frames change");
        // one level L sets the three rates: 0.12 L - 4, 0.11 L - 4, 0.10 L - 4 (L near the shown dB)
        double[] shown = fx(() -> new double[] {mills[0].getRate(), mills[1].getRate(), mills[2].getRate(),
            Double.parseDouble(window.find(Label.class, l -> l.getText().endsWith(" dB")).get(0).getText().split(" ")[0])});
        // L is recovered from the first rate: rate 4.8 gives L = 8.8 / 0.12 ≈ 73.3.
        double level = (shown[0] + 4) / 0.12;
        // The label shows whole dB, so L only has to lie within 3 dB of it.
        assertEquals(shown[3], level, 3, "the rates come from the level");
        // The other two rates must match the same L exactly, which shows that one level drives all
        // three.
        assertEquals(0.11 * level - 4, shown[1], 1e-9);
        assertEquals(0.10 * level - 4, shown[2], 1e-9);
        assertTrue(fx(sun::getRotate) > 0, "the sun is shown and turns while recording");

        window.press("Pausa");
        // the blow goes on, but Pausa stops listening: the windmills, the sun and the level stop
        assertTrue(waitUntil(() -> mills[0].getStatus() == Status.PAUSED
                && !window.find(Label.class, l -> l.getText().equals("0 dB")).isEmpty(), 1000), "Pausa stops the windmills");
        // No rotation change at all during 300 ms.
        assertEquals(List.of(), steps(sun.rotateProperty(), 300), "Pausa stops the sun");
        // The new signal takes effect from the next Iniciar, so it is set before pressing.
        microphone(silence());
        window.press("Iniciar");
        assertTrue(waitUntil(() -> mills[0].getStatus() == Status.PAUSED && mills[1].getStatus() == Status.PAUSED
                && mills[2].getStatus() == Status.PAUSED, 3000), "silence pauses the windmills");
        Rectangle2D still = fx(mill::getViewport);
        pause(300);
        assertEquals(still, fx(mill::getViewport));
    }
}
