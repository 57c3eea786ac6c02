/*
 * Shows a JavaFX window in which a large circle moves across the screen while the measured voice
 * level from a microphone thread stays at or above a slider threshold. The Start button creates
 * and starts a RecorderThread and sets the shared static flag estado. A Timeline firing every 8 ms
 * copies the thread's features into this class and redraws the level bar and dB label. When estado
 * is true it also moves the ball one step right, wrapping it to the left edge. Pause, the window
 * close request and stop() all stop the thread only while estado is true, then clear the flag.
 */
package voice.section1.section1_02;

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

public class BrisaBexApp extends Application {

    /**
     * Replaced by a new thread on every Start press and null before the first one, so every access
     * is guarded by estado.
     */
    private static RecorderThread th_recorder2;
    /**
     * True between Start and Pause or close; while true the animation copies features from
     * th_recorder2, otherwise it shows the idle state.
     */
    public static boolean estado;
    /**
     * Local copy of the recorder's features: index 1 is the level compared with the slider and
     * shown in dB, and a nonzero index 2 is also required for the ball to move.
     */
    double[] features = new double[3];
    Timeline timeline;
    /**
     * Horizontal step in pixels per frame; at one frame every 0.008 s this gives 125 frames and
     * 125 px per second.
     */
    static int dx = 1;
    static int dy = 1;
    Circle ball;
    Rectangle inteBar;
    Slider inteLevel;
    Color currColor;
    /**
     * Shared by the help text, info square, toolbar and fullscreen button.
     */
    public static final double mid_opacity = 0.5;
    
    public static void main(String[] args) {
        launch(args);
    }
    
    @Override
    public void start(Stage primaryStage) {
        /* Variables definition */
        estado=false;
        features = new double[3];
        primaryStage.setTitle("Actividad de voz - Círculo");
        
        Group root = new Group();
        Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);
        
        /*apariencia*/
        ImageView imv = new ImageView();
        // Loaded from the classpath root, so the PNG must be packaged under /data/img.
        Image image2 = new Image(BrisaBexApp.class.getResourceAsStream("/data/img/wall3.png"));
        imv.setImage(image2);
        //the image view is added to the group
        root.getChildren().add(imv);
        // Both bindings keep the background stretched to the scene whenever the window is resized.
        imv.fitWidthProperty().bind(scene.widthProperty());//resize
        imv.fitHeightProperty().bind(scene.heightProperty());//resize
        
        // Current theme color, applied to the ball and bar every frame and restored on the info
        // box when the mouse leaves it.
        currColor = Color.web("1c89f4");
        
        /*información*/
        Color normalInfoColor = Color.web("1c89f4");
        Color highlightedInfoColor = Color.web("8066cc");
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text(25, 25, "?");
        // The text's own x is 25, so at a width of 800 the "?" is drawn at 710 + 25 = 735, inside
        // the info square that starts at 800 - 70 = 730.
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));//resize
        help_text.setY(40);
        help_text.setOpacity(  BrisaBexApp.mid_opacity );
        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(Color.web("1c89f4"));
        help_text.setEffect(new Lighting());
        /* information box */     
        info.setUserData(false);
        info.setOpacity( BrisaBexApp.mid_opacity );
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));//resize
        info.setY(45);
        Tooltip.install(info, new Tooltip("Juego de actividad de voz.\n\n - Establece un umbral mínimo para la detección de sonido\n - Haz click en iniciar\n - Mueve el objeto con tu voz."));
        //Info rotation animation
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);
        rt.setCycleCount(RotateTransition.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();
        
        info.setEffect(new Lighting());
        
        //highlight the info box while the mouse is over it
        info.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                help_text.setFill(highlightedInfoColor);
                info.setFill(highlightedInfoColor);
            }
        });
        // Restoring currColor rather than the start color keeps any color picked while the mouse
        // was over the box.
        info.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                help_text.setFill(currColor);
                info.setFill(currColor);
            }
        });
        
        /*pane*/
        BorderPane mainPane=new BorderPane();
        // Anchors the pane to the bottom-right corner with a 2 px margin; with an 800 px scene and
        // a 500 px pane, layoutX is 298.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));//resize
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));//resize
        //the pane is added to the group
        root.getChildren().addAll(mainPane, info, help_text);
        
        /*Color Picker*/
        final ColorPicker colorPicker = new ColorPicker(Color.BLUE);
        ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        //if any color is selected, change the ball, bar and info colors
        colorPicker.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();
                ball.setFill(newColor);
                inteBar.setFill(newColor);
                help_text.setFill(newColor);
                info.setFill(newColor);
            }
        });
        standardToolbar.setScaleY(0.6);
        standardToolbar.setOpacity(BrisaBexApp.mid_opacity);
        
        /*Button fullscreen*/
        Button fsButton=new Button("Pantalla completa");
        fsButton.setOpacity(BrisaBexApp.mid_opacity); // 0.5
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        // The left slot holds the Start and Pause buttons built by createNavigation.
        mainPane.setLeft(createNavigation());
        
        fsButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });
      
        /* Intensity level */
        inteLevel = new Slider(0, 1, 1);
        inteLevel.setMin(0);
        inteLevel.setMax(90);
        inteLevel.setValue(50);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10);
        inteLevel.setLayoutY(25);
        inteLevel.setUserData( Boolean.FALSE );
        inteLevel.setCursor(Cursor.HAND);
        Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido"));
        inteLevel.setShowTickMarks(true);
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
                            // "%.0f" rounds the value, so a slider value of 49.6 shows as "50".
                            inteValue.setText(String.format("%.0f", new_val));
                    }
        });        
        /* Intensity bar */
        inteBar = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
        
        root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar);
        
        
        
        primaryStage.setScene(scene);
        primaryStage.show();
        // Runs after the other nodes are added, so the ball and dB label are drawn on top of them.
        createBallAnimation(scene);

        // Stops the recorder when the window is closed; the estado guard avoids calling into a
        // thread that was never started.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
               if(estado)th_recorder2.detenGrabacion();
               estado=false;
            }
        });        
    }
    
    @Override
    public void stop() {
        // JavaFX calls this on exit; because estado was cleared on close, the recorder is not told
        // to stop a second time.
        if(estado)th_recorder2.detenGrabacion();
        estado=false;
    }
    
    private void createBallAnimation(final Scene scene) {
        ball = new Circle(5, 300, 110, Color.web("1c89f4"));
        // Width minus width is zero, so layoutX equals the radius (110); layoutY is half the
        // height minus 300, which puts the center at mid-height (layoutY 0 for a 600 px scene).
        ball.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(ball.getRadius()));
        ball.layoutYProperty().bind(scene.heightProperty().multiply(0.5).subtract(ball.centerYProperty()));
        ball.setEffect(new Lighting());
        /* Intensity Label */
        final Label inte_voice = new Label(Double.toString((int)(features[1]) ) );
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);        
        Group root = (Group) scene.getRoot();
        Timeline tl = new Timeline();
        tl.setCycleCount(Timeline.INDEFINITE);
        
         // Each 8 ms frame runs the whole update: wrap check, movement, then refreshing the
         // features and the bar.
         KeyFrame moveFigure = new KeyFrame(
                Duration.seconds(0.008), 
                new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        double yMin = ball.getBoundsInParent().getMinY(); 
                        // Subtracting 1.9 radii (209 px) means the ball wraps only after its left
                        // edge passes about 11 px before the right border, i.e. once it is almost
                        // off-screen.
                        double xMax = ball.getBoundsInParent().getMaxX()-ball.getRadius()*1.9; 
                        double yMax = ball.getBoundsInParent().getMaxY(); 
                        //ball movement from the left side
                        if( xMax  > scene.getWidth()  ) { 
                            // After the reset, the ball's left edge is at 110 + 5 - 110 - 209 =
                            // -204, so it comes back in mostly hidden past the left side.
                            ball.setTranslateX( (-(ball.getRadius())*1.9) );
                            dx*=1; 
                        } 
                        //ball does not leave the scene
                        if (yMin < 0 || yMax > scene.getHeight() ) { 
                            dy *= -1; 
                        }
                        //move the ball while the voice is above the threshold
                        if ( (features[2] != 0) && (features[1]>=inteLevel.getValue())) {
                            ball.setTranslateX(ball.getTranslateX() + dx); 
                            ball.setFill( currColor );
                        }
                        else { 
                            ball.setTranslateY(ball.getTranslateY() + (dy*0)); 
                            ball.setFill( Color.WHITESMOKE );
                        }
                        if(estado){//hablando?
                            // These values come from whatever array the recorder thread most
                            // recently assigned to its features field.
                            features[1] = th_recorder2.features[1];
                            features[2] = th_recorder2.features[2];
                            // Bar width is twice the level plus 5, so 30 dB gives a 65 px bar.
                            inteBar.setWidth( (features[1]*2)+5 );
                            inteBar.setFill( currColor );
                            inte_voice.setText( Integer.toString( (int)(features[1]) )+" dB" );
                        }else{
                            inteBar.setWidth( 40 );
                            inteBar.setFill( Color.WHITESMOKE );
                            inte_voice.setText( "0 dB" );
                            // Clearing features[2] keeps the ball still on the next frames, even
                            // though features[1] still holds the last measured level.
                            features[2] = 0;
                            ball.setFill( Color.WHITESMOKE );
                        }
                    }
        }); 
        root.getChildren().addAll( ball, inte_voice);
        tl.getKeyFrames().add(moveFigure);
        tl.play();
    }
    
    
    /**
     * Builds the Start/Pause pair; only one of the two is enabled at a time, so Start cannot
     * create a second thread while one is recording.
     */
    private HBox createNavigation() {
        Button buttonStart = new Button("Iniciar");
        Button buttonPause = new Button("Pausa");
        buttonPause.setDisable(true);
        final Timeline tl = new Timeline();        

        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                    tl.play();
                    // A Java Thread can be started only once, so each Start creates a fresh
                    // RecorderThread.
                    th_recorder2 = new RecorderThread();
                    th_recorder2.start();
                    estado=true;//grabando
                    buttonStart.setDisable(true);
                    buttonPause.setDisable(false);
            }
        });
        
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent t) {
                                    tl.pause();
                                    // Only stops the thread and swaps the buttons while recording,
                                    // so an extra Pause press does nothing beyond clearing the
                                    // flag.
                                    if(estado){
                                        th_recorder2.detenGrabacion();
                                        buttonStart.setDisable(false);
                                        buttonPause.setDisable(true);
                                    }
                                    estado=false;//detenido
                            }
        });
        
        // 10 px between the buttons and 5 px of left padding, centered in the box.
        HBox hBox1 = new HBox(10);
        hBox1.setPadding( new Insets(0, 0, 0, 5) );
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        
        return hBox1;
    }
    
    
}
