/*
 * Tests the BrisaBexApp ball, the first Circle of radius 110, under a 200 Hz sawtooth set up
 * before each test. The ball must stay whitesmoke before Iniciar, then move right in the picked
 * colour. With Umbral at 80 it must keep its place and stay whitesmoke even though the level is
 * heard.
 */
package voice.section1.section1_02;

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
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BrisaBexAppTest {

    Window<BrisaBexApp> window;
    Circle ball;
    Label level;

    @BeforeEach
    void open() {
        microphone(sawtooth(200, 8000));
        window = ActivityHarness.open(BrisaBexApp::new);
        ball = window.find(Circle.class, c -> c.getRadius() == 110).get(0);
        level = window.levelLabel();
    }

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voiceMovesTheBallInThePickedColour() {
        window.pickColour(Color.ORANGE);
        // The picked colour must not be on the ball before Iniciar.
        assertTrue(waitUntil(() -> Color.WHITESMOKE.equals(ball.getFill()), 1000), "whitesmoke before Iniciar");
        double start = fx(ball::getTranslateX);

        window.press("Iniciar");
        assertTrue(waitUntil(() -> ball.getTranslateX() > start + 20, 3000), "the ball moves right on the voice");
        assertEquals(Color.ORANGE, fx(ball::getFill));
    }

    @Test
    void underUmbralTheBallStaysWhitesmoke() {
        // 80 lies above the sawtooth's level, so the voice counts as under Umbral.
        window.umbral(80);
        double start = fx(ball::getTranslateX);

        window.press("Iniciar");
        // The label showing the level proves the microphone is read, so the ball's stillness comes
        // from Umbral and not from silence.
        assertTrue(waitUntil(() -> level.getText().equals((int) sawtoothDb(8000) + " dB"), 2000),
                "level label: " + fx(level::getText));
        pause(300);
        assertEquals(start, fx(ball::getTranslateX), "the ball stays under Umbral");
        assertEquals(Color.WHITESMOKE, fx(ball::getFill));
    }
}
