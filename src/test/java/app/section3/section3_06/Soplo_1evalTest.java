package app.section3.section3_06;

import static harness.ActivityHarness.drag;
import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.noise;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.slide;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.animation.Animation.Status;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Soplo_1evalTest {

    Window<Soplo_1eval> window;
    ImageView balloon;

    @BeforeEach
    void open() {
        window = ActivityHarness.open(Soplo_1eval::new);
        balloon = window.imageView("globo1.png");
    }

    @AfterEach
    void close() {
        window.close();
    }

    /** The figure shown by the statistics label that starts with this name ("min", "max", "med", "RD"). */
    private int shown(String name) {
        String text = fx(() -> window.find(Label.class, l -> l.getText().startsWith(name + " ")).get(0).getText());
        return Integer.parseInt(text.replaceAll("[^0-9-]", ""));
    }

    /** Sets the Umbral (0-90) and Velocidad (0.1-2) sliders as the user drags them. */
    private void settings(double umbral, double velocidad) {
        Slider threshold = window.find(Slider.class, s -> s.getMax() == 90).get(0);
        Slider speed = window.find(Slider.class, s -> s.getMax() == 2).get(0);
        slide(threshold, umbral);
        slide(speed, velocidad);
    }

    /** One attempt: blows at this level until the balloon reaches the hoop and the figures are shown. */
    private void attempt(double amplitude) {
        microphone(noise(amplitude));
        window.press("Iniciar");
        assertEquals(0, shown("max"), "Iniciar clears the figures");
        assertTrue(waitUntil(() -> shown("max") != 0, 8000), "the balloon reaches the hoop");
        int db = (int) sawtoothDb(amplitude);
        assertTrue(Math.abs(shown("min") - db) <= 3 && Math.abs(shown("max") - db) <= 3,
                "min " + shown("min") + " and max " + shown("max") + " show the blow's " + db + " dB");
        assertTrue(shown("min") <= shown("med") && shown("med") <= shown("max"), "med " + shown("med"));
        assertEquals(shown("max") - shown("min"), shown("RD"));
    }

    @Test
    void blowingFliesTheBalloonIntoTheHoopAndEachAttemptIsMeasuredAlone() {
        // The balloon holds the height where the level is 15-20 dB over Umbral: the hoop's.
        settings(57, 2);
        attempt(9740); // 75 dB
        window.press("Parar");
        pause(100);
        double stopped = fx(balloon::getTranslateX);
        pause(300);
        assertEquals(stopped, fx(balloon::getTranslateX), "the balloon stays after Parar");

        // A softer second attempt at another speed, so it passes over other points of the way:
        // its figures must not hold the first attempt's 75 dB.
        settings(45, 1.5);
        attempt(2450); // 63 dB
        window.press("Parar");
    }

    @Test
    void aBlowWithTheHoopDraggedOntoTheRestingBalloonIsMeasured() {
        // the hoop (at 690, 168) onto the balloon (at 5, 180): each hit takes the balloon back, so
        // every point of its way lies at one height
        drag(window.imageView("aro.png"), -650, 19);
        assertTrue(waitUntil(() -> window.app().animation1.getStatus() == Status.RUNNING, 1000), "the hoop takes the balloon");
        pause(100);
        assertEquals(0, shown("min"), "nothing blown yet");
        assertEquals(0, shown("max"), "nothing blown yet");
        microphone(noise(9740));
        window.press("Iniciar");
        int db = (int) sawtoothDb(9740);
        assertTrue(waitUntil(() -> Math.abs(shown("max") - db) <= 3, 3000), "max " + shown("max"));
        window.press("Parar");
    }

    @Test
    void voiceWhereABlowIsWantedLetsTheBalloonSink() {
        microphone(sawtooth(150, 8000));
        window.press("Iniciar");
        assertTrue(waitUntil(() -> balloon.getTranslateY() > 40, 3000), "the balloon sinks: " + fx(balloon::getTranslateY));
        assertEquals(0, shown("max"), "no figures");
        window.press("Parar");
    }
}
