/*
 * Checks that in Av_inte each of three loudness bands moves only its own ant and starts the
 * stopwatch, and that a blow moves no ant. The test uses onset signals at set amplitudes and the
 * default slider thresholds, and runs one Iniciar/Pausa round per band in the same window.
 */
package IxteLio.section3.section3_07;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.onset;
import static harness.ActivityHarness.noise;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Av_inteTest {

    Window<Av_inte> window;
    ImageView[] ants;

    @BeforeEach
    void open() {
        window = ActivityHarness.open(Av_inte::new);
        ants = new ImageView[] {window.imageView("hormiga1.png"), window.imageView("hormiga2.png"),
            window.imageView("hormiga3.png")};
    }

    @AfterEach
    void close() {
        window.close();
    }

    private double[] positions() {
        return fx(() -> new double[] {ants[0].getTranslateX(), ants[1].getTranslateX(), ants[2].getTranslateX()});
    }

    @Test
    void eachLoudnessBandMovesItsOwnAntAndTheStopwatchShowsTheOnset() {
        assertEquals("00:00.00", window.stopwatch(), "the stopwatch is shown");
        // Bands with the default sliders (Umbral min 50, Umbral 1 60, Umbral 2 70): 55, 65 and 75 dB.
        double[] amplitudes = {974, 3080, 9740};
        // Each band reuses the same window, so the other ants' positions are read before Iniciar
        // to check that they did not move.
        for (int band = 0; band < 3; band++) {
            microphone(onset(150, amplitudes[band]));
            double[] before = positions();
            window.press("Iniciar");
            // A copy of band that is effectively final, so the lambda below can use it.
            int moving = band;
            assertTrue(waitUntil(() -> !window.stopwatch().equals("00:00.00"), 3000), "the stopwatch counts the onset");
            // The first ant is measured from 0, and the other ants from where they stood before
            // this band, plus 10.
            assertTrue(waitUntil(() -> ants[moving].getTranslateX() > (moving == 0 ? 0 : before[moving]) + 10, 3000),
                    "ant " + (band + 1) + " moves at " + (int) ActivityHarness.sawtoothDb(amplitudes[band]) + " dB");
            window.press("Pausa");
            double[] after = positions();
            for (int other = 0; other < 3; other++) {
                if (other != band) {
                    // The same rule applies to ants that must stay: the first is expected at 0,
                    // the others at their earlier place, within 3 px.
                    assertEquals(other == 0 ? 0 : before[other], after[other], 3, "ant " + (other + 1) + " stays");
                }
            }
        }
    }

    @Test
    void aBlowMovesNoAnt() {
        Label level = window.levelLabel();
        microphone(noise(3080));
        window.press("Iniciar");
        // The level label reads like "NN dB", and it must pass 60 so that the blow is known to be
        // loud enough for the bands.
        assertTrue(waitUntil(() -> Integer.parseInt(level.getText().replace(" dB", "")) > 60, 2000),
                "the blow is heard over the Umbrales: " + fx(level::getText));
        pause(500);
        // The three positions are summed and must total 0 within 3.
        assertEquals(0, positions()[0] + positions()[1] + positions()[2], 3, "no ant moves");
        assertEquals("00:00.00", window.stopwatch(), "the stopwatch stays at zero");
        window.press("Pausa");
    }
}
