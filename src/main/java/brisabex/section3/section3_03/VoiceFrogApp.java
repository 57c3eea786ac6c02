/*
 * A JavaFX window where microphone level moves a frog image: while recording, features[1] must
 * reach the threshold slider and features[2] must be non-zero, and then the frog drifts up and to
 * the right; otherwise it falls back down. Start creates and starts a VoiceRecorder thread and
 * sets the shared static estado flag, and Pause, window close and stop() end that thread. An 8 ms
 * movementTimeline polls the recorder, copies its values into features, and updates the level bar,
 * the label and the sun rotation. A 47 ms stopwatch timeline runs while the voice stays above the
 * threshold and is reset to 00:00.00 as soon as it drops.
 */
package brisabex.section3.section3_03;

import animation.Sprite;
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
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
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
 * Juego de ataque vocal: detección de sonido.
 *
 * ENtrada: sonido pitido 
 * Salida: movimiento de la rana
 */
public class VoiceFrogApp extends Application {
    
    /**
     * Replaced by a new recorder on each Start click and static so every handler shares it; it is
     * read only while estado is true and is stopped with detenGrabacion on Pause, close request or
     * stop().
     */
    private static VoiceRecorder th_recorder9;
    /**
     * Loaded from the classpath when the class initialises; setupSprite shows one WIDTH×HEIGHT
     * cell of it through a viewport.
     */
    private static final Image RANA_IMAGE= new Image("/data/img/rana.png");
    private static final int COLUMNS  = 8;
    private static final int COUNT    = 8;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    /**
     * Used both for the viewport and for placing the frog, so changing them moves its resting
     * height as well as its size.
     */
    private static final int WIDTH    = 150;
    private static final int HEIGHT   = 150;   
    /**
     * True between a Start click and the next Pause, close or stop; the movement tick reads
     * recorder values only while it is set, and the stop paths call detenGrabacion only when it is
     * set.
     */
    public static boolean estado; 
    /**
     * Local copy of the recorder's output: index 1 is compared with the threshold and sets the bar
     * width, and index 2 must be non-zero for the frog to move.
     */
    double features[] = new double[3]; 
    
    Timeline timeline,movementTimeline;
    
    static int dx = 1;
    static int dy = 1;
    static int dxs = 1;
    static int dys = 1;
    /**
     * Its width follows the level as 2*features[1]+5, so 40 dB gives 85 px; it is reset to 40 px
     * and whitesmoke while not recording.
     */
    Rectangle inteBar;
    Slider inteLevel,ancho_fon;
 
    /**
     * Sun rotation, played on every movement tick while recording and paused on every tick
     * otherwise.
     */
    RotateTransition rotateTransition;
    public static final double mid_opacity = 0.5;
    /**
     * Shared by the colour picker, the mouse-exit handler and the movement tick, which repaints
     * inteBar with it on each tick, so a new picker colour sticks.
     */
    Color currColor;

    Button buttonStart;
    Button buttonPause;   
    ImageView spriteRana; 
    Animation animation;

    /**
     * Accumulated by the stopwatch keyframe and zeroed by the movement tick whenever the voice
     * drops below the threshold.
     */
    private int elapsedMillis = 0;
    /**
     * Zero means the clock is not started: the next stopwatch tick seeds it with the current time,
     * so its first delta is 0.
     */
    private int lastClockTime = 0;    
    

    /**
     * Pads to two digits (5 becomes "05"), which keeps the clock string at exactly 8 characters,
     * mm:ss.hh, one per slot in DigitalClockDisplay.
     */
    private DecimalFormat twoPlaces = new DecimalFormat("00");
    /**
     * Stopwatch timeline; configureTimeline gives it a keyframe, but only the movement tick plays
     * and stops it.
     */
    private Timeline time = new Timeline();
    private final DigitalClockDisplay digitalClock = new DigitalClockDisplay();
    int hundredths;
    int seconds;
      
   
    /**
     * launchea el programa
     */
    public static void main(String[] args) {
        // Creates the application instance and calls start on the JavaFX application thread.
        Application.launch(args);
    }

    /**
     * crea la GUI
     */
     @Override
    public void start(final Stage primaryStage) {
           // Resets the shared static flag so a new window starts in the not-recording state.
           estado=false;
           features = new double[3];
        final double SUNX = 50;
        final double SUNY = 50;
        
        primaryStage.setTitle("Ataque vocal - Rana");
        Group root = new Group(); 
        // Most nodes below bind to this scene's width or height, so they follow resizing and full
        // screen.
        final Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);
        
        //BAckGROUND
        ImageView imv = new ImageView();
        Image image2 = new Image(VoiceFrogApp.class.getResourceAsStream( "/data/img/wall99.png" ));
        imv.setImage(image2);
        root.getChildren().add(imv);
        // The background is stretched to the scene size by binding rather than scaled once.
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());              
                      
        final Group sun = new Group();
        Circle sunCircle = new Circle(SUNX, SUNY, 50);
        sunCircle.setFill(Color.YELLOW);
        sun.getChildren().add(sunCircle);
        
        // The builder is reused in the loop; each build() produces a new Arc with the start angle
        // set just before it.
        ArcBuilder ab = ArcBuilder.create()
                .centerX(SUNX)
                .centerY(SUNY)
                .radiusX(270)
                .radiusY(270)
                .length(15)
                .type(ArcType.ROUND)
                .fill(Color.YELLOW)
                .opacity(0.2);
        
        // rayos del sol 
        for (int i = 0; i < 12; i++) {
            // Start angles 0, 30, …, 330 give 12 rays of 15 degrees separated by 15-degree gaps.
            Arc a = ab.startAngle(2*i*15)
                    .build();
            sun.getChildren().add(a);
        }
        // The sun centre sits 200 px left of the right edge; for y, sun.getLayoutY() is read once
        // at bind time (0), so a 600 px high scene gives 60.
        sun.layoutXProperty().bind(scene.widthProperty().subtract(200));
        sun.layoutYProperty().bind(
                scene.heightProperty().subtract(sun.getLayoutY()).
                multiply(0.1));

        // One full turn every 72 s at constant speed, repeated indefinitely; the movement tick
        // decides when it plays.
        rotateTransition = new RotateTransition(Duration.millis(72000), sun);
        rotateTransition.setFromAngle(0);
        rotateTransition.setToAngle(360);
        rotateTransition.setInterpolator(Interpolator.LINEAR);
        rotateTransition.setCycleCount(RotateTransition.INDEFINITE);

        // controles texto informacion 
        currColor = Color.web("80b380");
        // Hover uses highlightedInfoColor, while mouse exit restores currColor rather than this
        // value, so a colour picked later is kept.
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");
        // A 22×22 square that spins once every 5 s (rt below) and carries the help tooltip.
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);

        // creo control 
        final Text help_text = new Text(25, 25, "?");
        // The "?" stays 90 px and the square 70 px from the right edge whatever the window width.
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);        
        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(currColor);
        help_text.setEffect(new Lighting());            
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45);
            Tooltip.install(
                info,
                new Tooltip("Juego de ataque vocal.\n\n" +
                        " - Establece un umbral mínimo para la detección de sonido\n" +
                        " - Haz click en iniciar\n - Mueve la rana con los golpes de voz."));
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
                 help_text.setFill(currColor);
               info.setFill(currColor);
            }
        });
        // Bound so its bottom-right corner stays 2 px inside the scene's bottom-right corner;
        // because it uses its own width and height, it follows both resizing and content changes.
        BorderPane mainPane = new BorderPane();        
        mainPane.layoutXProperty().bind(scene.widthProperty().
                subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().
                subtract(mainPane.heightProperty()).subtract(2));
        
        // Children added later are drawn on top, so the sun, square and "?" lie above the bottom
        // bar.
        root.getChildren().addAll(mainPane, sun, info, help_text);
                
        // selector de color
        final ColorPicker colorPicker = new ColorPicker(currColor);
        ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
   
        // inteBar is only assigned further down, but this handler runs only on a user action after
        // start has finished, so the field is set by then.
        colorPicker.setOnAction(new EventHandler() {
            @Override public void handle(Event t) {
                Color newColor = colorPicker.getValue();
                currColor=colorPicker.getValue();
                inteBar.setFill(newColor);
                help_text.setFill(newColor);
                info.setFill(newColor);

            }
        });
        // The picker toolbar is squeezed to 60% height and half opacity so it stays unobtrusive.
        standardToolbar.setScaleY(0.6);
        standardToolbar.setOpacity(mid_opacity);
        
        
        //bottom toolbars
        Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        // Left slot holds the Start/Pause bar, which owns the recorder lifecycle.
        mainPane.setLeft(createControlBar());
        
         fsButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override 
            public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });
         
            // The constructor range is overridden at once: threshold 0 to 90, default 50, in the
            // same units as features[1], which the label shows as dB.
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
            Tooltip.install(inteLevel,new Tooltip("Umbral de detección de sonido"));

            // Starts as "50" and is then kept in sync by the listener with no decimals, e.g. 63.7
            // becomes "64".
            final Label inteValue = new Label(Integer.toString((int)inteLevel.getValue()));
            Label inteCaption= new Label("Umbral:");
            inteValue.setLayoutX(130);
            inteValue.setLayoutY(5);
            inteValue.setOpacity(0.7);
            inteCaption.setLayoutX(80);
            inteCaption.setLayoutY(5);
            inteCaption.setOpacity(0.7);
         
            inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            @Override public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                inteValue.setText(String.format("%.0f", new_val));
            }
        });
            
            // Range 100 to 1000, default 250; its label is set to "250 ms" directly and then
            // follows the listener.
            ancho_fon = new Slider(0, 1, 1);
            ancho_fon.setMin(100);
            ancho_fon.setMax(1000);
            ancho_fon.setValue(250);
            ancho_fon.setOrientation(Orientation.HORIZONTAL);
            ancho_fon.setPrefWidth(90);
            ancho_fon.setLayoutX(10);
            // Kept at 95% of the scene height, with its label just above at 91.5%.
            ancho_fon.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
            ancho_fon.setUserData(false);      
            ancho_fon.setCursor(Cursor.HAND);
            Tooltip.install(ancho_fon, new Tooltip("Ancho máximo del pulso de fonación (tiempo)"));
            final Label ancho_fonVal = new Label(Integer.toString((int)ancho_fon.getValue()));
            ancho_fonVal.setLayoutX(37);
            ancho_fonVal.layoutYProperty().bind(scene.heightProperty().multiply(0.915));
            ancho_fonVal.setOpacity(0.7);  
            ancho_fonVal.setText(String.format("250 ms"));
           
         ancho_fon.valueProperty().addListener(new ChangeListener<Number>() {
            @Override public void changed(ObservableValue<? extends Number> ov,
                    Number old_val, Number new_val) {
                ancho_fonVal.setText(String.format("%.0f ms", new_val));
            }
        });

         // Only adds the keyframe; the stopwatch is started and stopped by the movement tick.
         configureTimeline();
          //barra informacion
        inteBar = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());        
        // Binds the inner HBox, not the DigitalClockDisplay itself, so the clock sits at 43% of
        // the width and 2% of the height.
        digitalClock.hBox.layoutYProperty().bind(scene.heightProperty().multiply(0.02));
        digitalClock.hBox.layoutXProperty().bind(scene.widthProperty().multiply(0.43));
        root.getChildren().addAll(inteCaption,inteLevel,inteValue,inteBar,digitalClock);
         
        primaryStage.setScene(scene);
        primaryStage.show();     
            // Called after show(); it adds the frog and the dB label and starts the 8 ms movement
            // loop.
            setupSprite(scene);
            
      // Stops the recorder thread on window close; estado is cleared so the later stop() call does
      // not stop it a second time.
      primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
      @Override
      public void handle(WindowEvent we) {
           if(estado)
                 th_recorder9.detenGrabacion();
              estado=false;
                    }
                });     
    }
    /**
     * Stopwatch: an indefinite 47 ms keyframe that adds real elapsed time instead of counting
     * ticks, so late frames do not slow the clock.
     */
    private void configureTimeline(){
        time.setCycleCount(Timeline.INDEFINITE);
       final  KeyFrame keyFrame = new KeyFrame(Duration.millis(47),
                        new EventHandler<ActionEvent>() {

                    public void handle(ActionEvent actionEvent) {
                        calculate();
                    }

                   private void calculate() {
                        if (lastClockTime == 0) {
                            lastClockTime = (int) System.currentTimeMillis();
                        }
                        // Casting to int truncates the millisecond clock, but the int subtraction
                        // wraps the same way, so delta stays correct for short intervals.
                        int now = (int) System.currentTimeMillis();
                        int delta = now - lastClockTime;
                        elapsedMillis += delta;
                        // Example: elapsedMillis 83456 gives hundredths 8345 % 100 = 45, seconds
                        // 83 % 60 = 23 and mins 1, shown as "01:23.45".
                        hundredths = elapsedMillis / 10 % 100;
                        seconds = elapsedMillis / 1000 % 60;                        
                        int mins = elapsedMillis / (1000 * 60) % 60;
                        refreshTimeDisplay(mins, seconds, hundredths);
                        lastClockTime = now;
                    }
                    public   void refreshTimeDisplay(int mins, int seconds, int hundredths) {
                        String timeString = twoPlaces.format(mins) + ":" + twoPlaces.format(seconds) + "." + twoPlaces.format(hundredths);
                              digitalClock.refreshDigits(timeString);
                    }
      
                },
                new KeyValue[0]);
        time.getKeyFrames().add(keyFrame);
    }
    
    /**
     * Called by JavaFX when the application exits; it ends the recorder only if one is running.
     */
    @Override
    public void stop(){
         if(estado)
       th_recorder9.detenGrabacion();
        estado=false;
    }        
      
    /**
     * Builds the frog and the dB label and starts the loop that links recorder values to movement,
     * stopwatch, bar and sun.
     */
    private void setupSprite(final Scene scene) {
        spriteRana =new ImageView(RANA_IMAGE);
        spriteRana.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        // Width minus width plus 5 is always 5, so the frog's layout x is fixed at 5 px.
        spriteRana.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
        // Rests on the ground line: for a 600 px high scene, 0.87*600 − 150 = 372.
        spriteRana.layoutYProperty().bind(scene.heightProperty().multiply(0.87).subtract(HEIGHT));

        // A Sprite animation over the frog view with a 1 s duration and the grid constants; it
        // repeats indefinitely and starts stopped until the voice passes the threshold.
        animation = new Sprite (spriteRana,
                Duration.millis(1000), COUNT, COLUMNS, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        animation.setCycleCount(Timeline.INDEFINITE);
        animation.stop();       
        // features[1] is 0 here, so Double.toString shows "0.0" until the first tick replaces the
        // text.
        final Label inte_voice = new Label(Double.toString((int)features[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);
        Group root = (Group) scene.getRoot();
        movementTimeline = new Timeline();
        movementTimeline.setCycleCount(Timeline.INDEFINITE);
        // 8 ms per tick, indefinitely: edge checks first, then move or fall, then the copy of
        // fresh recorder values, so movement uses the values copied on the previous tick.
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008),
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {   
                               // When the right edge (minus 20 px slack) passes the scene width,
                               // translateX is reset to −90, so the frog reappears at the left
                               // with its layout x of 5 giving −85.
                               double xMaxS = spriteRana.getBoundsInParent().getMaxX()-20;
                               double yMinS = spriteRana.getBoundsInParent().getMinY();
                               double yMaxS = spriteRana.getBoundsInParent().getMaxY();
                                //x dimension
                                if (xMaxS > scene.getWidth()) {
                                   spriteRana.setTranslateX(-90);
                                }                                
                                // Near the top, translateY is reset to 0, dropping the frog back
                                // to its resting height.
                                if (yMinS < 2) {
                                  spriteRana.setTranslateY(0);
                                }                                
                               // Example: level 70 against threshold 50 gives (int)20 * 0.06 = 1.2
                               // px right and 1.2 px up per tick, plus the stopwatch and frame
                               // animation.
                               if (features[2]!=0 && features[1]>=inteLevel.getValue()) {
                                 time.play();
                                 animation.play();
                                 spriteRana.setTranslateX(spriteRana.getTranslateX() + (0.06 * 
                                         (int)( features[1]-inteLevel.getValue())));
                                   spriteRana.setTranslateY(spriteRana.getTranslateY() - (0.06 * 
                                         (int)( features[1]-inteLevel.getValue())));
                            }else{
                                   // Below the threshold, or not recording, the stopwatch is
                                   // zeroed and shows 00:00.00.
                                   time.stop();
                                   lastClockTime = 0;
                                   elapsedMillis = 0;
                                   refreshTimeDisplay(0, 0, 0);
                                   animation.stop();
                                  // The frog falls 1.3 px per tick until its bottom is within 50
                                  // px of the scene bottom, and then stays there.
                                  if(yMaxS>scene.getHeight()-50){   
                                   spriteRana.setTranslateY(spriteRana.getTranslateY()+ 0);}    
                                 else  spriteRana.setTranslateY(spriteRana.getTranslateY()+1.3);}
                                // Reads th_recorder9.features from the UI thread; that field is
                                // the array that the recorder thread gets back from analyze on
                                // each frame.
                                if(estado){
                                   features[1]= th_recorder9.features[1];
                                   features[2]=th_recorder9.features[2];
                                   inteBar.setWidth(2*(features[1])+5);
                                   inteBar.setFill(currColor);
                                   inte_voice.setText(Integer.toString((int)features[1])+" dB");
                                   rotateTransition.play();
                                 }
                                 else{
                                    // features[2] is zeroed so the move condition fails from the
                                    // next tick, while features[1] keeps its last value.
                                    inteBar.setWidth(40);
                                    inteBar.setFill(Color.WHITESMOKE);
                                    inte_voice.setText("0 dB");
                                    features[2]=0;
                                    rotateTransition.pause();
                                 }
                    } 
             
             // Same mm:ss.hh formatting as the stopwatch, used here to show the zeroed time.
             private void refreshTimeDisplay(int mins, int seconds, int hundredths) {
                        String timeString = twoPlaces.format(mins) + ":" + twoPlaces.format(seconds) + "." + twoPlaces.format(hundredths);
                         digitalClock.refreshDigits(timeString);
                }

        },
                new KeyValue[0]);
        
        // Added last, so the frog and the dB label are drawn above everything else.
        root.getChildren().addAll(inte_voice,spriteRana);
        movementTimeline.getKeyFrames().add(moveFigure);        
        movementTimeline.play();        
        
      
    }
    
        /**
         * Start and Pause toggle each other's disabled state, so only one recorder is started per
         * Start click.
         */
        private HBox createControlBar() {

        buttonStart = new Button("Iniciar");         
        buttonPause = new Button("Pausa");  
        buttonPause.setDisable(true);
        final Timeline buttonsTimeline = new Timeline();
        
      buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) {
                
                
                buttonsTimeline.play();
                // A fresh recorder thread is needed each time, because a Java Thread cannot be
                // started twice.
                th_recorder9 = new VoiceRecorder();
                th_recorder9.start();                       
                estado=true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
            }
          });
        
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) {
                                
                // Stops the recorder only if one is running; estado is then cleared in either
                // case.
                buttonsTimeline.pause();
                if(estado)
                {
                  th_recorder9.detenGrabacion();
                  buttonStart.setDisable(false);
                  buttonPause.setDisable(true);
                }
                estado=false;
                
            }
          });
        HBox hBox = new HBox(10);
        hBox.setPadding(new Insets(0, 0, 0, 5));
        hBox.getChildren().addAll(buttonStart, buttonPause);
        hBox.setAlignment(Pos.CENTER);
        return hBox;

    }


    /**
     * Eight text slots in a row: 0–1 minutes, 2 colon, 3–4 seconds, 5 dot, 6–7 hundredths.
     */
    private class DigitalClockDisplay extends Parent {

        private final HBox hBox = new HBox();
        public final Font FONT = new Font(16);
        private Text[] digits = new Text[8];
        private Group[] digitsGroup = new Group[8];
        /**
         * Indices of the digit slots; slots 2 and 5 are filled by configureDots, and the
         * constructor must run both before configureHbox, or null groups would reach the HBox.
         */
        private int[] numbers = {0,1,3,4,6,7};

        DigitalClockDisplay() {
            configureDigits();
            configureDots();
            configureHbox();
            getChildren().addAll(hBox);
        }

        private void configureDigits() {
            for (int i:numbers) {
                digits[i] = new Text("0");
                digits[i].setFont(FONT);
                digits[i].setTextOrigin(VPos.TOP);
                digits[i].setLayoutX(2.3);
                digits[i].setLayoutY(-1);

                Rectangle background;
                // Minutes and seconds get a white box with black text; hundredths (6 and 7) get a
                // red box with white text.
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

        private void configureDots() {
            digits[2] = createDot(":");
            digitsGroup[2] = new Group(createDotBackground(), digits[2]);
            digits[5] = createDot(".");
            digitsGroup[5] = new Group(createDotBackground(), digits[5]);
        }    
        
        /**
         * Transparent 8×17 spacer, narrower than the 14×17 digit boxes, used behind the colon and
         * the dot.
         */
        private Rectangle  createDotBackground() {
            Rectangle background = new Rectangle(8, 17, Color.TRANSPARENT);
            background.setStroke(Color.TRANSPARENT);
            background.setStrokeWidth(2);
            return background;
        } 
        
        private Text createDot(String string) {
            Text text = new Text(string);
            text.setFill(Color.web("#000000"));
            text.setFont(FONT);
            text.setTextOrigin(VPos.TOP);
            text.setLayoutX(1);
            text.setLayoutY(-4);
            return text;
        }

        private Rectangle createBackground(Color stroke, Color fill) {
            Rectangle background = new Rectangle(14, 17, fill);
            background.setStroke(stroke);
            background.setStrokeWidth(2);
            background.setEffect(new Lighting());
            background.setCache(true);
            return background;
        }

        private void configureHbox() {
            hBox.getChildren().addAll(digitsGroup);
            hBox.setSpacing(1);
            hBox.alignmentProperty().set(Pos.BOTTOM_CENTER);
        }        
        
        /**
         * Expects at least 8 characters, one per slot, e.g. "01:23.45"; a shorter string would
         * make substring throw StringIndexOutOfBoundsException.
         */
        public   void refreshDigits(String time) {
            for(int i = 0; i < digits.length; i++){
                digits[i].setText(time.substring(i, i+1));
            }        
        }
    }
   
}
