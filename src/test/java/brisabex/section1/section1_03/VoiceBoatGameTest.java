/*
 * Plays a 200 Hz sawtooth of peak 8000 (about 73 dB) into VoiceBoatGame. Above the default Umbral
 * the ship's translateX grows by more than 20 px and the level label shows "73 dB". With Umbral at
 * 80 the label still shows the voice, but the ship keeps its exact position.
 */
package brisabex.section1.section1_03;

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
import javafx.scene.image.ImageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoiceBoatGameTest {

    Window<VoiceBoatGame> window;
    ImageView ship;
    Label level;

    @BeforeEach
    void open() {
        microphone(sawtooth(200, 8000));
        window = ActivityHarness.open(VoiceBoatGame::new);
        ship = window.imageView("ship_big.png");
        // levelLabel returns the label once it reads "0 dB", and it is later read again as it
        // changes.
        level = window.levelLabel();
    }

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voiceMovesTheShipRight() {
        // The start position is read before Iniciar, so any move counts.
        double start = fx(ship::getTranslateX);

        window.press("Iniciar");
        assertTrue(waitUntil(() -> ship.getTranslateX() > start + 20, 3000), "the ship moves right on the voice");
        assertTrue(waitUntil(() -> level.getText().equals((int) sawtoothDb(8000) + " dB"), 1000),
                "level label: " + fx(level::getText));
    }

    @Test
    void underUmbralTheShipStays() {
        // The first slider on screen is taken as Umbral, and 80 lies above the voice's ≈ 73.3 dB.
        window.umbral(80);
        double start = fx(ship::getTranslateX);

        window.press("Iniciar");
        // Waiting for the label proves the voice is heard before the ship's stillness is checked.
        assertTrue(waitUntil(() -> level.getText().equals((int) sawtoothDb(8000) + " dB"), 2000),
                "level label: " + fx(level::getText));
        pause(300);
        assertEquals(start, fx(ship::getTranslateX), "the ship stays under Umbral");
    }
}
