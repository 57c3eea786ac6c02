/*
 * Checks Av_pitch, where the voiced pitch picks which of three snails moves. Onsets at 150, 250
 * and 350 Hz each move only their band's snail, and the stopwatch times each onset and resets on
 * the silence that follows. An onset set under the level threshold moves nothing, and Pausa
 * returns the dB and Hz meters to zero. Each test opens its own window with its microphone signal.
 */
package app.section4.section4_05;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.onset;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.silence;
import static harness.ActivityHarness.slide;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Av_pitchTest {

    Window<Av_pitch> window;
    /** The snails of pitch bands 1 (Umbral 1..2, bottom), 2 (Umbral 2..3) and 3 (over Umbral 3, top). */
    ImageView[] snails;

    /**
     * The signal is set before the window opens, and a fresh window must show the stopwatch at
     * zero.
     */
    void open(short[] mic) {
        microphone(mic);
        window = ActivityHarness.open(Av_pitch::new);
        // The images are listed in band order (bottom, middle, top), not by file name.
        snails = new ImageView[] {window.imageView("caracol2.png"), window.imageView("caracol1.png"),
                window.imageView("caracol3.png")};
        assertEquals("00:00.00", window.stopwatch(), "the stopwatch is shown");
    }

    double[] positions() {
        return fx(() -> new double[] {snails[0].getTranslateX(), snails[1].getTranslateX(), snails[2].getTranslateX()});
    }

    @AfterEach
    void close() {
        // window stays null if a test fails before open, so the close is skipped then.
        if (window != null) {
            window.close();
        }
    }

    @Test
    void aVoicedOnsetInEachPitchBandMovesThatBandsSnailOnly() {
        double[] bandPitch = {150, 250, 350}; // Umbral 1, 2, 3 default to 90, 200, 300 Hz
        open(onset(bandPitch[0], 8000));
        for (int band = 0; band < 3; band++) {
            // Band 0's signal was already given to open, so only later bands change the
            // microphone.
            if (band > 0) {
                microphone(onset(bandPitch[band], 8000));
            }
            double[] before = positions();
            window.press("Iniciar");
            // A copy of band that is effectively final, for use in the lambdas.
            int b = band;
            assertTrue(waitUntil(() -> !window.stopwatch().equals("00:00.00"), 3000), "the stopwatch times the onset");
            // The first snail is measured from 0, and the others from their position before
            // Iniciar, plus 8.
            assertTrue(waitUntil(() -> snails[b].getTranslateX() > (b == 0 ? 0 : before[b]) + 8, 3000),
                    "snail " + (b + 1) + " moves at " + bandPitch[b] + " Hz");
            // The onset signal ends in silence, and the stopwatch must go back to zero on that
            // silence.
            assertTrue(waitUntil(() -> window.stopwatch().equals("00:00.00"), 3000), "silence resets the stopwatch");
            window.press("Pausa");
            double[] after = positions();
            for (int other = 0; other < 3; other++) {
                if (other != band) {
                    // A tolerance of 1e-9 means the other snails must not move at all.
                    assertEquals(other == 0 ? 0 : before[other], after[other], 1e-9,
                            "snail " + (other + 1) + " stays at " + bandPitch[band] + " Hz");
                }
            }
        }
    }

    @Test
    void anOnsetUnderUmbralMovesNoSnailAndLeavesTheStopwatch() {
        open(onset(150, 8000));
        // The threshold is set 5 dB above the onset's level, so the onset is heard but stays under
        // Umbral.
        slide(app().inteLevel, sawtoothDb(8000) + 5);
        double[] before = positions();
        window.press("Iniciar");
        int db = (int) sawtoothDb(8000);
        assertTrue(waitUntil(() -> !window.find(Label.class, l -> l.getText().equals(db + " dB")).isEmpty(), 3000),
                "the recorder hears the onset");
        // For 1.5 s, checked every 100 ms, the stopwatch must stay at zero.
        for (int i = 0; i < 15; i++) {
            pause(100);
            assertEquals("00:00.00", window.stopwatch());
        }
        double[] after = positions();
        assertEquals(0, after[0], 1e-9, "snail 1 stays at its start");
        assertEquals(before[1], after[1], 1e-9);
        assertEquals(before[2], after[2], 1e-9);
    }

    @Test
    void pausaShowsTheMetersAtZero() {
        open(sawtooth(150, 8000));
        window.press("Iniciar");
        int db = (int) sawtoothDb(8000);
        assertTrue(waitUntil(() -> !window.find(Label.class, l -> l.getText().equals(db + " dB")).isEmpty(), 3000),
                "the recorder hears the voice");
        window.press("Pausa");
        // Both meters must show zero after Pausa, as "0 dB" and "0 Hz".
        assertTrue(waitUntil(() -> !window.find(Label.class, l -> l.getText().equals("0 dB")).isEmpty()
                && !window.find(Label.class, l -> l.getText().equals("0 Hz")).isEmpty(), 1000), "the meters go back to zero");
    }

    Av_pitch app() {
        return window.app();
    }
}
