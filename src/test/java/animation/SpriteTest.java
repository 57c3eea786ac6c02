/*
 * Checks that Sprite steps through the frames row by row from the offset, and shows the last frame
 * at the end of the cycle.
 */
package animation;

import static harness.ActivityHarness.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.geometry.Rectangle2D;
import javafx.scene.image.ImageView;
import javafx.util.Duration;
import org.junit.jupiter.api.Test;

class SpriteTest {

    @Test
    void oneCycleStepsThroughTheFramesRowByRowFromTheOffset() {
        ImageView view = new ImageView();
        Sprite sprite = fx(() -> new Sprite(view, Duration.millis(500), 5, 3, 10, 20, 30, 40));
        double[][] expected = {{10, 20}, {40, 20}, {70, 20}, {10, 60}, {40, 60}};
        for (int frame = 0; frame < 5; frame++) {
            // Two points inside each 0.2-wide slice of progress, near its start and near its end,
            // must both map to that slice's frame.
            for (double within : new double[] {0.01, 0.19}) {
                sprite.interpolate(frame * 0.2 + within);
                assertEquals(new Rectangle2D(expected[frame][0], expected[frame][1], 30, 40), view.getViewport(),
                        "frame " + frame);
            }
        }
        // k = 1.0 would give index 5 and is clamped to 4, the cell at (40, 60).
        sprite.interpolate(1.0);
        assertEquals(new Rectangle2D(40, 60, 30, 40), view.getViewport(), "the end of the cycle shows the last frame");
    }
}
