/*
 * A JavaFX game in which blowing into the microphone turns three animated windmills. Start creates
 * and launches an AudioCaptureThread and sets the static estado flag. A timeline ticking every 8
 * ms copies entries 1 and 2 of that thread's levels array into this object's levels and resizes
 * the level bar. It plays the windmills at speeds scaled by levels[1], but only while levels[2] is
 * 0 and levels[1] reaches the slider threshold. Pause, window close and stop all stop the thread
 * only while estado is true, so none of them touch th_recorder9 before Start has created it.
 */
package audio.section3.section3_02;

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

public class Soplo_2kid  extends Application {

    // hilo de grabación
    private static AudioCaptureThread th_recorder9;

   
    /**
     * Windmill images; each ImageView begins by showing the WIDTH by HEIGHT region at OFFSET_X,
     * OFFSET_Y through its viewport.
     */
    private static final Image MOLINO1_IMAGE = new Image("/data/img/molino1.png");
    private static final Image MOLINO2_IMAGE = new Image("/data/img/molino2.png");
    private static final Image MOLINO3_IMAGE = new Image("/data/img/molino3.png");
    
    
    /**
     * Frame count, column count and cell geometry passed to Sprite; the same values serve all
     * three windmills.
     */
    private static final int COLUMNS  =   10;
    private static final int COUNT    =  10;
    private static final int OFFSET_X =  0;
    private static final int OFFSET_Y =  0;
    private static final int WIDTH    =  212;
    private static final int HEIGHT   =  265;
    
     
    /**
     * True from a Start press until Pause, window close or stop; it guards every use of
     * th_recorder9 and switches the timeline between live and idle display.
     */
    public static boolean estado;
    /**
     * Local copy of the recorder's output; only indexes 1 and 2 are used, index 1 as the shown
     * level and threshold input, index 2 as a gate that must be 0 for the windmills to turn.
     */
    double []levels = new double[3];
    
    Timeline timeline;
    Timeline tl;
    static int dx=1;
    static int dy=1;
    static int dxs=1;
    static int dys=1;
    
    Rectangle inteBar;
    Slider inteLevel;
    RotateTransition rotateTransition;


    /**
     * Shared opacity that keeps the overlay controls half transparent over the background.
     */
    public static final double mid_opacity = 0.5 ;
    Color currColor;
    Button buttonStart;
    Button buttonPause;
   
    ImageView spriteMolino1;
    ImageView spriteMolino2;
    ImageView spriteMolino3;
    

    Animation animation;
    Animation animation2;
    Animation animation3;

    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Builds the scene graph and calls buildAnimations after show; inteBar is created late in this
     * method, so the colour picker handler depends on firing only after start has returned.
     */
    @Override
    public void start(final Stage primaryStage) {
        estado = false;
        levels = new double[3];
        final double SUNX = 50;
        final double SUNY = 50;
        primaryStage.setTitle("Intensidad del soplo - Molinos");
        Group root = new Group();
        Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);

        // Fondo de la escena
        ImageView imv = new ImageView();
        Image image2 = new Image(Soplo_2kid.class.getResourceAsStream("/data/img/wall11.jpg"));
        imv.setImage(image2);

        root.getChildren().add(imv);
  
        // The background stretches with the window because its fit size follows the scene size.
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());

        // Sol
        Group sun = new Group();

        final Circle sunCircle = new Circle(SUNX, SUNY, 50);
        sunCircle.setFill(Color.YELLOW);
        sun.getChildren().add(sunCircle);

        ArcBuilder ab = ArcBuilder.create().centerX(SUNX).centerY(SUNY)
                .radiusX(270).radiusY(270).length(15).type(ArcType.ROUND)
                .fill(Color.YELLOW).opacity(0.2);

        // Twelve 15-degree rays start 30 degrees apart (i = 3 starts at 90), so rays alternate
        // with equal gaps around the circle.
        for (int i = 0; i < 12; i++) {
            Arc a = ab.startAngle(2 * i * 15).build();
            sun.getChildren().add(a);
        }
        
        sun.layoutXProperty().bind(scene.widthProperty().subtract(200));
        // getLayoutY is read once when the binding is built, so it is a fixed offset; with a new
        // Group's layoutY of 0 the sun sits at a tenth of the scene height, 60 px at 600.
        sun.layoutYProperty().bind((scene.heightProperty().subtract(sun.getLayoutY())).multiply(0.1));

        // One turn every 72 seconds, repeating without end (a cycle count of -1 is indefinite);
        // the timeline plays it only while recording and pauses it otherwise.
        rotateTransition = new RotateTransition(Duration.millis(72000), sun);
        rotateTransition.setFromAngle(0);
        rotateTransition.setToAngle(360);
        rotateTransition.setInterpolator(Interpolator.LINEAR);
        rotateTransition.setCycleCount(-1);
        
        currColor = Color.web("80b3b3");
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text(25, 25, "?");
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40);
     
        help_text.setOpacity(mid_opacity);
   
        Font serif = Font.font( "Serif", 23);
        help_text.setFont(serif);
        help_text.setFill( Color.web("1c89f4"));
       
        help_text.setEffect(new Lighting());
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45);
        Tooltip.install(info, new Tooltip("Juego de intensidad de soplo.\n\n - Establece un umbral mínimo para la detección de sonido\n - Haz click en iniciar\n - Sopla y haz girar los molinos."));

        
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);
        rt.setCycleCount(-1);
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
        // Leaving restores currColor rather than the starting colour, so a colour picked earlier
        // survives the hover.
        info.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });

        
        BorderPane mainPane = new BorderPane();
        // Pins the pane to the bottom-right corner with a 2 px margin; the binding follows both
        // the scene size and the pane's own size.
        mainPane.layoutXProperty().bind(((scene.widthProperty().subtract(mainPane.widthProperty()))).subtract(2));
        mainPane.layoutYProperty().bind(((scene.heightProperty().subtract(mainPane.heightProperty())).subtract(2)));


        root.getChildren().addAll(mainPane, sun, info, help_text);
  
        final ColorPicker colorPicker = new ColorPicker(currColor);
        final ToolBar standardToolbar = ToolBarBuilder.create()
                .items(colorPicker)
                .build();
       
        // Stores the choice in currColor, which the mouse-exit handler and the timeline reuse;
        // inteBar already exists by the time a user can fire this.
        colorPicker.setOnAction(new EventHandler() {
            public void handle(Event t) {
                Color newColor  = colorPicker.getValue();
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

        mainPane.setLeft(buildControls());

        fsButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });
        
        // The constructor range is replaced at once: the threshold runs from 0 to 90, starts at
        // 50, and is compared directly with levels[1].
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
        
        
        // The label starts at 50; the listener below formats each new value with %.0f, so 49.6
        // shows as 50.
        Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        Label inteCaption = new Label("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);

        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov,
                Number old_val, Number new_val) {
                    inteValue.setText(String.format("%.0f", new_val));
            }
        });

     
        // Level bar whose width the timeline sets from the level while recording and resets to 40
        // otherwise.
        inteBar = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
       
        root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar);

        primaryStage.setScene(scene);
        primaryStage.show();

        buildAnimations(scene);

        // Closing the window stops capture only while a thread runs; clearing estado means the
        // later stop call skips it.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent we) {
                    if (estado)
                        th_recorder9.detenGrabacion();
                    estado = false; 
                }
            });

    }

    /**
     * Runs when the application exits, with the same guard as the close handler, so a thread
     * already stopped by closing is not stopped again.
     */
    @Override public void stop() {
        if (estado)
            th_recorder9.detenGrabacion();
        estado=false;
    }
    
    /**
     * Creates the three windmills and the 8 ms timeline that ties audio levels to the display; it
     * requires the scene root to be a Group.
     */
    private void buildAnimations(Scene scene) {

        spriteMolino1 = new ImageView(MOLINO1_IMAGE);
        spriteMolino1.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        spriteMolino1.layoutXProperty().bind(scene.widthProperty().multiply(0.16));
        // layoutY places the top edge, so subtracting HEIGHT sets the windmill's base at 82% of
        // the scene height: at 600 px, 492 − 265 = 227.
        spriteMolino1.layoutYProperty().bind((scene.heightProperty().multiply(0.82)).subtract(HEIGHT));
        
        // Each windmill loops from the start; the first timeline tick pauses it unless the gate
        // passes.
        animation = new Sprite(spriteMolino1, Duration.millis(850), COUNT, COLUMNS,
                               OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation.setCycleCount(-1);
        animation.play();

        spriteMolino2 = new ImageView(MOLINO2_IMAGE);
        spriteMolino2.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        spriteMolino2.layoutXProperty().bind(scene.widthProperty().multiply(0.43));
        spriteMolino2.layoutYProperty().bind((scene.heightProperty().multiply(0.73)).subtract(HEIGHT));
        animation2 = new Sprite(spriteMolino2, Duration.millis(850), COUNT, COLUMNS,
                               OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation2.setCycleCount(-1);
        animation2.play();

        
        spriteMolino3 = new ImageView(MOLINO3_IMAGE);
        spriteMolino3.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        spriteMolino3.layoutXProperty().bind(scene.widthProperty().multiply(0.7));
        spriteMolino3.layoutYProperty().bind((scene.heightProperty().multiply(0.65)).subtract(HEIGHT));
        animation3 = new Sprite(spriteMolino3, Duration.millis(850), COUNT, COLUMNS,
                               OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation3.setCycleCount(-1);
        animation3.play();

        
       // Shows 0.0 at first because levels is all zeros; the first tick replaces it with a dB
       // text.
       final Label inte_voice = new Label(Double.toString((int)levels[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);
      
        
        
        // The cast holds because start builds the scene on a Group.
        final Group root = (Group) scene.getRoot();
        tl = new Timeline();
        tl.setCycleCount(-1);
        // Each tick first plays or pauses the windmills with the values copied on the previous
        // tick, then refreshes levels, so the windmills lag the recorder by one tick.
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008), new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    
                    // los molinos giran solo si el nivel supera el umbral
                    if((levels[2]==0) && (levels[1]>=inteLevel.getValue())){
                       
                         
                         animation.play();
                         animation2.play();
                         animation3.play();
                         // Rates rise linearly with the level and differ per windmill: at
                         // levels[1] = 60 they are 3.2, 2.6 and 2.0, so the leftmost windmill
                         // turns fastest.
                         animation.setRate((( 0.12*levels[1])-4));
                         animation2.setRate(((0.11*levels[1]) -4));
                         animation3.setRate(( (0.10*levels[1])-4));
                       
                   }else{
                       animation.pause();
                       animation2.pause();
                       animation3.pause();
                      
                   }

                    if (estado) {
                        // th_recorder9 is used only under estado; before its first analysis the
                        // thread holds its constructor's 13-element zero array, so indexes 1 and 2
                        // exist and read 0.
                        levels[1] = th_recorder9.levels[1];
                        levels[2] = th_recorder9.levels[2];
                        // Width grows twice as fast as the level: 50 gives 105 px.
                        inteBar.setWidth((2*levels[1]) + 5);
                        inteBar.setFill(currColor);
                        inte_voice.setText(Integer.toString((int)levels[1]) + " dB");
                        rotateTransition.play();
                        
                    } else {
                        inteBar.setWidth(40);
                        inteBar.setFill(Color.WHITESMOKE);
                        inte_voice.setText("0 dB");
                      
                        // Zeroing both entries makes the next tick's gate compare 0 with the
                        // threshold, which fails for any threshold above 0.
                        levels[1] = 0;
                        levels[2] = 0;
                        rotateTransition.pause();     
                    }
                }
            });

        // Added last so the level text and the windmills draw above the background and the sun.
        root.getChildren().addAll(inte_voice, spriteMolino1, spriteMolino2, spriteMolino3);
        tl.getKeyFrames().add(moveFigure);
        tl.play();
    }
    
    /**
     * Start and Pause enable each other, so each Start–Pause cycle launches exactly one capture
     * thread.
     */
    private HBox buildControls() {
        buttonStart = new Button("Iniciar");
        buttonPause = new Button("Pausa");
        buttonPause.setDisable(true);
        final Timeline buttonsTimeline = new Timeline();
        
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent t) {
                    buttonsTimeline.play();
                    // A new thread on every press, because a Java Thread cannot be started twice.
                    th_recorder9 = new AudioCaptureThread();
                    th_recorder9.start();
                    // Set after the thread is assigned, so the timeline never reads a null
                    // th_recorder9.
                    estado = true;
                    buttonStart.setDisable(true);
                    buttonPause.setDisable(false);
                }
            });
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent t) {
                    buttonsTimeline.pause();
                    // The guard keeps Pause from stopping a thread that was never created or has
                    // already been stopped.
                    if (estado) {
                        th_recorder9.detenGrabacion();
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

        return hBox1;

    }
    
    
    

}
