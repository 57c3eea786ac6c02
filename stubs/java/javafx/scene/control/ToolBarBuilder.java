// Stand-in for the JavaFX 8 builder ToolBarBuilder, removed from JavaFX 9 and served by no
// registry: only the members the activities call, handing on to the real ToolBar.
package javafx.scene.control;

import javafx.scene.Node;

public class ToolBarBuilder {

    private Node[] items = new Node[0];

    public static ToolBarBuilder create() {
        return new ToolBarBuilder();
    }

    public ToolBarBuilder items(Node... items) {
        this.items = items;
        return this;
    }

    public ToolBar build() {
        return new ToolBar(items);
    }
}
