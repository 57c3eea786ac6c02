package brisabex.section3.section3_03;

import static harness.ActivityHarness.fx;
import static harness.ActivityHarness.microphone;
import static harness.ActivityHarness.pause;
import static harness.ActivityHarness.sawtooth;
import static harness.ActivityHarness.silence;
import static harness.ActivityHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.ActivityHarness;
import harness.ActivityHarness.Window;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VoiceFrogAppTest {

    Window<VoiceFrogApp> window;

    @AfterEach
    void close() {
        window.close();
    }

    @Test
    void voicedPulseMovesTheFrogAndTheShownStopwatchTimesIt() {
        microphone(sawtooth(150, 8000));
        window = ActivityHarness.open(VoiceFrogApp::new);
        ImageView frog = window.imageView("rana.png");
        Node sun = window.find(Circle.class, c -> Color.YELLOW.equals(c.getFill())).get(0).getParent();
        assertEquals("00:00.00", stopwatch());
        double x = fx(frog::getTranslateX);
        double y = fx(frog::getTranslateY);

        window.press("Iniciar");
        assertTrue(waitUntil(() -> frog.getTranslateX() > x + 20 && frog.getTranslateY() < y - 20, 3000),
                "the frog hops right and up on the voice");
        assertTrue(waitUntil(() -> seconds(stopwatch()) >= 0.3, 3000), "the stopwatch counts: " + stopwatch());
        assertTrue(fx(sun::getRotate) > 0, "the sun is shown and turns while recording");

        window.press("Pausa");
        microphone(silence());
        window.press("Iniciar");
        assertTrue(waitUntil(() -> stopwatch().equals("00:00.00"), 2000), "silence: " + stopwatch());
        double still = fx(frog::getTranslateX);
        pause(300);
        assertEquals("00:00.00", stopwatch());
        assertEquals(still, fx(frog::getTranslateX), "the frog does not move on in silence");
    }

    /** The stopwatch as shown: the digit groups beside its ":" (kept here until the harness has it). */
    private String stopwatch() {
        return fx(() -> {
            StringBuilder shown = new StringBuilder();
            Parent digits = window.find(Text.class, t -> ":".equals(t.getText())).get(0).getParent().getParent();
            for (Node group : digits.getChildrenUnmodifiable()) {
                shown.append(((Text) ((Parent) group).getChildrenUnmodifiable().get(1)).getText());
            }
            return shown.toString();
        });
    }

    private static double seconds(String mmSsHh) {
        return Integer.parseInt(mmSsHh.substring(0, 2)) * 60 + Double.parseDouble(mmSsHh.substring(3));
    }
}
