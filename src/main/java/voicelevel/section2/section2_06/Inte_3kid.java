/*
 * Shows a bee sprite on a JavaFX window that rises and falls with the voice level of a
 * BeeVoiceRecorderThread. Start creates and starts a recorder and sets the static estado flag. A
 * Timeline ticking every 8 ms then copies levels[1] and levels[2] from that recorder and moves the
 * bee when the level passes the threshold slider. The velocidad slider sets the horizontal drift.
 * Pause, the window close request and stop all call detenGrabacion only when estado is true, so a
 * recorder that was never created is never touched.
 */
package voicelevel.section2.section2_06;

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
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

/**
 * Programa que lee el volumen de la voz y lo muestra en un gráfico
 *
 */
public class Inte_3kid extends Application 
{

    /**
     * Static and replaced with a new thread on every Start press. It is read only while estado is
     * true.
     */
    private static BeeVoiceRecorderThread th_recorder12;
    
    private static final Image ABEJA_IMAGE
                = new Image("/data/img/abeja.png");
    private static final int COLUMNS = 3;
    private static final int COUNT = 3;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    private static final int WIDTH = 150;
    private static final int HEIGHT = 150;            
    /**
     * Bee bounds in parent coordinates, refreshed at the start of every timeline tick.
     */
    private static double xMaxS = 0;
    private static double yMinS = 0;
    private static double yMaxS = 0;
    /**
     * True only between Start and Pause, close or stop. It gates every read of th_recorder12, so
     * before the first Start the recorder reference is never used.
     */
    public static boolean estado;
    /**
     * Local copy of the recorder values. Index 1 is shown as dB and compared to the threshold.
     * When index 2 is 0, the bee does not move.
     */
    double[] levels = new double[3];
    /**
     * Used as the base vertical step in pixels per tick.
     */
    static int speedX = 1;
    static int speedY = 1;

    int inte_aux;
    
    Rectangle inteBar;
    Slider    inteLevel;
    Slider    velocidad;
    Button    buttonStart;
    Button    buttonPause;
    public static final double mid_opacity = 0.5;
    Color currColor;
    ImageView spriteBee;
    Animation animation;

    double opacidad = 0.5;


    public static void main(String[] args) 
    {
        Application.launch(args);
    }    
    
    @Override
    public void start(Stage primaryStage) 
    {                               
        estado = false;
        levels = new double[3];
        
         primaryStage.setTitle("Intensidad de la voz - Abeja");
         primaryStage.centerOnScreen();

        Group root = new Group();
        Scene scene = new Scene(root, 800, 550, Color.LIGHTBLUE);

        ImageView imv = new ImageView();
        final Image image2 = new Image(Inte_3kid.class.getResourceAsStream("/data/img/wall88.jpg"));
        imv.setImage(image2);
        root.getChildren().add(imv);

        // The background image stretches with the window.
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());

        // color para los tres indicadores
        currColor = Color.web("cc8099");

        // multi-tool change event, control the colors for all three indicators
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web("8066cc");

        // mecha info
        final Rectangle info = new Rectangle(22.0,22.0, normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text(25.0,25.0,"?");
        help_text.setX(50);
        // The help text and the info square are bound to the scene height, so they keep a fixed
        // distance from the bottom edge on resize.
        help_text.layoutYProperty().bind(scene.heightProperty().subtract(113));
        help_text.setOpacity(mid_opacity);
        Font serif = Font.font ("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(currColor);
        help_text.setEffect(new Lighting());
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.setX(45);
        info.layoutYProperty().bind(scene.heightProperty().subtract(80));
        final Tooltip tip  = new Tooltip( "Evaluación de intensidad de voz.\n\n" +
                                          " - Establece un umbral mínimo para la detección de sonido\n"+
                                          " - Haz click en iniciar\n" +
                                          " - Mueve la abeja con el volumen de tu voz.");
        Tooltip.install(info, tip);   
                
        // The info square makes one full turn every 5000 ms at constant speed, forever.
        final RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);
        rt.setCycleCount(Animation.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
                
        rt.play();
        
        
        info.setEffect(new Lighting());
        info.setOnMouseEntered(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent) {
                help_text.setFill(highlightedInfoColor);
                info.setFill(highlightedInfoColor);
            }
        });
        info.setOnMouseExited( new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent) {
                // Restores currColor rather than normalInfoColor, so a color chosen later in the
                // picker survives hover.
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });

        BorderPane mainPane = new BorderPane();
        // These bindings keep mainPane in the bottom-right corner with a 2 px margin, whatever the
        // window size.
        mainPane.layoutXProperty().bind(
                scene.widthProperty().subtract(
                        mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(
                scene.heightProperty().subtract(
                        mainPane.heightProperty()).subtract(2));        
        root.getChildren().addAll(mainPane,info,help_text);

        // toolbar color
        final ColorPicker colorPicker = new ColorPicker(currColor);
        final ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
                
        // Changing the color updates currColor, which the timeline reapplies to inteBar on every
        // tick while recording.
        colorPicker.setOnAction(new EventHandler() {
            public void handle(Event t) 
            {
                Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();                
                inteBar.setFill(newColor);                
                help_text.setFill(newColor);
                info.setFill(newColor);
            }
        });

        standardToolbar.setScaleY(0.6);
        standardToolbar.setOpacity(mid_opacity);

        // botón para pantalla completa
        final Button fsButton = new Button("Pantalla completa")  ;
        fsButton.setOpacity(mid_opacity); 
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        mainPane.setLeft(buildButtonBar());
        fsButton.setOnAction(new EventHandler<ActionEvent>() {
              @Override public void handle(ActionEvent event){
                 primaryStage.setFullScreen(true);
              }
        });        
        
        // The range is reset from 0..1 to 0..90 with default 50. The threshold is compared against
        // levels[1] on every tick.
        inteLevel = new Slider(0,1, 1);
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

        velocidad = new Slider(0,1, 1);
        // Range 0.2 to 2.5, default 0.8. This value is added to translateX on each tick in which
        // the bee moves.
        velocidad.setMin(0.2);
        velocidad.setMax(2.5);
        velocidad.setValue(0.8);

        velocidad.setOrientation(Orientation.HORIZONTAL);
        velocidad.setPrefWidth(80);
        velocidad.setLayoutX(10);
        // Kept at 95% of the scene height.
        velocidad.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
        velocidad.setUserData(false);
        velocidad.setCursor(Cursor.HAND);        
        Tooltip.install(velocidad, new Tooltip("Velocidad horizontal"));        
          
        velocidad.valueProperty().addListener
        (
            new ChangeListener<Number>() 
            {
                @Override
                public void changed(ObservableValue <? extends Number > ov, 
                        Number old_val, Number new_val) 
                {
                    velocidad.getValue();
                }
            }
        );        

       
        final Label inteValue   = new Label (Integer.toString ((int)inteLevel.getValue()));
        final Label inteCaption = new Label ("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);              
        inteCaption.setOpacity(0.8);
        inteValue.setOpacity(0.8);        

        inteLevel.valueProperty().addListener(
          new ChangeListener<Number>() {
                public void changed(ObservableValue <? extends Number >
                        ov, Number old_val, Number new_val) {
                    // Rounds the slider value to a whole number, for example 49.6 displays as
                    // "50".
                    inteValue.setText(String.format("%.0f", new_val));
                }
        });
        
        // Indicator bar whose width follows the voice level while recording.
        inteBar  = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);        
        inteBar.setEffect(new Lighting()); 

        root.getChildren().addAll( inteCaption,inteLevel,velocidad,inteValue,inteBar);

        primaryStage.setScene(scene);
        primaryStage.show();
        
        startBeeAnimation(scene);
        
       
        // Stops the recorder only if one is running, then clears the flag.
        primaryStage.setOnCloseRequest
        (
            new EventHandler<WindowEvent>() 
            {
                @Override
                public void handle(WindowEvent we) 
                {
                    if ( estado )
                        th_recorder12.detenGrabacion();
                    estado = false;                    
                }
            }

        );             
}    
    
    
    /**
     * Called by JavaFX on application exit. It uses the same guard as the close handler, so
     * exiting before any Start is harmless.
     */
    @Override
    public void stop() 
    {
        if ( estado )
            th_recorder12.detenGrabacion();
        estado = false;        
    }

    //crea la animacion de Spritz para la abeja
    private void startBeeAnimation(final Scene scene) 
    {
        // Builds the bee sprite and the 8 ms Timeline that reads the recorder and moves the bee.
        // It must run after the scene exists, because it binds to the scene size and adds nodes to
        // its root.
        spriteBee = new ImageView(ABEJA_IMAGE);
        spriteBee.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH,
                HEIGHT));

        // width - width + 5 always resolves to a left position of 5.
        spriteBee.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
        // The bottom of the bee sits at 80% of the scene height, for example 550 * 0.8 - 150 =
        // 290.
        spriteBee.layoutYProperty().bind(scene.heightProperty().multiply(0.8).subtract(HEIGHT));

        animation = new Sprite(spriteBee, Duration.millis(400), COUNT, COLUMNS,
                OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);

        animation.setCycleCount(Animation.INDEFINITE);

        // The sprite cycle stays stopped until Start plays it.
        animation.stop();

        // levels starts at zeros, so the initial text is "0.0". Ticks later replace it with "N dB"
        // or "0 dB".
        final Label inte_voice = new Label (Double.toString ((int)(levels[1])));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);

        // root
        final Group root = (Group) scene.getRoot();

        Timeline tl = new Timeline();
        tl.setCycleCount(Timeline.INDEFINITE);
        // Runs every 8 ms. Each tick does four things in order: bounds check, reset, movement,
        // then refreshing levels from the recorder.
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008),
                new EventHandler<ActionEvent>() 
                {

                    @Override
                    public void handle(ActionEvent event) 
                    {
                        yMinS = spriteBee.getBoundsInParent().getMinY();
                        xMaxS = spriteBee.getBoundsInParent().getMaxX();
                        yMaxS = spriteBee.getBoundsInParent().getMaxY();   


                        //Volvemos de nuevo la posicion inicial si traspasamos el muro de la derecha
                        if ((xMaxS-WIDTH/2)>(scene.getWidth())) 
                        { 
                          // Resets the bee once more than half of it has passed the right edge.
                          // With WIDTH 150, that happens when xMaxS - 75 exceeds the scene width.
                          spriteBee.setTranslateX(0.0);
                          spriteBee.setTranslateY(0.0);   
                        }

                        //Volvemos la posicion inicial si traspasamos el muro de arriba/abajo
                        if (yMaxS<0 || yMinS>scene.getHeight())
                        {               
                          // Returns the bee to its start point when it leaves the scene entirely
                          // above or below.
                          spriteBee.setTranslateY(0.0); 
                          spriteBee.setTranslateX(0.0);
                          speedY *= 1;
                        }
                        
                        //si no superamos el umbral de la voz
                        if ( levels[2]==0  || levels[1]<inteLevel.getValue()) 
                        {               
                          // The bee holds position while levels[2] is 0 (always the case when not
                          // recording) or the level is under the threshold.
                          spriteBee.setTranslateY(spriteBee.getTranslateY()+0);
                          spriteBee.setTranslateX(spriteBee.getTranslateX()+0);                                                    
                        }
                        //si aun tenemos intensidad para seguir moviendonos
                        else
                        {
                            //aqui realizamos el movimiento de la abeja según intensidad
                             
                            int m_an = (int)(inteLevel.getValue()-spriteBee.getTranslateY()/6.5);
                            // m_an is the target level for the bee's current height. For example,
                            // with threshold 50 and translateY -65, m_an = (int)(50 + 10) = 60.
                            // Higher positions demand a louder voice.
                            int m_ac = (int)(levels[1]);
                            
                            if ( m_ac>m_an && Math.abs(m_ac-m_an)>10 )//intensidad de la voz actual mayor que la del mover la abeja
                            {               
                              // The step grows with the excess over the threshold. For example,
                              // with level 75 and threshold 50 against m_an 60, the bee rises by 1
                              // + 0.03 * 25 = 1.75 px per tick.
                              spriteBee.setTranslateY(spriteBee.getTranslateY()-(speedX+0.03*(levels[1]-inteLevel.getValue())));
                              inte_aux = (int)(levels[1]);                              
                            }
                            else //si la voz actual es menor que la de antes
                            {
                              // Reached when the level is not more than 10 above m_an. The level
                              // is at least the threshold here, so the step is positive and the
                              // bee sinks.
                              spriteBee.setTranslateY(spriteBee.getTranslateY()+(speedX+0.03*(levels[1]-inteLevel.getValue())));
                              inte_aux = (int)(levels[1]);                              
                            }
                            
                            //el movimiento horizontal dependerá de lo que diga el usuario la velocidad horizontal
                            spriteBee.setTranslateX(spriteBee.getTranslateX() +velocidad.getValue());
                            
                        }

                        if ( estado ) //empezamos la animacion de captura
                        {  
                            // The copy happens after the movement code, so this tick's values
                            // drive the next tick's motion.
                            levels[1]=th_recorder12.levels[1];
                            levels[2]=th_recorder12.levels[2]; 
                            // The width grows 2 px per dB, for example 40 dB gives 85 px.
                            inteBar.setWidth(2*levels[1]+5);
                            inteBar.setFill(currColor);
                            inte_voice.setText(Integer.toString((int)(levels[1])) + " dB");
                        }
                        else
                        { 
                            // Idle display. Zeroing levels[2] keeps the bee still on later ticks
                            // after Pause.
                            inteBar.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB");
                            levels[2]=0;
                        }
                    }
                });


       // The bee is added after the controls, so it is drawn above them.
       root.getChildren().addAll(inte_voice,spriteBee);
       tl.getKeyFrames().add(moveFigure);
       tl.play();
    }
    
    /**
     * Builds the Start/Pause pair. Their disabled states alternate so only one recorder runs at a
     * time.
     */
    private HBox buildButtonBar() 
    {
        buttonStart = new Button("Iniciar");
        buttonPause = new Button("Parar");
        
        buttonPause.setDisable(true);
        final Timeline tl = new Timeline();
              
        buttonStart.setOnAction
        (
            new EventHandler<ActionEvent>() 
            {
                @Override
                public void handle(ActionEvent t) 
                {
                    tl.play();                    
                    // A fresh recorder is created on each Start, because a stopped Thread cannot
                    // be started again.
                    th_recorder12 = new BeeVoiceRecorderThread();
                    th_recorder12.start();                                        
                    // The flag is set only after th_recorder12 is assigned, so the timeline never
                    // reads a missing recorder.
                    estado = true;
                    buttonStart.setDisable(true);
                    buttonPause.setDisable(false);                                        
                    spriteBee.setOpacity(1); 
                    animation.play();                    
                    animation.setRate(1.0d);
                }
            }

        );

        buttonPause.setOnAction
        (
            new EventHandler<ActionEvent>() 
            {
                @Override
                public void handle(ActionEvent t) 
                {
                    tl.pause();                    
                    if ( estado )
                    {
                        // Stops the recorder and hands control back to Start. The guard skips this
                        // when nothing is recording.
                        th_recorder12.detenGrabacion();                        
                        buttonStart.setDisable(false);
                        buttonPause.setDisable(true);                        
                        animation.stop();
                    }
                    estado = false;
                                    
                }
            }

        );
        

        // The two buttons are spaced 10 px apart with a 5 px left padding, and the box is placed
        // on the left of mainPane.
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart,buttonPause);
        hBox1.setAlignment(Pos.CENTER);

        return hBox1;
        
    }   
            
}
