// Stand-in for the JavaFX 8 builder ArcBuilder, removed from JavaFX 9 and served by no
// registry: only the members the activities call, handing on to the real Arc. Each build
// gives a new Arc with the values set so far.
package javafx.scene.shape;

import javafx.scene.paint.Paint;

public class ArcBuilder {

    private double centerX, centerY, radiusX, radiusY, length, startAngle;
    private double opacity = 1;
    private ArcType type = ArcType.OPEN;
    private Paint fill;

    public static ArcBuilder create() {
        return new ArcBuilder();
    }

    public ArcBuilder centerX(double value) { centerX = value; return this; }

    public ArcBuilder centerY(double value) { centerY = value; return this; }

    public ArcBuilder radiusX(double value) { radiusX = value; return this; }

    public ArcBuilder radiusY(double value) { radiusY = value; return this; }

    public ArcBuilder length(double value) { length = value; return this; }

    public ArcBuilder startAngle(double value) { startAngle = value; return this; }

    public ArcBuilder type(ArcType value) { type = value; return this; }

    public ArcBuilder fill(Paint value) { fill = value; return this; }

    public ArcBuilder opacity(double value) { opacity = value; return this; }

    public Arc build() {
        Arc arc = new Arc(centerX, centerY, radiusX, radiusY, startAngle, length);
        arc.setType(type);
        if (fill != null) {
            arc.setFill(fill);
        }
        arc.setOpacity(opacity);
        return arc;
    }
}
