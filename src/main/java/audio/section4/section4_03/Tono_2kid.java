/*
 * Builds a JavaFX window where a butterfly sprite moves across the screen while a
 * RecordingThread's readings keep its level at or above a threshold slider, with its height set
 * from the pitch reading. start assembles the scene: a draggable, rotated meter of eight bars that
 * each play a note clip when pressed, a spinning info box, a color picker, a full-screen button,
 * threshold and speed sliders and two readout bars. It then calls initButterflySprite, whose 8 ms
 * Timeline copies features[1] and features[2] from the recorder into values while estado is true
 * and moves the sprite from them. The buttons from createControlBar create and halt the recorder
 * and toggle estado, which the close handler and stop also check.
 */
package audio.section4.section4_03;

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
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Tono_2kid extends Application {

    /**
     * Shared by the start and stop buttons, the 8 ms tick and both shutdown paths. It is assigned
     * only when the start button is pressed, so every reader checks estado first.
     */
    private static RecordingThread th_recorder12;
    /**
     * Loaded once at class initialisation; the sprite's viewport shows a 150 by 150 region of this
     * sheet.
     */
    private static final Image MARIPOSA_IMAGE = new Image("/data/img/mariposa.png");
    /**
     * Each clip is resolved from the classpath when the application object is built, one per meter
     * bar. A missing resource makes getResource return null, and toString then throws, so
     * construction fails.
     */
    final AudioClip bar1Note = new AudioClip(Tono_2kid.class.getResource("/data/snd/Note1.wav").toString());
    final AudioClip bar2Note = new AudioClip(Tono_2kid.class.getResource("/data/snd/Note2.wav").toString());
    final AudioClip bar3Note = new AudioClip(Tono_2kid.class.getResource("/data/snd/Note3.wav").toString());
    final AudioClip bar4Note = new AudioClip(Tono_2kid.class.getResource("/data/snd/Note4.wav").toString());
    final AudioClip bar5Note = new AudioClip(Tono_2kid.class.getResource("/data/snd/Note5.wav").toString());
    final AudioClip bar6Note = new AudioClip(Tono_2kid.class.getResource("/data/snd/Note6.wav").toString());
    final AudioClip bar7Note = new AudioClip(Tono_2kid.class.getResource("/data/snd/Note7.wav").toString());
    final AudioClip bar8Note = new AudioClip(Tono_2kid.class.getResource("/data/snd/Note8.wav").toString());

    /**
     * Translate of the meter captured on mouse press; the drag handler adds the pointer movement
     * to it.
     */
    private double initX;
    private double initY;

    /**
     * Scene position of the press that began the current drag.
     */
    private Point2D dragAnchor;
    /** Number of columns in sprite sheet. */
    private static final int COLUMNS = 3;
    /** Number of sprites in sprite sheet. */
    private static final int COUNT = 3;
    /** X position in sprite sheet. */
    private static final int OFFSET_X = 0;
    /** Y position in sprite sheet. */
    private static final int OFFSET_Y = 0;
    /** Sprite image width. */
    private static final int WIDTH = 150;
    /** Sprite image height. */
    private static final int HEIGHT = 150;
    /**
     * Bounds of the sprite, refreshed at the start of every tick and used only by the edge checks
     * in that tick.
     */
    private static double xMaxS = 0;
    private static double yMinS = 0;
    private static double yMaxS = 0;
    /**
     * True from a press of the start button until the stop button, the close request or stop
     * clears it; every access to th_recorder12 is guarded by it.
     */
    public static boolean estado;
    /**
     * Only indexes 1 and 2 are read or written. The labels show index 1 in dB and index 2 in Hz.
     */
    double[] values = new double[3];
    static int dirX = 1;
    static int dirY = 1;
    int inte_aux;
    Rectangle inteBar;
    Rectangle intePitch;
    Slider inteLevel;
    Slider velocidad;
    Button buttonStart;
    Button buttonPause;
    /**
     * Common half-transparent opacity for the info box, the help text, the toolbar and the
     * full-screen button.
     */
    public static final double mid_opacity = 0.5;
    /**
     * Current accent colour; the info hover-exit restores it, and each tick refills inteBar with
     * it while recording, so a colour picked in the picker persists there.
     */
    Color currColor;
    ImageView spriteButterfly;
    Animation animation;
    //variable que determina la opacidad
    double opacidad = .5;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(final Stage primaryStage) {
        estado = false;
        // A new zero-filled array, so the tick sees no pitch and the sprite stays still until
        // readings arrive.
        values = new double[3];
        primaryStage.setTitle("Tonalidad de la voz - Mariposa");
        primaryStage.centerOnScreen();
        Group root = new Group();
        Scene scene = new Scene(root, 800, 550, Color.LIGHTBLUE);
        //**********************************************
        // MEDIDOR GRÁFICO DE INTENSIDAD-PITCH
        //**********************************************
        Group rectangleGroup = new Group();
        // Bar n is centred at x = 50 + 28n, so bar1 sits at 78 and bar8 at 274. Heights fall by 5
        // per bar, from 80 down to 45.
        double xStart = 50;
        double xOffset = 28;
        double yPos = 180;
        double barWidth = 20;
        
        // The two grey bases are 230 by 12, centred at x = 175 and at y = 190 and 170, framing the
        // bars' centre line at y = 180.
        Group base1Group = createBarGroup(Color.GRAY, xStart + 125, yPos + 10, barWidth*11.5, 12);
        Group base2Group = createBarGroup(Color.GRAY, xStart + 125, yPos - 10, barWidth*11.5, 12);
        Group bar1Group = createBarGroup(Color.PURPLE, xStart + 1*xOffset, yPos, barWidth, 80);
        Group bar2Group = createBarGroup(Color.BLUEVIOLET, xStart + 2*xOffset, yPos, barWidth, 75);
        Group bar3Group = createBarGroup(Color.BLUE, xStart + 3*xOffset, yPos, barWidth, 70);
        Group bar4Group = createBarGroup(Color.GREEN, xStart + 4*xOffset, yPos, barWidth, 65);
        Group bar5Group = createBarGroup(Color.GREENYELLOW, xStart + 5*xOffset, yPos, barWidth, 60);
        Group bar6Group = createBarGroup(Color.YELLOW, xStart + 6*xOffset, yPos, barWidth, 55);
        Group bar7Group = createBarGroup(Color.ORANGE, xStart + 7*xOffset, yPos, barWidth, 50);
        Group bar8Group = createBarGroup(Color.RED, xStart + 8*xOffset, yPos, barWidth, 45);
        
        // Each bar plays its own clip. The press is not consumed, so it also reaches
        // rectangleGroup's press handler and records a drag anchor.
        bar1Group.setOnMousePressed(new EventHandler<MouseEvent>() {
        public void handle(MouseEvent me) {
            bar1Note.play();
        }
        });
         bar2Group.setOnMousePressed(new EventHandler<MouseEvent>() {
        public void handle(MouseEvent me) {
            bar2Note.play();
        }
        });
          bar3Group.setOnMousePressed(new EventHandler<MouseEvent>() {
        public void handle(MouseEvent me) {
            bar3Note.play();
        }
        });
          bar4Group.setOnMousePressed(new EventHandler<MouseEvent>() {
        public void handle(MouseEvent me) {
            bar4Note.play();
        }
        });
          bar5Group.setOnMousePressed(new EventHandler<MouseEvent>() {
        public void handle(MouseEvent me) {
            bar5Note.play();
        }
        });
          bar6Group.setOnMousePressed(new EventHandler<MouseEvent>() {
        public void handle(MouseEvent me) {
            bar6Note.play();
        }
        });
          bar7Group.setOnMousePressed(new EventHandler<MouseEvent>() {
        public void handle(MouseEvent me) {
            bar7Note.play();
        }
        });
          bar8Group.setOnMousePressed(new EventHandler<MouseEvent>() {
        public void handle(MouseEvent me) {
            bar8Note.play();
        }
        });
        // create a point light
        Light.Point light = new Light.Point();
        // One Lighting instance lit from the upper left is shared by all eight bars.
        light.setX(-20);
        light.setY(-20);
        light.setZ(100);

        // create a lighting effect
        Lighting l = new Lighting();
        l.setLight(light);
        l.setSurfaceScale(1.0);

        //Now set the lighting effect on all the bars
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

        // After scaling to 0.7, the 270 degree rotation about the group's centre turns the row of
        // upright bars into a column of horizontal ones.
        rectangleGroup.setScaleX(0.7);
        rectangleGroup.setScaleY(0.7);

        // These bindings keep the meter 230 px from the right edge, at 20% of the height minus
        // 120, as the window resizes. Dragging changes only translate, so the drag offset adds to
        // this layout position.
        rectangleGroup.layoutXProperty().bind(scene.widthProperty().subtract(230));
        rectangleGroup.layoutYProperty().bind(scene.heightProperty().multiply(0.2).subtract(120));
        
        
        //Para poder mover el medidor
        rectangleGroup.setCursor(Cursor.HAND);
        
        rectangleGroup.setRotate(270);
        
        rectangleGroup.setOpacity(0.4);
        
        // The new translate is the translate at press plus the pointer movement since press. For
        // example, a press at (300, 100) with translate (0, 0) and a drag to (340, 90) gives
        // translate (40, -10).
        rectangleGroup.setOnMouseDragged(new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent me) {
            double dragX = me.getSceneX() - dragAnchor.getX();
            double dragY = me.getSceneY() - dragAnchor.getY();
            //calculate new position of the meter
            double newXPosition = initX + dragX;
            double newYPosition = initY + dragY;
             rectangleGroup.setTranslateX(newXPosition);
            rectangleGroup.setTranslateY(newYPosition);
            
        }
        });
        // JavaFX delivers the press before any drag, so dragAnchor and initX/initY are set before
        // the drag handler reads them.
        rectangleGroup.setOnMousePressed(new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent me) {
            initX = rectangleGroup.getTranslateX(); 
            initY = rectangleGroup.getTranslateY();
            dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
        }
        });
        
        
        //Establece opacidad alta cuando el cursor está sobre el medidor y viceversa
        rectangleGroup.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
             rectangleGroup.setOpacity(1.0);
             }
            });  
            rectangleGroup.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
             rectangleGroup.setOpacity(.4);
             }
            }); 
        
        //Imagen de fondo de escena
        final ImageView imv = new ImageView();
        final Image image2 = new Image(Tono_2kid.class.getResourceAsStream("/data/img/wall88.jpg"));
        imv.setImage(image2);
        // Added before every other child, so every later node draws on top of it. The fit bindings
        // stretch it to the scene size.
        root.getChildren().add(imv); //1º se añade para que esté en el fondo
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());

		// Info button
        currColor = Color.web("99b3ff");
        // normalInfoColor sets only the initial fill; hover-exit restores currColor instead, so a
        // picked colour survives hovering.
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);

        // The "?" glyph sits 87 px from the right edge, at 2% of the scene height, near the
        // spinning box.
        Text help_text = new Text(25, 25, "?");
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(87));
        help_text.layoutYProperty().bind(scene.heightProperty().multiply(0.02));
        help_text.setOpacity(mid_opacity);

        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(currColor);
        help_text.setEffect(new Lighting());

        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.layoutYProperty().bind(scene.heightProperty().multiply(0.08));

        Tooltip.install(
                info,
                new Tooltip("Tonalidad de la voz.\n\n"
                        + " - Establece un umbral mínimo para la detección de sonido\n"
                        + " - Haz click en iniciar\n"
                        + " - Mueve la mariposa con la tonalidad de tu voz."));
// Rotación del botón de información
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        // Linear interpolation keeps the 5 s turn at a constant speed with no easing at each cycle
        // boundary, so the indefinite spin looks continuous.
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
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });

        //**********************************************
        // color box
        //**********************************************
        //layout node
        final BorderPane mainPane = new BorderPane();

        //bind in the right location
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));

        root.getChildren().addAll(mainPane, info, help_text);

        // Definir colores
        final ColorPicker colorPicker = new ColorPicker(currColor);
        ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        // The new colour reaches inteBar only for the moment before the next tick, which refills
        // it with currColor while recording or with WHITESMOKE otherwise.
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

        Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        mainPane.setLeft(createControlBar());

        fsButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });
        
        //************************************************************
        // Sliders 
        //************************************************************

        inteLevel = new Slider(0.0, 1.0, 1.0);

        // The effective threshold range is 0 to 90 with a default of 50, set by these calls over
        // the constructor values. Each tick compares values[1] against it.
        inteLevel.setMin(0);
        inteLevel.setMax(90);
        inteLevel.setValue(50);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10);
        inteLevel.setLayoutY(25);
        // to mark if we are using this or not
        inteLevel.setUserData(false);
        inteLevel.setCursor(Cursor.HAND);

        Tooltip.install(
                inteLevel,
                new Tooltip("Umbral de detección de sonido"));

        velocidad = new Slider(0.0, 1.0, 1.0);

        // The value is the number of pixels added to the sprite's translateX on each tick that
        // passes the threshold test. The default 0.8 every 8 ms works out to about 100 px per
        // second.
        velocidad.setMin(0.2);
        velocidad.setMax(2.5);
        velocidad.setValue(0.8);
        velocidad.setOrientation(Orientation.HORIZONTAL);
        velocidad.setPrefWidth(80);
        velocidad.setLayoutX(10);
        // Kept at 95% of the scene height, near the bottom edge.
        velocidad.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
        // to mark if we are using this or not
        velocidad.setUserData(false);
        velocidad.setCursor(Cursor.HAND);

        Tooltip.install(velocidad,
                new Tooltip("Velocidad horizontal de la mariposa"));
        //Listener del cambio de velocidad
        velocidad.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                velocidad.getValue();
            }
        });

        // Starts as "50", the default threshold truncated to int.
        final Label inteValue = new Label(Integer.toString((int) inteLevel
                .getValue()));
        final Label inteCaption = new Label("Umbral:");

        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);

        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);

        inteCaption.setOpacity(0.8);
        inteValue.setOpacity(0.8);

        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                // Rounds to a whole number, so a slider value of 49.6 shows as "50".
                inteValue.setText(String.format("%.0f", new_val));
            }
        });

        // REctangulo Interactivo

        inteBar = new Rectangle(15, 43, 40, 15);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());

        // Pitch bar just below the intensity bar. While recording, each tick sets its width to 40
        // + Hz * 0.5, so 220 Hz gives 150 px.
        intePitch = new Rectangle(15, 59, 40, 15);
        intePitch.setArcWidth(7);
        intePitch.setArcHeight(7);		
        intePitch.setEffect(new Lighting());
        intePitch.setFill(Color.web("b399ff"));
        		

        // add all content to the scene graph
        root.getChildren().addAll(inteCaption, inteLevel, velocidad, inteValue,
                inteBar, intePitch, rectangleGroup);

        primaryStage.setScene(scene);
        primaryStage.show();
        // Runs after the scene is set. The method casts the scene root to Group and appends the
        // sprite and labels after all children added above.
        initButterflySprite(scene);
        //al cerrar la ventana se detiene la grabación
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                if (estado == true) {
                    th_recorder12.detenGrabacion();
                }
                estado = false;
            }
        });
    }

    @Override
    public void stop() {
        if (estado == true) {
            th_recorder12.detenGrabacion();
        }
        estado = false;
    }

    /**
     * Creates the sprite and its two readout labels, then starts an endless 8 ms Timeline that
     * reads the recorder and moves the sprite. It needs scene's root to be a Group and must run
     * before any start-button press, since that handler uses spriteButterfly and animation.
     */
    private void initButterflySprite(final Scene scene) {

        /*
         * put the animated sprite in a grid cell so coordinates are local to
         * the cell
         */
        spriteButterfly = new ImageView(MARIPOSA_IMAGE);
        /**
         * Rectangle2D(double minX, double minY, double width, double height)
         * Creates a new instance of Rectangle2D. MinX: x coordinate of the
         * upper left corner minY: y coordinate of the upper left corner width:
         * the width height: the height
         */
        spriteButterfly.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        // The width terms cancel, so layoutX is 5 for any scene width; motion comes from
        // translateX.
        spriteButterfly.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
        // Starting height is 80% of the scene height minus 150, so a 550 px scene gives 290.
        spriteButterfly.layoutYProperty().bind(scene.heightProperty().multiply(0.8).subtract(HEIGHT));
        // create the sprite animation, stopped until recording starts
        animation = new Sprite(spriteButterfly, Duration.millis(1000), COUNT, COLUMNS, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation.setCycleCount(Animation.INDEFINITE);
        animation.stop();
        /**
         * Bind text label values
         */
        final Label inte_voice = new Label(Double.toString((int) values[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(42);
        inte_voice.setTextFill(Color.WHITE);
        final Label inte_pitch = new Label(Double.toString((int) values[2]));
        inte_pitch.setLayoutX(20);
        inte_pitch.setLayoutY(57);
        inte_pitch.setTextFill(Color.WHITE);
        Group root = (Group) scene.getRoot();
        // move the sprite every 8 milliseconds
        final Timeline tl = new Timeline();
        tl.setCycleCount(Timeline.INDEFINITE);
        /**
         * On Sprites Move Thread
         */
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(.008),
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // current bounds of the sprite
                        yMinS = spriteButterfly.getBoundsInParent().getMinY();
                        xMaxS = spriteButterfly.getBoundsInParent().getMaxX();
                        yMaxS = spriteButterfly.getBoundsInParent().getMaxY();
                        // check if sprite passes the right border                        
                        if (xMaxS - 75 > scene.getWidth()) {
                            spriteButterfly.setTranslateX(0);
                            spriteButterfly.setTranslateY(0);
                        }
                        // check if sprite leaves by the top or bottom border                       
                        if (yMaxS < 0 || yMinS > scene.getHeight()) {
                            spriteButterfly.setTranslateY(0);
                            spriteButterfly.setTranslateX(0);
                            dirY *= 1;
                        }

                        /* 
                         * Pitch (Hz) sets the y position while intensity (dB) reaches the threshold. 
                         */
                        if (values[2] != 0 && values[1] >= inteLevel.getValue()) {

                            spriteButterfly.layoutYProperty().bind(scene.heightProperty().multiply((500 - values[2]) / 410).subtract(HEIGHT));
                            /*
                             * The speed slider controls the x movement
                             **/
                            spriteButterfly.setTranslateX(spriteButterfly.getTranslateX() + velocidad.getValue());

                        } else {
                            // Adding zero leaves the sprite where it is while the voice is below
                            // threshold.
                            spriteButterfly.setTranslateY(spriteButterfly.getTranslateY() + 0);
                            spriteButterfly.setTranslateX(spriteButterfly.getTranslateX() + 0);
                        }

                        // This copy happens after the movement step, so each tick moves the sprite
                        // from the readings copied on the previous tick.
                        if (estado == true) {
                            values[1] = th_recorder12.features[1];
                            values[2] = th_recorder12.features[2];

                            inteBar.setWidth(2 * values[1] + 5);
                            intePitch.setWidth(40 + values[2] * .5);
                            inteBar.setFill(currColor);
                            inte_voice.setText(Integer.toString((int) values[1]) + " dB");
                            inte_pitch.setText(Integer.toString((int) values[2]) + " Hz");
                        } else {
                            inteBar.setWidth(40);
                            intePitch.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB");
                            inte_pitch.setText("0 Hz");
                            values[2] = 0;
                        }
                    }
                });
        // add labels and animated sprite to scene
        root.getChildren().addAll(inte_voice, inte_pitch, spriteButterfly);
        // add animation to scene
        tl.getKeyFrames().add(moveFigure);
        // play animation
        tl.play();
    }

    /**
     * Control Bar Creates start-stop buttons and plug their actions
     *
     * @return the box holding the buttons
     */
    private HBox createControlBar() {
        /**
         * Buttons and Event Handling
         */
        buttonStart = new Button("Iniciar");
        // Stop starts disabled, so the two buttons alternate: at most one is enabled at a time.
        buttonPause = new Button("Parar");
        /**
         * Disable to pause click since this app can not be paused while no
         * recording is running
         */
        buttonPause.setDisable(true);
        final Timeline tl = new Timeline();
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.play();
                // Each start press creates and starts a new RecordingThread. The start button is
                // then disabled until stop, so this UI runs only one recorder at a time.
                th_recorder12 = new RecordingThread();
                th_recorder12.start();

                estado = true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
                spriteButterfly.setOpacity(1);
                animation.play();
                // Plays the frame animation at normal speed from the point where stop left it.
                animation.setRate(1.0);
            }
        });
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                tl.pause();
                // Halting and re-enabling start happen only while recording, so a stray stop call
                // cannot reach a null recorder.
                if (estado) {
                    th_recorder12.detenGrabacion();
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                    animation.stop();
                }
                estado = false;
            }
        });
        // Buttons 10 px apart with 5 px of left padding; start places this box in mainPane's left
        // slot.
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        return hBox1;
    }

    /**
     * Creates a Bar of the specified color positioned in tx, ty and scaled by
     * sx and sy.
     */
    public static Group createBarGroup(final Color color, final double tx,
            final double ty, final double sx, final double sy) {
        // container of bar
        Group squareGroup = new Group();
        // square
        final Rectangle squareShape = new Rectangle(1, 1);
        // Assign color to bar
        squareShape.setFill(color);
        // Shifting the unit square by -0.5 centres it on the group origin, so the scale grows it
        // around its centre and the translate places that centre at (tx, ty). For example, bar1
        // becomes 20 by 80 centred at (78, 180), spanning y from 140 to 220.
        squareShape.setTranslateX(-0.5);
        squareShape.setTranslateY(-0.5);
        // Assign borders to bar (formal)
        squareShape.setArcHeight(0.1);
        // The arcs are scaled with the shape, so the corner rounding grows with the bar's size.
        squareShape.setArcWidth(0.4);

        // add square to group
        squareGroup.getChildren().add(squareShape);
        // move square
        squareGroup.setTranslateX(tx);
        squareGroup.setTranslateY(ty);
        squareGroup.setScaleX(sx);
        squareGroup.setScaleY(sy);
        // return group
        return squareGroup;
    }

}
