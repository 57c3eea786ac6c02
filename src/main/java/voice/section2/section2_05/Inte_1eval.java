/*
 * Runs a voice-intensity exercise in which a hummingbird sprite climbs or sinks with the level
 * read from a VoiceRecorderThread while drifting right toward a ring sprite. Before starting, the
 * user drags five circles that shape a dashed two-segment Bezier pattern from the bird to the
 * ring. A single 8 ms Timeline built in initBirdAndCircles does all per-frame work: it rebuilds
 * the pattern, samples a sphere running along it and the bird's track into per-pixel-column
 * arrays, and fills the dB labels when the bird enters the ring. The start and stop buttons,
 * stop() and the close handler share the static estado flag and voiceRecorder.
 */
package voice.section2.section2_05;

import animation.Sprite;
import java.util.Arrays;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.PathTransition;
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
import javafx.geometry.Point2D;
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
import javafx.scene.media.AudioClip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.CircleBuilder;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Inte_1eval extends Application {

    //*--------------------------------------------------------*/
    /*   Evaluación de la intensidad de la voz                */
    //*-------------------------------------------------------*/
    final Path onePath = new Path();
    /**
     * Trail of the bird's centre, styled with currColor; cleared on start, on the full-screen
     * button and when the bird leaves the right edge.
     */
    final Path birdPath = new Path();
    /**
     * Loaded from the classpath when the instance is built and played once on each press of the
     * start button.
     */
    final AudioClip piosNote = new AudioClip(
            Inte_1eval.class.getResource("/data/snd/pios.wav").toString());

    //sprite general
    Point2D anchorPt = null;
    /**
     * Bird centre taken from this tick's bounds before the bird moves; it feeds both the trail and
     * the column index for vector_bd.
     */
    Point2D anchorBird = null;
    /**
     * initX, initY and dragAnchor are shared by the ring and all five circles: a press stores the
     * pressed node's translate and the scene point, and a drag adds the mouse delta to them, so
     * each press restarts the drag from the node just pressed.
     */
    private double initX;
    private double initY;
    private Point2D dragAnchor;
    /**
     * Static and replaced by a new thread on every start; the frame callback reads its levels
     * array only while estado is true, and it stays null until the first start.
     */
    private static VoiceRecorderThread voiceRecorder;

    // SPRITE ARO
    private static final Image ARO_IMAGE = new Image("/data/img/aro.png");
    /**
     * Ring sprite sheet: 8 frames laid out in 8 columns, each 75 by 150 px, handed to Sprite to
     * step through the frames.
     */
    private static final int ARO_COLUMNS = 8;
    private static final int ARO_COUNT = 8;
    private static final int ARO_OFFSET_X = 0;
    private static final int ARO_OFFSET_Y = 0;
    private static final int ARO_WIDTH = 75;
    private static final int ARO_HEIGHT = 150;
    // SPRITE COLIBRI
    private static final Image COLIBRI_IMAGE = new Image("/data/img/colibri.png");
    /**
     * Hummingbird sheet: 3 frames of 150 by 150 px; half of that size, 75, is used elsewhere as
     * the offset from the sprite's corner to its centre.
     */
    private static final int COLUMNS = 3;
    private static final int COUNT = 3;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    private static final int WIDTH = 150;
    private static final int HEIGHT = 150;
    /**
     * Bounds in parent refreshed at the top of every tick: the fields ending in S hold the bird's
     * box and those ending in N the ring's, both including current translation.
     */
    private static double xMaxS = 0;
    private static double xMinN = 0;
    private static double xMinS = 0;
    private static double yMinS = 0;
    private static double yMaxS = 0;
    private static double yMinN = 0;
    private static double xMaxN = 0;
    private static double yMaxN = 0;
    /**
     * True from a start press until stop, close or exit; it gates reading the recorder, ring
     * dragging and the calls to detenGrabacion.
     */
    public static boolean estado;
    /**
     * Local copy of the recorder's levels: index 1 is the level shown in dB and compared with the
     * threshold, index 2 must be nonzero for the bird to move and is zeroed whenever recording is
     * off.
     */
    double levels[] = new double[3];
    double samples[];
    Timeline timeline;
    static int dx = 1;
    static int dy = 1;
    /**
     * Base vertical step in pixels per tick; the level above the threshold adds to it.
     */
    static int dxs = 1;
    static int dys = 1;
    /**
     * Last level written into vector_inte alongside the bird's y for the same column.
     */
    int inte_aux;

    //variable Rectangle para intensidad de voz
    Rectangle inteBar;
    Slider inteLevel;
    Slider velocidad;
    /**
     * Moves the sphere along path2 once per start, giving the reference height for each column.
     */
    PathTransition PT;
    Button buttonStart;
    Button buttonPause;
    RotateTransition rotateTransition;
    /**
     * Half opacity used for the help square, help text, toolbar and full-screen button.
     */
    public static final double mid_opacity = 0.5;
    /**
     * Current accent colour: changed by the colour picker and used for the level bar, trail, help
     * square and help text.
     */
    Color currColor;
    ImageView spriteAro;
    ImageView spriteBird1;
    Animation animation1;
    Animation animation;
    //Trayectoria del patron
    CubicCurveTo cubicTo1 = new CubicCurveTo();
    MoveTo moveTo1 = new MoveTo();
    CubicCurveTo cubicTo2 = new CubicCurveTo();
    MoveTo moveTo2 = new MoveTo();
    //Circulos de control del patron
    Circle circleL1 = new Circle();
    Circle circleL2 = new Circle();
    Circle circleC = new Circle();
    Circle circleR1 = new Circle();
    Circle circleR2 = new Circle();
    Circle sphere;

    //Marcadores dB
    Label mindB;
    /**
     * Statistic labels, rewritten when the bird reaches the ring and reset to 0 on each start.
     */
    Label maxdB;
    Label meandB;
    Label rangodB;
    Label ecmdB;

    //Dimension tablas de puntos del patron ,usuario y el indice en x
    int vector_sp[];
    /**
     * Per-column samples indexed by x offset from the pattern start: vector_sp holds the sphere's
     * y, vector_bd the bird's y and vector_inte the level; 0 marks an unsampled column and every
     * statistics helper skips it.
     */
    int vector_bd[];
    int vector_inte[];
    /**
     * Filled with 0..1999, so idx[i + startX] equals i + startX; 2000 entries leave room for an
     * offset of up to 200 px beyond the 1800 columns.
     */
    int idx[];
    int min_BdB;
    /**
     * Statistics shown in the labels: max, min, mean and range of the level in dB, and the pattern
     * error converted to dB.
     */
    int max_BdB;
    int mean_Bd;
    int rango_BdB;
    int ecm;
    /**
     * Dashed visible pattern and the path PT moves the sphere along; initBirdAndCircles replaces
     * it with one built from moveTo1, cubicTo1 and cubicTo2.
     */
    Path path2 = new Path();
    /**
     * Resting opacity for the circles and pattern; hovering any circle raises all of them to 1.
     */
    double opacidad = 0.3;

    public static void main(String[] args) {
        Application.launch(args);
    }

    /**
     * Builds the scene, help square, toolbar, sliders and labels, then the ring before the bird,
     * because the frame callback created in initBirdAndCircles reads spriteAro's bounds and plays
     * animation1.
     */
    @Override
    public void start(final Stage primaryStage) {
        // Una variable grabar
        estado = false;
        // Starts each launch with all levels at zero, so the bird stays still until recording
        // supplies nonzero values.
        levels = new double[3];

        primaryStage.setTitle("Intensidad de la voz - Evaluar");
        primaryStage.centerOnScreen();

        final Group root = new Group();
        // Default 800 by 550 scene; most layouts below are bound to its width and height and
        // follow resizes.
        Scene scene = new Scene(root, 800, 550, Color.LIGHTBLUE);
        final ImageView imv = new ImageView();
        final Image image2 = new Image(Inte_1eval.class.getResourceAsStream("/data/img/wall8.jpg"));

        imv.setImage(image2);
        root.getChildren().add(imv);
        // The background image stretches with the scene instead of keeping its own size.
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());
        //Creando un boton con la informacion de ayudas
        currColor = Color.web("cc8099");
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text(25, 25, "?");
        help_text.setX(50);
        // Help text and square stay at fixed distances from the bottom edge (113 and 80 px) as the
        // window resizes.
        help_text.layoutYProperty().bind(scene.heightProperty().subtract(113));

        help_text.setOpacity(mid_opacity);
        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(currColor);

        help_text.setEffect(new Lighting());
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.setX(45);
        info.layoutYProperty().bind(scene.heightProperty().subtract(80));

        Tooltip.install(info, new Tooltip("Evaluación de intensidad de voz.\n\n"+
                " - Establece un umbral mínimo para la detección de sonido\n"+
                " - Crea un patrón de intensidad entre el colibrí y el aro modificando la posición de los círculos con el puntero del mouse\n"+
                " - Da click en iniciar e intenta seguir el patrón variando el volumen de tu voz."));

        //Creando la animacion
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        // Spins the help square a full turn every 5 s, forever, at constant speed.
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
                // Restores currColor rather than the first colour, so a colour picked earlier
                // survives hovering.
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });
        final BorderPane mainPane = new BorderPane();
        // Keeps the pane 2 px from the right and bottom edges by subtracting its own size from the
        // scene size.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
        root.getChildren().addAll(mainPane,info,help_text);

        final ColorPicker colorPicker = new ColorPicker(currColor);
        ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        // Applies the picked colour to the level bar and help controls at once; the trail and bar
        // pick it up each tick through currColor.
        colorPicker.setOnAction(new EventHandler() {
            @Override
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
        // add an interactive button on scene
        final Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        // place the toolbar within the mainPane
        mainPane.setRight(standardToolbar);
        // The start and stop handlers refer to spriteBird1, PT and the labels that are created
        // later, which works because they run only on click after start() finishes.
        mainPane.setLeft(createControls());



        fsButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Entering full screen also clears the bird's trail.
                primaryStage.setFullScreen(true);
                birdPath.getElements().clear();
            }
        });

        // Umbral de deteccion de sonido
        inteLevel = new Slider(0, 1, 1);
        // Threshold from 0 to 90, default 50 (the constructor's values are overwritten); the bird
        // moves only while levels[1] is at or above it.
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

        // Velocidad horizontal del colibri
        velocidad = new Slider(0, 1, 1);
        // Horizontal step in pixels added to the bird each tick; at 8 ms ticks the default 0.8
        // gives 100 px per second if every tick runs on time.
        velocidad.setMin(0.2);
        velocidad.setMax(2.5);
        velocidad.setValue(0.8);
        velocidad.setOrientation(Orientation.HORIZONTAL);
        velocidad.setPrefWidth(80);
        velocidad.setLayoutX(10);
        // Kept at 95 percent of the scene height.
        velocidad.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
        velocidad.setUserData(false);
        velocidad.setCursor(Cursor.HAND);
        Tooltip.install(velocidad, new Tooltip("Velocidad horizontal"));

        //velocidad
        velocidad.valueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                velocidad.getValue();
            }
        });

        //controla el valor del deslizador

        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        // The caption and value labels sit above the threshold slider; the value label is updated
        // by the listener below.
        Label inteCaption = new Label("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);
        inteCaption.setOpacity(0.8);
        inteValue.setOpacity(0.8);

        // At this point the statistics fields still hold their default 0.
        mindB = new Label(String.format("min   %d  dB", min_BdB));
        mindB.setLayoutX(15);
        mindB.setLayoutY(70);
        mindB.setOpacity(0.8);
        mindB.setCursor(Cursor.HAND);
        Tooltip.install(mindB, new Tooltip("intensidad mínima en dB"));

        maxdB = new Label(String.format("max  %d  dB", max_BdB));
        maxdB.setLayoutX(15);
        maxdB.setLayoutY(90);
        maxdB.setOpacity(0.8);
        maxdB.setCursor(Cursor.HAND);
        Tooltip.install(maxdB, new Tooltip("intensidad máxima en dB"));

        meandB = new Label(String.format("med  %d  dB", mean_Bd));
        meandB.setLayoutX(15);
        meandB.setLayoutY(110);
        meandB.setOpacity(0.8);
        meandB.setCursor(Cursor.HAND);
        Tooltip.install(meandB, new Tooltip("media de intensidad en dB"));

        rangodB = new Label(String.format("RD    %d  dB", rango_BdB));
        rangodB.setLayoutX(15);
        rangodB.setLayoutY(130);
        rangodB.setOpacity(0.8);
        rangodB.setCursor(Cursor.HAND);
        Tooltip.install(rangodB, new Tooltip("Rango Dimámico --> max-min en dB"));

        ecmdB = new Label(String.format("ecm  %d  dB", ecm));
        ecmdB.setLayoutX(15);
        ecmdB.setLayoutY(150);
        ecmdB.setOpacity(0.8);
        ecmdB.setCursor(Cursor.HAND);
        Tooltip.install(ecmdB, new Tooltip("error cuadrático medio con respecto al patrón en dB"));

        inteLevel.valueProperty().addListener(
                new ChangeListener<Number>() {
                    public void changed(ObservableValue<? extends Number> ov,
                            Number old_val, Number new_val) {
                        // Shows the threshold rounded to a whole number, e.g. 49.6 becomes "50".
                        inteValue.setText(String.format("%.0f", new_val));
                    }
                });
        //Creacion del aro
        initAroSprite(scene);
        // 1800 columns cover the distance from the bird's start to the ring at the default size.
        vector_sp = new int[1800];
        vector_bd = new int[1800];
        vector_inte = new int[1800];
        // Identity table for the column matches in the frame callback.
        idx = new int[2000];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = i;
        }
        // Level bar: 40 px wide when idle, 2 * level + 5 px while recording.
        inteBar = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());

        // Nodes added later in initBirdAndCircles are drawn above these.
        root.getChildren().addAll(inteCaption, inteLevel, velocidad, inteValue, inteBar, spriteAro);



        primaryStage.setScene(scene);
        // The stage is shown before the bird, circles and frame timeline are added.
        primaryStage.show();
        // Creacion y atributos del colibri y los circulos azules
        initBirdAndCircles(scene);

        //GRABACION DETENIDA EL DETENER LA INTERFAZ
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                // Checked first because voiceRecorder is null before the first start and has
                // already been stopped after a stop press.
                if (estado) {
                    voiceRecorder.detenGrabacion();
                }
                estado = false;
            }
        });

    }

    @Override
    public void stop() {
        // Called by JavaFX when the application exits; it ends any recording still running, like
        // the close handler.
        if (estado) {
            voiceRecorder.detenGrabacion();
        }
        estado = false;
    }

    /**
     * Creates the bird, sphere, pattern and circles, then the 8 ms timeline that drives the whole
     * exercise, and adds them all to the scene root.
     */
    private void initBirdAndCircles(final Scene scene) {
        spriteBird1 = new ImageView(COLIBRI_IMAGE);
        spriteBird1.setViewport(new Rectangle2D(0, 0, WIDTH, HEIGHT));
        // Width minus width plus 5 keeps the bird's layout x at 5 whatever the scene width.
        spriteBird1.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
        // Bottom of the bird at 60 percent of the scene height, e.g. 0.6 * 550 - 150 = 180 for its
        // top.
        spriteBird1.layoutYProperty().bind(scene.heightProperty().multiply(0.60).subtract(HEIGHT));
        // Flapping animation of 3 frames in 400 ms, held stopped until start and stopped again by
        // stop.
        animation = new Sprite(spriteBird1, Duration.millis(400), COUNT,
                COLUMNS, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation.setCycleCount(Animation.INDEFINITE);
        animation.stop();
        // Placed at the bird's centre (layout plus 75) with radius 6, so it starts where the
        // pattern starts.
        sphere = CircleBuilder.create()
                .centerX(spriteBird1.getLayoutX() + 75).centerY(spriteBird1.getLayoutY() + 75).radius(6)
                .fill(Color.LIGHTCORAL)
                .build();
        //Fijar trayectoria
        PT = new PathTransition();
        // Initial duration; each start recomputes it from the speed slider.
        PT.setDuration(Duration.millis(5500));
        PT.setCycleCount(1);
        PT.setNode(sphere);
        // The sphere is rotated to stay perpendicular to the pattern's tangent as it moves.
        PT.setOrientation(PathTransition.OrientationType.ORTHOGONAL_TO_TANGENT);
        path2 = new Path();
        // A fresh MoveTo is put into path2 here, and the frame callback updates this same instance
        // to move the pattern's start.
        moveTo1 = new MoveTo();
        path2.setStroke(Color.BLUE);
        path2.getElements().add(moveTo1);
        path2.getElements().add(cubicTo1);
        path2.getElements().add(cubicTo2);
        // Dashes of 3 px with 3 px gaps mark the pattern as a guide.
        path2.getStrokeDashArray().setAll(3d, 3d);
        path2.setOpacity(opacidad);
        PT.setPath(path2);
        // Each of the five circles gets the same setup: radius 10, light blue fill, blue stroke,
        // resting opacity and a tooltip.
        circleL1 = new Circle();
        circleL1.setRadius(10);
        circleL1.setFill(Color.LIGHTBLUE);
        circleL1.setStroke(Color.BLUE);
        circleL1.setOpacity(opacidad);
        circleL1.setCursor(Cursor.HAND);
        Tooltip.install(circleL1, new Tooltip("Crea un patrón desplazando los círculos"));
        // Entering any circle shows all five circles and the pattern at full opacity, and leaving
        // returns them to opacidad, so the whole pattern is visible while one point is edited.
        circleL1.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(1);
                circleL2.setOpacity(1);
                circleC.setOpacity(1);
                circleR1.setOpacity(1);
                circleR2.setOpacity(1);
                path2.setOpacity(1);
            }
        });
        circleL1.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });

        // Same setup and hover behaviour as circleL1.
        circleL2 = new Circle();
        circleL2.setRadius(10);
        circleL2.setFill(Color.LIGHTBLUE);
        circleL2.setStroke(Color.BLUE);
        circleL2.setOpacity(opacidad);
        circleL2.setCursor(Cursor.HAND);
        Tooltip.install(circleL2, new Tooltip("Crea un patrón desplazando los círculos"));
        circleL2.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(1);
                circleL2.setOpacity(1);
                circleC.setOpacity(1);
                circleR1.setOpacity(1);
                circleR2.setOpacity(1);
                path2.setOpacity(1);
            }
        });
        circleL2.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });
        // Same setup and hover behaviour; this circle is the junction where cubicTo1 ends and
        // cubicTo2 continues.
        circleC = new Circle();
        circleC.setRadius(10);
        circleC.setFill(Color.LIGHTBLUE);
        circleC.setStroke(Color.BLUE);
        circleC.setOpacity(opacidad);
        circleC.setCursor(Cursor.HAND);
        Tooltip.install(circleC, new Tooltip("Crea un patrón desplazando los círculos"));
        circleC.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(1);
                circleL2.setOpacity(1);
                circleC.setOpacity(1);
                circleR1.setOpacity(1);
                circleR2.setOpacity(1);
                path2.setOpacity(1);
            }
        });
        circleC.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });

        // Same setup and hover behaviour as circleL1.
        circleR1 = new Circle();
        circleR1.setRadius(10);
        circleR1.setFill(Color.LIGHTBLUE);
        circleR1.setStroke(Color.BLUE);
        circleR1.setOpacity(opacidad);
        circleR1.setCursor(Cursor.HAND);
        Tooltip.install(circleR1, new Tooltip("Crea un patrón desplazando los círculos"));
        circleR1.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(1);
                circleL2.setOpacity(1);
                circleC.setOpacity(1);
                circleR1.setOpacity(1);
                circleR2.setOpacity(1);
                path2.setOpacity(1);
            }
        });
        circleR1.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });


        // Same setup and hover behaviour as circleL1.
        circleR2 = new Circle();
        circleR2.setRadius(10);
        circleR2.setFill(Color.LIGHTBLUE);
        circleR2.setStroke(Color.BLUE);
        circleR2.setOpacity(opacidad);
        circleR2.setCursor(Cursor.HAND);
        Tooltip.install(circleR2, new Tooltip("Crea un patrón desplazando los círculos"));
        circleR2.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(1);
                circleL2.setOpacity(1);
                circleC.setOpacity(1);
                circleR1.setOpacity(1);
                circleR2.setOpacity(1);
                path2.setOpacity(1);
            }
        });
        circleR2.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });


        //ponentdo en su lugar
        circleL1.layoutXProperty().bind(scene.widthProperty().multiply(.20));
        // Layout follows the scene size while drags change only translate, so a circle keeps its
        // dragged offset on resize. At 800 by 550 the defaults are L1 (160,165), L2 (280,165), C
        // (360,236.5), R1 (440,302.5) and R2 (600,330).
        circleL1.layoutYProperty().bind(scene.heightProperty().multiply(.30));
        circleL2.layoutXProperty().bind(scene.widthProperty().multiply(.35));
        circleL2.layoutYProperty().bind(scene.heightProperty().multiply(.30));
        circleC.layoutXProperty().bind(scene.widthProperty().multiply(.45));
        circleC.layoutYProperty().bind(scene.heightProperty().multiply(.43));
        circleR1.layoutXProperty().bind(scene.widthProperty().multiply(0.55));
        circleR1.layoutYProperty().bind(scene.heightProperty().multiply(0.55));
        circleR2.layoutXProperty().bind(scene.widthProperty().multiply(0.75));
        circleR2.layoutYProperty().bind(scene.heightProperty().multiply(0.60));

        final Label inte_voice = new Label(Double.toString((int) levels[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);

        final Group root = (Group) scene.getRoot();
        // Runs forever from creation, so the pattern follows the circles even before recording
        // starts.
        final Timeline tl = new Timeline();
        tl.setCycleCount(Animation.INDEFINITE);
        // Each tick refreshes bounds, sets the drag handlers, rebuilds the pattern, samples the
        // sphere, checks arrival and exits, moves the bird, and finally reads the recorder, so a
        // level read now acts on the next tick.
        final KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008),
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {

                        // Bounds in parent include translation, so these reflect where the sprites
                        // are drawn now.
                        xMinS = spriteBird1.getBoundsInParent().getMinX();
                        yMinS = spriteBird1.getBoundsInParent().getMinY();
                        xMaxS = spriteBird1.getBoundsInParent().getMaxX();
                        yMaxS = spriteBird1.getBoundsInParent().getMaxY();
                        xMinN = spriteAro.getBoundsInParent().getMinX();
                        yMinN = spriteAro.getBoundsInParent().getMinY();
                        xMaxN = spriteAro.getBoundsInParent().getMaxX();
                        yMaxN = spriteAro.getBoundsInParent().getMaxY();

                        //Movimiento de circulos en el plano
                        //CIRCULO_1 IZQUIERDO
                        circleL1.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();
                                //calculation relocate
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;
                                circleL1.setTranslateX(newXPosition);
                                circleL1.setTranslateY(newYPosition);
                            }
                        });
                        circleL1.setOnMousePressed(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                initX = circleL1.getTranslateX();
                                initY = circleL1.getTranslateY();
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });
                        //CIRCULO_2 IZQUIERDO
                        circleL2.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();
                                //calculation relocate
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;
                                circleL2.setTranslateX(newXPosition);
                                circleL2.setTranslateY(newYPosition);
                            }
                        });
                        circleL2.setOnMousePressed(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                initX = circleL2.getTranslateX();
                                initY = circleL2.getTranslateY();
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });
                        //CIRCULO_CENTRAL
                        circleC.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();
                                //calculation relocate
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;
                                circleC.setTranslateX(newXPosition);
                                circleC.setTranslateY(newYPosition);
                            }
                        });
                        circleC.setOnMousePressed(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                initX = circleC.getTranslateX();
                                initY = circleC.getTranslateY();
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });
                        //CIRCULO_1 DERECHO
                        circleR1.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();
                                //calculation relocate
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;
                                circleR1.setTranslateX(newXPosition);
                                circleR1.setTranslateY(newYPosition);
                            }
                        });
                        circleR1.setOnMousePressed(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                initX = circleR1.getTranslateX();
                                initY = circleR1.getTranslateY();
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });

                        //CIRCULO_2 DERECHO
                        circleR2.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();
                                //calculation relocate
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;
                                circleR2.setTranslateX(newXPosition);
                                circleR2.setTranslateY(newYPosition);
                            }
                        });
                        circleR2.setOnMousePressed(new EventHandler<MouseEvent>() {
                            public void handle(MouseEvent me) {
                                initX = circleR2.getTranslateX();
                                initY = circleR2.getTranslateY();
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });

                        // Uses layout, not translate, so the pattern always starts at the bird's
                        // rest centre, (80, 0.6h - 75), e.g. (80, 255) at 550 px height.
                        moveTo1.setX(spriteBird1.getLayoutX() + 75);
                        moveTo1.setY(spriteBird1.getLayoutY() + 75);
                        // Bounds minimum plus radius tracks each circle's centre as it is dragged,
                        // since the bounds include translation.
                        cubicTo1.setControlX1(circleL1.getBoundsInParent().getMinX() + circleL1.getRadius());
                        cubicTo1.setControlY1(circleL1.getBoundsInParent().getMinY() + circleL1.getRadius());
                        cubicTo1.setControlX2(circleL2.getBoundsInParent().getMinX() + circleL2.getRadius());
                        cubicTo1.setControlY2(circleL2.getBoundsInParent().getMinY() + circleL2.getRadius());
                        cubicTo1.setX(circleC.getBoundsInParent().getMinX() + circleC.getRadius());
                        cubicTo1.setY(circleC.getBoundsInParent().getMinY() + circleC.getRadius());
                        //MoveTo2
                        moveTo2.setX(circleC.getBoundsInParent().getMinX() + circleC.getRadius());
                        moveTo2.setY(circleC.getBoundsInParent().getMinY() + circleC.getRadius());
                        cubicTo2.setControlX1(circleR1.getBoundsInParent().getMinX() + circleR1.getRadius());
                        cubicTo2.setControlY1(circleR1.getBoundsInParent().getMinY() + circleR1.getRadius());
                        cubicTo2.setControlX2(circleR2.getBoundsInParent().getMinX() + circleR2.getRadius());
                        cubicTo2.setControlY2(circleR2.getBoundsInParent().getMinY() + circleR2.getRadius());
                        //Fin del patron en el aro
                        cubicTo2.setX(xMinN);
                        cubicTo2.setY(yMinN + 75);

                        // Samples only while the sphere is more than 10 px past the start and more
                        // than 10 px short of the ring.
                        if (sphere.getBoundsInParent().getMaxX() > (moveTo1.getX() + 10) && (sphere.getBoundsInParent().getMaxX()) < ((int) xMinN - 10)) {
                            for (int i1 = 0; i1 < vector_sp.length; i1++) {
                                // Matches when i1 + startX equals the sphere's centre x, so the
                                // column is the sphere's distance from the start: with start 80
                                // and centre 300, vector_sp[220] gets the centre y.
                                if (idx[i1 + (int) (moveTo1.getX())] == ((int) sphere.getBoundsInParent().getMinX() + sphere.getRadius())) {
                                    vector_sp[i1] = (int) ((int) sphere.getBoundsInParent().getMinY() + sphere.getRadius());
                                }
                            }
                        }

                        // The bird counts as inside the ring when its top plus 25 is below the
                        // ring's top, its bottom minus 10 is above the ring's bottom, and its
                        // right edge minus 80 lies within the ring's horizontal span.
                        int bx = 80, by = 25;
                        if (yMinS + by > yMinN && yMaxS - 10 < (yMaxN) && xMaxS - bx > xMinN && xMaxS - bx < xMaxN) {
                            spriteBird1.setTranslateX(0);
                            spriteBird1.setTranslateY(0);
                            // On arrival the bird returns to its start, the ring animates for its
                            // 8 cycles, and the statistics are computed from the columns collected
                            // so far.
                            animation1.play();
                            max_BdB = max_dB(vector_inte);
                            min_BdB = min_dB(vector_inte);
                            rango_BdB = max_BdB - min_BdB;
                            int max_BdPx = max_data(vector_bd);
                            int min_BdPx = min_data(vector_bd);
                            int rango_BdPx = max_BdPx - min_BdPx;
                            mean_Bd = mean_dB(vector_inte);
                            // Converts the pixel error to dB by the ratio of the level range to
                            // the pixel range, evaluated left to right in integers: 20 px * 30 dB
                            // / 120 px = 5 dB. A zero pixel range gives 0 instead of dividing.
                            ecm = rango_BdPx == 0 ? 0 : ECM(vector_sp, vector_bd) * rango_BdB / rango_BdPx;
                            mindB.setText(String.format("min   %d  dB", min_BdB));
                            maxdB.setText(String.format("max  %d  dB", max_BdB));
                            meandB.setText(String.format("med  %d  dB", mean_Bd));
                            rangodB.setText(String.format("RD    %d  dB", rango_BdB));
                            ecmdB.setText(String.format("ecm  %d  dB", ecm));
                            // Slows the bird after arrival; the next start uses this 0.2 to set
                            // the sphere's duration before resetting the slider to 0.8.
                            velocidad.setValue(0.2);
                        }
                        // Once the bird's centre is past the right edge it returns to its start
                        // and the trail is cleared.
                        if (xMaxS - 75 > scene.getWidth()) {
                            spriteBird1.setTranslateX(0);
                            spriteBird1.setTranslateY(0);
                            birdPath.getElements().clear();
                        }
                        // A bird entirely above or below the scene is also returned to its start.
                        if (yMaxS < 0 || yMinS > scene.getHeight()) {
                            spriteBird1.setTranslateY(0);
                            spriteBird1.setTranslateX(0);
                            dys = 1 * dys;
                        }

                        // The bird moves only with a nonzero levels[2] and a level at or above the
                        // threshold; otherwise it holds still.
                        if (levels[2] != 0 && levels[1] >= inteLevel.getValue()) {
                            // Level that the current height stands for: each 6.5 px of climb adds
                            // 1, e.g. threshold 50 and translateY -65 give 50 + 10 = 60.
                            int m_an = (int) (inteLevel.getValue() - (spriteBird1.getTranslateY() / 6.5));
                            int m_ac = (int) levels[1];
                            // The bird climbs only when the level beats that target by more than
                            // 10; otherwise it sinks. With threshold 50 and target 60, level 75
                            // climbs 1 + 0.03 * 25 = 1.75 px, while level 65 sinks 1 + 0.45 = 1.45
                            // px.
                            if (m_ac > m_an && Math.abs(m_ac - m_an) > 10) {
                                spriteBird1.setTranslateY(spriteBird1.getTranslateY() - (dxs + 0.03 * (levels[1] - inteLevel.getValue())));
                                inte_aux = (int) levels[1];
                            } else {
                                spriteBird1.setTranslateY(spriteBird1.getTranslateY() + (dxs + 0.03 * (levels[1] - inteLevel.getValue())));
                                inte_aux = (int) levels[1];
                            }
                            anchorBird = new Point2D(xMinS + 75, yMinS + 75);
                            // Horizontal drift happens only on ticks where the voice is above the
                            // threshold.
                            spriteBird1.setTranslateX(spriteBird1.getTranslateX() + velocidad.getValue());

                            birdPath.setStrokeWidth(1.5);
                            birdPath.setStroke(currColor);
                            birdPath.setSmooth(true);
                            // Adds a MoveTo and a LineTo at the same point, the bird's centre, to
                            // the trail.
                            birdPath.getElements().add(new MoveTo(anchorBird.getX(), anchorBird.getY()));
                            birdPath.getElements().add(new LineTo(anchorBird.getX(), anchorBird.getY()));
                            for (int i = 0; i < vector_bd.length; i++) {
                                // Same column scheme as the sphere: the column is the bird's
                                // centre x minus the pattern start, and it records the bird's y
                                // and level there.
                                if (idx[i + (int) (moveTo1.getX())] == ((int) anchorBird.getX())) {
                                    vector_bd[i] = (int) anchorBird.getY();
                                    vector_inte[i] = inte_aux;
                                }
                            }
                        } else {
                            spriteBird1.setTranslateY(spriteBird1.getTranslateY() + 0);
                            spriteBird1.setTranslateX(spriteBird1.getTranslateX() + 0);
                        }

                        // Reads the recorder's values for use on the next tick; e.g. a level of 40
                        // dB widens the bar to 85 px.
                        if (estado) {
                            levels[1] = voiceRecorder.levels[1];
                            levels[2] = voiceRecorder.levels[2];
                            inteBar.setWidth(2 * levels[1] + 5);
                            inteBar.setFill(currColor);
                            inte_voice.setText(Integer.toString((int) levels[1]) + " dB");
                        } else {
                            inteBar.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB");
                            // Zeroing levels[2] keeps the bird still on later ticks while
                            // recording is off.
                            levels[2] = 0;
                        }

                    }

                    // Converts each sampled y to height above the scene bottom and returns the
                    // largest; -1 if no column is sampled.
                    private int max_data(int[] vector_sp) {
                        int mx = -1;
                        for (int i = 0; i < vector_sp.length; i++) {
                            if (vector_sp[i] > 0 && (scene.getHeight() - vector_sp[i]) > mx) {
                                mx = (int) (scene.getHeight() - vector_sp[i]);
                            }
                        }
                        return mx;
                    }

                    // Smallest height above the bottom among sampled columns; 50000000 if none is
                    // sampled.
                    private int min_data(int[] vector_sp) {
                        int mx = 50000000;
                        for (int i = 0; i < vector_sp.length; i++) {
                            if (vector_sp[i] > 0 && (scene.getHeight() - vector_sp[i]) < mx) {
                                mx = (int) (scene.getHeight() - vector_sp[i]);
                            }
                        }
                        return mx;
                    }

                    // Largest stored level, 0 when none is stored.
                    private int max_dB(int[] vector_inte) {
                        int mx = 0;
                        for (int i = 0; i < vector_inte.length; i++) {
                            if (vector_inte[i] > 0 && vector_inte[i] > mx) {
                                mx = vector_inte[i];
                            }
                        }
                        return mx;
                    }

                    // Smallest positive stored level, with the sentinel turned into 0 when none is
                    // stored.
                    private int min_dB(int[] vector_inte) {
                        int mx = 50000000;
                        for (int i = 0; i < vector_inte.length; i++) {
                            if (vector_inte[i] > 0 && vector_inte[i] < mx) {
                                mx = vector_inte[i];
                            }
                        }
                        return mx == 50000000 ? 0 : mx;
                    }

                    // Integer mean of the positive levels, e.g. 40, 50 and 61 give 151 / 3 = 50; 0
                    // when none.
                    private int mean_dB(int[] vector_inte) {
                        int m = 0;
                        int c = 0;
                        for (int i = 0; i < vector_inte.length; i++) {
                            if (vector_inte[i] > 0) {
                                c++;
                                m += vector_inte[i];
                            }
                        }
                        if (c == 0) {
                            return 0;
                        }
                        return m / c;
                    }

                    // Root mean square of the gap between bird and sphere over columns where both
                    // are sampled; the scene height terms cancel, leaving vector_sp minus
                    // vector_bd.
                    private int ECM(int[] vector_sp, int[] vector_bd) {
                        int c = 0;
                        double e = 0;
                        for (int i = 0; i < vector_bd.length; i++) {
                            if (vector_bd[i] > 0 && vector_sp[i] > 0) {
                                c++;
                                e += Math.pow((scene.getHeight() - vector_bd[i]) - (scene.getHeight() - vector_sp[i]), 2);
                            }
                        }
                        // With no shared column, 0.0 / 0 is NaN and the int cast of NaN is 0 in
                        // Java, so the error becomes 0.
                        return (int) Math.sqrt(e / c);
                    }
                });

        // Order sets drawing: the circles come after path2 so they sit on top of the pattern, and
        // the labels after everything else.
        root.getChildren().addAll(inte_voice, spriteBird1, sphere, onePath, birdPath, path2, circleL1, circleL2, circleC, circleR1, circleR2,
                mindB, maxdB, meandB, rangodB, ecmdB);
        tl.getKeyFrames().add(moveFigure);
        tl.play();



    }

    private void initAroSprite(Scene scene) {
        spriteAro = new ImageView(ARO_IMAGE);
        spriteAro.setViewport(new Rectangle2D(0, 0, ARO_WIDTH, ARO_HEIGHT));
        // Ring kept 110 px from the right edge, with its top at 57 percent of the height minus
        // 145, e.g. (690, 168.5) at 800 by 550.
        spriteAro.layoutXProperty().bind(scene.widthProperty().subtract(110));
        spriteAro.layoutYProperty().bind(scene.heightProperty().multiply(0.57).subtract(145));

        animation1 = new Sprite(spriteAro, Duration.millis(400), ARO_COUNT,
                ARO_COLUMNS, ARO_OFFSET_X, ARO_OFFSET_Y, ARO_WIDTH, ARO_HEIGHT);
        // Plays through its frames 8 times when triggered by an arrival, starting paused.
        animation1.setCycleCount(8);
        animation1.pause();
        spriteAro.setCursor(Cursor.HAND);

        spriteAro.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // The ring can be moved only while recording is off, so the target stays put
                // during a run.
                if (!estado) {
                    double dragX = me.getSceneX() - dragAnchor.getX();
                    double dragY = me.getSceneY() - dragAnchor.getY();
                    // Calcular la nueva posicion
                    double newXPosition = initX + dragX;
                    double newYPosition = initY + dragY;

                    spriteAro.setTranslateX(newXPosition);
                    spriteAro.setTranslateY(newYPosition);
                }
            }
        });
        spriteAro.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                if (!estado) {
                    initX = spriteAro.getTranslateX();
                    initY = spriteAro.getTranslateY();
                    dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                }
            }
        });
    }

    /**
     * Builds the start and stop buttons; start opens a new recording and resets the run, stop ends
     * it, and only one of the two is enabled at a time.
     */
    private HBox createControls() {
        buttonStart = new Button("Iniciar");

        buttonPause = new Button("Parar");
        // Stop starts disabled because nothing is recording yet.
        buttonPause.setDisable(true);
        final Timeline tl = new Timeline();
        // on action for each button
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                //Inicia la grabacion de la voz
                tl.play();
                // Each start creates and starts a new recorder thread and only then sets estado,
                // after which the frame callback reads its levels.
                voiceRecorder = new VoiceRecorderThread();
                voiceRecorder.start();
                estado = true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
                // Clears the trail and returns the bird to its start at full opacity; the ring
                // animation pauses and the flapping resumes at normal rate.
                birdPath.getElements().clear();
                spriteBird1.setTranslateX(0);
                spriteBird1.setTranslateY(0);
                spriteBird1.setOpacity(1);
                animation1.pause();
                animation.play();
                animation.setRate(1);
                piosNote.play();
                // Faster speeds shorten the sphere's run: 0.8 gives 4200 ms and 2.5 gives 2500 ms.
                PT.setDuration(Duration.millis(5000 - velocidad.getValue() * 1000));
                // Clears every column so statistics cover only this run.
                Arrays.fill(vector_sp, 0);
                Arrays.fill(vector_bd, 0);
                Arrays.fill(vector_inte, 0);
                if (path2.getElements().size() > 1) {
                    // Restarts the sphere at the pattern's start even if a previous run is still
                    // moving.
                    PT.stop();
                    PT.playFromStart();
                }
                // Resets the statistics and their labels to 0 for the new run.
                max_BdB = 0;
                min_BdB = 0;
                mean_Bd = 0;
                rango_BdB = 0;
                ecm = 0;
                mindB.setText(String.format("min   %d  dB", min_BdB));
                maxdB.setText(String.format("max  %d  dB", max_BdB));
                meandB.setText(String.format("med  %d  dB", mean_Bd));
                rangodB.setText(String.format("RD    %d  dB", rango_BdB));
                ecmdB.setText(String.format("ecm  %d  dB", ecm));
                velocidad.setValue(0.8);

            }
        });


        //accion parar
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                //Detiene la grabacion de la voz
                tl.pause();
                // Only a running recording is stopped and the buttons swapped; the bird halts its
                // flapping and stays where it is.
                if (estado) {
                    voiceRecorder.detenGrabacion();
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                    animation.stop();
                }
                estado = false;
            }
        });

        // Buttons 10 px apart with 5 px of left padding, placed on the left of the main pane.
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        return hBox1;
    }
}
