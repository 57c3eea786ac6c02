// Stand-in for the JavaFX 8 builder CircleBuilder, removed from JavaFX 9 and served by no
// registry: only the members the activities call, handing on to the real Circle.
package javafx.scene.shape;

import javafx.scene.paint.Paint;

public class CircleBuilder {

    private final Circle circle = new Circle();

    public static CircleBuilder create() {
        return new CircleBuilder();
    }

    public CircleBuilder centerX(double value) { circle.setCenterX(value); return this; }

    public CircleBuilder centerY(double value) { circle.setCenterY(value); return this; }

    public CircleBuilder radius(double value) { circle.setRadius(value); return this; }

    public CircleBuilder fill(Paint value) { circle.setFill(value); return this; }

    public Circle build() {
        return circle;
    }
}
