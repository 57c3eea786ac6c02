/*
 * Tests Inte_1 with a 150 Hz sawtooth set up before each test, finding the ball and guide circles
 * by their radii (90 and 150) and the Umbral and second slider by their maxima (90 and 100). Above
 * Umbral the voice must grow the ball and colour it b380b3, and the second slider must set the
 * guide circle's radius. Under Umbral the ball must keep radius 90 and stay whitesmoke.
 */
package voice.section2.section2_03;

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
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Inte_1Test {

    static final double DB = sawtoothDb(8000);

    Window<Inte_1> window;
    Circle ball;
    Circle guide;
    Slider umbral;
    Slider maximo;
    Label level;

    @BeforeEach
    void open() {
        microphone(sawtooth(150, 8000));
        window = ActivityHarness.open(Inte_1::new);
        ball = window.find(Circle.class, c -> c.getRadius() == 90).get(0);
        guide = window.find(Circle.class, c -> c.getRadius() == 150).get(0);
        umbral = window.find(Slider.class, s -> s.getMax() == 90).get(0);
        maximo = window.find(Slider.class, s -> s.getMax() == 100).get(0);
        level = window.levelLabel();
    }

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voiceSetsTheBallRadiusAndTheSecondSliderTheGuideCircle() {
        window.press("Iniciar");
        // The radius grows 5 px per whole dB over 50: a DB of 73.4 truncates to 23 and gives 90 +
        // 115 = 205, with 5 px of slack for one dB either way.
        double radius = 90 + 5 * (int) (DB - 50);
        assertTrue(waitUntil(() -> Math.abs(ball.getRadius() - radius) <= 5, 3000),
                "ball radius " + fx(ball::getRadius) + ", expected 90 + 5 x (" + DB + " - 50)");
        assertTrue(waitUntil(() -> Color.web("b380b3").equals(ball.getFill()), 1000), "the ball takes the colour");
        assertTrue(waitUntil(() -> level.getText().equals((int) DB + " dB"), 1000), "level label: " + fx(level::getText));

        slide(maximo, 40);
        assertEquals(190, fx(guide::getRadius), 1e-9, "guide circle radius = slider + 150");
    }

    @Test
    void underUmbralTheBallStaysWhitesmoke() {
        // 80 is above the sawtooth's level, so the voice stays under Umbral.
        slide(umbral, 80);
        window.press("Iniciar");
        // The label proves the signal is read, so the unchanged ball is down to Umbral.
        assertTrue(waitUntil(() -> level.getText().equals((int) DB + " dB"), 3000), "level label: " + fx(level::getText));
        pause(300);
        assertEquals(90, fx(ball::getRadius), 1e-9, "the ball keeps its size");
        assertEquals(Color.WHITESMOKE, fx(ball::getFill));
    }
}
