/*
 * Runs a voice-intensity game window in which a sailboat sprite moves right while the microphone
 * level from a VoiceAnalyzer thread is above a threshold slider. start builds the scene: a scaled
 * background, a rotating sun, a help icon, a colour picker, a full-screen button and Start/Pause
 * controls. animateShip then drives an 8 ms Timeline that polls the analyzer and moves the ship.
 * The static estado flag is the shared state: Start sets it after launching a new analyzer, Pause,
 * window close and stop clear it after halting recording, and each timeline tick reads it to
 * decide whether to poll features or show an idle bar.
 */
package voice.section2.section2_02;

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

public class Inte_2kid extends Application {

    /**
     * Recreated on each Start press and null until the first one, which is why every call on it is
     * guarded by estado.
     */
    private static VoiceAnalyzer th_recorder9;
    
    private final static Image SHIP_IMAGE = new Image("/data/img/ship.png");
    private final static int COLUMNS =  3;
    private final static int COUNT   =  3;
    private final static int OFFSET_X = 0;
    private final static int OFFSET_Y = 0;
    private final static int WIDTH   = 250;
    private final static int HEIGHT  = 250;

    /**
     * True only while an analyzer is recording; once it is false the timeline stops reading
     * features and clears levels[2].
     */
    public static boolean estado;
    
    /**
     * Local copy of analyzer output: index 1 is compared with the threshold and shown in dB, and
     * index 2 must be non-zero for the ship to move; index 0 is not read.
     */
    double levels[] = new double[3];
    Timeline timeline;
    static int dx = 1, dy = 1 ;
    static int dxs = 1, dys = 1 ;
    Rectangle inteBar;
    Slider inteLevel;
    RotateTransition rotateTransition;
    public static final double mid_opacity = 0.5;
    /**
     * Colour picked by the user; the hover exit handler and every recording tick reapply it, so
     * the choice survives highlighting.
     */
    Color currColor;
    Button buttonStart, buttonPause;
    
    public static void main(String[] args) {
        launch(args);        
    }

    @Override
    public void start(final Stage primaryStage) {
    
        estado = false;
        levels = new double[3];
        final double SUNX = 50.0;
        final double SUNY = 50.0;
        
        primaryStage.setTitle("Intensidad de la voz - Velero");
        Group root = new Group();
        Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);
        ImageView imv = new ImageView();
        Image image2 = new Image(Inte_2kid.class.getResourceAsStream( "/data/img/wall7.jpg"));
        imv.setImage(image2);
        root.getChildren().add(imv);

        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());

        Group sun = new Group();
        Circle sunCircle = new Circle(SUNX, SUNY, 50);
        sunCircle.setFill(Color.YELLOW);
        sun.getChildren().add(sunCircle);
        // One builder is reused for all twelve rays; each 15-degree wedge starts at 2*i*15, so
        // rays begin at 0, 30, ... 330 degrees with a 15-degree gap between them.
        ArcBuilder ab = ArcBuilder.create().centerX(SUNX).centerY(SUNY).radiusX(270).radiusY(270).length(15).type(ArcType.ROUND).fill(Color.YELLOW).opacity(0.2);
        for (int i = 0; i < 12; i++) {
            Arc a = ab.startAngle(2 * i * 15).build();
            sun.getChildren().add(a);
        }
        
        sun.layoutXProperty().bind(scene.widthProperty().subtract(200));
        // getLayoutY is read once, while it is still 0, so the sun sits at a tenth of the scene
        // height, e.g. 60 px for a 600 px scene.
        sun.layoutYProperty().bind( scene.heightProperty().subtract(sun.getLayoutY()).multiply(0.1));

        // One full turn every 72 seconds; the ship timeline plays it only while recording and
        // pauses it otherwise.
        rotateTransition = new RotateTransition(Duration.millis(72000), sun);
        rotateTransition.setFromAngle(0f);
        rotateTransition.setToAngle(360f);
        rotateTransition.setInterpolator(Interpolator.LINEAR);
        rotateTransition.setCycleCount(RotateTransition.INDEFINITE);

        currColor = Color.web("ccffff");
        Color normalInfoColor = currColor; 
        Color highlightedInfoColor = Color.web("8066cc");
        
        Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND );
        Text help_text = new Text(25, 25, "?" );
        
        help_text.layoutXProperty().bind( scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);
        final Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);        
        help_text.setFill(Color.web("1c89f4"));
        help_text.setEffect(new Lighting());
        
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind( scene.widthProperty().subtract(70));
        info.setY(45);
 
        Tooltip.install(info, new Tooltip("Juego de intensidad de voz.\n\n - Establece un umbral mínimo para la detección de sonido\n - Haz click en iniciar\n - Mueve el barquito con el volumen de tu voz."));
        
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
                // Restores currColor rather than the initial colour, so a colour picked in the
                // meantime is kept after hovering.
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });
        

        BorderPane mainPane = new BorderPane();
        // Pins the control pane to the bottom-right corner with a 2 px margin, tracking both the
        // scene size and the pane's own size.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
        
        root.getChildren().addAll(mainPane, sun, info, help_text);


        ColorPicker colorPicker = new ColorPicker(currColor);
        ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();                                
        // Recolours the level bar at once; inteBar is assigned further down but before any picker
        // action can fire, and while recording the timeline refills it with currColor on every
        // tick anyway.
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
            @Override public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }   
        });        

        // The range ends up 0..90 with 50 selected, because the setters below override the
        // constructor arguments.
        inteLevel = new Slider(0,1, 1);
        inteLevel.setMin(0);
        inteLevel.setMax(90);
        inteLevel.setValue(50);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10);
        inteLevel.setLayoutY(25);        
        inteLevel.setUserData(false);        
        inteLevel.setCursor(Cursor.HAND );
        
        Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido"));

        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        final Label inteCaption = new Label("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);

        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
                // Shows the threshold rounded to whole units, e.g. 49.6 displays as 50.
                inteValue.setText(String.format("%.0f", new_val));
            }
        });        

        // Level meter: 40 px wide when idle and 2*level+5 while recording.
        inteBar = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
        root.getChildren().addAll(inteCaption,inteLevel, inteValue, inteBar);                

        primaryStage.setScene(scene);
        primaryStage.show();
        animateShip(scene);

        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                if (estado) {  th_recorder9.detenGrabacion(); }
                estado = false;
            }
        }); 
    }
    
    @Override
    public void stop(){
        // Guarded by estado, so if the close handler already stopped recording it is not stopped a
        // second time.
        if (estado) {  th_recorder9.detenGrabacion(); }
        estado = false;
    }
    
    private void animateShip(final Scene scene) {
        final ImageView spriteShip2 = new ImageView(SHIP_IMAGE);
        spriteShip2.setViewport(new Rectangle2D(0, 0, WIDTH, HEIGHT));        
        // width - width + 5 always evaluates to 5, so the ship's base position stays 5 px from the
        // left and horizontal motion is done entirely through translateX.
        spriteShip2.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));        
        // Puts the ship's bottom edge at 60% of the scene height, e.g. 600*0.6-250 = 110 px for
        // its top.
        spriteShip2.layoutYProperty().bind(scene.heightProperty().multiply(0.6).subtract(HEIGHT));

        // Loops the ship frames every 500 ms, handing Sprite 3 frames laid out in 3 columns of
        // 250x250 cells.
        final Animation animation = new Sprite(spriteShip2, Duration.millis(500), COUNT, COLUMNS, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation.setCycleCount(Animation.INDEFINITE);
        animation.play();

        final Label inte_voice = new Label(Double.toString((int) levels[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);        
        
        final Group root = (Group) scene.getRoot();
        Timeline tl = new Timeline();
        tl.setCycleCount(Animation.INDEFINITE);
        // Fires every 8 ms; each tick first moves the ship using the levels stored on the previous
        // tick and then refreshes them from the analyzer.
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008), new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                double yMinS = spriteShip2.getBoundsInParent().getMinY();
                // A point 40 px inside the ship's left edge (right edge minus 250 plus 40), used
                // as the wrap trigger.
                double xMaxS = spriteShip2.getBoundsInParent().getMaxX()-WIDTH+40;
                double yMaxS = spriteShip2.getBoundsInParent().getMaxY();

                // Limite
                if (xMaxS > scene.getWidth()) { 
                    // Wraps the ship back to the left; with layoutX 5 and an 800 px scene this
                    // triggers once translateX passes 755, and -210 puts the ship at -205..45, so
                    // it re-enters with only its rightmost 45 px visible.
                    spriteShip2.setTranslateX(-210);
                    dxs *= 1;
                }
                if (yMinS < 0 || yMaxS > scene.getHeight() ) { dys *= -1; }

                // Speed grows with how far the level is above the threshold, truncated to whole
                // units: a level of 70.8 against a threshold of 50 gives (int)20.8 = 20, times 0.2
                // = 4 px per tick, and at exactly the threshold the step is 0.
                if (levels[2] != 0 && (levels[1] >= inteLevel.getValue())) {
                    spriteShip2.setTranslateX(spriteShip2.getTranslateX() + 0.2*(int) (levels[1]-inteLevel.getValue()));                    
                } else { 
                    spriteShip2.setTranslateX(spriteShip2.getTranslateX() + 0.0);                                          
                }

                if (estado) {
                    // Until the analyzer has processed its first frame these read the zeros of its
                    // initial array, so the ship stays still.
                    levels[1] = th_recorder9.features[1];
                    levels[2] = th_recorder9.features[2];
                    // The bar grows 2 px per unit, e.g. a level of 60 gives 125 px.
                    inteBar.setWidth(2*levels[1]+5);
                    inteBar.setFill(currColor);
                    inte_voice.setText(Integer.toString((int) levels[1])+" dB");
                    rotateTransition.play();
                } else {                    
                    inteBar.setWidth(40);
                    inteBar.setFill(Color.WHITESMOKE);
                    inte_voice.setText("0 dB");
                    // Clearing levels[2] is what stops the ship after Pause, since levels[1] keeps
                    // its last value.
                    levels[2] = 0;
                    rotateTransition.pause();
                }
            }
        });
        root.getChildren().addAll(inte_voice, spriteShip2);
        tl.getKeyFrames().add(moveFigure);
        tl.play();        
    }

    private HBox createNavigation() {
        buttonStart = new Button("Iniciar");
        buttonPause = new Button("Pausa");
        // Only one of Start and Pause is enabled at a time, which keeps a second analyzer from
        // being started while one is recording.
        buttonPause.setDisable(true);        

        final Timeline tl = new Timeline();
        
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) {
                tl.play();
                // A new analyzer is created on each press because a Java Thread cannot be started
                // twice, and Pause ends the previous thread's run loop.
                th_recorder9 = new VoiceAnalyzer();
                th_recorder9.start();
                estado = true;
                buttonStart.setDisable(true); 
                buttonPause.setDisable(false); 
            }
        });

        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) {
                tl.pause();
                // The guard skips stopping and re-enabling the buttons when nothing is recording.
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
