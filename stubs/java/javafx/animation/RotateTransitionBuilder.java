// Stand-in for the JavaFX 8 builder RotateTransitionBuilder, removed from JavaFX 9 and served
// by no registry: only the members the activities call, handing on to the real RotateTransition.
package javafx.animation;

import javafx.scene.Node;
import javafx.util.Duration;

public class RotateTransitionBuilder {

    private final RotateTransition transition = new RotateTransition();

    public static RotateTransitionBuilder create() {
        return new RotateTransitionBuilder();
    }

    public RotateTransitionBuilder node(Node value) { transition.setNode(value); return this; }

    public RotateTransitionBuilder duration(Duration value) { transition.setDuration(value); return this; }

    public RotateTransitionBuilder interpolator(Interpolator value) { transition.setInterpolator(value); return this; }

    public RotateTransitionBuilder fromAngle(double value) { transition.setFromAngle(value); return this; }

    public RotateTransitionBuilder toAngle(double value) { transition.setToAngle(value); return this; }

    public RotateTransitionBuilder cycleCount(int value) { transition.setCycleCount(value); return this; }

    public RotateTransitionBuilder autoReverse(boolean value) { transition.setAutoReverse(value); return this; }

    public RotateTransition build() {
        return transition;
    }
}
