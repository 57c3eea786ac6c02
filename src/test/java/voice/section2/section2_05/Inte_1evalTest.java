/*
 * Tests the Inte_1eval hummingbird and hoop image views; start feeds the microphone a signal,
 * opens the activity and finds both views, so each test calls it first. One test drags the hoop to
 * the height where the bird levels off. It checks that the hit slows the bird and fills the min,
 * max, med, RD and ecm labels with the signal's level. Another drops the hoop on the resting bird,
 * and the last checks that silence moves nothing.
 */
package voice.section2.section2_05;

import static harness.ActivityHarness.drag;
import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.slide;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.silence;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.animation.Animation.Status;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Rectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Inte_1evalTest {

    static final double DB = sawtoothDb(8000);

    Window<Inte_1eval> window;
    ImageView bird;
    ImageView hoop;

    @AfterEach
    void close() {
        window.close();
    }

    private void start(short[] signal) {
        microphone(signal);
        window = ActivityHarness.open(Inte_1eval::new);
        bird = window.imageView("colibri.png");
        hoop = window.imageView("aro.png");
    }

    /**
     * Matches the first label whose text begins with the name followed by a space, e.g. "min   73
     * dB".
     */
    private Label stat(String name) {
        return window.find(Label.class, l -> l.getText().startsWith(name + " ")).get(0);
    }

    private static int number(Label label) {
        // Every character but digits and minus signs is stripped, so "max   73  dB" reads as 73.
        return Integer.parseInt(fx(label::getText).replaceAll("[^-0-9]", ""));
    }

    @Test
    void theBirdReachesTheHoopAndTheStatisticsShowTheLevel() {
        start(sawtooth(150, 8000));
        // at Umbral 50 the bird levels off where 50 + its climb / 6.5 is 10 dB under the voice:
        // 6.5 x (73 - 60) = 85 px up, its top at 180 - 85 = 95; a hit wants the hoop's top from 10 px
        // over to 25 px under the bird's, so the hoop (top at 168) is dragged 65 px up
        drag(hoop, 0, -65);
        assertEquals(-65, fx(hoop::getTranslateY), 1e-9, "the hoop is dragged");
        Slider velocidad = window.find(Slider.class, s -> s.getMax() == 2.5).get(0);
        Label min = stat("min");

        window.press("Iniciar");
        // Full speed gets the bird to the hoop sooner; the hit is then expected to drop Velocidad
        // to 0.2.
        slide(velocidad, 2.5);
        assertTrue(waitUntil(() -> bird.getTranslateX() > 100 && bird.getTranslateY() < -50, 3000),
                "the bird flies right and climbs: " + fx(bird::getTranslateX) + ", " + fx(bird::getTranslateY));
        // The min label leaves its zero once the hit writes the statistics.
        assertTrue(waitUntil(() -> !min.getText().equals("min   0  dB"), 8000), "the bird reaches the hoop");

        assertEquals(0.2, fx(velocidad::getValue), 1e-9, "the hit slows the bird down");
        int level = (int) DB;
        // Each statistic must be the signal's truncated level within 1 dB, since a steady tone
        // gives min, max and mean alike.
        assertEquals(level, number(min), 1, fx(min::getText));
        assertEquals(level, number(stat("max")), 1, fx(stat("max")::getText));
        assertEquals(level, number(stat("med")), 1, fx(stat("med")::getText));
        // RD must be exactly max minus min as displayed.
        assertEquals(number(stat("max")) - number(min), number(stat("RD")), fx(stat("RD")::getText));
        assertTrue(fx(stat("ecm")::getText).matches("ecm  \\d+  dB"), fx(stat("ecm")::getText));
    }

    @Test
    void aVoiceWithTheHoopDraggedOntoTheRestingBirdIsMeasured() {
        start(sawtooth(150, 8000));
        // the hoop (at 690, 168) onto the bird (at 5, 180): each hit takes the bird back, so every
        // point of its way lies at one height
        drag(hoop, -650, 19);
        // animation1 running is taken as the sign that the hoop has caught the bird.
        assertTrue(waitUntil(() -> window.app().animation1.getStatus() == Status.RUNNING, 1000), "the hoop takes the bird");
        // Gives the labels time to settle before the zeros are read.
        pause(100);
        assertEquals(0, number(stat("min")), "nothing heard yet");
        assertEquals(0, number(stat("max")), "nothing heard yet");
        window.press("Iniciar");
        assertTrue(waitUntil(() -> Math.abs(number(stat("max")) - (int) DB) <= 1, 3000), fx(stat("max")::getText));
    }

    @Test
    void inSilenceTheBirdStaysAndNoStatisticsAppear() {
        start(silence());
        // Found by its starting 40 x 20 size; a change in its width shows the recorder is reading
        // the microphone, even in silence.
        Rectangle bar = window.find(Rectangle.class, r -> r.getWidth() == 40 && r.getHeight() == 20).get(0);
        window.press("Iniciar");
        assertTrue(waitUntil(() -> bar.getWidth() != 40, 3000), "the recorder reads the microphone");
        // 300 ms more of silence must leave the bird at its start and min at zero.
        pause(300);
        assertEquals(0, fx(bird::getTranslateX));
        assertEquals(0, fx(bird::getTranslateY));
        assertEquals("min   0  dB", fx(stat("min")::getText));
    }
}
