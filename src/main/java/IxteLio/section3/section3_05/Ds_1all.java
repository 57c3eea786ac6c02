/*
 * Builds a JavaFX window that times how long a sustained sound lasts. Two Iniciar/Pausa pairs each
 * start a new FeatureRecorder, set one of the static flags estado or estado_2, and run a stopwatch
 * shown by the inner DigitalClock. A Timeline tl, ticking every 8 ms, copies the recorder's feature
 * values into the shared p array and sizes the level bar from p[1]. It pushes the spriteColibri or
 * spriteGlobo image rightward only while p[1] reaches the slider threshold and p[2] matches that
 * sprite's row. The flags are read by the tick handler, the buttons, the close handler and stop(),
 * and start must create the slider and level bar before setupAnimations starts tl, since every
 * tick reads them.
 */
package IxteLio.section3.section3_05;

import animation.Sprite;
import java.text.DecimalFormat;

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
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Ds_1all extends Application 
{
    /**
     * Shared by both measurement rows: each Iniciar click replaces it with a new recorder, and
     * Pausa, window close or stop() call detenGrabacion on it when the matching flag is set.
     */
    private static FeatureRecorder th_recorder9;  
    /**
     * Sprite sheet for the lower row; frames are read as 150 by 150 cells from the top-left
     * corner, three frames in three columns, and the same values go to the viewport and to Sprite.
     */
    private static final Image COLIBRI_IMAGE = new Image("/data/img/colibri.png");    
    private static final int COLUMNS = 3;
    private static final int COUNT = 3;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    private static final int WIDTH = 150;
    private static final int HEIGHT = 150;    
    /**
     * Sprite sheet for the upper row, described by the same frame layout as COLIBRI_IMAGE.
     */
    private static final Image GLOBO_IMAGE = new Image("/data/img/globo1.png");    
    private static final int COLUMNS2 = 3;
    private static final int COUNT2 = 3;
    private static final int OFFSET_X2 = 0;
    private static final int OFFSET_Y2 = 0;
    private static final int WIDTH2 = 150;
    private static final int HEIGHT2 = 150;
    /**
     * estado is true while the row started from the top button pair is recording, estado_2 while
     * the row started by the second Iniciar is recording; each Iniciar disables the other, so at
     * most one is set at a time.
     */
    public static boolean estado, estado_2;
    /**
     * Index 1 holds the level shown in dB and compared with the slider, index 2 decides which
     * sprite may move; index 0 is not read in this class.
     */
    double[] p = new double[3];    
    /**
     * createControls assigns tl first and setupAnimations overwrites it; button handlers read the
     * field only when clicked, so they always act on the timeline built in setupAnimations.
     */
    Timeline timeline,tl ;    
    static int dx = 1, dy = 1, dxs = 1, dys = 1;
    Rectangle inteBar;
    Slider inteLevel;
    RotateTransition rotateTransition;
    public static final double mid_opacity = 0.5;
    /**
     * Accent color chosen in the picker; hover-exit and every recording tick reapply it, so a
     * newly picked color persists.
     */
    Color currColor ;
    Button buttonStart, buttonPause,buttonStart2, buttonPause2 ;  
    ImageView spriteColibri, spriteGlobo;  
    Animation animation, animation2;   
      
    /**
     * Stopwatch state: elapsedMillis accumulates across ticks, and lastClockTime holds the
     * wall-clock reading of the previous tick, with 0 meaning there is no previous tick yet.
     */
    private int elapsedMillis = 0, lastClockTime = 0;
    /**
     * Pads each clock field to at least two digits, so 7 becomes "07".
     */
    private DecimalFormat twoPlaces = new DecimalFormat("00");
    /**
     * Stopwatch timeline; configureTimeline gives it its repeating frame, and the Iniciar and
     * Pausa handlers start and stop it.
     */
    private Timeline time = new Timeline();
    
    private final DigitalClock digitalClock = new DigitalClock();
    int hundredths, seconds, mins;
    
    public static void main(String[] args) 
    {
        launch(args);
    }
    @Override
    public void start(final Stage primaryStage) 
    {
        // Both flags start false so the close handler and stop() skip detenGrabacion while no
        // recorder has been created.
        estado = false; estado_2 =false;
        p = new double[3];        
        primaryStage.setTitle("Duración de sonidos sordos y sonoros");                
        Group root = new Group();        
        Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);        
        ImageView imv = new ImageView();
        // Background loaded from the classpath and stretched to the scene size through the two
        // bindings below.
        Image image2 = new Image(Ds_1all.class.getResourceAsStream("/data/img/wall9.png"));
        imv.setImage(image2);
        root.getChildren().add(imv);
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());        
        
        currColor = Color.web("ffb366") ;
        final Color normalInfoColor = currColor;  
        final Color highlightedInfoColor = Color.web("8066cc") ;
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);      
        info.setCursor(Cursor.HAND);        
        Font serif  = Font.font("Serif", 20);        
        final Text TME = new Text(25, 25, "Tiempo Máximo de Espiración");
        TME.setX(10);
        // Label follows 45% of the scene height, just below the spriteGlobo row, whose bottom is
        // bound at 40%.
        TME.layoutYProperty().bind(scene.heightProperty().multiply(0.45));
        TME.setFont(serif);         
        TME.setFill(Color.rgb(156, 129, 102));
        
        final Text TMF = new Text(25, 25, "Tiempo Máximo de Fonación");
        TMF.setX(10);
        // Label follows 95% of the scene height, below the spriteColibri row, whose bottom is
        // bound at 85%.
        TMF.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
        TMF.setFont(serif);         
        TMF.setFill(Color.rgb(156, 129, 102));
        
        final Text help_text = new Text(25, 25, "?");
        // Keeps the "?" 90 px from the right edge as the window resizes.
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);
        help_text.setFont(serif); 
        help_text.setFill(Color.web("ffb366")) ; 
        help_text.setEffect(new Lighting());

        info.setUserData(false);
        info.setOpacity(mid_opacity);
        // Square stays 70 px from the right edge, 20 px right of the "?" mark.
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45);        
        
        Tooltip.install(info,new Tooltip("Medición del tiempo máximo de fonación (TMF) y de espiración (TME).\n\n"+
                   " - Establece un umbral mínimo para la detección de sonido\n"+
                   " - Para TMF: Haz click en iniciar después de una inspiración profunda y \n"+
                   "             emite una vocal el máximo tiempo posible. Registra el tiempo.\n" +
                   " - Para TME: Haz click en iniciar después de una inspiración profunda y \n"+
                   "             emite un sonido sordo /ss/ el máximo tiempo posible. Registra el tiempo."));
            
        // Spins the square one full turn every 5 seconds forever; linear interpolation keeps the
        // speed constant across cycle boundaries instead of easing at every turn.
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);
        rt.setCycleCount(Animation.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play(); 

        info.setEffect(new Lighting());
        // Hover highlights both the square and the "?"; exit restores currColor rather than the
        // starting color, so a color picked later survives hovering.
        info.setOnMouseEntered(new EventHandler<MouseEvent>() 
	    {
            @Override public void handle(MouseEvent mouseEvent) 
            {
                    help_text.setFill(highlightedInfoColor);
                    info.setFill(highlightedInfoColor);
            }
	    });

        info.setOnMouseExited(new EventHandler<MouseEvent>() 
	    {
            @Override public void handle(MouseEvent mouseEvent) 
            {
                    help_text.setFill(currColor);
                    info.setFill(currColor);
            }
	    });   
        
        
        final BorderPane mainPane = new BorderPane();      
        // Pins the pane to the bottom-right corner with a 5 px margin: layoutX = sceneWidth -
        // paneWidth - 5, e.g. 800 - 500 - 5 = 295 at the preferred width.
        mainPane.layoutXProperty().bind((scene.widthProperty().subtract(mainPane.widthProperty())).subtract(5));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(5));    
        root.getChildren().addAll(mainPane, info,help_text);
        //AGREGAR TOOLBAR
        final ColorPicker colorPicker = new ColorPicker(currColor);
        final ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        
        // Raw EventHandler; inteBar is read only when the picker fires, by which time start has
        // created it.
        colorPicker.setOnAction(new EventHandler() 
        {
            public void handle(Event t) 
            {
                Color newCurrentColor = colorPicker.getValue();
                currColor = colorPicker.getValue();  
                inteBar.setFill(newCurrentColor);
                help_text.setFill(newCurrentColor);
                info.setFill(newCurrentColor);
            }
        });

        standardToolbar.setScaleY(0.6);
        standardToolbar.setOpacity(mid_opacity);
        
        final Button fs = new Button("Pantalla completa") ;
        fs.setOpacity(mid_opacity);
        mainPane.setCenter(fs);
        mainPane.setPrefWidth(500);        
        mainPane.setRight(standardToolbar);
        // createControls builds the top pair and assigns tl; its handlers refer to buttonStart2,
        // which exists only after setupAnimations, but both run before the stage can take a click.
        mainPane.setTop(createControls());
        
        fs.setOnAction(new EventHandler<ActionEvent>() 
        {
            @Override
            public void handle(ActionEvent event) 
            {
                primaryStage.setFullScreen(true);
                
            }
        });
        
                             
        // The constructor range is replaced at once: the final range is 0 to 90, with the
        // threshold starting at 50.
        inteLevel = new Slider(0, 1, 1); 
        inteLevel.setMin(0);
        inteLevel.setMax(90);
        inteLevel.setValue(50);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199) ;
        inteLevel.setLayoutX(10) ;
        inteLevel.setLayoutY(25);
        inteLevel.setUserData(false);
        inteLevel.setCursor(Cursor.HAND);
        Tooltip.install(inteLevel,new Tooltip("Umbral de detección de sonido"));
        // Initial text truncates the value, while the listener below rounds with %.0f, so 42.6
        // shows as 43.
        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        Label inteCaption = new Label("Umbral:");
        inteValue.setLayoutX(130) ;
        inteValue.setLayoutY(5);

        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);
        inteCaption.setOpacity(0.7);
        inteValue.setOpacity(0.7);

        inteLevel.valueProperty().addListener(new ChangeListener<Number>() 
            {
             @Override
             public void changed(ObservableValue<? extends Number> ov,
                 Number old_val, Number new_val) 
             {
                    inteValue.setText(String.format("%.0f", new_val));
             }
            });     
        
        //Contador + Barra Umbral
        configureTimeline();
        // Level bar, 40 px wide while idle and resized on every tick in setupAnimations; it must
        // exist before setupAnimations starts tl.
        inteBar = new Rectangle(15,43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
        // Binds the clock's inner HBox rather than the clock node, placing the digits near the top
        // center.
        digitalClock.hBox.layoutYProperty().bind(scene.heightProperty().multiply(0.02));
        digitalClock.hBox.layoutXProperty().bind(scene.widthProperty().multiply(0.43));
        root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar, digitalClock,TME, TMF);
        primaryStage.setScene(scene);
        primaryStage.show();    
        // Runs after the slider, the level bar and the clock exist, because the timeline it starts
        // reads them on every tick.
        setupAnimations(scene);
        // Closing the window halts an active recording; checking the flags first avoids calling
        // detenGrabacion while th_recorder9 may still be null.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() 
        {
            public void handle(WindowEvent we) 
            {
                if(estado || estado_2)
                {                
                    th_recorder9.detenGrabacion();
                }
                estado = false; estado_2 =false;                
            }
        });
    }  
    
    /**
     * Stopwatch frame of 47 ms repeated forever; each tick adds the measured wall-clock time since
     * the previous tick rather than a fixed step, so late ticks do not make the display drift.
     */
    private void configureTimeline() 
    {
        time.setCycleCount(Timeline.INDEFINITE);
        KeyFrame keyFrame = new KeyFrame(Duration.millis(47),
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        calculate();
                    }

                    private void calculate() {
                        // First tick after a restart: with lastClockTime 0 measuring begins now,
                        // giving a delta of 0.
                        if (lastClockTime == 0) {
                            lastClockTime = (int) System.currentTimeMillis();
                        }

                        int now = (int) System.currentTimeMillis();
                        int delta = now - lastClockTime;
                        elapsedMillis += delta;
                        // elapsedMillis 83456 gives 8345 % 100 = 45 hundredths, 83 % 60 = 23
                        // seconds and 1 minute, displayed as "01:23.45"; every field wraps, so the
                        // display returns to "00:00.00" after 60 minutes.
                        hundredths = (elapsedMillis / 10) % 100;
                        seconds = (elapsedMillis / 1000) % 60;
                        int mins = (elapsedMillis / 60000) % 60;
                        refreshTimeDisplay(mins, seconds, hundredths);
                        lastClockTime = now;
                    }

                    public void refreshTimeDisplay(int mins, int seconds, int hundredths) {
                        // Always 8 characters, since each field is below 100 and padded to two
                        // digits, matching the eight cells that refreshDigits fills.
                        String timeString = twoPlaces.format(mins) + ":" + twoPlaces.format(seconds) + "."
                                + twoPlaces.format(hundredths);
                        digitalClock.refreshDigits(timeString);
                    }

                });
        time.getKeyFrames().add(keyFrame);
    } 
    
    /**
     * JavaFX calls this when the application exits; it halts recording under the same rule as the
     * close handler.
     */
    @Override
    public void stop() 
    {
        if(estado || estado_2)
        {                
            th_recorder9.detenGrabacion();
        }
        estado = false; estado_2 =false;        
    }   
    
    private void setupAnimations(Scene scene)
    {        
        spriteColibri = new ImageView(COLIBRI_IMAGE);
        // Shows only the first 150x150 frame of the sheet.
        spriteColibri.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        // The binding resolves to width - width + 5, so the sprite's layout stays 5 px from the
        // left edge; movement is done through translateX.
        spriteColibri.layoutXProperty().bind(scene.widthProperty().subtract((scene.widthProperty())).add(5));
        // Bottom of the sprite at 85% of the scene height: top = 0.85 * height - 150, e.g. 510 -
        // 150 = 360 in a 600 px scene.
        spriteColibri.layoutYProperty().bind(scene.heightProperty().multiply(0.85).subtract(HEIGHT));  
        // Sprite gets the same frame size and layout as the viewport; one cycle lasts 800 ms and
        // repeats forever.
        animation = new Sprite(spriteColibri, Duration.millis(800), COUNT, COLUMNS, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);                
        animation.setCycleCount(Animation.INDEFINITE);
        animation.play();
        
        spriteGlobo = new ImageView(GLOBO_IMAGE);
        spriteGlobo.setViewport(new Rectangle2D(OFFSET_X2, OFFSET_Y2, WIDTH2, HEIGHT2));
        spriteGlobo.layoutXProperty().bind(scene.widthProperty().subtract((scene.widthProperty())).add(5));
        // Bottom at 40% of the height: 240 - 150 = 90 in a 600 px scene.
        spriteGlobo.layoutYProperty().bind(scene.heightProperty().multiply(.4).subtract(HEIGHT2));  
        animation2 = new Sprite(spriteGlobo, Duration.millis(2200), COUNT2, COLUMNS2, OFFSET_X2, OFFSET_Y2, WIDTH2, HEIGHT2);               
        animation2.setCycleCount(Animation.INDEFINITE);
        animation2.play();
        
        // p is all zeros here, so the label starts as "0.0" until the first tick replaces it with
        // "0 dB".
        final Label inte_voice = new Label(Double.toString((int) p[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);    

        buttonStart2 = new Button("Iniciar");
        // The second pair is anchored to the right edge at 40% of the height, 62 px apart.
        buttonStart2.layoutXProperty().bind(scene.widthProperty().subtract(120));
        buttonStart2.layoutYProperty().bind(scene.heightProperty().multiply(.4));        
        
        buttonPause2 = new Button("Pausa");
        buttonPause2.layoutXProperty().bind(scene.widthProperty().subtract(58));
        buttonPause2.layoutYProperty().bind(scene.heightProperty().multiply(.4));        
        buttonPause2.setDisable(true);
        
        // Second Iniciar resumes tl, starts a new recorder, sets estado_2, disables both Iniciar
        // buttons so only one row records at a time, and returns spriteGlobo to its start
        // position.
        buttonStart2.setOnAction(new EventHandler<ActionEvent>() {
        @Override public void handle(ActionEvent t) 
        {           
            tl.play();    
            th_recorder9 = new FeatureRecorder();
            th_recorder9.start();
            estado_2 = true;   
            buttonStart2.setDisable(true);
            buttonStart.setDisable(true);
            buttonPause2.setDisable(false);
            spriteGlobo.setTranslateX(0.0);            
            spriteGlobo.setTranslateY(0.0);
            // If the clock is still running it is only stopped, keeping elapsedMillis; otherwise
            // it is zeroed, the display reset and the clock started. After a Pausa the clock is
            // stopped, so a normal click takes the restart branch.
            if (time.getStatus() != Animation.Status.STOPPED) {                    
                    time.stop();
                    lastClockTime = 0;
            } else {
                    lastClockTime = 0;
                    elapsedMillis = 0;
                    refreshTimeDisplay(0, 0, 0);
                    time.play();
            }
        }
        // Local copy of the clock formatter, so (0, 0, 0) gives "00:00.00".
        private void refreshTimeDisplay(int mins, int seconds, int hundredths) 
        {
            String timeString = twoPlaces.format(mins) + ":" + twoPlaces.format(seconds) + "."
                            + twoPlaces.format(hundredths);
            digitalClock.refreshDigits(timeString);
        }
        });		
        
        // Second Pausa halts the recorder only when estado_2 is set, then clears the flag; it
        // leaves tl running, so the next tick's idle branch resets the level bar.
        buttonPause2.setOnAction(new EventHandler<ActionEvent>() {
        @Override public void handle(ActionEvent t) 
        {              
            if(estado_2)
            {                
                th_recorder9.detenGrabacion();
                buttonStart2.setDisable(false);
                buttonStart.setDisable(false);
                buttonPause2.setDisable(true);
            }
            estado_2 = false;
            	// A running clock is stopped and its final reading stays on screen as the measured
            	// time; when it is already stopped, another click zeroes the display.
            	if (time.getStatus() != Animation.Status.STOPPED) {
			time.stop();
			lastClockTime = 0;
		} else {
			lastClockTime = 0;
			elapsedMillis = 0;
			refreshTimeDisplay(0, 0, 0);
		}
        }
        private void refreshTimeDisplay(int mins, int seconds, int hundredths) 
        {
            String timeString = twoPlaces.format(mins) + ":" + twoPlaces.format(seconds) + "."
                            + twoPlaces.format(hundredths);
            digitalClock.refreshDigits(timeString);
        }
        });	    
        // The same root Group that start filled, so these nodes share it with the background and
        // the controls.
        final Group root = (Group) scene.getRoot();
        // Replaces the timeline assigned in createControls; all button handlers read tl when
        // clicked, so they act on this one.
        tl = new Timeline(); 
        tl.setCycleCount(Timeline.INDEFINITE);
        // Metering and movement loop: one frame every 8 ms, repeated forever and started below, so
        // it runs even while nothing records.
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008), 
            new EventHandler<ActionEvent>() 
            {
                @Override
                public void handle(ActionEvent event) 
                {                                
                    // Left edge of the sprite plus 40: maxX - 150 + 40. With layoutX 5, maxX = 155
                    // + translateX, so in an 800 px scene the sprite wraps once translateX passes
                    // 755 and jumps to -110.
                    double xMaxS = spriteColibri.getBoundsInParent().getMaxX() - WIDTH + 40 ;
                    double xMaxS2 = spriteGlobo.getBoundsInParent().getMaxX() - WIDTH2 + 40 ;
                    if(xMaxS > scene.getWidth()) 
                    {
                        spriteColibri.setTranslateX(-110);
                    }
                    if(xMaxS2 > scene.getWidth()) 
                    {
                        spriteGlobo.setTranslateX(-110);
                    }                    
                    // Tests the values stored by the previous tick, before they are refreshed
                    // below, and moves at most one sprite per tick. E.g. threshold 50 and p[1] 52
                    // with p[2] non-zero and estado set advance spriteColibri by 0.2 px.
                    if(p[2] != 0 && p[1] >= inteLevel.getValue() && estado)
                    {
                        spriteColibri.setTranslateX(spriteColibri.getTranslateX()+0.2);   
                        animation.play();
                    }
                    else if(p[2] == 0 && p[1] >= inteLevel.getValue() && estado_2)
                    {
                        spriteGlobo.setTranslateX(spriteGlobo.getTranslateX()+0.2);
                        animation2.play();
                    }
                    else
                    {
                        spriteColibri.setTranslateX(spriteColibri.getTranslateX() + 0);
                        spriteGlobo.setTranslateX(spriteGlobo.getTranslateX() + 0);
                    }                    
                    // While a row records, copies the recorder's readings into p and draws the bar
                    // 2 * p[1] + 5 px wide, e.g. 30 dB gives 65 px. Each Iniciar handler creates
                    // th_recorder9 before setting its flag.
                    if (estado)
                    {
                        p[1] = th_recorder9.features[1];
                        p[2] = th_recorder9.features[2];
                        inteBar.setWidth(2*p[1] + 5) ;
                        inteBar.setFill(currColor);          
                        inte_voice.setText(Integer.toString((int) p[1])+" dB");
                    }
                    else if(estado_2)
                    {
                        p[1] = th_recorder9.features[1];
                        p[2] = th_recorder9.features[2];
                        inteBar.setWidth(2*p[1] + 5) ;
                        inteBar.setFill(currColor);          
                        inte_voice.setText(Integer.toString((int) p[1])+" dB");
                    }
                    else
                    {
                        // Idle: a 40 px whitesmoke bar and "0 dB"; p[2] is zeroed while p[1] keeps
                        // its last reading.
                        inteBar.setWidth(40) ;
                        inteBar.setFill(Color.WHITESMOKE);          
                        inte_voice.setText("0 dB");
                        p[2] = 0;
                    }
                }            
            });              
        
        // Added after the background, so these nodes are drawn above it.
        root.getChildren().addAll(inte_voice, spriteColibri, spriteGlobo, buttonStart2, buttonPause2);
                                
        tl.getKeyFrames().add(moveFigure);                
        tl.play();         
    }
 
    /**
     * Builds the top Iniciar/Pausa pair for the BorderPane's top slot; its handlers mirror the
     * second pair but drive estado and spriteColibri.
     */
    private HBox createControls() 
    {        
        buttonStart = new Button("Iniciar");        
        buttonPause = new Button("Pausa");
        buttonPause.setDisable(true);
        // This timeline is replaced in setupAnimations before any click can reach the handlers.
        tl = new Timeline(); 
        
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) 
            {           
                // Resumes tl, which the top Pausa pauses.
                tl.play();                     
                th_recorder9 = new FeatureRecorder();
                th_recorder9.start();
                estado = true;                
                buttonStart.setDisable(true);
                buttonStart2.setDisable(true);
                buttonPause.setDisable(false);
                spriteColibri.setTranslateX(0.0);            
                spriteColibri.setTranslateY(0.0);       
                if (time.getStatus() != Animation.Status.STOPPED) {                    
                        time.stop();
                        lastClockTime = 0;
                } else {
                        lastClockTime = 0;
                        elapsedMillis = 0;
                        refreshTimeDisplay(0, 0, 0);
                        time.play();
                }
            }
            private void refreshTimeDisplay(int mins, int seconds, int hundredths) 
            {
                String timeString = twoPlaces.format(mins) + ":" + twoPlaces.format(seconds) + "."
                                + twoPlaces.format(hundredths);
                digitalClock.refreshDigits(timeString);
            }
        });		
        
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) 
            {                  
                // Pausing tl freezes both sprites and the level bar in their current state until
                // an Iniciar click resumes it.
                tl.pause();                 
                if(estado)
                {                
                    th_recorder9.detenGrabacion();
                    buttonStart.setDisable(false);
                    buttonStart2.setDisable(false);
                    buttonPause.setDisable(true);
                }
                estado = false;                
            	if (time.getStatus() != Animation.Status.STOPPED) {
                    time.stop();
                    lastClockTime = 0;
		} else {
                    lastClockTime = 0;
                    elapsedMillis = 0;
                    refreshTimeDisplay(0, 0, 0);
                }
            }
            private void refreshTimeDisplay(int mins, int seconds, int hundredths) 
            {
                String timeString = twoPlaces.format(mins) + ":" + twoPlaces.format(seconds) + "."
                                + twoPlaces.format(hundredths);
                digitalClock.refreshDigits(timeString);
            }
        });
	    
        // 10 px between the buttons, 5 px left padding, aligned top-right.
        final HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.TOP_RIGHT);
        return hBox1;
    } 
    /**
     * Stopwatch display: eight Text cells in one row, with six digit cells and the ':' and '.'
     * separators at positions 2 and 5, matching "mm:ss.hh".
     */
    private class DigitalClock extends Parent {
		private final HBox hBox = new HBox();
		public final Font FONT = new Font(16.0);
		private Text[] digits = new Text[8];
		private Group[] digitsGroup = new Group[8];

		/**
		 * Digit positions within the eight-character time string; configureDots fills positions 2
		 * and 5.
		 */
		private int numbers[] = { 0, 1, 3, 4, 6, 7 };

		/**
		 * Both configure steps must fill all eight groups before configureHbox adds the array to
		 * the HBox.
		 */
		DigitalClock() 
                {
			configureDigits();
			configureDots();
			configureHbox();
			getChildren().addAll(hBox);
		}

		private void configureDigits() 
                {
                    Font serif  = Font.font("Serif", 20);
    
                    for (int i : numbers) 
                    {
                        // Every digit cell starts as "0", so the clock reads "00:00.00" before the
                        // first refresh.
                        digits[i] = new Text("0");
                        digits[i].setFont(serif);
                        digits[i].setTextOrigin(VPos.TOP);
                        digits[i].setLayoutX(2.3);
                        digits[i].setLayoutY(-1);     
                        if(i<6) digits[i].setFill(Color.rgb(136, 113, 89));
                        else digits[i].setFill(Color.rgb(136, 113, 89));

                        digitsGroup[i] = new Group(digits[i]);
                    }
		}

		private void configureDots() 
                {
			digits[2] = createDot(":");
			// Each separator gets a transparent 8x17 rectangle behind it, giving it a fixed cell
			// width.
			digitsGroup[2] = new Group(createDotBackground(), digits[2]);

                        
                        digits[5] = createDot(".");
			digitsGroup[5] = new Group(createDotBackground(), digits[5]);
		}

		private Rectangle createDotBackground() 
                {
			Rectangle background = new Rectangle(8, 17, Color.TRANSPARENT);
			background.setStroke(Color.TRANSPARENT);
			background.setStrokeWidth(2);
			return background;
		}

		private Text createDot(String string) 
                {
			// Separators use FONT at 16 points instead of the 20-point serif digits, raised 4 px.
			Text text = new Text(string);
			text.setFill(Color.web("#000000"));
			text.setFont(FONT);
			text.setTextOrigin(VPos.TOP);
			text.setLayoutX(1.0);
			text.setLayoutY(-4);
			return text;
		}

		private Rectangle createBackground(Color stroke, Color fill) 
                {
			Rectangle background = new Rectangle(14, 17, fill);
			background.setStroke(stroke);
			background.setStrokeWidth(2);
			background.setEffect(new Lighting());
			background.setCache(true);
			return background;
		}

		private void configureHbox() 
                {
			// Adds the groups in array order, so on-screen order follows the character positions
			// of the time string.
			hBox.getChildren().addAll(digitsGroup);
			hBox.setSpacing(1);
			hBox.alignmentProperty().set(Pos.CENTER);
		}

		/**
		 * Copies one character into each cell; time needs at least eight characters or substring
		 * throws, which the two-digit formatting provides.
		 */
		public void refreshDigits(String time) 
                {
			for (int i = 0; i < digits.length; i++) 
                        {
				digits[i].setText(time.substring(i, i + 1));
			}
		}
	}
}
