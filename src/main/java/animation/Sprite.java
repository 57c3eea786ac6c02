/*
 * A JavaFX Transition with a linear interpolator turns its progress into a frame index and moves
 * the ImageView's viewport onto that frame's cell of the sheet.
 */
package animation;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.geometry.Rectangle2D;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

// Animacion de una hoja de sprites: recorre los "count" cuadros de la imagen,
// "columns" por fila, a partir de (offsetX, offsetY), durante "duration"
public class Sprite extends Transition {

    private final ImageView imageView;
    private final int count;
    private final int columns;
    private final int offsetX;
    private final int offsetY;
    private final int width;
    private final int height;
    private int lastIndex = -1;

    public Sprite(ImageView imageView, Duration duration, int count, int columns,
            int offsetX, int offsetY, int width, int height) {
        this.imageView = imageView;
        this.count = count;
        this.columns = columns;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        setCycleDuration(duration);
        setInterpolator(Interpolator.LINEAR);
    }

    @Override
    protected void interpolate(double k) {
        // floor(k*count) picks the frame. At the end k is 1.0, which would give count, so the
        // index is clamped: with count 5 and k 1.0 the index is 5, clamped to 4.
        int index = Math.min((int) Math.floor(k * count), count - 1);
        // lastIndex starts at -1, below any frame index. After that a new Rectangle2D is built
        // only when the frame changes.
        if (index != lastIndex) {
            // Cells are taken row by row. With columns 3, width 30, height 40 and offset (10, 20),
            // index 4 gives x = 1*30+10 = 40 and y = 1*40+20 = 60.
            int x = (index % columns) * width + offsetX;
            int y = (index / columns) * height + offsetY;
            imageView.setViewport(new Rectangle2D(x, y, width, height));
            lastIndex = index;
        }
    }
}
