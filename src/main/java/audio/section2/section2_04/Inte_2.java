/*
 * Runs a JavaFX window where a rounded square spins while the measured voice level stays at or
 * above a slider threshold. The start button launches a VoiceRecorder thread and sets the shared
 * static estado flag. An 8 ms timeline copies the recorder's levels on each tick, resizes a level
 * bar, and plays or pauses the square's rotation at a rate derived from the level. Pause, window
 * close and stop() each end recording only while estado is true, then clear it. The colour picker
 * changes currColor, which the timeline and the hover handlers reuse.
 */
package audio.section2.section2_04;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.RotateTransition;
import javafx.animation.RotateTransitionBuilder;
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
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Inte_2 extends Application{
	/**
	 * A new recorder is created on each start click; the timer reads it, and pause, close and
	 * stop() stop it, all guarded by estado.
	 */
	private static VoiceRecorder th_recorder11;
	/**
	 * True only between a start click and a pause, close or stop(); the timer uses it to decide
	 * whether the recorder's levels are live or the idle display is shown.
	 */
	public static boolean estado;
	
	/**
	 * Local copy of the recorder's results; only entries 1 and 2 are read.
	 */
	double[]levels = new double[3];
	Timeline timeline;
	static int dx=1;
	static int dy=1;
	Rectangle inteBar,rect;
	Slider inteLevel;
	Color currColor;
	public static final double mid_opacity=(.5);
	private RotateTransition rotateTransition;
	
	public static void main(String[] args) {
		Application.launch(args);
	}

	@Override
	public void start(final Stage primaryStage) {
		estado = false;
		levels = new double[3];
		primaryStage.setTitle("Intensidad de la voz - Cuadrado");
        Group root = new Group();        
        Scene scene = new Scene(root,800,600,Color.LIGHTBLUE);
    	ImageView imv = new ImageView();
        final Image image2 = new Image(Inte_2.class.getResourceAsStream("/data/img/wall33.png"));
        imv.setImage(image2); 
        root.getChildren().add(imv);
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());
        
        
        currColor = Color.web("b380b3");
        final Color normalInfoColor = Color.web("b380b3");
        final Color highlightedInfoColor = Color.web("8066cc");
        
        final Rectangle info=new Rectangle(22,22,normalInfoColor);
        info.setCursor(Cursor.HAND);
        final Text help_text = new Text (25, 25, "?");
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40.0);
        help_text.setOpacity(mid_opacity);
        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(currColor);
        help_text.setEffect(new Lighting());    
        
	      
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45.0);
        Tooltip.install(info,new Tooltip("Juego de intensidad de voz.\n\n"+
        								" - Establece un umbral m\u00ednimo para la detecci\u00f3n de sonido\n"+
        								" - Haz click en iniciar\n"+
        								" - Modifica la velocidad del objeto con el volumen de tu voz."));
        
        // The help square turns a full 360 degrees every 5 s at constant speed, forever.
        final RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);
        rt.setCycleCount(Timeline.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();
	    info.setEffect(new Lighting());
	    info.setOnMouseEntered(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent mouseEvent) {
				help_text.setFill(highlightedInfoColor);
				info.setFill(highlightedInfoColor);
			}
	      });
	      
	      // Restores currColor rather than the fixed normal colour, so a colour chosen in the
	      // picker survives a hover.
	      info.setOnMouseExited(new EventHandler<MouseEvent>(){
	  	   @Override
	  	   public void handle(MouseEvent mouseEvent) {
	  		   help_text.setFill(currColor);
	  		   info.setFill(currColor);
	  	   }
	  	 });
        final BorderPane mainPane = new BorderPane();
        // Both bindings keep the pane's bottom-right corner 2 px inside the scene's and are
        // re-evaluated on every resize.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
        root.getChildren().addAll( mainPane,info,help_text);
       
        final ColorPicker colorPicker = new ColorPicker(currColor);
        
        ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        
        // currColor is stored so the timer and the mouse-exit handler keep using the picked colour
        // after this one-off repaint.
        colorPicker.setOnAction(new EventHandler() {
			@Override
			public void handle(Event t) {
				final Color newColor=colorPicker.getValue();
				currColor=colorPicker.getValue();
				rect.setFill(newColor);
				inteBar.setFill(newColor);
				help_text.setFill(newColor);
			    info.setFill(newColor);
			}
		});
        standardToolbar.setScaleY(.6);
        standardToolbar.setOpacity(mid_opacity);
        final Button fsButton = new Button("Pantalla completa");
	    
	    fsButton.setOpacity(mid_opacity);
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        mainPane.setLeft(createNavigation());
        fsButton.setOnAction(new EventHandler<ActionEvent>(){@Override
			public void handle(ActionEvent event) {
					primaryStage.setFullScreen(true);
			}
	   	});
	   	// The setters below replace this constructor range, giving a threshold range of 0 to 90
	   	// that starts at 50.
	   	inteLevel = new Slider(0,1,1);      

	    inteLevel.setMin(0);
	    inteLevel.setMax(90);
	    inteLevel.setValue(50);
		inteLevel.setOrientation(Orientation.HORIZONTAL);
		inteLevel.setPrefWidth(199);
		inteLevel.setLayoutX(10);
		inteLevel.setLayoutY(25);
		inteLevel.setUserData(false);
		inteLevel.setCursor(Cursor.HAND);
		Tooltip.install(inteLevel,new Tooltip("Umbral de detecci\u00f3n de sonido"));
	    inteLevel.setShowTickMarks(true);
	    
	    final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
		final Label inteCaption = new Label("Umbral:");
		inteValue.setLayoutX(130);
		inteValue.setLayoutY(5);
		inteCaption.setLayoutX(80);
		inteCaption.setLayoutY(5);
	   	inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
		    @Override public void changed(ObservableValue<? extends Number> ov,
		        Number old_val, Number new_val) {
		    	// Rounds the threshold to a whole number for display, e.g. 47.6 shows as 48.
		    	inteValue.setText(String.format("%.0f", new_val));
		    }
	   	});
	   	
	    
	    rect = new Rectangle(20.0,20.0, 300, 300);
	    rect.setArcHeight(20);
	    rect.setArcWidth(20);
        rect.setFill(Color.web("b380b3"));
	    // For an 800 px wide scene, layoutX is 400 − 300/1.66 ≈ 219.3, and with the rectangle's
	    // own x of 20 its left edge sits at about 239.3.
	    rect.layoutXProperty().bind(scene.widthProperty().multiply(0.5).subtract(rect.getWidth()/1.66));
		rect.layoutYProperty().bind(scene.heightProperty().multiply(0.5).subtract(rect.getHeight()/1.66));
		rect.setEffect(new Lighting());
		// At rate 1 the square turns from 360 down to 0 degrees every 3 s; the timer sets the
		// actual rate and starts or pauses it.
		rotateTransition = 
				    RotateTransitionBuilder.create()
				    .node(rect)
				    .duration(Duration.seconds(3))
				    .interpolator(Interpolator.LINEAR)
				    .fromAngle(360)
				    .toAngle(0)
				    .cycleCount(RotateTransition.INDEFINITE)
				    .autoReverse(false)
				    .build();
	    
	    
	    // The bar's width is rewritten on every tick, so 40 is only its idle width.
	    inteBar = new Rectangle(15,43,40, 20);
	    inteBar.setArcWidth(7);
	    inteBar.setArcHeight(7);
	    inteBar.setEffect(new Lighting());
	    root.getChildren().addAll(inteCaption,inteLevel,inteValue,inteBar,rect);
		
        primaryStage.setScene(scene);
        primaryStage.show();
        
        // The timer starts right away; until a start click estado is false, so each tick draws the
        // idle state.
        createVoiceMonitor(scene);
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
		    @Override
		    public void handle(WindowEvent we) {
		    	// The guard keeps this from touching th_recorder11 before the first start click or
		    	// after recording has already been stopped.
		    	if(estado)
		    		th_recorder11.detenGrabacion();
		    	estado=false;
		    }
		});
	}
	
    @Override
    public void stop(){
    	if(estado)
    		th_recorder11.detenGrabacion();
    	estado=false;
	}
    
    private void createVoiceMonitor(Scene scene) {
    	final Label inte_voice = new Label(Double.toString((int) levels[1]));
    	inte_voice.setLayoutX(20);
    	inte_voice.setLayoutY(45);
    	inte_voice.setTextFill(Color.WHITE);
    	final Group root = (Group)scene.getRoot();
    	final Timeline tl = new Timeline(); 
    	tl.setCycleCount( Timeline.INDEFINITE);
		// One tick every 8 ms, about 125 updates per second.
		final KeyFrame moveFigure = new KeyFrame(Duration.seconds(.008), new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The check uses the levels copied on the previous tick, since the copy happens
				// further down in this handler.
				if(levels[2]!=0 && levels[1]>=(inteLevel.getValue()) ){
					rect.setFill(currColor);
					// rotation speed follows the voice level
					rotateTransition.setRate(0.16*levels[1]-6.28);
					rotateTransition.play();
				}else{
					rect.setFill(Color.WHITESMOKE);
					rotateTransition.pause();
				}
					
				if(estado){
					levels[1]= th_recorder11.levels[1];
					levels[2]= th_recorder11.levels[2];
					// The bar grows by 2 px per level unit, e.g. level 40 gives 2·40 + 5 = 85 px.
					inteBar.setWidth(2*levels[1]+5);
					inteBar.setFill(currColor);
					inte_voice.setText(Integer.toString((int) levels[1])+ " dB");
				    				    
				}else{
					inteBar.setWidth(40);
					inteBar.setFill(Color.WHITESMOKE);
					inte_voice.setText("0 dB");
					// Clearing levels[2] makes the check at the top of this handler fail on the
					// next tick, so the square stops once recording ends.
					levels[2]=0;
					rect.setFill(Color.WHITESMOKE);					
				}
			}
		});
		root.getChildren().addAll(inte_voice);
	    tl.getKeyFrames().add(moveFigure);	      
	    tl.play();
	}
    
	private HBox createNavigation() {
        final Button buttonStart = new Button("Iniciar");
        final Button buttonPause = new Button("Pausa");
        buttonPause.setDisable(true);
        final Timeline tl= new Timeline();
      
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				tl.play();
				// A fresh thread is needed for each start, because a Java Thread cannot be started
				// twice.
				th_recorder11 = new VoiceRecorder();
				th_recorder11.start();
				// Set only after the thread has started, so the timer never reads a recorder that
				// is not yet running.
				estado=true;
				buttonStart.setDisable(true);
				buttonPause.setDisable(false);
			}
		});
     
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				tl.pause();
				
				// Stops the recorder at most once per recording and swaps the buttons back so
				// start can be pressed again.
				if(estado){
					th_recorder11.detenGrabacion();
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
