/*
 * Runs a JavaFX window in which a ship sprite moves right only while the microphone level from a
 * VoiceRecorderThread is above a threshold set on a slider. The Start button creates and starts
 * the recorder thread and sets the static estado flag. A timeline built in animateShip fires every
 * 8 ms; while estado is set it copies the recorder's results into features, then it moves and
 * wraps the ship and redraws the level indicators from those values. Pause, window close and stop
 * all stop the recorder and clear estado, and they check estado first because voiceRecorder stays
 * null until Start is first pressed. A color picker sets currColor, which the level bar and help
 * icon use.
 */
package brisabex.section1.section1_03;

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

/**
 * The scene graph is built in start, then animateShip adds the ship and its timeline; the Start
 * button from createNavigation is the only place a recorder is created.
 */
public class VoiceBoatGame extends Application {

    /**
     * Replaced by a new thread on every Start, since a Thread object cannot be started twice; null
     * before the first Start.
     */
    private static VoiceRecorderThread voiceRecorder;
    private static final Image SHIP_IMAGE = new Image("/data/img/ship_big.png");
    private static final int COLUMNS = 3;
    private static final int COUNT = 3;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    private static final int WIDTH = 250;
    private static final int HEIGHT = 250;
    /**
     * True only between Start and Pause or close; the timeline handler and the shutdown handlers
     * read it on the JavaFX thread.
     */
    public static boolean estado;
    /**
     * Copies of the recorder output: index 1 is shown as the level in dB and compared with the
     * slider, and index 2 must be nonzero for the ship to move; index 0 is not read.
     */
    double[] features = new double[3];

    Timeline timeline;

    static int dx = 1, dy = 1;
    /**
     * dxs is the horizontal step in pixels for each timeline cycle while the level is over the
     * threshold.
     */
    static int dxs = 1, dys = 1;
    Rectangle inteBar;
    Slider inteLevel;
    RotateTransition rotateTransition;
    public static final double mid_opacity = 0.5;
    /**
     * Shared by the color picker, the mouse-exit handler and the timeline, so a picked color
     * survives hovering and repaints the level bar on each tick.
     */
    Color currColor;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(final Stage primaryStage) {
        estado = false;
        features = new double[3];
        double SUNX = 50;
        double SUNY = 50;
        primaryStage.setTitle("Actividad de voz - Barco");
        Group root = new Group();
        Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);
        // Set up background image view
        ImageView imv = new ImageView();
        Image image2 = new Image(VoiceBoatGame.class.getResourceAsStream("/data/img/wall7.jpg"));
        // Set picture as image
        imv.setImage(image2);
        //Add imageview to root
        root.getChildren().add(imv);
        // fit picture to scene
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());
        // Creating a Group 
        Group sun = new Group();
        //Creating a sunCircle object 
        Circle sunCircle = new Circle(SUNX, SUNY, 50);
        sunCircle.setFill(Color.YELLOW);
        //Adding the sun circle to the group 
        sun.getChildren().add(sunCircle);
        //Creating 12 arcs around the sun 
        ArcBuilder arcBuilder = ArcBuilder.create()
                .centerX(SUNX).centerY(SUNY)
                .radiusX(270).radiusY(270)
                .length(15).type(ArcType.ROUND)
                .fill(Color.YELLOW).opacity(0.2);  //15 length of an individual arc                                   
        //Adding the 12 rotating arcs to the Group 
        for (int i = 0; i < 12; i++) {
            // Start angles 0, 30, ..., 330 with 15-degree arcs leave equal 15-degree gaps between
            // the twelve rays.
            Arc arc = arcBuilder.startAngle(2 * i * 15).build();
            sun.getChildren().add(arc);
        }
        sun.layoutXProperty().bind(scene.widthProperty().subtract(200));
        // sun.getLayoutY() is read once and is 0 here, so the sun sits at a tenth of the scene
        // height, e.g. 60 px for 600 px.
        sun.layoutYProperty().bind(scene.heightProperty().subtract(sun.getLayoutY()).multiply(0.1));
        //Animating the rotation of arcs  
        rotateTransition = new RotateTransition(Duration.millis(72000), sun);
        rotateTransition.setFromAngle(0);
        rotateTransition.setToAngle(360);
        rotateTransition.setInterpolator(Interpolator.LINEAR);
        rotateTransition.setCycleCount(Timeline.INDEFINITE);
        currColor = Color.web("ccffff");
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text(25, 25, "?");
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);
        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(Color.web("1c89f4"));
        help_text.setEffect(new Lighting());
        info.setUserData(Boolean.FALSE);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45);
        Tooltip.install(info, new Tooltip("Juego de actividad de voz.\n\n - Establece un umbral mínimo para la detección de sonido\n - Haz click en iniciar\n - Mueve el carrito con tu voz."));
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);

        rt.setCycleCount(Timeline.INDEFINITE);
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
                // Restores currColor rather than normalInfoColor, so a color chosen in the picker
                // is kept after hovering.
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });

        BorderPane mainPane = new BorderPane();
        // Binding against the pane's own size keeps it anchored 2 px from the bottom-right corner
        // as the window or the pane resizes.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
        root.getChildren().addAll(mainPane, sun, info, help_text);

        //==========================================
        //Paleta de colores
        final ColorPicker colorPicker = new ColorPicker(currColor);
        final ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        colorPicker.setOnAction(new EventHandler() {

            public void handle(Event t) {
                Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();
                // The bar fill set here is overwritten on the next timeline tick, which repaints
                // it with currColor while recording or WHITESMOKE otherwise.
                inteBar.setFill(newColor);
                help_text.setFill(newColor);
                info.setFill(newColor);
            }
        });
        standardToolbar.setScaleY(0.6);
        standardToolbar.setOpacity(mid_opacity);
        //==============================================
        final Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        mainPane.setLeft(createNavigation());
        fsButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });
        //Slider para el valor de intensidad        
        inteLevel = new Slider(0.0, 1.0, 1.0);
        // The constructor range is replaced: the threshold runs from 0 to 90 with 50 as default,
        // on the same scale as the dB value in features[1].
        inteLevel.setMin(0);
        inteLevel.setMax(90);
        inteLevel.setValue(50);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10);
        inteLevel.setLayoutY(25);
        inteLevel.setUserData(Boolean.FALSE);
        inteLevel.setCursor(Cursor.HAND);
        Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido"));
        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        Label inteCaption = new Label("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);
        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
                // Rounds only the displayed text; the slider value keeps its fraction and is
                // compared unrounded.
                inteValue.setText(String.format("%.0f", new_val));
            }
        });
        //BARRA DEL SLIDER
        inteBar = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
        root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar);
        primaryStage.setScene(scene);
        primaryStage.show();

        animateShip(scene);
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {

            @Override
            public void handle(WindowEvent we) {
                // voiceRecorder is null until Start, so stopping it is guarded by estado.
                if (estado) {
                    voiceRecorder.detenGrabacion();
                }
                estado = false;
            }
        });
    }

    @Override
    public void stop() {
        // Same guard as the close request; stop runs when the application exits, so the capture is
        // stopped if recording is still on.
        if (estado) {
            voiceRecorder.detenGrabacion();
        }
        estado = false;
    }

    private void animateShip(final Scene scene) {
        final ImageView spriteShip = new ImageView(SHIP_IMAGE);
        // Shows a single 250 by 250 frame of the image; Sprite is given the frame count, column
        // count and frame size and runs 500 ms per cycle.
        spriteShip.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        // Width minus width plus 5 always evaluates to 5, so the ship starts 5 px from the left
        // edge whatever the window size.
        spriteShip.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
        // Places the ship's bottom at 60 percent of the scene height, e.g. its top at 600 * 0.6 -
        // 250 = 110.
        spriteShip.layoutYProperty().bind(scene.heightProperty().multiply(0.6).subtract(HEIGHT));
        final Animation animation = new Sprite(spriteShip, Duration.millis(500), COUNT, COLUMNS, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation.setCycleCount(Timeline.INDEFINITE);
        animation.play();
        final Label inte_voice = new Label(Double.toString((int) features[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);
        Group root = (Group) scene.getRoot();
        //Representación del movimiento del barco
        Timeline tl = new Timeline();
        tl.setCycleCount(Animation.INDEFINITE);
        // A single 8 ms keyframe repeated indefinitely; each cycle moves the ship using the
        // features values from the previous cycle and only then refreshes them, so a change in
        // level takes effect one cycle later.
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008),
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        //Barco sale por la derecha y vuelve por la izquierda
                        double yMinS = spriteShip.getBoundsInParent().getMinY();
                        // Subtracting the 250 px frame width and adding 40 makes this the left
                        // edge plus 40, so with layoutX 5 the ship wraps when translateX passes
                        // the scene width minus 45, e.g. 755 in an 800 px scene.
                        double xMaxS = spriteShip.getBoundsInParent().getMaxX() - WIDTH + 40;
                        double yMaxS = spriteShip.getBoundsInParent().getMaxY();
                        if (xMaxS > scene.getWidth()) {
                            // Sets the left edge to 5 - 210 = -205, so the ship re-enters from
                            // just off the left side.
                            spriteShip.setTranslateX(-210);//barco vuelve por la izquierda
                            dxs *= 1;
                        }
                        if (yMinS < 0 || yMaxS > scene.getHeight()) {
                            dys *= -1;
                        }
                        // Moves only when index 2 is nonzero and the level reaches the slider
                        // threshold; a level equal to the threshold counts.
                        if (features[2] != 0 && features[1] >= inteLevel.getValue()) {
                            spriteShip.setTranslateX((spriteShip.getTranslateX() + dxs));
                        } else {
                            spriteShip.setTranslateX((spriteShip.getTranslateX() + 0));
                        }

                        if (estado) {//si grabando
                            // results is read from the recording thread without locking; that
                            // thread reassigns the field with each analyze result, and this reads
                            // indices 1 and 2 from whichever array is current.
                            features[1] = voiceRecorder.results[1];
                            features[2] = voiceRecorder.results[2];
                            inteBar.setWidth((features[1] * 2) + 5);
                            inteBar.setFill(currColor);
                            inte_voice.setText(Integer.toString((int) features[1]) + " dB");
                            rotateTransition.play();
                        } else {
                            inteBar.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB");
                            // Clearing the gate stops the ship on the cycle after Pause;
                            // features[1] keeps its last value.
                            features[2] = 0.0;
                            rotateTransition.pause();
                        }
                    }
                });
        root.getChildren().addAll(inte_voice, spriteShip);

        tl.getKeyFrames().add(moveFigure);
        tl.play();
    }

    /**
     * Start and Pause are kept mutually exclusive by disabling one and enabling the other, so only
     * one recorder runs at a time.
     */
    private HBox createNavigation() {
        final Button buttonStart = new Button("Iniciar");
        final Button buttonPause = new Button("Pausa");
        buttonPause.setDisable(true);
        Timeline tl = new Timeline();
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.play();
                voiceRecorder = new VoiceRecorderThread();
                // The thread is created and started before estado is set, so the first tick that
                // reads results finds a constructed recorder.
                voiceRecorder.start();
                estado = true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
            }
        });
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.pause();
                if (estado) {//si grabando
                    // detenGrabacion clears the thread's own loop flag and stops the capture.
                    voiceRecorder.detenGrabacion();
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                }
                // Clearing estado makes the next tick show 0 dB, whiten the bar and pause the sun.
                estado = false;
            }
        });
        //Lay out the buttons
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        return hBox1;
    }
}
