/*
 * Runs a JavaFX window that turns live voice intensity into the size and colour of a circle. start
 * builds the scene: a background image stretched to the window, a rotating help square, a
 * fullscreen button, a colour picker, Start/Pause buttons, a threshold slider and a slider that
 * sizes a faint outer circle. Start creates and starts a VoiceRecorder thread and sets the static
 * estado flag. An 8 ms timeline loop then copies the recorder's levels into this class's levels
 * array and redraws the ball, a level bar and a dB label. Pause, closing the window and stop each
 * halt the recorder only when estado is true, then clear the flag.
 */
package voice.section2.section2_03;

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
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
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
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Inte_1 extends Application {
    /**
     * Recorder started by the Start button; each start replaces it with a new instance, and the
     * code reads it only while estado is true.
     */
    private static VoiceRecorder th_recorder10;
    /**
     * True from Start until Pause or close; the animation loop reads the recorder only while it is
     * set, and every stop path checks it before calling detenGrabacion.
     */
    public static boolean estado;
    
    /**
     * Local copy of the recorder's levels: index 1 drives the ball radius, bar width and dB label,
     * and index 2 must be nonzero for the ball to be coloured; index 0 is not read.
     */
    double [] levels=new double [3];
    Timeline timeline;
    static int dx = 1;
    static int dy = 1;
    Circle ball;
    Circle circle_max;
    Rectangle inteBar;
    Slider inteLevel;
    Slider patron;
    /**
     * Colour chosen in the picker; hover-exit and the animation loop repaint with it, so a new
     * choice also reaches the ball and bar on their next update.
     */
    Color currColor;
    public static final double mid_opacity=0.5;
    
    public static void main(String[] args) {
        Application.launch(args);
    }
 
    @Override
    public void start(final Stage primaryStage) {
        estado = false;
        levels=new double [3];
        primaryStage.setTitle("Intensidad de la voz - Círculo");
        Group root = new Group();
        Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);
         ImageView imv = new ImageView();
        Image image = new Image(Inte_1.class.getResourceAsStream("/data/img/wall33.png"));
        imv.setImage(image);
        root.getChildren().add(imv);
        // Binding the fit size to the scene size stretches the background again on every resize.
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());
        currColor=Color.web("b380b3");
        final Color normalInfoColor=Color.web("b380b3"); 
        final Color highlightedInfoColor=Color.web("8066cc");
        final Rectangle info=new Rectangle(22,22,normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text=new Text(25,25,"?");
        // The '?' stays 90 px from the right edge, 20 px left of the help square, as the window
        // resizes.
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);
        Font serif=Font.font("Serif",23);
        help_text.setFont( serif );        
        help_text.setFill(currColor);    
        help_text.setEffect(new Lighting());
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45);       
       Tooltip.install(info, new Tooltip("Juego de intensidad de voz.\n\n"
                                         + " - Establece un umbral mínimo para la detección de sonido\n"
                                         + " - Establece el nivel máximo de trabajo\n"
                                         + " - Haz click en iniciar\n"
                                         + " - Modifica el objeto con el volumen de tu voz."));        
       // Spins the help square one full turn every 5 s, endlessly, at constant speed.
       RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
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
            // Restores currColor rather than the initial colour, so hovering never undoes a colour
            // choice.
            help_text.setFill(currColor);
            info.setFill(currColor);
          }
        });
         BorderPane mainPane = new BorderPane();
         // Keeps the pane 2 px from the right and bottom edges: its x is the scene width minus its
         // own width minus 2, recomputed whenever either value changes.
         mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
         mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
         root.getChildren().addAll(mainPane,info,help_text);
        final ColorPicker colorPicker = new ColorPicker(currColor);
        ToolBar standardToolbar = ToolBarBuilder.create()
        .items(colorPicker)
        .build();
        // Repaints the ball, bar, '?' and help square at once; currColor keeps the choice for
        // later repaints.
        colorPicker.setOnAction(new EventHandler() {
            public void handle(Event t) {               
              Color newColor = colorPicker.getValue();
              currColor=colorPicker.getValue();
              ball.setFill(newColor);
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
          @Override
          public void handle(ActionEvent event) {
             primaryStage.setFullScreen(true);
          }
         });
        /* Slider for inteLevel*/
        inteLevel=new Slider(0.0, 1.0, 1.0);
        // These calls replace the constructor's range: the threshold runs from 0 to 90 and starts
        // at 50, and it is compared directly with levels[1].
        inteLevel.setMin(0.0);
        inteLevel.setMax(90);
        inteLevel.setValue(50);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10.0);
        inteLevel.setLayoutY(25.0);
        inteLevel.setUserData(false);
        inteLevel.setShowTickMarks(true);
        inteLevel.setCursor(Cursor.HAND);
       
        Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido"));
        /* Slider for the maximum working intensity */
        patron=new Slider(0.0, 1.0, 1.0);
        // Range 5 to 100, starting at 10; this value only changes the outer circle's radius.
        patron.setMin(5.0);
        patron.setMax(100.0);
        patron.setValue(10.0);
        patron.setOrientation(Orientation.HORIZONTAL);
        patron.setPrefWidth(100);
        patron.setLayoutX(10.0);
        patron.setLayoutY(150.0);
        patron.setUserData(false);
        patron.setCursor(Cursor.HAND);
        Tooltip.install(patron, new Tooltip("Nivel de máxima intensidad a trabajar"));
        
         patron.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
                // The outer radius is the slider value plus 150, so 20 gives 170; the initial
                // radius of 150 stays until the slider first moves.
                circle_max.setRadius(new_val.doubleValue()+150);
            }
        });
        final Label inteValue=new Label(Integer.toString((int) inteLevel.getValue()));
        final Label inteCaption=new Label("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);
        inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
               // Rounds for display, so 49.6 shows as 50, whereas the initial label text
               // truncates.
               inteValue.setText(String.format("%.0f", new_val));
            }
        });    
         // Level bar at (15,43); every animation tick rewrites its width and fill.
         inteBar =new Rectangle( 15, 43, 40, 20);
         inteBar.setArcWidth(7);
         inteBar.setArcHeight(7);
         inteBar.setEffect(new Lighting());
        root.getChildren().addAll(inteCaption,inteLevel,patron,inteValue,inteBar);
        primaryStage.setScene(scene);
        primaryStage.show();
        // Called after show, so the circles and dB label are added last and are drawn above the
        // other nodes.
        createIntensityView(scene);
        
         primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent we) {
                  // Stops the recorder thread so it does not keep capturing after the window
                  // closes.
                  if(estado)th_recorder10.detenGrabacion();
                  estado=false;
                }
            });       
    }

    /**
     * JavaFX calls this on exit; because the close request already cleared estado, the check keeps
     * detenGrabacion from running a second time.
     */
    public void stop(){
      if(estado)th_recorder10.detenGrabacion();
      estado=false;
    }
    
     /**
      * Adds the outer circle, the voice ball and the dB label to the root, then starts the endless
      * loop that updates them from the recorder.
      */
     private void createIntensityView(final Scene scene){
        circle_max = new Circle(5,300,150, Color.BLACK);
        circle_max.setOpacity(.10);
        // layoutX is half the scene width minus centerX, which puts the circle's centre mid-scene:
        // at 800 wide, 400 − 5 = 395, and adding the centre of 5 lands it at 400.
        circle_max.layoutXProperty().bind(scene.widthProperty().multiply(0.5).subtract(circle_max.centerXProperty()));
        circle_max.layoutYProperty().bind(scene.heightProperty().multiply(0.5).subtract(circle_max.centerYProperty()));
        
        ball = new Circle(5,300,90, Color.web("b380b3"));
        ball.layoutXProperty().bind(scene.widthProperty().multiply(0.5).subtract(ball.centerXProperty()));
        ball.layoutYProperty().bind(scene.heightProperty().multiply(0.5).subtract(ball.centerYProperty()));
        ball.setEffect(new Lighting());
        
        // Shows '0.0' at first because levels starts zeroed; the loop then writes whole numbers
        // followed by ' dB'.
        final Label inte_voice=new Label(Double.toString((int) levels[1]));
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);
        
        Group root = (Group) scene.getRoot();
        Timeline tl = new Timeline();

         tl.setCycleCount(Timeline.INDEFINITE);
        
        // A cycle of 0.008 s gives about 125 updates per second.
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(.008),
                new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                      
                      // Reads the values copied on the previous tick, so the ball lags the bar by
                      // one tick. The radius grows 5 px per whole unit above the threshold: a
                      // level of 60.7 with a threshold of 50 gives (int)10.7 = 10, so 90 + 50 =
                      // 140. Below the threshold the radius keeps its last value and only the fill
                      // turns grey.
                      if((levels[2]!=0) && (levels[1]>=inteLevel.getValue())){
                            ball.setFill(currColor); 
                            ball.setRadius(90+5*(int)(levels[1]-inteLevel.getValue()));
                      }else{ 
                            ball.setFill(Color.WHITESMOKE);
                      }
                      
                      if(estado){
                         levels[1]=th_recorder10.levels[1];
                         levels[2]=th_recorder10.levels[2];
                         // The bar is twice the level plus 5 px wide, so a level of 30 gives 65
                         // px.
                         inteBar.setWidth((2*levels[1])+5);
                         inteBar.setFill(currColor);
                         inte_voice.setText(Integer.toString((int) levels[1])+" dB");
                      }else{
                           inteBar.setWidth(40);
                           inteBar.setFill(Color.WHITESMOKE);
                           inte_voice.setText("0 dB");
                           // Clearing index 2 keeps the ball grey on later ticks, even though
                           // index 1 still holds the last level.
                           levels[2]=0;
                           ball.setFill(Color.WHITESMOKE);
                      }
                                           }
                });               
        root.getChildren().addAll(circle_max,ball,inte_voice);
        tl.getKeyFrames().add(moveFigure);
        tl.play();
    }
    
    /**
     * Builds the Start/Pause pair, where each button re-enables the other, so only one is active
     * at a time and Start cannot launch a second recorder while one is running.
     */
    private HBox createNavigation() {
        final Button buttonStart = new Button("Iniciar");
        final Button buttonPause = new Button("Pausa");
        buttonPause.setDisable(true);
        final Timeline tl= new Timeline();
  
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) {
                tl.play();
                // A new thread is needed each time, since a Thread can only be started once.
                th_recorder10=new VoiceRecorder();
                th_recorder10.start();
                estado=true;
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
            }
        });
        
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) {
                tl.pause();
                // Pausing when nothing is recording only clears the flag and leaves the buttons as
                // they are.
                if(estado){
                    th_recorder10.detenGrabacion();
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                }
                estado=false;
            }
        });
      
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart,buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        
        return hBox1;  
    }      
}
