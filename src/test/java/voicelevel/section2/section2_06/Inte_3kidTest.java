/*
 * Checks an Inte_3kid window fed a sawtooth microphone signal. With Umbral at 20 and Velocidad at
 * 1.5, Iniciar must make the abeja.png image climb while moving right, then level off at a height
 * set by the measured dB and keep flying. With Umbral at 80 it must stay at 0, 0 while the level
 * label shows the dB. The open method runs before each test, so every test starts with a new
 * window and the bee, Umbral slider and level label already found.
 */
package voicelevel.section2.section2_06;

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
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Inte_3kidTest {

    /**
     * This is the level the tests expect the activity to measure for the same sawtooth. The
     * expected ratio, top height and label text all derive from it.
     */
    static final double DB = sawtoothDb(8000);

    Window<Inte_3kid> window;
    ImageView bee;
    Slider umbral;
    Label level;

    @BeforeEach
    void open() {
        microphone(sawtooth(150, 8000));
        window = ActivityHarness.open(Inte_3kid::new);
        bee = window.imageView("abeja.png");
        umbral = window.find(Slider.class, s -> s.getMax() == 90).get(0);
        level = window.levelLabel();
    }

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voiceMovesTheBeeRightByVelocidadAndUpWhileOverUmbralPlus10() {
        Slider velocidad = window.find(Slider.class, s -> s.getMax() == 2.5).get(0);
        slide(umbral, 20);
        slide(velocidad, 1.5);
        window.press("Iniciar");
        // each tick: right by Velocidad, up by 1 + 0.03 x (dB - Umbral) while climbing
        assertTrue(waitUntil(() -> bee.getTranslateY() < -20, 3000), "the bee climbs");
        // Both samples, taken past -20 and past -200, fall before the level-off, so the ratio
        // between them measures climbing motion only. Up is negative translateY, hence a[1] -
        // b[1].
        double[] a = fx(() -> new double[] {bee.getTranslateX(), bee.getTranslateY()});
        assertTrue(waitUntil(() -> bee.getTranslateY() < -200, 3000), "the bee climbs on");
        double[] b = fx(() -> new double[] {bee.getTranslateX(), bee.getTranslateY()});
        // Right per tick over up per tick, with Umbral at 20 and Velocidad at 1.5, allowed 5 %
        // either way.
        double rightPerUp = 1.5 / (1 + 0.03 * (DB - 20));
        assertEquals(rightPerUp, (b[0] - a[0]) / (a[1] - b[1]), 0.05 * rightPerUp, "right / up");

        // it climbs until 20 + its height / 6.5 is 10 dB under the voice: 6.5 x (73 - 30) = 280 px up
        double top = -6.5 * ((int) DB - 30);
        assertTrue(waitUntil(() -> Math.abs(bee.getTranslateY() - top) < 4, 3000), "levels off: " + fx(bee::getTranslateY));
        // Once level, y must stay within 4 px of top over 300 ms while x gains more than 20 px.
        double x = fx(bee::getTranslateX);
        pause(300);
        assertEquals(top, fx(bee::getTranslateY), 4, "stays at that height");
        assertTrue(fx(bee::getTranslateX) > x + 20, "and flies on");
    }

    @Test
    void underUmbralTheBeeStays() {
        slide(umbral, 80);
        window.press("Iniciar");
        // The label showing the truncated dB proves the signal is being measured before the 300 ms
        // still check.
        assertTrue(waitUntil(() -> level.getText().equals((int) DB + " dB"), 3000), "level label: " + fx(level::getText));
        pause(300);
        assertEquals(0, fx(bee::getTranslateX));
        assertEquals(0, fx(bee::getTranslateY));
    }
}
