/*
 * Checks Soplo_1kid with a simulated microphone. A noise blow flies the plane right and up and
 * turns the sun, and after Pausa the plane glides down and the sun stops. A voiced sawtooth that
 * is loud enough to be heard still counts as no blow, so the plane sinks.
 */
package app.breath.section3.section3_01;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.noise;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.steps;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import java.util.List;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Soplo_1kidTest {

    Window<Soplo_1kid> window;

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void blowFliesThePlaneRightAndUpAndTheSunTurns() {
        // The microphone signal is set before the window opens, so the recorder hears it from the
        // start.
        microphone(noise(8000));
        window = ActivityHarness.open(Soplo_1kid::new);
        ImageView plane = window.imageView("avion.png");
        // The sun is the parent of the yellow circle, and its rotation is what is checked.
        Node sun = window.find(Circle.class, c -> Color.YELLOW.equals(c.getFill())).get(0).getParent();
        double x = fx(plane::getTranslateX);
        double y = fx(plane::getTranslateY);

        window.press("Iniciar");
        assertTrue(waitUntil(() -> plane.getTranslateX() > x + 20 && plane.getTranslateY() < y - 20, 3000),
                "the plane flies right and up on the blow: " + fx(plane::getTranslateX) + ", " + fx(plane::getTranslateY));
        // Rotation above 0 shows the sun has turned since the window opened.
        assertTrue(fx(sun::getRotate) > 0, "the sun is shown and turns while recording");

        // the blow goes on, but Pausa stops listening: the plane glides down and the sun stops
        window.press("Pausa");
        double high = fx(plane::getTranslateY);
        assertTrue(waitUntil(() -> plane.getTranslateY() > high + 10, 2000), "after Pausa the plane glides down");
        // Over 300 ms of watching rotateProperty, steps must report no changes.
        assertEquals(List.of(), steps(sun.rotateProperty(), 300), "Pausa stops the sun");
    }

    @Test
    void voiceOverUmbralIsNoBlowThePlaneGlidesDown() {
        microphone(sawtooth(150, 8000));
        window = ActivityHarness.open(Soplo_1kid::new);
        ImageView plane = window.imageView("avion.png");

        window.press("Iniciar");
        // The label must show the sawtooth's whole-dB level, which shows the voice is heard before
        // the plane is checked.
        String heard = (int) ActivityHarness.sawtoothDb(8000) + " dB";
        assertTrue(waitUntil(() -> !window.find(Label.class, l -> heard.equals(l.getText())).isEmpty(), 3000),
                "the voice is heard over Umbral");
        // The starting height is read only after the voice is heard, so the descent is measured
        // from that moment.
        double y = fx(plane::getTranslateY);
        assertTrue(waitUntil(() -> plane.getTranslateY() > y + 10, 2000), "the plane glides down");
    }
}
