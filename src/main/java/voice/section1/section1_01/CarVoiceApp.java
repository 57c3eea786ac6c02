/*
 * A JavaFX voice game window in which a car sprite moves right while the captured sound level
 * reaches a slider threshold. Pressing Start creates a VoiceRecorderThread and sets the static
 * estado flag. A timeline firing every 8 ms then copies two values from that thread's features
 * array into levels. From those it sizes the volume bar, updates the dB label, spins the sun and
 * steps the car. Pause, window close and stop() call detenGrabacion only while estado is true,
 * then clear the flag.
 */
package voice.section1.section1_01;

import animation.Sprite;
import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.ToolBar;
import javafx.scene.control.ToolBarBuilder;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.Lighting;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcBuilder;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class CarVoiceApp extends Application {

    /**
     * Set only by the Start handler, so it is null until the first Start; every read is guarded by
     * estado.
     */
    private static VoiceRecorderThread th_recorder1;
    private static final Image CAR_IMAGE = new Image("/data/img/car.png");
    private static final int COLUMNS = 2;
    private static final int COUNT = 2;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    private static final int WIDTH = 302;
    private static final int HEIGHT = 166;
    /**
     * True from Start until Pause, window close or stop(); it guards each call on th_recorder1 and
     * picks the branch the timeline takes on each tick.
     */
    public static boolean estado;
    /**
     * Index 1 holds the level shown in dB and compared with the slider; index 2 must be non-zero
     * for the car to move.
     */
    double[] levels = new double[3];
    Timeline timeline;
    static int dx = 1, dy = 1;
    /**
     * dxs is the car's horizontal step in pixels per timeline tick.
     */
    static int dxs = 1, dys = 1;
    Rectangle inteBar;  
    Slider inteLevel;
    RotateTransition rotateTransition;
    public final static double mid_opacity = 0.5;
    /**
     * Fill of the volume bar and help icon; the color picker replaces it and the mouse-exit
     * handler restores it.
     */
    Color currColor;

    public static void main(String[] args) {
        Application.launch(args);
    }

    @Override
    public void start(Stage primaryStage) {
        estado = false;
        levels = new double[3];
        //sun center
        double SUNX = 50;
        double SUNY = 50;
        //title
        primaryStage.setTitle("Actividad de voz - Carrito");
        Group root = new Group();
        Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);
        //background
        ImageView imv = new ImageView();
        Image image2 = new Image(CarVoiceApp.class.getResourceAsStream("/data/img/wall6.jpg"));
        imv.setImage(image2);
        root.getChildren().add(imv);
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());

        //Sun
        Group sun = new Group();
        Circle sunCircle = new Circle(SUNX, SUNY, 50);
        sunCircle.setFill(Color.YELLOW);
        sun.getChildren().add(sunCircle);
        // One builder is reused and only its start angle changes per iteration, so 12 rays of 15
        // degrees start every 30 degrees (0, 30, ..., 330).
        ArcBuilder ab = ArcBuilder.create().centerX(SUNX).centerY(SUNY).radiusX(270).radiusY(270).length(15).type(ArcType.ROUND).fill(Color.YELLOW).opacity(0.2);
        for (int i = 0; i < 12; i++) {
            Arc a = ab.startAngle(2 * i * 15).build();
            sun.getChildren().add(a);
        }
        // Keeps the sun 200 px left of the right edge. Its Y is 10% of scene height because
        // getLayoutY() is read once, while still 0; for 600 px that gives 60.
        sun.layoutXProperty().bind(scene.widthProperty().subtract(200));
        sun.layoutYProperty().bind(scene.heightProperty().subtract(sun.getLayoutY()).multiply(0.1));
        // One full turn per 72 s; the car timeline plays it while recording and pauses it
        // otherwise.
        rotateTransition = new RotateTransition(Duration.millis(72000), sun);
        rotateTransition.setFromAngle(0);
        rotateTransition.setToAngle(360);
        rotateTransition.setInterpolator(Interpolator.LINEAR);
        rotateTransition.setCycleCount(RotateTransition.INDEFINITE);
        //Color
        currColor = Color.web("ccffff");
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        //info
        Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        Text help_text = new Text(25, 25, "?");
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);
        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(Color.web("1c89f4"));
        help_text.setEffect(new Lighting());
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45);
        Tooltip.install(info, new Tooltip("Juego de actividad de voz.\n\n"
                + " - Establece un umbral mínimo para la detección de sonido\n"
                + " - Haz click en iniciar\n"
                + " - Mueve el carrito con tu voz."));
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);
        rt.setCycleCount(RotateTransition.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();
        info.setEffect(new Lighting());

        info.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                help_text.setFill(highlightedInfoColor);
                info.setFill(highlightedInfoColor);
            }
        });

        info.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {

                // Restores currColor rather than normalInfoColor, so a color picked in the toolbar
                // survives hovering.
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });
        BorderPane mainPane = new BorderPane();
        // Anchors the pane 2 px from the bottom-right corner; the binding recomputes when either
        // the scene or the pane changes size.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
        root.getChildren().addAll(mainPane, sun, info, help_text);

        //Tool bar
        final ColorPicker colorPicker = new ColorPicker(currColor);

        final ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        // inteBar is assigned later in start() but before the stage is shown, so it is set before
        // the picker can fire.
        colorPicker.setOnAction(new EventHandler() {
            public void handle(Event t) {
                Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();
                inteBar.setFill(newColor);

                help_text.setFill(newColor);
                info.setFill(newColor);
            }
        });
        standardToolbar.setScaleY(0.6);
        standardToolbar.setOpacity(mid_opacity);
        Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        mainPane.setLeft(createNavigation());

        fsButton.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });
        // The 0–1 range from the constructor is replaced: the threshold runs 0–90 and starts at
        // 50, in the same units as levels[1].
        inteLevel = new Slider(0, 1, 1);
        inteLevel.setMin(0);
        inteLevel.setMax(90);
        inteLevel.setValue(50);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10);
        inteLevel.setLayoutY(25);
        inteLevel.setUserData(false);
        inteLevel.setCursor(Cursor.HAND);
        Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido"));
        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        final Label inteCaption = new Label("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);

        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                // Shows the value rounded to a whole number, e.g. 49.6 becomes "50".
                inteValue.setText(String.format("%.0f", new_val));
            }
        });

        //volume bar
        inteBar = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());

        root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar);

        primaryStage.setScene(scene);
        primaryStage.show();
        // Runs after the other nodes are added, so the dB label and car are appended last and draw
        // above them.
        createCarSprite(scene);

        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {

                // The guard matters because th_recorder1 is null before the first Start, and after
                // Pause recording is already stopped.
                if (estado) {
                    th_recorder1.detenGrabacion();
                }
                estado = false;
            }
        });
    }

    @Override
    public void stop() {
        // Repeats the close-handler check; once that handler has cleared estado, this skips the
        // second detenGrabacion call.
        if (estado) {
            th_recorder1.detenGrabacion();
        }
        estado = false;
    }

    private void createCarSprite(Scene scene) {

        //Car
        final ImageView spriteCar1 = new ImageView(CAR_IMAGE);
        spriteCar1.setViewport(new Rectangle2D(0, 0, WIDTH, HEIGHT));
        // The width terms cancel, so layoutX is always 5; all horizontal motion goes through
        // translateX.
        spriteCar1.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
        // The car's bottom sits at 83% of scene height; for 600 px, layoutY is 498 - 166 = 332.
        spriteCar1.layoutYProperty().bind(scene.heightProperty().multiply(0.83).subtract(HEIGHT));


        // Animates the frames of car.png over 500 ms per cycle, using the frame count, column
        // count, offsets and 302x166 frame size.
        final Animation animation = new Sprite(spriteCar1, Duration.millis(500), COUNT, COLUMNS, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation.setCycleCount(Animation.INDEFINITE);
        animation.play();
        // levels is all zeros here, so the initial text is "0.0" until the first tick.
        final Label inte_voice = new Label(Double.toString((int) levels[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);
        final Group root = (Group) scene.getRoot();
        //Animation
        final Timeline tl = new Timeline();
        tl.setCycleCount(Timeline.INDEFINITE);

        EventHandler onFinished = new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                double yMinS = spriteCar1.getBoundsInParent().getMinY();
                // Right edge minus WIDTH plus 40 is the left edge plus 40. When that passes the
                // scene width, translateX -262 puts the left edge at 5 - 262 = -257, so the car
                // re-enters from the left.
                double xMaxS = spriteCar1.getBoundsInParent().getMaxX() - WIDTH + 40;
                double yMaxS = spriteCar1.getBoundsInParent().getMaxY();

                if (xMaxS > scene.getWidth()) {
                    spriteCar1.setTranslateX(-262.0);
                    dxs *= 1;
                }
                if (yMinS < 0 || yMaxS > scene.getHeight()) {
                    dys *= -1;
                }
                // Uses levels from the previous tick, because they are refreshed below. At one
                // pixel per tick the car covers about 125 px a second while the level meets the
                // threshold.
                if ((levels[2] != 0.0) && (levels[1] >= inteLevel.getValue())) {
                    spriteCar1.setTranslateX(spriteCar1.getTranslateX() + dxs);
                } else {
                    spriteCar1.setTranslateX(spriteCar1.getTranslateX() + 0.0);
                }

                if (estado) {
                    // Copies the recorder's latest analysis. run() replaces the features array
                    // after each 80-sample frame, and this line reads whichever array is current.
                    levels[1] = th_recorder1.features[1];
                    levels[2] = th_recorder1.features[2];
                    // 20 / 10 is integer division and gives 2, so a level of 30 yields a bar 65 px
                    // wide.
                    inteBar.setWidth((20 / 10) * (levels[1]) + 5);
                    inteBar.setFill(currColor);
                    inte_voice.setText(Integer.toString((int) levels[1]) + " dB");
                    rotateTransition.play();
                } else {
                    inteBar.setWidth(40);
                    inteBar.setFill(Color.WHITESMOKE);
                    inte_voice.setText("0 dB");
                    // Clearing index 2 stops the car at once after Pause, even if the stale
                    // levels[1] is still above the threshold.
                    levels[2] = 0;
                    rotateTransition.pause();
                }
            }//fin eventHandler
        };

        KeyFrame moveFigure = new KeyFrame(Duration.seconds(.008), onFinished);
        root.getChildren().addAll(inte_voice, spriteCar1);
        tl.getKeyFrames().add(moveFigure);
        tl.play();

    }

    private HBox createNavigation() {

        final Button buttonStart = new Button("Iniciar");
        final Button buttonPause = new Button("Pausa");
        buttonPause.setDisable(true);
        final Timeline tl = new Timeline();

        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.play();
                // Start makes a new thread each time because a Java Thread can be started only
                // once; Pause has already stopped the previous one.
                th_recorder1 = new VoiceRecorderThread();
                th_recorder1.start();
                estado = true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
            }
        });
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.pause();
                // The buttons swap back only if recording was running, which keeps Start and Pause
                // mutually exclusive.
                if (estado) {
                    th_recorder1.detenGrabacion();
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                }
                estado = false;
            }
        });
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        // start() places this box on the left of the bottom-right pane.
        return hBox1;
    }
}
