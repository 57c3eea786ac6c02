/*
 * Plays a 150 Hz sawtooth into CarVoiceApp. After Iniciar the car must move right while the level
 * label shows the signal's dB truncated to a whole number. After Pausa the car must hold its x and
 * the label must fall to 0 dB.
 */
package voice.section1.section1_01;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CarVoiceAppTest {

    Window<CarVoiceApp> window;

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voiceMovesTheCarAndPauseStopsIt() {
        microphone(sawtooth(150, 8000));
        window = ActivityHarness.open(CarVoiceApp::new);
        ImageView car = window.imageView("car.png");
        Label level = window.levelLabel();
        double start = fx(car::getTranslateX);

        window.press("Iniciar");
        assertTrue(waitUntil(() -> car.getTranslateX() > start + 20, 3000), "the car moves on the voice");
        assertTrue(waitUntil(() -> level.getText().equals((int) ActivityHarness.sawtoothDb(8000) + " dB"), 1000),
                "level label: " + fx(level::getText));

        window.press("Pausa");
        // The 100 ms lets a tick already under way land before the resting x is read; the 300 ms
        // that follow must change nothing.
        pause(100);
        double stopped = fx(car::getTranslateX);
        pause(300);
        assertEquals(stopped, fx(car::getTranslateX), "the car stays after Pausa");
        assertEquals("0 dB", fx(level::getText));
    }
}
