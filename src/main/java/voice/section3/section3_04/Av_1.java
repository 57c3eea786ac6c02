/*
 * A JavaFX window where a circle drifts right across the scene and lifts while microphone features
 * from a VoiceRecorder thread pass a threshold slider, leaving a trail of points and timing each
 * voiced stretch on a digital clock. start builds the background, help sign, sliders, draggable
 * green ruler, color picker and Start/Pause bar, then setupBall starts an 8 ms ball timeline that
 * reads the recorder's features on every tick. The static estado flag is shared by the Start/Pause
 * buttons, the ball tick and the close and stop handlers, and th_recorder9 is only read while it
 * is true. The 47 ms clock timeline plays while the voice passes the threshold and is stopped and
 * zeroed otherwise.
 */
package voice.section3.section3_04;

import java.text.DecimalFormat;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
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
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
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
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Av_1 extends Application {

    /**
     * Replaced by a new thread on every Start press, because a Thread can be started only once; it
     * is read only while estado is true.
     */
    private static VoiceRecorder th_recorder9; //llamado a hilo.
    /**
     * True from a Start press until Pause, window close or application stop; every call on
     * th_recorder9 is guarded by it.
     */
    public static boolean estado; //variable utilizada para bucle.
    //vector con los datos extraidos del proceso de analisis de voz.
    double[] levels = new double[3]; //cantidad de elementos a analizar
    /**
     * Top-centre of the ball, recomputed on each voiced tick and appended to ballPath as the next
     * trail point.
     */
    Point2D anchorBall = null;
    /**
     * Scene position of the mouse when the press on reglaT began; the drag handler measures
     * pointer movement from it.
     */
    private Point2D dragAnchor;
    /**
     * Translation of reglaT at the moment of the press, so a drag adds the pointer movement to
     * where the ruler already was.
     */
    private double initX;
    private double initY;
    //para el trazo de la trayectoria del circulo.
    Circle ball;
    /**
     * Trail of the ball, cleared when the ball wraps back to the left and when full screen is
     * entered.
     */
    final Path ballPath = new Path();
    /**
     * Left and top edges of the ball's bounds in its parent, refreshed at the start of every ball
     * tick.
     */
    private static double xMinS = 0;
    private static double yMinS = 0;
    //para mover el circulo de izquierda a derecha
    Timeline timeline;
    /**
     * First assigned in createControlBar, then replaced in setupBall; the Start and Pause handlers
     * read the field when clicked, so they act on the timeline setupBall installed.
     */
    Timeline ballTimeline;
    static int dirX = 1;
    static int dirY = 1;
    static int savedDirX = 1;
    static int savedDirY = 1;
    /**
     * Level meter whose width follows the captured level as 2 * level + 5 pixels while recording.
     */
    Rectangle inteBar;
    /**
     * Green measuring ruler whose width encodes the ancho_fon time at 12 ms per pixel plus 5
     * pixels.
     */
    Rectangle reglaT;
    Slider inteLevel;
    Slider ancho_fon;
    RotateTransition rotateTransition;
    public static final double mid_opacity = 0.5;
    //selector de color
    Color currColor;
    //creación de botones
    Button buttonStart;
    Button buttonPause;
    Animation animation;
    //Variables para el temporizador
    private int elapsedMillis = 0;
    /**
     * Zero acts as a "not yet started" marker, so the first clock tick after a reset adds no time.
     */
    private int lastClockTime = 0;
    /**
     * Pads each clock field to two digits, for example 7 becomes "07", so the clock string keeps 8
     * characters.
     */
    private DecimalFormat twoPlaces = new DecimalFormat("00");
    /**
     * Configured by configureTimeline but never started there; the ball tick plays and stops it.
     */
    private Timeline time = new Timeline();
    private final DigitalClock digitalClock = new DigitalClock();
    /**
     * Written by the clock tick and kept as fields so they hold the last displayed values.
     */
    int hundredths;
    int seconds;

    public static void main(String[] args) { //Creación del método principal.
        // Hands control to the JavaFX runtime, which creates the instance and calls start on the
        // UI thread.
        Application.launch(args); //Ejecución de la aplicación

    }

    @Override
    public void start(final Stage primaryStage) { //Sobreescritura del método
        // estado is static, so it is cleared here before any recorder thread exists.
        estado = false;
        levels = new double[3];

        primaryStage.setTitle("Ataque vocal - Círculo");
        Group root = new Group();
        // Group root in an 800 x 600 scene; setupBall later casts the scene root back to Group.
        final Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);
        //cargar imagen de fondo
        final ImageView imv = new ImageView();
        final Image image2;
        image2 = new Image(Av_1.class.getResourceAsStream("/data/img/wall10.png"));
        imv.setImage(image2);
        root.getChildren().add(imv);
        //ancla hasta el escenario
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());
        //para las opciones de botones
        currColor = Color.web("8099ff"); //let's choose a color as a default color
        // Kept only as the starting fill; the exit handler restores currColor instead, so a color
        // picked later persists after hover.
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        /////boton con interrogación
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text(25, 25, "?");
        // The "?" follows the right edge, staying 90 pixels left of it at any window width.
        help_text.layoutXProperty().bind(
                scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);
        //style for label
        final Font serif = Font.font("Serif", 23); //tipo de letra
        help_text.setFont(serif);
        help_text.setFill(currColor);
        help_text.setEffect(new Lighting()); //simulate illumination

        info.setUserData(false);
        info.setOpacity(mid_opacity);
        // The square sits 70 pixels left of the right edge, 20 pixels right of the "?" text.
        info.layoutXProperty().bind(
                scene.widthProperty().subtract(70));
        info.setY(45);
        Tooltip.install(info,
                new Tooltip("Juego de ataque vocal.\n\n"
                + " - Establece un umbral mínimo para la detección de sonido (opcional)\n"
                + " - Haz click en iniciar\n"
                + " - Establece un ancho máximo para el pulso de fonación en milisegundos (control inferior izq.)\n"
                + " - Mueve el círculo con los golpes de voz y compara los tiempos con el patrón de medida verde\n"
                + "   que puedes mover con el puntero del ratón."));

        // let the info sign rotate continuously
        final RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        // A full turn every 5 seconds, repeated forever at constant speed.
        rt.setByAngle(360);
        rt.setCycleCount(Animation.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();
        //highlights the ? sign while mouse hovers over
        info.setEffect(new Lighting());
        // Hover swaps both the square and the "?" to the darker highlight color.
        info.setOnMouseEntered(new EventHandler<MouseEvent>() {
            //bloque de eventos para subrayado de palabra
            @Override
            public void handle(final MouseEvent mouseEvent) {
                help_text.setFill(highlightedInfoColor);
                info.setFill(highlightedInfoColor);
            }
        });
        //info label reset on exit
        info.setOnMouseExited(new EventHandler<MouseEvent>() {

            @Override
            public void handle(final MouseEvent mouseEvent) {
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });

        // panel de controles anclado a la esquina inferior derecha
        final BorderPane mainPane = new BorderPane();
        // Pins the pane to the bottom-right corner: for an 800 pixel scene and a 500 pixel pane,
        // layoutX is 800 - 500 - 2 = 298.
        mainPane.layoutXProperty().bind(
                scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(
                scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
        root.getChildren().addAll(mainPane, info, help_text);

        //color picker
        final ColorPicker colorPicker = new ColorPicker(currColor); //agregar controlador para los colores
        final ToolBar standardToolbar = ToolBarBuilder.create()
                .items(colorPicker) //.items pertenece a toolBar.builder
                .build();
        // Changes the shared currColor, which the ball tick also uses for the meter and trail
        // stroke; ball and inteBar are both assigned before the window can deliver any click.
        colorPicker.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                final Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();
                inteBar.setFill(newColor);
                ball.setFill(newColor);
                help_text.setFill(newColor);
                info.setFill(newColor);
            }
        });

        // Squashes the toolbar to 60% height so it fits beside the buttons.
        standardToolbar.setScaleY(0.6);
        standardToolbar.setOpacity(mid_opacity);

        final Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);
        mainPane.setCenter(fsButton);

        // Gives the corner pane a fixed preferred width, which the corner bindings above subtract.
        mainPane.setPrefWidth(500f);

        mainPane.setRight(standardToolbar);
        // Also creates buttonStart and buttonPause and their handlers.
        mainPane.setLeft(createControlBar());

        //Handler esta orientado a mostrar la Ventana completa
        fsButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                
                primaryStage.setFullScreen(true);
                ballPath.getElements().clear();
                
            }
        });
        //nivel de umbral
        inteLevel = new Slider(0, 1, 1);
        // The range from the constructor is overwritten: the threshold runs from 0 to 90 and
        // starts at 50, and the ball lifts only when levels[1] is at least this value.
        inteLevel.setMin(0);
        inteLevel.setMax(90);
        inteLevel.setValue(50.0);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10);
        inteLevel.setLayoutY(25);
        inteLevel.setUserData(false);
        inteLevel.setCursor(Cursor.HAND);
        Tooltip.install(inteLevel,
                new Tooltip("Umbral de detección de sonido"));
        //label to show the slider value
        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        // Caption and value sit above the slider at fixed positions and stay out of the layout
        // panes.
        final Label inteCaption = new Label("Umbral:");
        inteValue.setLayoutX(130.0);
        inteValue.setLayoutY(5);
        inteValue.setOpacity(0.7);
        inteCaption.setLayoutX(80.0);
        inteCaption.setLayoutY(5);
        inteCaption.setOpacity(0.7);
        //listener to update level label
        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            // Rounds to a whole number for display, for example 49.6 shows as "50".
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                inteValue.setText(String.format("%.0f", new_val));
            }
        });
        
        // Sets the maximum phonation width, 100 to 1200 ms and 250 by default; it only drives the
        // ruler width.
        ancho_fon = new Slider(0, 1, 1);
        ancho_fon.setMin(100);
        ancho_fon.setMax(1200);
        ancho_fon.setValue(250);
        ancho_fon.setOrientation(Orientation.HORIZONTAL);
        ancho_fon.setPrefWidth(150);
        ancho_fon.setLayoutX(10.0);
        // Kept at 95% of the scene height, so it stays near the bottom when the window resizes.
        ancho_fon.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
        ancho_fon.setUserData(false);
        ancho_fon.setCursor(Cursor.HAND);
        ancho_fon.setDisable(false);
        Tooltip.install(ancho_fon,
                new Tooltip("Ancho máximo del pulso de fonación (tiempo)"));
        
        //label to show the slider value
        final Label ancho_fonVal = new Label(Integer.toString((int) ancho_fon.getValue()));
        ancho_fonVal.setLayoutX(37.0);
        ancho_fonVal.layoutYProperty().bind(scene.heightProperty().multiply(0.915));
        ancho_fonVal.setOpacity(0.7);
        // Matches the slider's default of 250 until the listener takes over.
        ancho_fonVal.setText(String.format("250 ms"));
        //listener to update width label
        ancho_fon.valueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                ancho_fonVal.setText(String.format("%.0f ms", new_val));
            }
        });
        //LLAMA AL TIMER
        configureTimeline();

        ////////////Bloque dedicado a la creación del VUMETER para el umbral.
        inteBar = new Rectangle(15, 43, 40, 20);
        // The meter starts at 40 x 20 pixels; the ball tick rewrites its width on every frame.
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());

        ////////////Bloque dedicado a la creación del patrón de medición
        reglaT = new Rectangle(100, 92, 5, 20);
        reglaT.setArcWidth(5);
        reglaT.setArcHeight(5);
        // Width is 5 + ms / 12, so the default 250 ms gives about 25.8 pixels and 1200 ms gives
        // 105 pixels.
        reglaT.setWidth(5 + ancho_fon.getValue() / 12);
        reglaT.setFill(Color.LIGHTGREEN);
        reglaT.setCursor(Cursor.HAND);
        
        Tooltip.install(reglaT,
                new Tooltip("Patrón de medición en milisegundos"));
        // New translation equals translation at the press plus pointer travel since the press, so
        // the ruler keeps its grip offset under the cursor.
        reglaT.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent me) {
                final double dragX = me.getSceneX() - dragAnchor.getX();
                final double dragY = me.getSceneY() - dragAnchor.getY();
                //Calcular una nueva posición de arrastre
                final double newXPosition = initX + dragX;
                final double newYPosition = initY + dragY;
                //mover el patrón a la nueva posición
                reglaT.setTranslateX(newXPosition);
                reglaT.setTranslateY(newYPosition);
            }
        });
        reglaT.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent me) {
                //Obtener la configuración inicial del objeto arrastrado.
                initX = reglaT.getTranslateX();
                initY = reglaT.getTranslateY();
                //Guardar el punto del puntero del ratón
                //cuando el arrastre comienza 
                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
            }
        });
        // The clock's box sits at 2% of the height and 43% of the width, tracking window size.
        digitalClock.hBox.layoutYProperty().bind(scene.heightProperty().multiply(0.02));
        digitalClock.hBox.layoutXProperty().bind(scene.widthProperty().multiply(0.43));
        // digitalClock itself is the added node; the bindings above place its inner HBox within
        // it.
        root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar,reglaT,ancho_fon,ancho_fonVal,digitalClock);

        primaryStage.setScene(scene);
        primaryStage.show();
        //bola traslada
        setupBall(scene);
        // Stops the recording thread if one is running, so closing the window does not leave
        // capture active.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                if (estado == true) {
                    th_recorder9.detenGrabacion();
                    
                }
                estado = false;
            }
        });
    }
    /**
     * Each 47 ms frame adds real elapsed wall time, so the shown time does not depend on the frame
     * rate.
     */
    private void configureTimeline() {
        // Configura el temporizador
        
        time.setCycleCount(Animation.INDEFINITE);
        KeyFrame keyFrame = new KeyFrame(Duration.millis(47), new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                calculate();
            }

            private void calculate() {
                // The first tick after a reset starts counting from now, giving a delta of 0.
                if (lastClockTime == 0) {
                    lastClockTime = (int) System.currentTimeMillis();
                }
                // Both values are truncated to int the same way, so their difference stays correct
                // over short intervals because int subtraction wraps.
                int now = (int) System.currentTimeMillis();
                int delta = now - lastClockTime;
                elapsedMillis = elapsedMillis + delta;
                // For elapsedMillis 65432: hundredths = 6543 % 100 = 43, seconds = 65 % 60 = 5,
                // minutes = 1, shown as "01:05.43".
                hundredths = (elapsedMillis / 10) % 100;
                seconds = (elapsedMillis / 1000) % 60;
                int mins = (elapsedMillis / (1000 * 60)) % 60;
                refreshTimeDisplay(mins, seconds, hundredths);
                lastClockTime = now;
            }

            // Builds the 8-character "mm:ss.hh" string that refreshDigits splits into one
            // character per cell.
            public void refreshTimeDisplay(int mins, int seconds, int hundredths) {
                final String timeString = twoPlaces.format(mins) + ":"
                        + twoPlaces.format(seconds) + "."
                        + twoPlaces.format(hundredths);
                digitalClock.refreshDigits(timeString);
            }
        }, new KeyValue[0]);
        time.getKeyFrames().add(keyFrame);
    }

    /**
     * Called by JavaFX when the application exits; it stops the recording thread if estado shows
     * one is active.
     */
    @Override
    public void stop() {
        if (estado == true) {
            th_recorder9.detenGrabacion();
        }
        estado = false;
    }

    /**
     * Builds the ball, its level label and its timeline, and starts the animation at once, so the
     * ball drifts before Start is pressed.
     */
    private void setupBall(final Scene scene) {
        // Circle centred at (5, 300) with radius 85, in the same default color as currColor.
        ball = new Circle(5, 300, 85, Color.web("8099ff"));
        // Width minus width cancels out, so layoutX is always the radius, 85.
        ball.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(ball.getRadius()));
        // layoutY is half the scene height minus centerY 300, so the centre sits at mid-height: a
        // 600 pixel scene gives layoutY 0 and centre 300.
        ball.layoutYProperty().bind(scene.heightProperty().multiply(0.5).subtract(ball.centerYProperty()));
        ball.setEffect(new Lighting());
        //nivel de voz captado
        final Label inte_voice = new Label(Double.toString((int) levels[1])); //label donde se almacena levels de intensidad del sonido captado.
        
        inte_voice.setLayoutX(20.0);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);

        // Safe cast because start built the scene on a Group root.
        final Group root = (Group) scene.getRoot();

        // Replaces the placeholder timeline from createControlBar, so the Start handler plays this
        // one.
        ballTimeline = new Timeline();
        ballTimeline.setCycleCount(Timeline.INDEFINITE);
        // 8 ms per frame, about 125 ball updates per second.
        final KeyFrame moveFigure = new KeyFrame(
                
                //Variable para controlar el tiempo de delay entre circulos
                Duration.seconds(0.008),
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Right edge minus 1.9 radii, 161.5 pixels for radius 85, so the ball
                        // wraps only once it has mostly left the scene.
                        double xMaxS = ball.getBoundsInParent().getMaxX() - (ball.getRadius()*1.9);
                        xMinS = ball.getBoundsInParent().getMinX();
                        yMinS = ball.getBoundsInParent().getMinY();
			/* Animación para Recargar el  recorrdio  */
                     
                        if (xMaxS > scene.getWidth()) {
                            // Translation -85 + 60 = -25 brings the ball back to the left edge,
                            // and the trail is cleared for the new pass.
                            ball.setTranslateX(-ball.getRadius() + 60);
                            ballPath.getElements().clear();
                        }
                                       
                        //Incremento del temporizador auxiliar
                        if (levels[2] != 0 && levels[1] >= inteLevel.getValue() ) { //QUIERE HABLAR Y SE COMPARA SI SUPERA EL UMBRAL MINIMO
                            // Runs only when levels[2] is non-zero and levels[1] reaches the
                            // threshold; playing an already running timeline has no effect, so the
                            // clock keeps counting.
                            time.play(); //temporizador aux
                            // Lifts the ball 100 pixels and adds 0.5 pixels, so voiced ticks move
                            // 0.6 pixels right against 0.1 when silent.
                            ball.setTranslateY(-100);
                            ball.setTranslateX(ball.getTranslateX() + 0.5);
				//saltar con el sonido
                            //travel horizontally
                            anchorBall = new Point2D(xMinS + ball.getRadius(), yMinS);
                            ballPath.setStrokeWidth(1.5);
                            ballPath.setStroke(currColor);
                            ballPath.setSmooth(true);
                            
                            // Each voiced tick adds a point-sized segment at the ball's
                            // top-centre, so the trail marks only the voiced stretches.
                            ballPath.getElements().add(new MoveTo(anchorBall.getX(), anchorBall.getY()));
                            ballPath.getElements().add(new LineTo(anchorBall.getX(), anchorBall.getY()));
                        } else {
                            // Silence stops and zeroes the clock, so it always shows the length of
                            // the current voiced stretch only.
                            time.stop(); //temporizador aux
                            lastClockTime = 0;//Se resetea el temporizador
                            elapsedMillis = 0;//Se resetea el contador de milisegundos de funcionamiento
                            refreshTimeDisplay(0, 0, 0);
                           
                            ball.setTranslateY(0.0);
                        }

                        // Base drift for every tick: 0.1 pixel per 8 ms, about 12.5 pixels per
                        // second.
                        ball.setTranslateX(ball.getTranslateX() + 0.1); //Se utiliza para aumentar el movimiento 0.1
                        //lógica de animación
                        if (estado == true) {
                            // Copies the recorder thread's latest feature values into levels on
                            // the UI thread at each tick.
                            levels[1] = th_recorder9.features[1];//ingresar energia a analizar
                            levels[2] = th_recorder9.features[2];
                            //actualizar niveles de sonido
                            inteBar.setWidth(2 * levels[1] + 5);
                            reglaT.setWidth(5 + ancho_fon.getValue() / 12);
                            inteBar.setFill(currColor);
                            inte_voice.setText(Integer.toString((int) levels[1])+ " dB");
                            ancho_fon.setDisable(false);
                        } else {
                            // Without recording the meter returns to its resting size, and
                            // clearing levels[2] blocks the voiced branch until recording resumes.
                            inteBar.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            reglaT.setWidth(5+ ancho_fon.getValue() / 12);
                            inte_voice.setText("0 dB");
                            levels[2] = 0;
                            // Repeated every tick, so the width slider stays disabled until Start
                            // sets estado again.
                            ancho_fon.setDisable(true);
                        }
                    }
                    
                    // Local copy of the clock formatting, used here to show 00:00.00 on silent
                    // ticks.
                    private void refreshTimeDisplay(int mins, int seconds, int hundredths) {
                        final String timeString = twoPlaces.format(mins) + ":"
                                + twoPlaces.format(seconds) + "."
                                + twoPlaces.format(hundredths);
                        digitalClock.refreshDigits(timeString);
                    }
                    
                    
                    
                });
        // The trail is added after the ball, so its points draw over it.
        root.getChildren().addAll(ball, inte_voice, ballPath);
        ballTimeline.getKeyFrames().add(moveFigure);
        ballTimeline.play();
        
    }

    /**
     * Eight cells in one HBox: digit cells at 0, 1, 3, 4, 6 and 7, separators at 2 and 5;
     * refreshDigits expects an 8-character "mm:ss.hh" string.
     */
    private class DigitalClock extends Parent {

        private final HBox hBox = new HBox();
        public final Font FONT = new Font(16);
        private Text[] digits = new Text[8];
        private Group[] digitsGroup = new Group[8];
        //0,1,3,4 minutos y segundos
        //2,5 separadores : y .
        //6-7 centésimas, fondo rojo
        private int[] numbers = {0, 1, 3, 4, 6, 7};
        
        
        /**
         * Both configure steps must fill all eight digitsGroup slots before configureHbox adds the
         * array to the box.
         */
        DigitalClock() {
            configureDigits();
            configureDots();
            configureHbox();
            getChildren().addAll(hBox);
            
        }
        /**
         * Writes character i into cell i, separators included; a string shorter than 8 characters
         * makes substring throw.
         */
        public void refreshDigits(String time) {
            for (int i =0; i <digits.length; i++) {
                digits[i].setText(time.substring(i, i+1));
            }
        }
        private void configureDigits() {
            for (int i : numbers) {
                digits[i] = new Text("0");
                digits[i].setFont(FONT);
                digits[i].setTextOrigin(VPos.TOP);
                digits[i].setLayoutX(2.3);
                digits[i].setLayoutY(-1);
                Rectangle background;
                // Minute and second cells get a white face and black text; the hundredths cells 6
                // and 7 get a red face and white text.
                if (i < 6) {
                    background = createBackground(Color.web("#a39f91"), Color.web("#FFFFFF"));
                    digits[i].setFill(Color.web("#000000"));
                } else {
                    background = createBackground(Color.web("#bdbeb3"), Color.web("#FF0000"));
                    digits[i].setFill(Color.web("#FFFFFF"));
                }
                digitsGroup[i] = new Group(background, digits[i]);
            }
        }
        /**
         * Fills the two separator slots that configureDigits skips, since they are missing from
         * numbers.
         */
        private void configureDots() {
            // Configura :
            digits[2] = createDot(":");
            digitsGroup[2] = new Group(createDotBackground(), digits[2]);
            // Configura .
            digits[5] = createDot(".");
            digitsGroup[5] = new Group(createDotBackground(), digits[5]);
            
        }
        private Rectangle createDotBackground() {
            // Transparent 8 x 17 spacer that keeps separator cells narrower than the 14-pixel
            // digit cells.
            Rectangle temp = new Rectangle(8, 17, Color.TRANSPARENT);
            temp.setStroke(Color.TRANSPARENT);
            temp.setStrokeWidth(2);
            return temp;
        }
        private Text createDot(String string ) {
            Text temp = new Text(string);
            temp.setFill(Color.web("#000000"));
            temp.setFont(FONT);
            temp.setTextOrigin(VPos.TOP);
            temp.setLayoutX(1);
            temp.setLayoutY(-4);
            return temp;
        }
        private Rectangle createBackground(Color stroke, Color fill) {
            // 14 x 17 digit cell; caching keeps the lit background from being re-rendered on every
            // clock update.
            Rectangle temp = new Rectangle(14, 17, fill);
            temp.setStroke(stroke);
            temp.setStrokeWidth(2);
            temp.setEffect(new Lighting()); // simula iluminación
            temp.setCache(true);
            return temp;
        }
        
        private void configureHbox() {
            // Cells are added in array index order, which matches character order in the time
            // string.
            hBox.getChildren().addAll(digitsGroup);
            hBox.setSpacing(1.0);
            hBox.alignmentProperty().set(Pos.BOTTOM_CENTER);
        }
    }

    /**
     * Start creates and starts a fresh recorder and sets estado; Pause freezes the ball and stops
     * the recorder, and the two buttons enable each other in turn.
     */
    private HBox createControlBar() {
        //Creación de botones.
        buttonStart = new Button("Iniciar");
        buttonPause = new Button("Pausa");
        // Pause stays disabled until Start, so it cannot act before a recorder exists.
        buttonPause.setDisable(true);
        //Cargar el circulo para luego aplicar el aninmación
        ballTimeline = new Timeline();
        
        buttonStart.setOnAction(new EventHandler< ActionEvent>() {
            
            @Override
            public void handle(final ActionEvent t) {
                // The ball timeline is already playing from setupBall, so this resumes it after a
                // pause.
                ballTimeline.play();
                th_recorder9 = new VoiceRecorder();
                th_recorder9.start();
                estado = true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
                ancho_fon.setDisable(false);
                
                
                
            }
        });
        
        buttonPause.setOnAction(new EventHandler< ActionEvent>() {
            
            @Override
            public void handle(final ActionEvent t) {
                // Freezes the ball; the recorder is stopped only if estado shows one was started.
                ballTimeline.pause();
                if (estado == true) {
                    th_recorder9.detenGrabacion(); //Comando para dettener el hilo
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                   
                }
                estado = false;
                ancho_fon.setDisable(true);
                

            }
        });
        
        
        // Buttons spaced 10 pixels apart with a 5-pixel left pad, returned for the pane's left
        // slot.
        final HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);

        //Envio los botones compact a la ventana.
        return hBox1;
        
    }
}
