/*
 * Runs a JavaFX voice-pitch exercise: a ball sprite rises and falls with the pitch that a
 * PitchRecorder reports, and moves right toward a draggable hoop while a sphere runs along a
 * dashed curve the user shapes with six circles. start builds the scene, the draggable xylophone
 * bars and the controls; setupAro creates the hoop, and setupBall creates the ball, the curve and
 * an indefinite 8 ms timeline whose handler drives every tick. Each tick stores pattern heights,
 * ball heights and pitch per pixel column into fixed arrays. When the ball lands in the hoop,
 * those arrays are reduced to min, max, mean, range and RMS error labels. The Start and Stop
 * buttons create and halt the recorder and flip the static flag estado2, which gates reading the
 * recorder and dragging the hoop.
 */
package speech.section4.section4_01;

import animation.Sprite;
import calridor.section4.section4_02.Tono_1kid;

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
import javafx.scene.effect.Light;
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

public class Pitch_1eval extends Application {

    final Path onePath = new Path();
    /**
     * Trail of the ball. On each tick where the ball moves, a MoveTo and a LineTo at its centre
     * are appended. Start, the full screen button and the ball passing the right edge all clear
     * it.
     */
    final Path pelotaPath = new Path();

    /**
     * Played once on each Start press.
     */
    final AudioClip successNote = new AudioClip(Pitch_1eval.class.getResource("/data/snd/success.mp3").toString());

    /**
     * The eight bar notes are loaded through Tono_1kid's class resources. bar1Note to bar8Note are
     * played by the press handlers of the matching bars in start.
     */
    final AudioClip bar1Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note1.wav").toString());
    final AudioClip bar2Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note2.wav").toString());
    final AudioClip bar3Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note3.wav").toString());
    final AudioClip bar4Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note4.wav").toString());
    final AudioClip bar5Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note5.wav").toString());
    final AudioClip bar6Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note6.wav").toString());
    final AudioClip bar7Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note7.wav").toString());
    final AudioClip bar8Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note8.wav").toString());

    Point2D anchorPt = null;
    /**
     * Centre of the ball's 150 by 150 viewport, rebuilt on every moving tick from its bounds. It
     * feeds both the trail and vector_bd.
     */
    Point2D anchorPelota = null;
    /**
     * Drag state shared by the bar group, the six pattern circles and the hoop. Each press stores
     * the pressed node's translation and the scene point, and the following drags add the mouse
     * offset to that translation. A press on any of them overwrites the values left by the
     * previous one.
     */
    private double initX;
    private double initY;
    private Point2D dragAnchor;

    /**
     * Replaced by a new recorder on each Start press. Its features array is read each tick only
     * while estado2 is true, and detenGrabacion is called only when estado2 is true, so each run
     * is stopped once.
     */
    private static PitchRecorder th_recorder13;

    /**
     * Hoop sprite sheet: 75 by 150 frames, eight frames in eight columns starting at 0,0, which
     * Sprite turns into animation1.
     */
    private static final Image ARO_IMAGE =
            new Image("/data/img/aro.png");

    private static final int ARO_COLUMNS = 8;
    private static final int ARO_COUNT = 8;
    private static final int ARO_OFFSET_X = 0;
    private static final int ARO_OFFSET_Y = 0;
    private static final int ARO_WIDTH = 75;
    private static final int ARO_HEIGHT = 150;

    // Sprite pelota
    private static final Image BALL_IMAGE =
            new Image("/data/img/pelota.png");
    /**
     * Ball sprite sheet: 150 by 150 frames, four frames in four columns, which Sprite turns into
     * animation.
     */
    private static final int COLUMNS = 4;
    private static final int COUNT = 4;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    private static final int WIDTH = 150;
    private static final int HEIGHT = 150;
    // Detección de colisión
    private static double xMaxS = 0, xMinN = 0, xMinS = 0,
            yMinS = 0, yMaxS = 0, yMinN = 0, xMaxN = 0, yMaxN = 0;
    //Variables de estado del análisis
    public static boolean estado2;
    /*
    * Arreglo con variables del objeto thread 
    * [1] Intensidad (dB)
    * [2] F0 --> Pitch (Hz)
    */
    double[] pitchValues = new double[3];
    double[] samples;
    //Movimiento de la pelota
    Timeline timeline;
    static int dirX = 1;
    static int dirY = 1;
    static int spriteDirX = 1;
    static int spriteDirY = 1;
    /**
     * Last pitch reading truncated to int. It is what gets stored into vector_inte for the ball's
     * current column.
     */
    int inte_aux;
    /**
     * Live meters at the top left, rebuilt in width every tick from the readings, or reset to 40
     * while not recording.
     */
    Rectangle inteBar, intePitch;
    /**
     * inteLevel is the intensity threshold the ball must reach before it moves. velocidad is the
     * number of pixels added to the ball's x translation on each moving tick.
     */
    Slider inteLevel, velocidad;
    /**
     * Moves the sphere along path2 and rotates it to the curve's normal. Its duration is
     * recomputed on each Start.
     */
    PathTransition pathTransition;
    Button buttonStart, buttonPause;
    RotateTransition rotateTransition;
    /**
     * Resting opacity of the help square, the help text, the toolbar and the full screen button.
     */
    public static final double mid_opacity = 0.5;
    /**
     * Colour chosen in the picker. The tick handler applies it to inteBar and the trail stroke,
     * and the help controls return to it after hover.
     */
    Color currColor;
    ImageView spriteAro, spritePelota;
    /**
     * animation1 plays the hoop frames when the ball lands. animation cycles the ball frames while
     * recording.
     */
    Animation animation1, animation;
    // Visualización de la trayectoria
    CubicCurveTo cubicTo1 = new CubicCurveTo();
    /**
     * Start of the pattern curve at circleL0's centre. Its x is also column zero for vector_sp,
     * vector_bd and vector_inte, so dragging circleL0 shifts where every sample is stored.
     */
    MoveTo moveTo1 = new MoveTo();
    /**
     * Second curve segment, from circleC through control points at circleR1 and circleR2 to a
     * point on the hoop.
     */
    CubicCurveTo cubicTo2 = new CubicCurveTo();
    MoveTo moveTo2 = new MoveTo();
    /**
     * Six handles that shape path2. L0 is the start, L1 and L2 are the first segment's control
     * points, C is the joint, and R1 and R2 are the second segment's control points; sphere is the
     * marker that runs along the curve.
     */
    Circle circleL0 = new Circle(), circleL1 = new Circle(), circleL2 = new Circle(),
            circleC = new Circle(), circleR1 = new Circle(), circleR2 = new Circle(),
            sphere;
    
    /**
     * Statistics labels. They show zeros after Start and are filled when the ball lands in the
     * hoop.
     */
    Label mindB, maxdB, meandB, rangodB, ecmdB;
    /**
     * Per-column records indexed by pixel offset from moveTo1's x: vector_sp holds the sphere's
     * centre Y, vector_bd the ball's centre Y and vector_inte the pitch. A zero entry means no
     * sample, and every reducer skips zero entries.
     */
    int[] vector_sp, vector_bd, vector_inte, idx;
    /**
     * Results of the last landing: pitch min, max, mean and range, and ecm, the RMS gap between
     * ball and pattern scaled to pitch units.
     */
    int min_BdB, max_BdB, mean_Bd, rango_BdB, ecm;
    Path path2 = new Path();
    /**
     * Idle opacity of the six circles and the curve. Hovering any circle raises all of them to 1.
     */
    double opacidad = 0.2;

    public static void main(String[] args) {
        // Hands control to the JavaFX runtime, which calls start on the application thread.
        launch(args);
    }

    /**
     * Builds the whole scene, and the call order matters. setupAro must run before the root addAll
     * below, because spriteAro stays null until it does. setupBall runs after it, because its tick
     * handler reads spriteAro's bounds and plays animation1 from the first tick.
     */
    @Override
    public void start(final Stage primaryStage) {
        // Clears the flag and the readings, so the first ticks neither read a recorder nor move
        // the ball, since a zero pitch blocks movement.
        estado2 = false;
        pitchValues = new double[3];

        primaryStage.setTitle("Tonalidad de la voz - Evaluar");
        primaryStage.centerOnScreen();
        // Scene Creation
        Group root = new Group();
        // 800 by 550 at start. Most positions below are bound to the scene size, so they follow
        // resizing and full screen.
        Scene scene = new Scene(root, 800, 550, Color.LIGHTBLUE);
        // Group of colored bars that play a note when pressed
        final Group rectangleGroup = new Group();
        // Bar n is centred at xStart + n*xOffset, yPos with width barWidth, and the heights step
        // down by 5 from 80 to 45. For example, bar1 is a 20 by 80 bar centred at (78, 180).
        double xStart = 50;
        double xOffset = 28;
        double yPos = 180;
        double barWidth = 20;
        // Create the two base rails and the eight colored bars
        final Group base1Group = createBarGroup(
                Color.GRAY, xStart + 125, yPos + 10, barWidth * 11.5, 12);
        // Both grey rails are 230 wide (barWidth times 11.5) and 12 high, centred at x 175 and at
        // y 190 and 170, one on each side of the bar centres.
        final Group base2Group = createBarGroup(
                Color.GRAY, xStart + 125, yPos - 10, barWidth * 11.5, 12);
        final Group bar1Group = createBarGroup(Color.PURPLE, xStart + 1 * xOffset, yPos, barWidth, 80);
        final Group bar2Group = createBarGroup(Color.BLUEVIOLET, xStart + 2 * xOffset, yPos, barWidth, 75);
        final Group bar3Group = createBarGroup(Color.BLUE, xStart + 3 * xOffset, yPos, barWidth, 70);
        final Group bar4Group = createBarGroup(Color.GREEN, xStart + 4 * xOffset, yPos, barWidth, 65);
        final Group bar5Group = createBarGroup(Color.GREENYELLOW, xStart + 5 * xOffset, yPos, barWidth, 60);
        final Group bar6Group = createBarGroup(Color.YELLOW, xStart + 6 * xOffset, yPos, barWidth, 55);
        final Group bar7Group = createBarGroup(Color.ORANGE, xStart + 7 * xOffset, yPos, barWidth, 50);
        final Group bar8Group = createBarGroup(Color.RED, xStart + 8 * xOffset, yPos, barWidth, 45);

        // Associate sound effects
        bar1Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // A press on a bar plays its note and then bubbles up to rectangleGroup's press
                // handler, so the same press also starts a drag of the whole group.
                bar1Note.play();
            }
        });
        bar2Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar2Note.play();
            }
        });
        bar3Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar3Note.play();
            }
        });
        bar4Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar4Note.play();
            }
        });
        bar5Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar5Note.play();
            }
        });
        bar6Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar6Note.play();
            }
        });
        bar7Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar7Note.play();
            }
        });
        bar8Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar8Note.play();
            }
        });

        // Lighting effects for eight individual bars
        Light.Point light = new Light.Point();
        // The point light sits up and to the left of the bars. One Lighting instance is shared by
        // all eight bars, while the two rails stay unlit.
        light.setX(-20);
        light.setY(-20);
        light.setZ(100);

        Lighting l = new Lighting();
        l.setLight(light);
        l.setSurfaceScale(1.0);

        bar1Group.setEffect(l);
        bar2Group.setEffect(l);
        bar3Group.setEffect(l);
        bar4Group.setEffect(l);
        bar5Group.setEffect(l);
        bar6Group.setEffect(l);
        bar7Group.setEffect(l);
        bar8Group.setEffect(l);

        // The rails are added before the bars, so the bars are painted over them.
        rectangleGroup.getChildren().add(base1Group);
        rectangleGroup.getChildren().add(base2Group);
        rectangleGroup.getChildren().add(bar1Group);
        rectangleGroup.getChildren().add(bar2Group);
        rectangleGroup.getChildren().add(bar3Group);
        rectangleGroup.getChildren().add(bar4Group);
        rectangleGroup.getChildren().add(bar5Group);
        rectangleGroup.getChildren().add(bar6Group);
        rectangleGroup.getChildren().add(bar7Group);
        rectangleGroup.getChildren().add(bar8Group);
        // Scale and rotation apply about the group's centre. The 270 degree turn stands the row of
        // bars on end, and the layout bindings keep the group near the top right as the scene
        // resizes.
        rectangleGroup.setScaleX(0.70);
        rectangleGroup.setScaleY(0.70);
        rectangleGroup.layoutXProperty().bind(scene.widthProperty().subtract(230));
        rectangleGroup.layoutYProperty().bind(scene.heightProperty().multiply(0.1).subtract(150));
        rectangleGroup.setCursor(Cursor.HAND);
        rectangleGroup.setRotate(270);
        // Stays translucent until hovered. The enter and exit handlers below switch between 0.4
        // and full opacity.
        rectangleGroup.setOpacity(.4);

        rectangleGroup.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // The new translation is the translation at the press plus the mouse offset since
                // the press. Pressed at translation (0,0) with the mouse at (600,100), then
                // dragged to (620,130), the group ends at translation (20,30).
                double dragX = me.getSceneX() - dragAnchor.getX();
                double dragY = me.getSceneY() - dragAnchor.getY();

                //calculate new position of the group
                double newXPosition = initX + dragX;
                double newYPosition = initY + dragY;

                rectangleGroup.setTranslateX(newXPosition);
                rectangleGroup.setTranslateY(newYPosition);
            }
        });

        //Get group's current translation and mouse cursor's current coordinate
        rectangleGroup.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                //remember group's initial position
                initX = rectangleGroup.getTranslateX();
                initY = rectangleGroup.getTranslateY();
                //remember initial mouse cursor coordinates
                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
            }
        });

        rectangleGroup.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                rectangleGroup.setOpacity(1);
            }

        });

        rectangleGroup.setOnMouseExited(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                rectangleGroup.setOpacity(.4);
            }
        });

        // The background is added to root first so that everything else paints over it. Its fit
        // size is bound to the scene, so it always fills the window.
        ImageView imv = new ImageView();
        Image image2 = new Image(Pitch_1eval.class.getResourceAsStream("/data/img/wall9b.png"));
        imv.setImage(image2);
        root.getChildren().add(imv);
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());
        
        // The picker later replaces currColor, but normalInfoColor keeps this first colour.
        currColor = Color.web("cc8033");
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        
        // Help square. It rotates forever and shows the usage tooltip on hover.
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text(25, 25, "?");
        help_text.setX(50);
        // The Text's own y of 25 plus this layoutY puts the "?" baseline 88 px above the scene's
        // bottom edge.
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
        
        // The tooltip lists the exercise steps: set the threshold, drag the circles to shape a
        // pattern from ball to hoop, then press Start and follow it by voice.
        Tooltip.install(info, new Tooltip("Evaluación de tonalidad de la voz."
                + "\n\n - Establece un umbral mínimo para la detección de sonido"
                + "\n - Crea un patrón de tonalidad entre la pelota y el aro modificando la posición de los círculos con el puntero del mouse"
                + "\n - Da click en iniciar e intenta seguir el patrón variando el tono de tu voz."));
        //-----------------------------rotacion de informacioN

        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        // One full turn every 5000 ms, repeated without end. The linear interpolator keeps the
        // speed constant with no easing at each turn.
        rt.setByAngle(360);
        rt.setCycleCount(Timeline.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();
        info.setEffect(new Lighting());
        //----------------------------- MOUSE HANDLER 
        info.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent mouseEvent) {
                // Hover highlights the help square and the "?" together.
                help_text.setFill(highlightedInfoColor);
                info.setFill(highlightedInfoColor);
            }
        });
        info.setOnMouseExited(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent mouseEvent) {
                // Restores currColor rather than the initial colour, so a colour chosen in the
                // picker survives hovering.
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });

        BorderPane mainPane = new BorderPane();

        // Keeps the pane at the scene's bottom right with a 2 px margin. Binding to the pane's own
        // size keeps it in place when its content changes width or height.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));

        root.getChildren().addAll(mainPane, info, help_text);
        // //////////////// Color Picker  ////////////////////                
        final ColorPicker colorPicker = new ColorPicker(currColor);
        // The toolbar holds only the colour picker and is drawn squashed vertically to 60 percent.
        ToolBar standardToolbar = ToolBarBuilder.create()
                .items(
                        colorPicker
                )
                .build();
        colorPicker.setOnAction(new EventHandler() {
            public void handle(Event t) {
                // inteBar is created later in start, but it is read only when the picker fires, by
                // which time it exists. The tick handler then keeps applying currColor to inteBar
                // and to new trail strokes.
                Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();
                inteBar.setFill(newColor);
                help_text.setFill(newColor);
                info.setFill(newColor);
            }
        });
        standardToolbar.setScaleY(.6);
        standardToolbar.setOpacity(mid_opacity);
        // //////////////// BOTON DE PANTALLA COMPLETA ////////////////////                

        Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);

        // Full screen button in the centre, colour toolbar on the right, and Start and Stop from
        // buildControls on the left.
        mainPane.setCenter(fsButton);

        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        mainPane.setLeft(buildControls());

        fsButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Entering full screen also wipes the ball trail.
                primaryStage.setFullScreen(true);
                pelotaPath.getElements().clear();
            }
        });
        // //////////////// Umbral de detección de sonido ///////////////////////////
        inteLevel = new Slider(0f, 1f, 1f);
        // The constructor's range is replaced here with 0 to 90, starting at 50. Each tick
        // compares this value against the intensity reading, pitchValues[1].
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
        // //////////////// Velocidad horizontal ////////////////////////
        velocidad = new Slider(0f, 1f, 1f);
        // The range of 0.1 to 1.8 is the number of pixels the ball advances per moving tick. Start
        // resets it to 0.5, and a landing drops it to 0.2.
        velocidad.setMin(0.1);
        velocidad.setMax(1.8);
        velocidad.setValue(.5); // Valor inicial 
        velocidad.setOrientation(Orientation.HORIZONTAL);
        velocidad.setPrefWidth(80);
        velocidad.setLayoutX(10);
        velocidad.layoutYProperty().bind(scene.heightProperty().multiply(.95));
        velocidad.setUserData(false);
        velocidad.setCursor(Cursor.HAND);
        Tooltip.install(velocidad, new Tooltip("Velocidad horizontal"));
        velocidad.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                velocidad.getValue();
            }
        });
        // //////////////// LABELS PARA EL VOLUMEN  ////////////////////////
        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        Label inteCaption = new Label("Umbral:");
        // The caption and value sit above the threshold slider, with the value shown as a whole
        // number.
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);
        inteCaption.setOpacity(0.8);
        inteValue.setOpacity(0.8);

        // The statistics fields are still zero here, so every label first reads 0.
        mindB = new Label(String.format("min   %d  dB", min_BdB));
        mindB.setLayoutX(15);
        mindB.setLayoutY(90);
        mindB.setOpacity(0.8);
        mindB.setCursor(Cursor.HAND);
        Tooltip.install(mindB, new Tooltip("intensidad mínima en dB"));

        maxdB = new Label(String.format("max  %d  dB", max_BdB));
        maxdB.setLayoutX(15);
        maxdB.setLayoutY(110);
        maxdB.setOpacity(0.8);
        maxdB.setCursor(Cursor.HAND);
        Tooltip.install(maxdB, new Tooltip("intensidad máxima en dB"));

        meandB = new Label(String.format("med  %d  dB", mean_Bd));
        meandB.setLayoutX(15);
        meandB.setLayoutY(130);
        meandB.setOpacity(0.8);
        meandB.setCursor(Cursor.HAND);
        Tooltip.install(meandB, new Tooltip("media de intensidad en dB"));

        rangodB = new Label(String.format("RD    %d  dB", rango_BdB));
        rangodB.setLayoutX(15);
        rangodB.setLayoutY(150);
        rangodB.setOpacity(0.8);
        rangodB.setCursor(Cursor.HAND);
        Tooltip.install(rangodB, new Tooltip("Rango Dimámico --> max-min en dB"));

        ecmdB = new Label(String.format("ecm  %d  dB", ecm));
        ecmdB.setLayoutX(15);
        ecmdB.setLayoutY(170);
        ecmdB.setOpacity(0.8);
        ecmdB.setCursor(Cursor.HAND);
        Tooltip.install(ecmdB, new Tooltip("error cuadrático medio con respecto al patrón en dB"));

        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                // Shows the current threshold value
                inteValue.setText(String.format("%.0f", new_val));
            }
        });
        // /////////////////////////
        setupAro(scene);
        // inicializando los vectores para poder guardar los datos 
        vector_sp = new int[1800];
        // Each array has 1800 columns, covering offsets 0 to 1799 from moveTo1's x. Samples
        // further right, or to the left of the curve start, are never stored.
        vector_bd = new int[1800];
        vector_inte = new int[1800];

        idx = new int[2000];

        for (int i = 0; i < idx.length; i++) {
            idx[i] = i;
        }
        // //////////////// BARRA DE INTENSIDAD Inicial </LEVEL> ////////////////////

        inteBar = new Rectangle(15, 43, 40, 15);
        // inteBar at (15,43) and intePitch at (15,59) are 40 wide at rest. The tick handler widens
        // them from the readings while recording, and inte_voice and inte_pitch are drawn over
        // them.
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
        // //////////////// BARRA DE FRECUENCIA Inicial </PITCH> ////////////////////

        intePitch = new Rectangle(15, 59, 40, 15);
        intePitch.setArcWidth(7);
        intePitch.setArcHeight(7);
        intePitch.setEffect(new Lighting());
        intePitch.setFill(Color.web("b399ff"));

// //////////////// AGREGO AL ROOT ////////////////////        
        root.getChildren().addAll(
                inteCaption, inteLevel, velocidad, inteValue, inteBar, intePitch, spriteAro, rectangleGroup);

        // The scene is shown before setupBall runs. setupBall then adds the ball, the curve and
        // the labels after these nodes, so they paint on top of the hoop and the bars.
        primaryStage.setScene(scene);
        primaryStage.show();

        setupBall(scene);
        
        // Closing the window stops a running recording and clears the flag. The later stop() call
        // then finds estado2 false and does not stop it a second time.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                if (estado2 == true) {
                    th_recorder13.detenGrabacion();
                }
                estado2 = false;
            }
        });

    }

    @Override
    public void stop() throws Exception {
        if (estado2 == true) {
            th_recorder13.detenGrabacion();
        }
        estado2 = false;
    }

    /**
     * Creates the ball, the pattern curve with its six handles, the readout labels and the tick
     * timeline, and starts that timeline. It must run after setupAro, because the tick handler
     * reads spriteAro and animation1.
     */
    private void setupBall(final Scene scene) {
        // //////////////// PELOTA ////////////////////
        spritePelota = new ImageView(BALL_IMAGE);
        spritePelota.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        // The bound expression is width minus width plus 5, which evaluates to 5 at any scene
        // width.
        spritePelota.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
        // The starting height is 0.8 times the scene height minus 150, which gives 290 in a 550
        // high scene. The tick handler replaces this binding with a pitch-based one once the ball
        // moves.
        spritePelota.layoutYProperty().bind(scene.heightProperty().multiply(.8).subtract(150));

        // Cycles the four ball frames once per second without end. It is stopped until Start plays
        // it and stopped again by Stop.
        animation = new Sprite(spritePelota, Duration.millis(1000),
                COUNT, COLUMNS,
                OFFSET_X, OFFSET_Y,
                WIDTH, HEIGHT);
        animation.setCycleCount(Animation.INDEFINITE);
        animation.stop();
        // //////////////// CIRCLE  PELOTA////////////////////

        sphere = CircleBuilder.create()
                .centerX(spritePelota.getLayoutX() + WIDTH / 2)
                .centerY(spritePelota.getLayoutY() + HEIGHT / 2)
                .radius(6)
                .fill(Color.LIGHTCORAL)
                .build();

        // The sphere is built at the ball viewport's centre, at x 5 plus 75 equals 80. The
        // transition then carries it along path2, and the 5500 ms duration is replaced on each
        // Start.
        pathTransition = new PathTransition();
        pathTransition.setDuration(Duration.millis(5500));
        pathTransition.setCycleCount(1);
        pathTransition.setNode(sphere);
        pathTransition.setOrientation(PathTransition.OrientationType.ORTHOGONAL_TO_TANGENT);

        // ///////////// RECORRIDO ////////////////////

        path2 = new Path();

        // A fresh MoveTo replaces the field's instance before it goes into path2. moveTo1 must be
        // assigned before the tick handler starts reading it as the column origin.
        moveTo1 = new MoveTo();

        // A brown dashed stroke, 3 px on and 3 px off, with path2 holding the start point and the
        // two cubic segments. The sphere follows the same path.
        path2.setStroke(Color.BROWN);
        path2.getElements().add(moveTo1);
        path2.getElements().add(cubicTo1);
        path2.getElements().add(cubicTo2);
        path2.getStrokeDashArray().setAll(3d, 3d);

        path2.setOpacity(opacidad);
        pathTransition.setPath(path2);

        // ///////////// BOLITAS QUE COLOCA EL USUARIO ////////////////////
        circleL0 = new Circle();
        // Each of the six handles is a radius 10 circle. It starts faint and shows a tooltip
        // asking the user to drag it to shape the pattern.
        circleL0.setRadius(10);
        circleL0.setFill(Color.LIGHTSALMON);
        circleL0.setStroke(Color.BROWN);
        circleL0.setOpacity(opacidad);
        circleL0.setCursor(Cursor.HAND);
        Tooltip.install(circleL0, new Tooltip("Crea un patrón desplazando los círculos"));
        circleL0.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                // Hovering any single handle brings all six handles and the curve to full opacity,
                // so the whole pattern is visible while it is edited.
                circleL0.setOpacity(1);
                circleL1.setOpacity(1);
                circleL2.setOpacity(1);
                circleC.setOpacity(1);
                circleR1.setOpacity(1);
                circleR2.setOpacity(1);
                path2.setOpacity(1);
            }
        });
        circleL0.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // Leaving a handle returns every handle and the curve to opacidad together.
                circleL0.setOpacity(opacidad);
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });

        // circleL1 repeats circleL0's setup, and its hover handlers also switch all six handles
        // and the curve at once.
        circleL1 = new Circle();
        circleL1.setRadius(10);
        circleL1.setFill(Color.LIGHTSALMON);
        circleL1.setStroke(Color.BROWN);
        circleL1.setOpacity(opacidad);
        circleL1.setCursor(Cursor.HAND);
        Tooltip.install(circleL1, new Tooltip("Crea un patrón desplazando los círculos"));
        circleL1.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                circleL0.setOpacity(1);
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
                circleL0.setOpacity(opacidad);
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });

        circleL2 = new Circle();
        circleL2.setRadius(10);
        circleL2.setFill(Color.LIGHTSALMON);
        circleL2.setStroke(Color.BROWN);
        circleL2.setOpacity(opacidad);
        circleL2.setCursor(Cursor.HAND);
        Tooltip.install(circleL2, new Tooltip("Crea un patrón desplazando los círculos"));
        circleL2.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                circleL0.setOpacity(1);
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
                circleL0.setOpacity(opacidad);
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });

        // circleC is the joint between the two cubic segments. It is both the end of the first
        // segment and the start of the second.
        circleC = new Circle();
        circleC.setRadius(10);
        circleC.setFill(Color.LIGHTSALMON);
        circleC.setStroke(Color.BROWN);
        circleC.setOpacity(opacidad);
        circleC.setCursor(Cursor.HAND);
        Tooltip.install(circleC, new Tooltip("Crea un patrón desplazando los círculos"));
        circleC.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                circleL0.setOpacity(1);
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
                circleL0.setOpacity(opacidad);
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });

        circleR1 = new Circle();
        circleR1.setRadius(10);
        circleR1.setFill(Color.LIGHTSALMON);
        circleR1.setStroke(Color.BROWN);
        circleR1.setOpacity(opacidad);
        circleR1.setCursor(Cursor.HAND);
        Tooltip.install(circleR1, new Tooltip("Crea un patrón desplazando los círculos"));
        circleR1.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                circleL0.setOpacity(1);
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
                circleL0.setOpacity(opacidad);
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });

        circleR2 = new Circle();
        circleR2.setRadius(10);
        circleR2.setFill(Color.LIGHTSALMON);
        circleR2.setStroke(Color.BROWN);
        circleR2.setOpacity(opacidad);
        circleR2.setCursor(Cursor.HAND);
        Tooltip.install(circleR2, new Tooltip("Crea un patrón desplazando los círculos"));
        circleR2.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                circleL0.setOpacity(1);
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
                circleL0.setOpacity(opacidad);
                circleL1.setOpacity(opacidad);
                circleL2.setOpacity(opacidad);
                circleC.setOpacity(opacidad);
                circleR1.setOpacity(opacidad);
                circleR2.setOpacity(opacidad);
                path2.setOpacity(opacidad);
            }
        });
        // Initial handles as fractions of the scene size. At 800 by 550 they sit at L0 (80,
        // 357.5), L1 (200, 374), L2 (320, 357.5), C (416, 313.5), R1 (536, 280.5) and R2 (640,
        // 275), and dragging adds translation on top of these.
        circleL0.layoutXProperty().bind(scene.widthProperty().multiply(0.10));
        circleL0.layoutYProperty().bind(scene.heightProperty().multiply(0.65));

        circleL1.layoutXProperty().bind(scene.widthProperty().multiply(0.25));
        circleL1.layoutYProperty().bind(scene.heightProperty().multiply(0.68));

        circleL2.layoutXProperty().bind(scene.widthProperty().multiply(0.40));
        circleL2.layoutYProperty().bind(scene.heightProperty().multiply(0.65));

        circleC.layoutXProperty().bind(scene.widthProperty().multiply(0.52));
        circleC.layoutYProperty().bind(scene.heightProperty().multiply(0.57));

        circleR1.layoutXProperty().bind(scene.widthProperty().multiply(0.67));
        circleR1.layoutYProperty().bind(scene.heightProperty().multiply(0.51));

        circleR2.layoutXProperty().bind(scene.widthProperty().multiply(0.80));
        circleR2.layoutYProperty().bind(scene.heightProperty().multiply(0.50));

        // The readings are still zero here, and converting the int cast back to double makes both
        // labels show "0.0" until the first tick.
        final Label inte_voice = new Label(Double.toString((int) pitchValues[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(42);
        inte_voice.setTextFill(Color.WHITE);

        final Label inte_pitch = new Label(Double.toString((int) pitchValues[2]));
        inte_pitch.setLayoutX(20);
        inte_pitch.setLayoutY(57);
        inte_pitch.setTextFill(Color.WHITE);

        // The ball, the sphere, the curve, the handles and the labels are all added to this same
        // root group.
        final Group root = (Group) scene.getRoot();
        // The timeline repeats its single 8 ms keyframe forever. It starts at the end of
        // setupBall, so the curve and the hit test run even before Start.
        Timeline tl = new Timeline();
        tl.setCycleCount(Animation.INDEFINITE);
        // Crear un manejador para pelota
        final KeyFrame moveFigure = new KeyFrame(
                Duration.seconds(0.008),
                new EventHandler<ActionEvent>() {

                    // Runs on every tick. It reads the bounds, rebuilds the curve from the
                    // handles, samples the sphere, tests for a landing and for the ball leaving
                    // the scene, moves the ball on pitch, and finally copies the recorder readings
                    // that the next tick will use.
                    @Override
                    public void handle(ActionEvent event) {

                        // spritePelota bounds
                        xMinS = spritePelota.getBoundsInParent().getMinX();
                        // The bounds in parent include layout and translation, so they track both
                        // the pitch binding and the horizontal advance.
                        yMinS = spritePelota.getBoundsInParent().getMinY();
                        xMaxS = spritePelota.getBoundsInParent().getMaxX();
                        yMaxS = spritePelota.getBoundsInParent().getMaxY();
                        // spriteAro bounds
                        xMinN = spriteAro.getBoundsInParent().getMinX();
                        // The hoop's bounds include any drag translation. They set the curve's end
                        // point and the hit box.
                        yMinN = spriteAro.getBoundsInParent().getMinY();
                        xMaxN = spriteAro.getBoundsInParent().getMaxX();
                        yMaxN = spriteAro.getBoundsInParent().getMaxY();
                        // situar el círculo   
                        circleL0.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                // The handle drag handlers are set from inside the tick handler,
                                // so dragging works only once the first tick has run, and each
                                // tick installs equivalent handlers again.
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();

                                //calculate new position of the circle
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;

                                circleL0.setTranslateX(newXPosition);
                                circleL0.setTranslateY(newYPosition);
                            }

                        });

                        //Get circle's current translation and mouse cursor's current coordinate
                        circleL0.setOnMousePressed(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                //remember circle's initial position
                                initX = circleL0.getTranslateX();
                                initY = circleL0.getTranslateY();
                                //remember initial mouse cursor coordinates
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });
                        // situar el círculo  
                        circleL1.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();

                                //calculate new position of the circle
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;

                                circleL1.setTranslateX(newXPosition);
                                circleL1.setTranslateY(newYPosition);
                            }

                        });

                        //Get circle's current translation and mouse cursor's current coordinate
                        circleL1.setOnMousePressed(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                //remember circle's initial position
                                initX = circleL1.getTranslateX();
                                initY = circleL1.getTranslateY();
                                //remember initial mouse cursor coordinates
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });
                        // situar el círculo  
                        circleL2.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();

                                //calculate new position of the circle
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;

                                circleL2.setTranslateX(newXPosition);
                                circleL2.setTranslateY(newYPosition);
                            }

                        });

                        //Get circle's current translation and mouse cursor's current coordinate
                        circleL2.setOnMousePressed(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                //remember circle's initial position
                                initX = circleL2.getTranslateX();
                                initY = circleL2.getTranslateY();
                                //remember initial mouse cursor coordinates
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });
                        // situar el círculo  
                        circleC.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();

                                //calculate new position of the circle
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;

                                circleC.setTranslateX(newXPosition);
                                circleC.setTranslateY(newYPosition);
                            }

                        });

                        //Get circle's current translation and mouse cursor's current coordinate
                        circleC.setOnMousePressed(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                //remember circle's initial position
                                initX = circleC.getTranslateX();
                                initY = circleC.getTranslateY();
                                //remember initial mouse cursor coordinates
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });
                        // situar el círculo  
                        circleR1.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();

                                //calculate new position of the circle
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;

                                circleR1.setTranslateX(newXPosition);
                                circleR1.setTranslateY(newYPosition);
                            }

                        });

                        //Get circle's current translation and mouse cursor's current coordinate
                        circleR1.setOnMousePressed(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                //remember circle's initial position
                                initX = circleR1.getTranslateX();
                                initY = circleR1.getTranslateY();
                                //remember initial mouse cursor coordinates
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });
                        // situar el círculo  
                        circleR2.setOnMouseDragged(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                double dragX = me.getSceneX() - dragAnchor.getX();
                                double dragY = me.getSceneY() - dragAnchor.getY();

                                //calculate new position of the circle
                                double newXPosition = initX + dragX;
                                double newYPosition = initY + dragY;

                                circleR2.setTranslateX(newXPosition);
                                circleR2.setTranslateY(newYPosition);
                            }

                        });

                        //Get circle's current translation and mouse cursor's current coordinate
                        circleR2.setOnMousePressed(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent me) {
                                //remember circle's initial position
                                initX = circleR2.getTranslateX();
                                initY = circleR2.getTranslateY();
                                //remember initial mouse cursor coordinates
                                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                            }
                        });

                        // A handle's centre is its bounds' minimum plus its radius. This includes
                        // the layout binding and the drag translation, so the curve follows the
                        // handles on every tick.
                        moveTo1.setX(circleL0.getBoundsInParent().getMinX() + circleL0.getRadius());
                        moveTo1.setY(circleL0.getBoundsInParent().getMinY() + circleL0.getRadius());

                        // The first segment bends toward L1 and L2 and ends at C.
                        cubicTo1.setControlX1(circleL1.getBoundsInParent().getMinX() + circleL1.getRadius());
                        cubicTo1.setControlY1(circleL1.getBoundsInParent().getMinY() + circleL1.getRadius());
                        cubicTo1.setControlX2(circleL2.getBoundsInParent().getMinX() + circleL2.getRadius());
                        cubicTo1.setControlY2(circleL2.getBoundsInParent().getMinY() + circleL2.getRadius());
                        cubicTo1.setX(circleC.getBoundsInParent().getMinX() + circleC.getRadius());
                        cubicTo1.setY(circleC.getBoundsInParent().getMinY() + circleC.getRadius());

                        moveTo2.setX(circleC.getBoundsInParent().getMinX() + circleC.getRadius());
                        moveTo2.setY(circleC.getBoundsInParent().getMinY() + circleC.getRadius());

                        // The second segment bends toward R1 and R2 and ends at the hoop.
                        cubicTo2.setControlX1(circleR1.getBoundsInParent().getMinX() + circleR1.getRadius());
                        cubicTo2.setControlY1(circleR1.getBoundsInParent().getMinY() + circleR1.getRadius());
                        cubicTo2.setControlX2(circleR2.getBoundsInParent().getMinX() + circleR2.getRadius());
                        cubicTo2.setControlY2(circleR2.getBoundsInParent().getMinY() + circleR2.getRadius());
                        // The end point is 15 px right of the hoop's left edge and 75 px below its
                        // top, which is mid-height of the 150 px hoop frame. Moving the hoop moves
                        // the end of the pattern with it.
                        cubicTo2.setX(xMinN + 15);
                        cubicTo2.setY(yMinN + 75);

                        // Guarda la posición del patrón mientras la esfera está entre el inicio del trazo y el aro
                        if (sphere.getBoundsInParent().getMaxX() > moveTo1.getX() + 10 && sphere.getBoundsInParent().getMaxX() < (int) xMinN - 10) {
                            // Samples are taken only while the sphere's right edge is between 10
                            // px past the curve start and 10 px before the hoop. The column is the
                            // sphere's floored left edge plus its radius of 6, minus moveTo1's
                            // floored x: with moveTo1 at 80.7 and the sphere's minX at 200.4, i is
                            // 200 + 6 - 80 = 126, which stores the sphere's floored minY plus 6.
                            for (int i = 0; i < vector_sp.length; i++) {
                                if ((i + (int) (moveTo1.getX())) == (int) sphere.getBoundsInParent().getMinX() + sphere.getRadius()) {
                                    vector_sp[i] = (int) ((int) sphere.getBoundsInParent().getMinY() + sphere.getRadius());
                                }
                            }
                        }
                        // Está dentro del aro
                        int bx = 110, by = 28;
                        // The hit test with both frames 150 high. The insets of 28 and 15 require
                        // the ball's top to be within 13 px of the hoop's top, that is yMinS
                        // between yMinN-13 and yMinN+13. The 110 px inset with the 150 px width
                        // requires xMinS to be greater than xMinN-40.
                        if (((yMinS + by) > (yMinN + 15)) && ((yMaxS - by) < (yMaxN - 15)) && ((xMaxS - bx) > xMinN)) {
                            // Sending the ball back to its start makes the hit branch run once per
                            // arrival, and the speed is then lowered to 0.2 until the next Start.
                            spritePelota.setTranslateX(0);
                            spritePelota.setTranslateY(0);
                            // Plays the hoop frames for eight cycles.
                            animation1.play();
                            
                            // Estadísticas de intensidad
                            max_BdB = max_dB(vector_inte);
                            // vector_inte holds the stored pitch values, so these are the run's
                            // pitch extremes. The range is max minus min: readings of 180 and 120
                            // give 60.
                            min_BdB = min_dB(vector_inte);
                            rango_BdB = max_BdB - min_BdB;
                            // Estadísticas de posición en píxeles
                            int max_BdPx = max_data(vector_bd);
                            // These are ball heights measured up from the scene bottom, over the
                            // columns the ball visited.
                            int min_BdPx = min_data(vector_bd);
                            
                            int rango_BdPx = max_BdPx - min_BdPx;                            
                            
                            // The mean is an integer average over the non-zero columns only.
                            mean_Bd = mean_dB(vector_inte);
                            // The pixel RMS error is scaled to pitch units by the ratio of pitch
                            // range to pixel range, and the guard avoids integer division by zero.
                            // The ball's centre Y is 0.7 times the height minus pitch plus 75, so
                            // one hertz is about one pixel and the ratio stays near one: an error
                            // of 12 px with both ranges at 60 gives 12.
                            ecm = rango_BdPx == 0 ? 0 : (ECM(vector_sp, vector_bd)*rango_BdB)/rango_BdPx;
                            
                            // After a landing, the labels switch their unit text to Hz.
                            mindB.setText(String.format("min   %d  Hz", min_BdB));
                            maxdB.setText(String.format("max  %d  Hz", max_BdB));
                            meandB.setText(String.format("med  %d  Hz", mean_Bd));
                            rangodB.setText(String.format("RD    %d  Hz", rango_BdB));
                            ecmdB.setText(String.format("ecm  %d  Hz", ecm));
                            
                            // Para que no se mueva cuando termine el análisis deseado
                            velocidad.setValue(.2);
                        }
                        // Once the ball's centre passes the right edge, the ball returns to its
                        // start and the trail is cleared.
                        if (xMaxS - 75 > scene.getWidth()) {
                            spritePelota.setTranslateX(0);
                            spritePelota.setTranslateY(0);
                            pelotaPath.getElements().clear();
                        }
                        // A ball that is entirely above or entirely below the scene is sent back
                        // to its start.
                        if (yMaxS < 0 || yMinS > scene.getHeight()) {
                            spritePelota.setTranslateY(0);
                            spritePelota.setTranslateX(0);
                            spriteDirY *= 1;
                        }
                        // The ball moves only with a non-zero pitch and an intensity at or above
                        // the threshold. These readings were copied at the end of the previous
                        // tick.
                        if (pitchValues[2] != 0 && pitchValues[1] >= inteLevel.getValue()) {
                            // Higher pitch lifts the ball. In a 550 high scene, a pitch of 120 Hz
                            // puts the ball's layoutY at 385 - 120 = 265.
                            spritePelota.layoutYProperty().bind(
                                    scene.heightProperty().multiply(0.7).subtract(pitchValues[2]));
                            inte_aux = (int) pitchValues[2];

                            // 75 is half the 150 px frame, so this point is the ball's centre.
                            anchorPelota = new Point2D(xMinS + 75, yMinS + 75);

                            // Each moving tick adds velocidad pixels to the x translation. The
                            // ball holds still on silent ticks because the else branch adds zero.
                            spritePelota.setTranslateX(spritePelota.getTranslateX() + velocidad.getValue());

                            pelotaPath.setStrokeWidth(1.5);
                            pelotaPath.setStroke(currColor);
                            pelotaPath.setSmooth(true);
                            // The MoveTo and LineTo mark the centre point on the trail at each
                            // moving tick.
                            pelotaPath.getElements().add(
                                    new MoveTo(anchorPelota.getX(), anchorPelota.getY()));
                            pelotaPath.getElements().add(
                                    new LineTo(anchorPelota.getX(), anchorPelota.getY()));
                            // Guarda la posición de la pelota y el pitch en la columna actual
                            for (int i = 0; i < vector_bd.length; i++) {
                                // The column is the ball centre's floored x minus moveTo1's
                                // floored x. With the curve starting at 80 and the centre at
                                // 206.9, index 126 stores the ball's Y and the current pitch,
                                // overwriting any earlier sample in that column.
                                if ((i + (int) (moveTo1.getX())) == (int) anchorPelota.getX()) {
                                    vector_bd[i] = (int) anchorPelota.getY();
                                    vector_inte[i] = inte_aux;
                                }
                            }
                        } else {
                            spritePelota.setTranslateY(spritePelota.getTranslateY() + 0);
                            spritePelota.setTranslateX(spritePelota.getTranslateX() + 0);
                        }

                        if (estado2 == true) {
                            // Index 1 of the recorder's features is shown as intensity in dB, and
                            // index 2 as pitch in Hz.
                            pitchValues[1] = th_recorder13.features[1];
                            pitchValues[2] = th_recorder13.features[2];
                            // The meter widths grow with the readings: 40 dB gives an intensity
                            // bar 2*40+5 = 85 wide, and 200 Hz gives a pitch bar 40 + 100 = 140
                            // wide.
                            inteBar.setWidth(pitchValues[1] * 2 + 5);
                            intePitch.setWidth(40 + pitchValues[2] * 0.5);
                            inteBar.setFill(currColor);
                            inte_voice.setText(Integer.toString((int) pitchValues[1]) + " dB");
                            inte_pitch.setText(Integer.toString((int) pitchValues[2]) + " Hz");
                        } else {
                            // Without a recording, the meters and labels return to rest.
                            inteBar.setWidth(40);
                            intePitch.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB");
                            inte_pitch.setText("0 Hz");
                            // Zeroing the pitch fails the movement test on the next tick, so the
                            // ball freezes when recording stops.
                            pitchValues[2] = 0;
                        }
                    }

                    // Returns the greatest height up from the scene bottom among the positive
                    // entries, or -1 if there are none. For a 550 high scene and entries 300 and
                    // 250, the heights are 250 and 300, so it returns 300.
                    private int max_data(int[] vector_sp) {
                        int mx = -1;
                        for (int i = 0; i < vector_sp.length; i++) {
                            if (vector_sp[i] > 0 && (scene.getHeight() - vector_sp[i]) > mx) {
                                mx = (int) (scene.getHeight() - vector_sp[i]);
                            }
                        }
                        return mx;
                    }

                    // Returns the smallest height up from the bottom among the positive entries.
                    // For entries 300 and 250 in a 550 scene this gives 250, and with no entries
                    // it returns 50000000.
                    private int min_data(int[] vector_sp) {
                        int mx = 50000000;
                        for (int i = 0; i < vector_sp.length; i++) {
                            if (vector_sp[i] > 0 && (scene.getHeight() - vector_sp[i]) < mx) {
                                mx = (int) (scene.getHeight() - vector_sp[i]);
                            }
                        }
                        return mx;
                    }

                    // Returns the largest positive entry, or 0 when every entry is zero.
                    private int max_dB(int[] vector_inte) {
                        int mx = 0;
                        for (int i = 0; i < vector_inte.length; i++) {
                            if (vector_inte[i] > 0 && vector_inte[i] > mx) {
                                mx = vector_inte[i];
                            }
                        }
                        return mx;
                    }

                    // Returns the smallest positive entry, and maps the untouched sentinel to 0
                    // when no entry is positive.
                    private int min_dB(int[] vector_inte) {
                        int mx = 50000000;
                        for (int i = 0; i < vector_inte.length; i++) {
                            if (vector_inte[i] > 0 && vector_inte[i] < mx) {
                                mx = vector_inte[i];
                            }
                        }
                        return mx == 50000000 ? 0 : mx;
                    }

                    // Integer mean of the positive entries: 100, 120 and 140 sum to 360 over 3
                    // entries, giving 120. With no positive entries it returns 0.
                    private int mean_dB(int[] vector_inte) {
                        int m = 0, c = 0;
                        for (int i = 0; i < vector_inte.length; i++) {
                            if (vector_inte[i] > 0) {
                                c += 1;
                                m += vector_inte[i];
                            }
                        }
                        if (c == 0) {
                            return 0;
                        }
                        return m / c;
                    }

                    // Returns the root mean square gap over the columns where both ball and
                    // pattern have samples, and the scene height cancels out of each difference.
                    // With one column at ball 300 and pattern 310, the sum is 100 and the result
                    // is 10. With no shared columns, 0.0/0 is NaN, and the int cast turns it into
                    // 0.
                    private int ECM(int[] vector_sp, int[] vector_bd) {
                        int c=0;
                        double e = 0;
                        for (int i = 0; i < vector_bd.length; i++) {
                            if (vector_bd[i] > 0 && vector_sp[i] > 0) {
                                c += 1; 
                                e += Math.pow(scene.getHeight()-vector_bd[i] - (scene.getHeight()- vector_sp[i]),2);
                            }
                        }
                        return (int)Math.sqrt(e/c);
                    }
                });

        // Later children paint on top, so the handles are added after path2 to sit above the
        // dashed curve, and the statistics labels go last.
        root.getChildren().addAll(inte_voice, inte_pitch,
                spritePelota,
                sphere, onePath, pelotaPath, path2, circleL0, circleL1, circleL2, circleC, circleR1, circleR2,
                mindB, maxdB, meandB, rangodB, ecmdB
        );

        // The ticks start at once, so the curve follows its handles and the readouts update before
        // any recording begins.
        tl.getKeyFrames().add(moveFigure);
        tl.play();

    }

    /**
     * Creates the hoop sprite and its drag handlers. It must run before setupBall and before start
     * adds spriteAro to the root.
     */
    private void setupAro(final Scene scene) {
        // //////////////// ARO DE BAKSETBALL ////////////////////
        spriteAro = new ImageView(ARO_IMAGE);
        spriteAro.setViewport(new Rectangle2D(ARO_OFFSET_X, ARO_OFFSET_Y, ARO_WIDTH, ARO_HEIGHT));
        // The hoop sits 110 px from the right edge and 150 px above 63 percent of the height,
        // which puts it at (690, 196.5) in an 800 by 550 scene.
        spriteAro.layoutXProperty().bind(scene.widthProperty().subtract(ARO_WIDTH + 35));
        spriteAro.layoutYProperty().bind(scene.heightProperty().multiply(0.63).subtract(ARO_HEIGHT));

        // Plays the eight hoop frames in 400 ms. animation1 repeats them eight times when the ball
        // lands and is paused until then.
        animation1 = new Sprite(spriteAro, Duration.millis(400),
                ARO_COUNT, ARO_COLUMNS,
                ARO_OFFSET_X, ARO_OFFSET_Y,
                ARO_WIDTH, ARO_HEIGHT);
        animation1.setCycleCount(8);
        animation1.pause();
        spriteAro.setCursor(Cursor.HAND);
        spriteAro.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // The hoop can be dragged only while not recording, so the curve end and the hit
                // box stay fixed during a run.
                if (!estado2) {
                    double dragX = me.getSceneX() - dragAnchor.getX();
                    double dragY = me.getSceneY() - dragAnchor.getY();

                    // calculate new position of the hoop
                    double newXPosition = initX + dragX;
                    double newYPosition = initY + dragY;

                    spriteAro.setTranslateX(newXPosition);
                    spriteAro.setTranslateY(newYPosition);
                }
            }

        });

        // Get hoop's current translation and mouse cursor's current coordinate
        spriteAro.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // A press while recording leaves the shared drag state untouched, and the matching
                // drag handler ignores movement as well.
                if (!estado2) {
                    //remember hoop's initial position
                    initX = spriteAro.getTranslateX();
                    initY = spriteAro.getTranslateY();
                    //remember initial mouse cursor coordinates
                    dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
                }
            }
        });
    }

    /**
     * Builds the Start and Stop pair. Stop starts disabled, and each button disables itself and
     * enables the other.
     */
    private HBox buildControls() {
        buttonStart = new Button("Iniciar");
        buttonPause = new Button("Parar");

        buttonPause.setDisable(true);
        final Timeline tl = new Timeline();
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.play();
                // Each Start makes and starts a new recorder. Setting estado2 afterwards lets the
                // tick handler read its features and locks the hoop in place.
                th_recorder13 = new PitchRecorder();
                th_recorder13.start();
                estado2 = true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);

                // The ball returns to its start, fully opaque, with the trail cleared.
                pelotaPath.getElements().clear();

                spritePelota.setTranslateX(0);
                spritePelota.setTranslateY(0);
                spritePelota.setOpacity(1);

                // Parks the hoop animation and sets the ball's frames cycling at normal rate.
                animation1.pause();
                animation.play();
                animation.setRate(1.0);

                successNote.play();

                // The duration reads velocidad before it is reset below. A speed of 0.5 gives 4500
                // ms, and the 0.2 left by a landing gives 4800 ms.
                pathTransition.setDuration(Duration.millis(5000 - velocidad.getValue() * 1000));
                
                // Llenar los vectores con valores cero para la siguiente prueba
                Arrays.fill(vector_sp, 0);
                // Zeroing every column marks all of them empty, so statistics from the new run
                // ignore the old samples.
                Arrays.fill(vector_bd, 0);
                Arrays.fill(vector_inte, 0);
                // Si el path tiene más de 1 elemento. Solamente toma en cuenta si tiene más de 1 punto

                if (path2.getElements().size() > 1) {
                    // path2 holds the start point and two segments from setupBall, so the sphere
                    // restarts from the curve start on every Start.
                    pathTransition.stop();
                    pathTransition.playFromStart();
                }

                // The statistics and labels are reset to zero and the dB unit text until the next
                // landing.
                min_BdB = 0; max_BdB = 0; mean_Bd = 0; rango_BdB = 0; ecm = 0;
                mindB.setText(String.format("min   %d  dB", min_BdB));
                maxdB.setText(String.format("max  %d  dB", max_BdB));
                meandB.setText(String.format("med  %d  dB", mean_Bd));
                rangodB.setText(String.format("RD    %d  dB", rango_BdB));
                ecmdB.setText(String.format("ecm  %d  dB", ecm));

                // Velocidad inicial
                velocidad.setValue(.5);
            }
        });
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Stop halts the recorder only if a run is active. It then re-enables Start and
                // stops the ball frames, and the cleared flag makes the next tick zero the pitch
                // and freeze the ball.
                tl.pause();
                if (estado2 == true) {
                    th_recorder13.detenGrabacion();
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                    animation.stop();
                }
                estado2 = false;
            }
        });
        // Buttons 10 px apart with 5 px left padding, centred in the pane's left slot.
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        return hBox1;
    }

    // Unit rectangle translated and scaled into a colored bar
    public static Group createBarGroup(Color color, double tx, double ty, double sx, double sy) {
        // Builds a bar as a 1 by 1 rectangle inside a group, stretched by the group's scale and
        // placed by the group's translation.
        Group squareGroup = new Group();
        Rectangle squareShape = new Rectangle(1.0, 1.0);
        squareShape.setFill(color);
        // The -0.5 shift centres the unit square on the origin, so the group's scale pivot, which
        // is the centre of its bounds, is the origin. tx and ty are then the bar's centre: tx 78,
        // ty 180, sx 20 and sy 80 give a 20 by 80 bar centred at (78, 180).
        squareShape.setTranslateX(-0.5);
        squareShape.setTranslateY(-0.5);
        // The arcs are scaled with the square, so the corner rounding grows with each bar's size.
        squareShape.setArcHeight(0.1);
        squareShape.setArcWidth(0.4);
        squareGroup.getChildren().add(squareShape);
        squareGroup.setTranslateX(tx);
        squareGroup.setTranslateY(ty);
        squareGroup.setScaleX(sx);
        squareGroup.setScaleY(sy);
        return squareGroup;
    }
}
