/*
 * Runs a JavaFX window in which a lighted circle is steered by the voice. A Timeline handler set
 * up in principal reads intensity and pitch from th_recorder12 on each run. It raises or lowers
 * the circle by pitch and pushes it right while the intensity reaches the threshold slider. The
 * Iniciar button from createNavigation creates and starts th_recorder12 and sets the shared static
 * flag estado; Parar, the close request and stop call detenGrabacion only while estado is true,
 * then clear it. start also builds a draggable scale of eight note bars made by createRectangle, a
 * spinning help square, a color picker whose choice lives in currColor, and the sliders, all of
 * which must exist before principal's handler first runs.
 */
package speech.section4.section4_04;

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
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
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
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Tono_1adl extends Application {

    /**
     * Created anew on each Iniciar press, and read by the animation handler and passed to
     * detenGrabacion only behind a check of estado.
     */
    private static AudioRecordingThread th_recorder12;
    /**
     * Each clip is loaded from the classpath when the instance is built; getResource returns null
     * for a missing file, so a missing sound makes construction fail before start runs.
     */
    final AudioClip bar1Note = new AudioClip(Tono_1adl.class.getResource("/data/snd/Note1.wav").toString());
    final AudioClip bar2Note = new AudioClip(Tono_1adl.class.getResource("/data/snd/Note2.wav").toString());
    final AudioClip bar3Note = new AudioClip(Tono_1adl.class.getResource("/data/snd/Note3.wav").toString());
    final AudioClip bar4Note = new AudioClip(Tono_1adl.class.getResource("/data/snd/Note4.wav").toString());
    final AudioClip bar5Note = new AudioClip(Tono_1adl.class.getResource("/data/snd/Note5.wav").toString());
    final AudioClip bar6Note = new AudioClip(Tono_1adl.class.getResource("/data/snd/Note6.wav").toString());
    final AudioClip bar7Note = new AudioClip(Tono_1adl.class.getResource("/data/snd/Note7.wav").toString());
    final AudioClip bar8Note = new AudioClip(Tono_1adl.class.getResource("/data/snd/Note8.wav").toString());
    /**
     * Translation of the note scale, and the scene point where the current press began; set by the
     * scale's pressed handler and read by its dragged handler.
     */
    private double initX;
    private double initY;
    private Point2D dragAnchor;
    /**
     * Bounds of the ball in its parent, overwritten at the start of every animation run and used
     * only within that run.
     */
    private static double xMaxS = 0.f;
    private static double yMinS = 0.f;
    private static double yMaxS = 0.f;
    /**
     * True from an Iniciar press until Parar, the close request or stop; while true, th_recorder12
     * is non-null and the animation copies its readings.
     */
    public static boolean estado;
    /**
     * Index 1 holds the voice intensity and index 2 the pitch copied from th_recorder12; both
     * start at 0.
     */
    double[] levels = new double[3];
    static int dirX = 1;
    static int dirY = 1;
    int inte_aux;
    Rectangle inteBar, intePitch;
    Slider inteLevel, velocidad;
    Button buttonStart, buttonPause;
    public static final double mid_opacity = 0.5;
    Color currColor;
    Circle ball;
    double opacidad = 0.5;

    public static void main(String[] args) {
        launch(args);

    }

    @Override
    public void start(Stage primaryStage) {
        // Reset on each launch so that nothing reads th_recorder12 before Iniciar is pressed.
        estado = false;
        levels = new double[3];
        primaryStage.setTitle("Tonalidad de la voz - Círculo");
        primaryStage.centerOnScreen();

        Group root = new Group();
        Scene scene = new Scene(root, 800, 550, Color.LIGHTBLUE);
        ImageView imv = new ImageView();
        Image image2 = new Image(Tono_1adl.class.getResourceAsStream("/data/img/wall3.png"));
        imv.setImage(image2);
        root.getChildren().add(imv);
        // Binding the fit size to the scene stretches the background to fill the window as it is
        // resized.
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());

        currColor = Color.web("99b3ff");
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text(25, 25, "?");
        // In the default 800 by 550 scene the question mark is laid out at 713, 11 and the square
        // at 730, 44, keeping both near the top right corner as the window resizes.
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(87));
        help_text.layoutYProperty().bind(scene.heightProperty().multiply(0.02));
        help_text.setOpacity(mid_opacity);
        final Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(currColor);
        help_text.setEffect(new Lighting());
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.layoutYProperty().bind(scene.heightProperty().multiply(0.08));
        Tooltip.install(info, new Tooltip("Tonalidad de la voz."
                + "\n\n"
                + " - Establece un umbral mínimo para la detección de sonido\n"
                + " - Haz click en iniciar\n"
                + " - Mueve el círculo con la tonalidad de tu voz."
        ));
        // Spins the help square one full turn every five seconds forever.
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360f);
        rt.setCycleCount(Animation.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();
        info.setEffect(new Lighting());
        info.setOnMouseEntered(new EventHandler<MouseEvent>() { // manejador del mouse
            @Override
            public void handle(MouseEvent mouseEvent) {
                help_text.setFill(highlightedInfoColor);// marca con un color mas fuerte al rectangulo
                info.setFill(highlightedInfoColor);
            }
        });

        info.setOnMouseExited(new EventHandler<MouseEvent>() { // manejador del mouse
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Restores currColor rather than normalInfoColor, so the square returns to
                // whatever the color picker last chose.
                help_text.setFill(currColor);// lo regresa a su color normal al salir
                info.setFill(currColor);
            }
        });

        BorderPane mainPane = new BorderPane();
        // Keeps the pane's bottom right corner 2 pixels inside the scene's, following both window
        // resizing and changes in the pane's own size.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
        root.getChildren().addAll(mainPane, info, help_text);
        final ColorPicker colorPicker = new ColorPicker(currColor);
        ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        // Stores the pick in currColor, which the exit handlers, the ball's idle fill and
        // inteBar's recording fill read later, so the choice lasts beyond this repaint.
        colorPicker.setOnAction(new EventHandler() {
            public void handle(Event t) {
                Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();
                inteBar.setFill(newColor);
                help_text.setFill(newColor);

                info.setFill(newColor);

            }
        });
        standardToolbar.setScaleY(0.60);
        
        standardToolbar.setOpacity(mid_opacity);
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

        // The constructor range is replaced at once: the threshold ends up ranging 0 to 90 with 50
        // as its start value, compared against levels[1] on each animation run.
        inteLevel = new Slider(0.0, 1.0, 1.0);
        inteLevel.setMin(0.0);
        inteLevel.setMax(90.0);
        inteLevel.setValue(50.0);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10);
        inteLevel.setLayoutY(25);
        inteLevel.setUserData(false);
        inteLevel.setCursor(Cursor.HAND);

        Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido"));
        // Ends up ranging 0.2 to 2.5 starting at 0.8; the value is added to the ball's translateX
        // on each animation run while the voice passes the threshold.
        velocidad = new Slider(0.0, 1.0, 1.0);
        velocidad.setMin(0.2);
        velocidad.setMax(2.5);
        velocidad.setValue(0.8);
        velocidad.setOrientation(Orientation.HORIZONTAL);
        velocidad.setPrefWidth(80);
        velocidad.setLayoutX(10);

        // Bound to 95 percent of the scene height, 522.5 in the default window.
        velocidad.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
        velocidad.setUserData(false);
        velocidad.setCursor(Cursor.HAND);

        Tooltip.install(velocidad, new Tooltip("Velocidad horizontal del círculo"));
        velocidad.valueProperty().addListener(new ChangeListener<Number>() {

            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                velocidad.getValue();

            }
        });
        // Shows the start value 50; the listener below rewrites it rounded to a whole number on
        // each change, so 42.7 shows as 43.
        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        final Label inteCaption = new Label("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);
        inteCaption.setOpacity(0.8);
        inteValue.setOpacity(0.8);
        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                inteValue.setText(String.format("%.0f", new_val));
            }
        });
        // inteBar's width tracks the intensity and intePitch's the pitch; both return to a base
        // width of 40 while not recording.
        inteBar = new Rectangle(15, 43, 40, 15);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
        intePitch = new Rectangle(15, 59, 40, 15);
        intePitch.setArcWidth(7);
        intePitch.setArcHeight(7);
        intePitch.setEffect(new Lighting());
        intePitch.setFill(Color.web("b399ff"));

        // escala de notas: dos barras base y ocho barras de colores
        final Group rectangleGroup = new Group();
        double xStart = 50.0;
        double xOffset = 28.0;
        double yPos = 180.0;
        double barWidth = 20.0;
        // createRectangle centers each shape on its coordinates, so the gray bases, 230 wide and
        // 12 tall, span x 60 to 290 at y 170 and 190 and cross every colored bar, which lie
        // between x 78 and 274.
        Group base1Group = createRectangle(Color.GRAY, xStart + 125.0, yPos + 10.0, barWidth * 11.5, 12.0);
        Group base2Group = createRectangle(Color.GRAY, xStart + 125.0, yPos - 10.0, barWidth * 11.5, 12.0);
        // Bar n is centered at x 50 + 28n on y 180, with heights falling by 5 from 80 to 45, so
        // bar 1 spans y 140 to 220 and bar 8 spans 157.5 to 202.5.
        Group bar1Group = createRectangle(Color.PURPLE, xStart + 1 * xOffset, yPos, barWidth, 80.0);
        Group bar2Group = createRectangle(Color.BLUEVIOLET, xStart + 2 * xOffset, yPos, barWidth, 75.0);
        Group bar3Group = createRectangle(Color.BLUE, xStart + 3 * xOffset, yPos, barWidth, 70.0);
        Group bar4Group = createRectangle(Color.GREEN, xStart + 4 * xOffset, yPos, barWidth, 65.0);
        Group bar5Group = createRectangle(Color.GREENYELLOW, xStart + 5 * xOffset, yPos, barWidth, 60.0);
        Group bar6Group = createRectangle(Color.YELLOW, xStart + 6 * xOffset, yPos, barWidth, 55.0);
        Group bar7Group = createRectangle(Color.ORANGE, xStart + 7 * xOffset, yPos, barWidth, 50.0);
        Group bar8Group = createRectangle(Color.RED, xStart + 8 * xOffset, yPos, barWidth, 45.0);

        //Manejador del mouse en esta escala
        bar1Group.addEventHandler(MouseEvent.MOUSE_PRESSED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {

                        bar1Note.play();
                    }
                });
        bar2Group.addEventHandler(MouseEvent.MOUSE_PRESSED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {

                        bar2Note.play();
                    }
                });
        bar3Group.addEventHandler(MouseEvent.MOUSE_PRESSED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {

                        bar3Note.play();
                    }
                });
        bar4Group.addEventHandler(MouseEvent.MOUSE_PRESSED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {

                        bar4Note.play();
                    }
                });
        bar5Group.addEventHandler(MouseEvent.MOUSE_PRESSED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {
                        bar5Note.play();
                    }
                });
        bar6Group.addEventHandler(MouseEvent.MOUSE_PRESSED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {
                        bar6Note.play();
                    }
                });
        bar7Group.addEventHandler(MouseEvent.MOUSE_PRESSED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {
                        bar7Note.play();
                    }
                });
        bar8Group.addEventHandler(MouseEvent.MOUSE_PRESSED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent me) {
                        bar8Note.play();
                    }
                });

        // One Lighting instance is shared by all eight colored bars; the two bases get no effect.
        Light.Point light = new Light.Point();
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
        // Scale and rotation act about the group's center, turning the row of bars into a column;
        // its layout stays 230 from the right edge, with layoutY at -10 in a 550 tall scene.
        rectangleGroup.setScaleX(0.7);
        rectangleGroup.setScaleY(0.7);
        rectangleGroup.layoutXProperty().bind(scene.widthProperty().subtract(230));
        rectangleGroup.layoutYProperty().bind(scene.heightProperty().multiply(0.2).subtract(120));
        rectangleGroup.setCursor(Cursor.HAND);
        rectangleGroup.setRotate(270);
        rectangleGroup.setOpacity(0.4);
        // la escala se puede arrastrar con el mouse
        rectangleGroup.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                double dragX = me.getSceneX() - dragAnchor.getX();
                double dragY = me.getSceneY() - dragAnchor.getY();
                double newXPosition = initX + dragX;
                double newYPosition = initY + dragY;
                rectangleGroup.setTranslateX(newXPosition);
                rectangleGroup.setTranslateY(newYPosition);
            }
        });
        rectangleGroup.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // Recording the starting translation lets drags add up across gestures instead of
                // snapping back to zero.
                initX = rectangleGroup.getTranslateX();
                initY = rectangleGroup.getTranslateY();
                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
            }
        });
        // Raises opacity while the pointer is over the scale; the exit handler drops it back to
        // 0.4.
        rectangleGroup.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                rectangleGroup.setOpacity(1.0);
            }
        });
        rectangleGroup.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                rectangleGroup.setOpacity(0.4);
            }
        });
        root.getChildren().addAll(inteCaption, inteLevel, velocidad, inteValue, inteBar, intePitch, rectangleGroup);
        primaryStage.setScene(scene);
        primaryStage.show();
        // Called after every control its animation handler reads, inteLevel, velocidad, inteBar
        // and intePitch, has been assigned.
        principal(scene);
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                // Clearing estado here means stop, which JavaFX calls as the application exits,
                // does not call detenGrabacion again.
                if (estado) {
                    th_recorder12.detenGrabacion();
                }
                estado = false;
            }
        });
    }

    /**
     * Runs at shutdown; the guard skips the call when recording never started or the close handler
     * already ended it.
     */
    public void stop() {
        if (estado) {
            th_recorder12.detenGrabacion();
        }
        estado = false;

    }

    private void principal(Scene scene) {

        // Radius 60 with its center at 5, 0; the layout bindings below place it from there.
        ball = new Circle(5, 0, 60, Color.web("1c89f4"));

        // Width minus width leaves only the radius, so layoutX is always 60 and the center starts
        // at x 65 whatever the window size.
        ball.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(ball.getRadius()));
        // Starts at 70 percent of the scene height, 385 in the default window, until the first
        // voiced run rebinds layoutY.
        ball.layoutYProperty().bind(scene.heightProperty().multiply(0.7));
        ball.setEffect(new Lighting());;
        // levels is still all zero here, so both labels read 0.0 until the first animation run
        // overwrites them.
        Label inte_voice = new Label(Double.toString((int) levels[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(42);
        inte_voice.setTextFill(Color.WHITE);
        Label inte_pitch = new Label(Double.toString((int) levels[2]));

        inte_pitch.setLayoutX(20);
        inte_pitch.setLayoutY(57);
        inte_pitch.setTextFill(Color.WHITE);

        // ABSTRACT ANIMATION SEQUENCE for ball
        Group root = (Group) scene.getRoot();
        // Runs the handler once per 0.008 second cycle, indefinitely; it is the only place the
        // ball moves and the only place levels is filled from th_recorder12.
        Timeline tl = new Timeline();
        tl.setCycleCount(Animation.INDEFINITE);
        KeyFrame moveFigure = new KeyFrame(
                Duration.seconds(0.008),
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {

                        yMinS = ball.getBoundsInParent().getMinY();
                        xMaxS = ball.getBoundsInParent().getMaxX();
                        yMaxS = ball.getBoundsInParent().getMaxY();

                        // The bounds' max x minus the radius is the center's x, so the ball
                        // returns to its start once its center passes the right edge.
                        if (xMaxS - ball.getRadius() > scene.getWidth()) {
                            ball.setTranslateX(0);
                            ball.setTranslateY(0);

                        }
                        // With the layout rule below and translateY at 0, maxY equals height times
                        // (530 - pitch) / 440, so the ball leaves the top only above 530 Hz, and
                        // in a 550 tall scene it never leaves the bottom for a non-negative pitch.
                        if (yMaxS < 0.0 || yMinS > scene.getHeight()) {
                            // if the ball leaves the screen at the top or the bottom, move it back to its start position
                            ball.setTranslateY(0);
                            ball.setTranslateX(0);
                            dirY *= 1;

                        }
                        // Moves only while a pitch is present and the intensity reaches the
                        // threshold; levels was copied on the previous run, so the ball reacts one
                        // run late.
                        if (levels[2] != 0 && levels[1] >= inteLevel.getValue()) {
                            // Maps pitch to height: the factor is 1 at 90 Hz and 0 at 530 Hz, so
                            // in a 550 tall scene the center sits at 490 for 90 Hz and at -60 for
                            // 530 Hz; each call replaces the previous binding.
                            ball.layoutYProperty().bind(scene.heightProperty().multiply((530.0 - levels[2]) / 440.0).subtract(ball.getRadius()));
                            ball.setTranslateX(ball.getTranslateX() + velocidad.getValue());
                            // The green channel is 255 minus half the pitch, truncated, so 200 Hz
                            // gives 155; Color.rgb accepts only 0 to 255, which holds for pitches
                            // from 0 through 511.
                            ball.setFill(Color.rgb(255, 255 - (int) (levels[2] / 2), 255));
                        } else {
                            // Silence leaves the translation where it is and paints the ball with
                            // currColor, the color picker's latest choice.
                            ball.setTranslateY(ball.getTranslateY() + 0);
                            ball.setTranslateX(ball.getTranslateX() + 0);
                            ball.setFill(currColor);
                        }

                        if (estado) { // verifica si el programa de grabación ha sido inicializado

                            levels[1] = th_recorder12.p[1]; // voice intensity
                            levels[2] = th_recorder12.p[2]; // pitch
                            // For example 50 dB gives an intensity bar 105 wide, and 200 Hz gives
                            // a pitch bar 140 wide.
                            inteBar.setWidth((levels[1] * 2) + 5);
                            intePitch.setWidth(40 + levels[2] * 0.5);

                            inteBar.setFill(currColor);
                            
                            inte_voice.setText(Integer.toString((int) levels[1]) + " dB"); // se muestra nivel de audio
                            inte_pitch.setText(Integer.toString((int) levels[2]) + " Hz"); // se muestra tonalidad
                        } else {     // en modo de espera...
                            inteBar.setWidth(40);
                            intePitch.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB"); // muestra nivel de voz en 0 db
                            inte_pitch.setText("0 Hz"); // muestra tonalidad en 0 hertz
                            // Zeroing the pitch makes the movement test above fail on the next
                            // run, so the ball holds still while idle even though levels[1] keeps
                            // the last intensity.
                            levels[2] = 0.0; // pitch en 0 hertz
                        }

                    }
                });

        root.getChildren().addAll(inte_voice, inte_pitch,
                ball);
        // The loop starts at once, before Iniciar, so the idle branch keeps both meters at base
        // width until recording begins.
        tl.getKeyFrames().add(moveFigure);
        tl.play();
    }

    /**
     * Builds the Iniciar and Parar buttons for the left side of mainPane; exactly one is enabled
     * at a time, starting with Iniciar.
     */
    private HBox createNavigation() {
        buttonStart = new Button("Iniciar");
        buttonPause = new Button("Parar");
        buttonPause.setDisable(true);
        final Timeline tl = new Timeline();

        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.play();
                // A fresh recorder object is made on every press, replacing the one ended by the
                // last Parar.
                th_recorder12 = new AudioRecordingThread();
                th_recorder12.start();
                // estado turns true only after start has been called, so the animation never reads
                // p from a recorder that was not started.
                estado = true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
            }
        });
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.pause();
                // The guard skips detenGrabacion when nothing is recording, and only then are the
                // buttons swapped back.
                if (estado) {
                    th_recorder12.detenGrabacion();
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                }
                estado = false;

            }
        });

        // Ten pixels between the buttons and 5 pixels of left padding.
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        return hBox1;
    }

    /**
     * Returns a group holding a 1 by 1 rectangle shifted by -0.5 so it is centered on the group's
     * origin; the group's scale stretches it to sx by sy about that center, and its translation
     * puts the center at tx, ty. The arcs scale too, so bar 1's corners become 0.4 times 20 by 0.1
     * times 80, or 8 by 8.
     */
    public static Group createRectangle(Color color, double tx, double ty, double sx, double sy) {
        Group squareGroup = new Group();
        Rectangle squareShape = new Rectangle(1, 1);
        squareShape.setFill(color);
        squareShape.setTranslateX(-0.5);
        squareShape.setTranslateY(-0.5);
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
