/*
 * Checks the Vocales window. Expected formants come from running FormantEngine on the same looping
 * sawtooth the simulated microphone plays. The tests check that the tract outline moves by F3/F4
 * for a low voice and by F1/F2 for a high one, with the vocal-fold animation playing at pitch/50
 * only over Umbral, and that Parar restores rest. F and M swap the background, the child picture
 * and the tract length, and the vowel buttons and Borrar swap the vowel figure.
 */
package app.section5.section5_01;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.sawtoothDb;
import static harness.ActivityHarness.slide;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import audio.FormantEngine;
import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javafx.animation.Animation;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VocalesTest {

    Window<Vocales> window;
    Vocales app;

    @AfterEach
    void close() {
        if (window != null) {
            window.close();
        }
    }

    void open(short[] mic) {
        microphone(mic);
        window = ActivityHarness.open(Vocales::new);
        app = window.app();
    }

    /** F, M and the vowel buttons act on the mouse press, not on the button's action. */
    void mousePress(Node button) {
        fx(() -> {
            // A primary-button press built by hand and fired on the FX thread, so the button's
            // mouse-press handlers run as if the user clicked.
            Event.fireEvent(button, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }

    Node button(String text) {
        return window.find(Button.class, b -> text.equals(b.getText())).get(0);
    }

    /** The image shown has the picture of this resource (same size and colour). */
    static boolean shows(ImageView view, String resource) {
        Image shown = fx(view::getImage);
        Image expected = new Image(Vocales.class.getResourceAsStream("/data/img/" + resource));
        // Images are compared by size and the ARGB value of the centre pixel, not by object
        // identity, because the expected image is loaded fresh here.
        int x = (int) expected.getWidth() / 2;
        int y = (int) expected.getHeight() / 2;
        return shown.getWidth() == expected.getWidth() && shown.getHeight() == expected.getHeight()
                && shown.getPixelReader().getArgb(x, y) == expected.getPixelReader().getArgb(x, y);
    }

    /** What FormantEngine measures for this looping signal once settled: [2] pitch, [3..6] F1..F4. */
    static double[] measured(short[] signal) throws Exception {
        // The same frame size, shift, order and rate as the recorders use, so the figures match
        // what the window sees.
        FormantEngine engine = new FormantEngine(240, 80, 8, ActivityHarness.RATE);
        double[] p = null;
        // The signal is cut into 80-sample frames and fed in order, keeping the last result, which
        // has settled through the analyzer's state.
        for (int k = 0; k < signal.length / 80; k++) {
            p = engine.analyze(Arrays.copyOfRange(signal, k * 80, k * 80 + 80));
        }
        // analyze returns its own salida array each call, so a clone keeps the values from later
        // calls.
        return p.clone();
    }

    /** The outline at rest: lips front (line1), palate back (line3), tract back wall (moveTo), tongue (line12). */
    boolean atRest() {
        // The exact rest coordinates of four outline points.
        return app.line1.getX() == 216 && app.line1.getY() == 489 && app.line3.getX() == 330
                && app.moveTo.getY() == 524 && app.line12.getY() == 512;
    }

    /** The outline moved from its rest points as the code scales the formants fy, fx by the tract length. */
    boolean movedBy(double vtl, double fy, double fx) {
        // For example, with vtl 14.75 both scales are 0.842857 times the formant, so fy 2500 gives
        // a yScale of about 2107.1 and line1.y of about 489 + 10.5 + 70.2 = 569.8, and fx 3500
        // gives line1.x of about 201 + 29.5 = 230.5. Each point must be within 1 px.
        double yScale = vtl / 17.5 * fy;
        double xScale = vtl / 17.5 * fx;
        return Math.abs(app.line1.getX() - (201 + xScale * 0.01)) < 1
                && Math.abs(app.line1.getY() - (489 + 0.005 * yScale + yScale / 30)) < 1
                && Math.abs(app.line3.getX() - (315 + xScale * 0.012)) < 1
                && Math.abs(app.moveTo.getY() - (524 + 0.005 * yScale)) < 1
                && Math.abs(app.line12.getY() - (512 + 0.03 * yScale)) < 1;
    }

    void umbral(double value) {
        slide(app.thresholdSlider, value);
    }

    @Test
    void aVoicedVowelMovesTheTractByItsFormantsAndPlaysTheFoldsAtPitchOver50() throws Exception {
        short[] vowel = sawtooth(150, 8000); // a low (male) voice: the code takes F3, F4 under 280 Hz
        double[] p = measured(vowel);
        // 0.08*150 + 2.75 = 14.75, the male tract length for a height of 150.
        double vtl = .08 * 150 + 2.75; // male, height 150 cm
        open(vowel);

        // With Umbral 5 dB above the vowel's level, the outline and the folds must stay still even
        // though the level is heard.
        umbral(sawtoothDb(8000) + 5);
        window.press("iniciar");
        String db = (int) sawtoothDb(8000) + " dB";
        assertTrue(waitUntil(() -> !window.find(Label.class, l -> l.getText().equals(db)).isEmpty(), 3000),
                "the recorder hears the vowel");
        pause(300);
        assertTrue(fx(this::atRest), "under Umbral the outline stays at rest");
        assertEquals(Animation.Status.STOPPED, fx(app.animation::getStatus), "under Umbral the folds stay");

        // Lowering Umbral to 50 puts the vowel above it, so the outline starts following F3 and
        // F4.
        umbral(50);
        assertTrue(waitUntil(() -> movedBy(vtl, p[5], p[6]), 3000),
                "outline moved by F3 " + p[5] + ", F4 " + p[6] + ": line1 " + fx(app.line1::toString));
        assertEquals(Animation.Status.RUNNING, fx(app.animation::getStatus), "the vocal folds play");
        // The fold animation's rate must be the measured pitch divided by 50, within 0.1.
        assertEquals(p[2] / 50, fx(app.animation::getRate), 0.1, "at pitch/50");

        window.press("Parar");
        assertTrue(waitUntil(this::atRest, 1000), "Parar: the outline goes back to rest");
        assertEquals(Animation.Status.STOPPED, fx(app.animation::getStatus));
    }

    @Test
    void fAndMSwitchBackgroundChildAndTractLengthAndAHighVoiceTakesF1F2() throws Exception {
        short[] vowel = sawtooth(300, 8000); // a high voice: the code takes F1, F2 from 280 Hz
        double[] p = measured(vowel);
        open(vowel);
        ImageView wall = window.imageView("wall14.png");
        // The child picture is found as the ImageView whose fitWidth is 120.
        ImageView child = window.find(ImageView.class, v -> v.getFitWidth() == 120).get(0);
        assertTrue(shows(wall, "wall14.png") && shows(child, "nino.png"));
        // The label is compared with Double.toString of the same expression, so any floating-point
        // rounding matches.
        assertTrue(waitUntil(() -> app.vtlLabel.getText().equals(Double.toString(.08 * 150 + 2.75)), 1000));

        mousePress(button("F"));
        assertTrue(shows(wall, "wall15.png"), "F: the female background");
        assertTrue(shows(child, "nina.png"), "F: the girl");
        // 0.04*150 + 6.645, about 12.645, the female tract length for the same height.
        double vtl = .04 * 150 + 6.645;
        assertTrue(waitUntil(() -> app.vtlLabel.getText().equals(Double.toString(vtl)), 1000),
                "F: tract length " + fx(app.vtlLabel::getText));

        window.press("iniciar");
        // For the 300 Hz voice the outline must follow F1 and F2, p[3] and p[4], scaled by the
        // female length.
        assertTrue(waitUntil(() -> movedBy(vtl, p[3], p[4]), 3000),
                "outline moved by F1 " + p[3] + ", F2 " + p[4] + ": line1 " + fx(app.line1::toString));
        assertEquals(p[2] / 50, fx(app.animation::getRate), 0.1, "vocal folds at pitch/50");

        mousePress(button("M"));
        assertTrue(shows(wall, "wall14.png"), "M: the male background");
        assertTrue(shows(child, "nino.png"), "M: the boy");
        assertTrue(waitUntil(() -> app.vtlLabel.getText().equals(Double.toString(.08 * 150 + 2.75)), 1000),
                "M: tract length " + fx(app.vtlLabel::getText));
    }

    @Test
    void vowelButtonsSwitchTheVowelFigureAndBorrarClearsIt() {
        open(sawtooth(150, 8000));
        // The base Image object is kept so Borrar can be checked by identity.
        Image base = fx(app.vowelView::getImage);
        assertTrue(shows(app.vowelView, "vocal_base.png"));
        List<Image> figures = new ArrayList<>();
        Node[] buttons = {app.btnA, app.btnE, app.btnI, app.btnO, app.btnU};
        String[] vowels = {"a.png", "e.png", "i.png", "o.png", "u.png"};
        for (int i = 0; i < buttons.length; i++) {
            mousePress(buttons[i]);
            Image shown = fx(app.vowelView::getImage);
            assertTrue(shows(app.vowelView, vowels[i]), vowels[i]);
            assertNotSame(base, shown, vowels[i]);
            // Each vowel must show a different Image object from every earlier vowel.
            for (Image before : figures) {
                assertNotSame(before, shown, vowels[i] + " is its own figure");
            }
            figures.add(shown);
        }
        mousePress(button("Borrar"));
        // Borrar must bring back the same Image instance as the base, not just an equal picture.
        assertSame(base, fx(app.vowelView::getImage), "Borrar: the base figure again");
    }
}
