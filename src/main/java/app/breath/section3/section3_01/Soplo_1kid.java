/*
 * A JavaFX blowing game that flies a plane sprite according to breath intensity. The scene holds a
 * background, a rotating sun, a help icon, a threshold slider, a colour picker, and start and
 * pause buttons. Iniciar creates and starts a new AudioRecorderThread and sets the static estado
 * flag. A Timeline firing every 8 ms copies the recorder's features[1] and features[2] into
 * levels. When the level reaches the slider threshold, the plane climbs up and right in proportion
 * to the excess; otherwise it drifts down. Pause, window close and stop() each stop the recorder
 * only while estado is true, then clear it.
 */
package app.breath.section3.section3_01;

import animation.Sprite;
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

public class Soplo_1kid extends Application {
	
	/**
	 * Replaced on each press of Iniciar. The movement timeline reads it only while estado is true.
	 */
	private static AudioRecorderThread th_recorder9;
	private static final Image AVION_IMAGE = new Image("/data/img/avion.png");
    /**
     * Sprite frame geometry: 3 frames of 150x150 pixels, laid out in 4 columns starting at the
     * image's top-left corner.
     */
    private static final int COLUMNS = 4, COUNT = 3, OFFSET_X = 0, OFFSET_Y = 0, WIDTH = 150, HEIGHT = 150;
    //Recursos de audio.
    public static boolean estado;
    /**
     * Mirrors indices 1 and 2 of the recorder's features; index 0 is not read here.
     */
    double[] levels = new double[3];
    Timeline timeline;
    Timeline moveTimeline;
    static int moveX=1, moveY=1, speedX=1, speedY=1;
    Rectangle inteBar;
    Slider inteLevel;
    RotateTransition rotateTransition;
    public static final double mid_opacity = 0.50;
    Color currColor;
    Button buttonStart;
    Button buttonPause;
    ImageView spriteAvion;
    Animation animation;

	  
	public static void main(String[] args) {
		Application.launch(args);
	}
	  
	@Override
	public void start(final Stage primaryStage) {
		final double SUNX = 50;
        final double SUNY = 50;
        
        estado = false;
    	levels = new double[3];
		primaryStage.setTitle("Intensidad del soplo - Avión");
		Group root = new Group();
		Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);

		ImageView imv = new ImageView();
	    Image image2 = new Image(Soplo_1kid.class.getResourceAsStream("/data/img/wall7.jpg"));
	    imv.setImage(image2);
	    root.getChildren().add(imv);
	    imv.fitWidthProperty().bind(scene.widthProperty());
	    imv.fitHeightProperty().bind(scene.heightProperty());
		
		Group sun = new Group();
        Circle sunCircle = new Circle(SUNX, SUNY, 50);
        sunCircle.setFill(Color.YELLOW);
        sun.getChildren().add(sunCircle); //dibuja el circulo

        //dibuja los arcos 
        ArcBuilder ab = ArcBuilder.create().centerX(SUNX).centerY(SUNY).radiusX(270).radiusY(270).length(15).type(ArcType.ROUND)
            .fill(Color.YELLOW).opacity(0.2);
        // Twelve 15-degree arcs start at 0, 30, …, 330 degrees, leaving equal 15-degree gaps that
        // look like rays.
        for (int i = 0; i < 12; i++) {
            Arc a = ab.startAngle(2 * i * 15).build();
            sun.getChildren().add(a);
        }

        // establecer la posición del sol
        sun.layoutXProperty().bind(scene.widthProperty().subtract(200));
        // getLayoutY() is read once here, while it is still 0, so the sun's Y is 10% of the scene
        // height, e.g. 60 for a 600-pixel scene.
        sun.layoutYProperty().bind(scene.heightProperty().subtract(sun.getLayoutY()).multiply(0.1));

        //  movimiento de rotación para el sol
        rotateTransition = new RotateTransition(Duration.millis(72000), sun);
        rotateTransition.setFromAngle(0);
        rotateTransition.setToAngle(360);
        rotateTransition.setInterpolator(Interpolator.LINEAR);
        rotateTransition.setCycleCount(Timeline.INDEFINITE);

        currColor = Color.web("ccffff");
        Color normalInfoColor = currColor;
        Color highlightedInfoColor = Color.web("8066cc");
        
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);
        
        final Text help_text = new Text(25,25,"?");
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);
        
        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(Color.web("1c89f4"));
        help_text.setEffect(new Lighting());
        
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45);
        Tooltip.install(info, new Tooltip("Juego de intensidad de soplo.\n\n - Establece un umbral mínimo para la detección de sonido\n - Haz click en iniciar\n - Sopla y haz volar el avión."));
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);
        rt.setCycleCount(Timeline.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();
        info.setEffect(new Lighting());

        info.setOnMouseEntered(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent) {
                help_text.setFill(highlightedInfoColor);
                info.setFill(highlightedInfoColor);
            }

        });
        info.setOnMouseExited(new EventHandler<MouseEvent>() {
                 public void handle(MouseEvent mouseEvent) {
                // Restores currColor rather than the starting colour, so a colour chosen in the
                // picker survives hovering.
                help_text.setFill(currColor);
                info.setFill(currColor);

            }

        });
        
        BorderPane mainPane = new BorderPane();
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));
        root.getChildren().addAll(mainPane, sun, info,help_text);
        
        //Seleccionar color.
        final ColorPicker colorPicker = new ColorPicker(currColor);
        ToolBar standardToolbar = ToolBarBuilder.create().items(
            	 colorPicker
               ).build();
        
        colorPicker.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                Color newColor = colorPicker.getValue();
                // Stored in currColor so hover-exit and the level bar keep using the chosen
                // colour.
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
            public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });
        
        //Umbral de detección de sonido
        inteLevel = new Slider (0.0, 1.0, 1.0);
        inteLevel.setMin(0.0);
        inteLevel.setMax(90.0);
        inteLevel.setValue(50.0);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth(199);
        inteLevel.setLayoutX(10);
        inteLevel.setLayoutY(25.0);
        inteLevel.setUserData(false);
        inteLevel.setCursor(Cursor.HAND);
        
        Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido"));

        final Label inteValue = new Label(Integer.toString((int) inteLevel.getValue()));
        final Label inteCaption = new Label ("Umbral:");
        inteValue.setLayoutX(130);
        inteValue.setLayoutY(5);
        inteCaption.setLayoutX(80);
        inteCaption.setLayoutY(5);
 		  
        inteLevel.valueProperty().addListener(new ChangeListener<Number>(){
 			  public void changed(ObservableValue <? extends Number> ov, Number old_val, Number new_val){
 				    // Actualización del valor etiqueta para el slider:
 				  	inteValue.setText(String.format("%.0f", new_val));
 			  }
        });

        // Starts 40 pixels wide at (15, 43). The movement timeline resizes and recolours it every
        // tick.
        inteBar = new Rectangle(15, 43, 40, 20);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
        root.getChildren().addAll(inteCaption, inteLevel,inteValue,inteBar);        
		primaryStage.setScene(scene);
		primaryStage.show();
		
		setupSprite(scene);
		
		// Closing stops the recorder. stop() runs the same guarded check, and because estado is
		// false by then it does not call detenGrabacion a second time.
		primaryStage.setOnCloseRequest( new EventHandler<WindowEvent>(){ //listener de ventana
			public void handle( WindowEvent we ){
				if ( estado )
					th_recorder9.detenGrabacion();
				estado = false; //Detiene grabación.
		    }
		});
	}
	
	@Override
	public void stop() {
		if ( estado )
			th_recorder9.detenGrabacion();
		estado=false;
	}

    private void setupSprite(final Scene scene) {
		// setup sprite image view
		spriteAvion = new ImageView(AVION_IMAGE);
		spriteAvion.setViewport(new Rectangle2D(0, 0, WIDTH, HEIGHT));

		// Width minus width plus 5 is a constant 5, so the plane's left edge sits 5 pixels from
		// the left. Y is 60% of the height minus the sprite height, e.g. 600 × 0.6 − 150 = 210.
		spriteAvion.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		spriteAvion.layoutYProperty().bind(scene.heightProperty().multiply(0.60).subtract(HEIGHT));

		// create sprite animation
		animation = new Sprite(
				spriteAvion, 
				Duration.millis(2000), 
				COUNT, COLUMNS, 
				OFFSET_X, OFFSET_Y, 
				WIDTH, HEIGHT
		);
		animation.setCycleCount(Timeline.INDEFINITE);
		animation.play();

		// Starts as "0.0", since the int cast goes back through Double.toString. The timeline
		// replaces the text on its first tick.
		final Label inte_voice = new Label(Double.toString((int)levels[1]));//Etiqueta que muestra la intensidad del soplo en tiempo real.
 		inte_voice.setLayoutX(20); 
 		inte_voice.setLayoutY(45);
 		inte_voice.setTextFill(Color.WHITE);

 		final Group root = (Group) scene.getRoot();
		moveTimeline = new Timeline();//Línea de desarrollo de movimiento de sprite.
		moveTimeline.setCycleCount(Animation.INDEFINITE);

		// Runs on the JavaFX thread every 8 ms and reads the features array that the recorder
		// thread keeps replacing.
		final KeyFrame moveFigure = new KeyFrame(Duration.seconds(.008), new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				double yMinS  = spriteAvion.getBoundsInParent().getMinY();
		        // The sprite's right edge minus 150 plus 40 equals its left edge plus 40. Once
		        // that passes the scene width, translateX −110 puts the plane at 5 − 110 = −105,
		        // partly off the left side.
		        double xMaxS  = spriteAvion.getBoundsInParent().getMaxX() - WIDTH + 40;
		        double yMaxS  = spriteAvion.getBoundsInParent().getMaxY();
		        
		        if ( xMaxS > scene.getWidth() ) { // horizontal_bounds
		        	spriteAvion.setTranslateX(-110);
		        }
		        
		        // Climbs only when levels[2] is exactly 0 and the level reaches the threshold. The
		        // excess is truncated to an int, so level 70 with threshold 50 moves +0.7 in x and
		        // −0.64 in y per tick. Level 50.9 with threshold 50 gives an excess of 0 and no
		        // motion.
		        if ( levels[2] ==0.0 && ( levels[1] >= inteLevel.getValue() ) ) {
                    spriteAvion.setTranslateX( spriteAvion.getTranslateX() + 0.035*(int)(levels[1]-inteLevel.getValue())); 
                    spriteAvion.setTranslateY( spriteAvion.getTranslateY() - 0.032*(int)(levels[1]-inteLevel.getValue())); 
                    animation.play();
		        } else {		        	
		        	// Falling branch: if the plane is above the top it is pushed down 5 pixels. At
		        	// the bottom it holds still and the sprite animation pauses; otherwise it
		        	// glides 0.5 down and 0.2 right.
		        	if ( yMinS  < 0 ) { // vertical_bounds
		        		spriteAvion.setTranslateY( spriteAvion.getTranslateY() + 5);
		        	}
		        	if ( yMaxS > scene.getHeight() ) {
		        		spriteAvion.setTranslateY( spriteAvion.getTranslateY() + 0 );
		        		animation.pause();
		        	} else {
		        		spriteAvion.setTranslateY( spriteAvion.getTranslateY() + 0.5);
		        		spriteAvion.setTranslateX( spriteAvion.getTranslateX() + 0.2);
		        	}
		        }
		        
                // Levels are copied after the movement decision, so each tick moves by the
                // previous tick's reading.
                if ( estado ){ //Si está grabando, entonces...
                	levels[1] = th_recorder9.features[1];
                    levels[2] = th_recorder9.features[2];

                    // Bar width is twice the level plus 5, e.g. a level of 70 gives 145 pixels.
                    inteBar.setWidth( levels[1]*2 + 5);
                    inteBar.setFill(currColor);
                    inte_voice.setText(	Integer.toString((int)levels[1]) + " dB");
                    
                    rotateTransition.play();
                } else {
                	// Zeroing levels while idle keeps the plane in the falling branch until
                	// recording resumes.
                	inteBar.setWidth(40);
                    inteBar.setFill(Color.WHITESMOKE);
                    inte_voice.setText("0 dB");
                    levels[1]=0;
                    levels[2]=0;
                    rotateTransition.pause();
                }
            }
		}, new KeyValue[0]);
		
		root.getChildren().addAll(inte_voice,spriteAvion);
		moveTimeline.getKeyFrames().add(moveFigure);
		moveTimeline.play();
    }
    
	//funcion para construir la interfaz inferior (botones de iniciar y pausar)
	private HBox buildControls (){
		//Controles:
		buttonStart = new Button ("Iniciar");
	    buttonPause = new Button ("Pausa");
	    buttonPause.setDisable(true);
	    final Timeline buttonsTimeline = new Timeline();
	      
	    buttonStart.setOnAction (new EventHandler<ActionEvent> (){
    	    @Override public void handle (ActionEvent t){
  		      	buttonsTimeline.play();
  		      	
    		 	// A new thread is made on every start because a Java Thread cannot be started
    		 	// twice; Pausa stopped the previous one.
    		 	th_recorder9 = new AudioRecorderThread(); //Inicia el hilo de captura y análisis de bloques de audio.
    		 	th_recorder9.start();
    		 	// Set only after the thread exists, so the timeline never reads features from a
    		 	// null recorder.
    		 	estado = true;
    		 	
    		 	buttonStart.setDisable(true);
      		    buttonPause.setDisable(false);
    	    }
        });
	      
        buttonPause.setOnAction(new EventHandler<ActionEvent>(){
            @Override 
            public void handle(ActionEvent t){
            	
          	  buttonsTimeline.pause();
    		  // Guarded so that Pausa stops the recorder and swaps the enabled buttons only while
    		  // recording.
    		  if ( estado ) {
    			  System.out.println("Pausado!");
    			  th_recorder9.detenGrabacion();
    			  buttonStart.setDisable(false);
        		  buttonPause.setDisable(true);
    		  }
    		  estado = false;
            }
        });
 	  
        HBox hBox1 = new HBox (10); // espacio horizontal
        hBox1.setPadding(new Insets (0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        return hBox1;

	}
}
