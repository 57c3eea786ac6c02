/*
 * A JavaFX scene where three snail sprites advance left to right when the voice is loud enough,
 * and the voice pitch picks which snail moves. start builds the background, help icon, threshold
 * sliders, level bars and clock, then setupSprites creates the snails and starts moveTimeline,
 * whose tick drives everything else. Each tick reads volume and pitch from the PitchRecorder, but
 * only while the static estado flag is true; the Start and Pause buttons set and clear that flag.
 * The voice being over the threshold also runs and resets the time Timeline, whose hundredths
 * value gates snail movement. When a snail's right edge passes the scene width, it wraps back to
 * the left.
 */
package app.section4.section4_05;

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

//En este ejemplo se utiliza tonalidad e intensidad de la voz para generar el movimiento de los caracoles

public class Av_pitch extends Application {
    
    /**
     * Created anew on every Start click. It is read by the movement tick and stopped on Pause,
     * close request and stop(), always behind the estado check.
     */
    private static PitchRecorder th_recorder9;

    /**
     * Sprite sheet for the bottom snail. The constants below give the frame count, column count,
     * first-frame offset and frame size handed to Sprite; 150 x 150 is also the viewport size.
     */
    private static final Image CARACOL1_IMAGE = new Image("/data/img/caracol2.png");
    private static final int COLUMNS = 3;
    private static final int COUNT = 3;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    private static final int WIDTH = 150;
    private static final int HEIGHT = 150;
    
    private static final Image CARACOL2_IMAGE = new Image("/data/img/caracol1.png");
    private static final int COLUMNS2 = 3;
    private static final int COUNT2 = 3;
    private static final int OFFSET_X2 = 0;
    private static final int OFFSET_Y2 = 0;
    private static final int WIDTH2 = 150;
    private static final int HEIGHT2 = 150;
    
    private static final Image CARACOL3_IMAGE = new Image("/data/img/caracol3.png");
    private static final int COLUMNS3 = 3;
    private static final int COUNT3 = 3;
    private static final int OFFSET_X3 = 0;
    private static final int OFFSET_Y3 = 0;
    private static final int WIDTH3 = 150;
    private static final int HEIGHT3 = 150;

    /**
     * True only between a Start click and the next Pause, close request or stop(). The movement
     * tick reads the recorder's values only while it is set, so it also guards every use of
     * th_recorder9.
     */
    public static boolean estado;
    /**
     * Index 1 holds the level shown in dB and index 2 the pitch shown in Hz. A pitch of 0 counts
     * as no voice in the movement tick.
     */
    double[] volumeAndPitch = new double[3];
    
    Timeline timeline;
    Timeline moveTimeline;
    static int deltaX=1;
    static  int deltaY=1;
    static int deltaXSprite = 1;
    static int deltaYSprite = 1;
    
    Rectangle inteBar;
    Rectangle intePitch;
    Slider inteLevel;
    Slider pitchLevel1, pitchLevel2, pitchLevel3;
    RotateTransition rotateTransition; //Rotacion del simbolo de informacion
    /**
     * Shared opacity for the help icon, and the base for the slider labels, which use 0.7.
     */
    public static final double mid_opacity = 0.5;
    Color currColor; //Se utiliza para cambiar color a simbolo de informacion y barra de entrada de sonido
    
    Button buttonStart;
    Button buttonPause;
    Button buttonStart2;
    Button buttonPause2;
    
    //Sprites
    ImageView caracol1Sprite;
    ImageView caracol2Sprite;
    ImageView caracol3Sprite;
    
    Animation animation;
    Animation animation2;
    Animation animation3;
    
    /////////Variables reloj//////////////
    private int elapsedMillis = 0; //Tiempo transcurrido acumulado en milisegundos
    /**
     * Zero means no previous tick. calculate then takes the current time as the base, so the first
     * tick after a reset adds a delta of 0.
     */
    private int lastClockTime = 0; //ultima hora
    private DecimalFormat twoPlaces = new DecimalFormat("00"); //Para tener siempre dos dígitos
    /**
     * The clock timer. configureTimeline gives it a 47 ms tick; the movement tick plays it while
     * the voice is over the threshold and stops and resets it otherwise.
     */
    private Timeline time = new Timeline();
    private final DigitalClock digitalClock = new DigitalClock(); //Reloj
    /**
     * Written by the clock tick and read by the movement tick. It holds hundredths, 0 to 99,
     * within the current second.
     */
    int hundredths; //centésimas de segundo
	int seconds;
	int mins;
	
	public static void main(String[] args) {
		Application.launch(args);
	}

  
	@Override
	public void start(final Stage primaryStage) {
		
		// The flag is static, so a fresh start must clear it before any tick reads it.
		estado = false;
		volumeAndPitch = new double[3];
		
		primaryStage.setTitle("Ataque vocal + tonalidad - Caracoles");
                
		Group root = new Group();
        
		final Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);
        
		////////////Imagen de fondo ///////////
		ImageView imv = new ImageView();
		// The background image stretches to the scene through the two bindings below, so it
		// follows resizing and full screen.
		Image image2 = new Image(Av_pitch.class.getResourceAsStream("/data/img/wall12.jpg"));
		imv.setImage(image2);
		root.getChildren().add(imv);
		imv.fitWidthProperty().bind(scene.widthProperty());
		imv.fitHeightProperty().bind(scene.heightProperty());
        
		///// Configuración icono información y sus efectos de color ////
		currColor= Color.web("ffb366"); //Color icono de ayuda
		final Color normalInfoColor =  currColor; //Color icono de ayuda
		final Color highlightedInfoColor = Color.web("8066cc"); //Color con animación de icono de ayuda
        
	    final Rectangle info = new Rectangle(22, 22, normalInfoColor); //Simbolo de informacion
	    info.setCursor(Cursor.HAND);	//Poner como mano cuando esté sobre el icono
	    final Font serif = Font.font("Serif", 20); //Propieades de letra del símbolo de información
	    final Text help_text = new Text(25,25,"?"); //Símbolo de informacion
	    // The "?" and the rotating square are bound to the right edge: the text sits 90 px and the
	    // square 70 px from it, so they keep their place when the window is resized.
	    help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
	    help_text.setY(40);
	    help_text.setOpacity(mid_opacity);
	    
	    help_text.setFont(serif);
	    help_text.setFill(Color.web("ffb366"));
	    final Lighting helpEF = new Lighting();
	    help_text.setEffect(helpEF);
	    info.setUserData(false);
	    info.setOpacity(mid_opacity);
	    //Distancia en X respecto al borde derecho
	    info.layoutXProperty().bind(scene.widthProperty().subtract(70));
	    //Distancia en Y respecto al borde superior
	    info.setY(45);
	    
	    Tooltip.install(info, new Tooltip("Ataque vocal con control de tono.\n\n"
										+ " - Establece un umbral mínimo para la detección de sonido\n"
										+ " - Establece el umbral 1 a partir del cual se moverá el caracol color gris\n"
										+ " - Establece el umbral 2 a partir del cual se moverá el caracol color café\n"
										+ " - Establece el umbral 3 a partir del cual se moverá el caracol color verde\n"
										+ " - Haz click en Iniciar y mueve los caracoles con golpes de voz y variación del tono. Cada caracol \n"
										+ "   se moverá según los umbrales establecidos."));
	    
	    //Animación simbolo de informacion
	    RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
	    // One full turn every 5 s, repeated without end, with a linear interpolator so the speed
	    // stays steady across cycles.
	    rt.setByAngle(360);
	    rt.setCycleCount(Timeline.INDEFINITE);
	    rt.setInterpolator(Interpolator.LINEAR);
	    rt.play();
	    //efecto de iluminacion
	    info.setEffect(new Lighting());
		info.setOnMouseEntered(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent mouseEvent) {
				help_text.setFill(highlightedInfoColor);
				info.setFill(highlightedInfoColor);
			}
		});
		//Volver a color original al salir
		info.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent mouseEvent) {
				// Restores to currColor rather than normalInfoColor, so a color picked in the
				// ColorPicker survives hovering.
				help_text.setFill(currColor);
				info.setFill(currColor);
			}
		});
        
		//Panel para darle margen a la derecha y abajo
		final BorderPane mainPane = new BorderPane();
		// Keeps the pane's bottom-right corner 5 px inside the scene's bottom-right corner,
		// whatever its own size. The bindings read mainPane's width and height.
		mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(5));
		mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(5));
	    
	    //Colocar elementos en raiz
		root.getChildren().addAll(mainPane, info, help_text);
        
		///ColorPicker////
		final ColorPicker colorPicker = new ColorPicker(currColor);        
		ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        
		//Cambiar color de barra de entrada de sonido
		colorPicker.setOnAction(new EventHandler() {
			public void handle(Event t) {
				Color newColor = colorPicker.getValue();
                
				// Saved so that the mouse-exit handler and the movement tick, which refills
				// inteBar every frame while recording, keep using the new color.
				currColor=colorPicker.getValue();
				inteBar.setFill(newColor);
				help_text.setFill(newColor);
				info.setFill(newColor);
			}
		});
        
		standardToolbar.setScaleY(0.6);
		standardToolbar.setOpacity(mid_opacity);
        
		//La barra de color al costado derecho y se decide el tamaño
		Button fs = new Button("Pantalla completa");
		fs.setOpacity(mid_opacity);
		mainPane.setCenter(fs);
		mainPane.setPrefWidth(500);
		mainPane.setRight(standardToolbar);
        
		//Colocar botones de iniciar/pausar a la izquierda
		mainPane.setLeft(buildControls());
		
		//Pantalla completa
		fs.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				primaryStage.setFullScreen(true);
			}
		});
        
		//Slider umbral para el volumen de entrada/////////
		inteLevel = new Slider(0, 1, 1);        
		// The values passed to the constructor are overwritten here: the loudness threshold runs
		// from 0 to 90 and starts at 50. The movement tick compares it with volumeAndPitch[1].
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
		//Texto sobre slider
		final Label inteValue = new Label(Integer.toString((int)inteLevel.getValue()));
		final Label inteCaption = new Label("Umbral:");
		inteValue.setLayoutX(130);
		inteValue.setLayoutY(5);
		inteCaption.setLayoutX(80);
		inteCaption.setLayoutY(5);
		inteCaption.setOpacity(0.8);
		inteValue.setOpacity(0.8);
		//Captar los cambios en el slider y actualizar los valores sobre el slider
		inteLevel.valueProperty().addListener(
				new ChangeListener < Number >() {
					public void changed(
							ObservableValue <? extends Number > ov,
							Number old_val, Number new_val) {
						inteValue.setText(String.format("%.0f", new_val));
					}
				});
        
        
		//Primer umbral de tonalidad
		pitchLevel1 = new Slider(0, 1, 1);        
		// Pitch band 1 runs from 80 to 150. The other two sliders start at 151 and 251, so
		// threshold 1 < threshold 2 < threshold 3 always holds.
		pitchLevel1.setMin(80);
		pitchLevel1.setMax(150);
		pitchLevel1.setValue(90);
		pitchLevel1.setOrientation(Orientation.HORIZONTAL);
		pitchLevel1.setPrefWidth(100);
		//Colocar a la izquierda -> scene.widthProperty() - scene.widthProperty() + 5 es igual a 5
		pitchLevel1.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		// Vertical positions are fractions of the scene height (0.85, 0.56, 0.28), close to the
		// snail rows at 0.88, 0.59 and 0.31, so each slider sits with the snail it controls.
		pitchLevel1.layoutYProperty().bind(scene.heightProperty().multiply(0.85));
		
		pitchLevel1.setUserData(false);
		pitchLevel1.setCursor(Cursor.HAND);
		Tooltip.install(pitchLevel1, new Tooltip("Umbral 1 de tonalidad"));
		//Texto sobre slider
		final Label pitchValue1 = new Label(Integer.toString((int)pitchLevel1.getValue()));
		final Label pitchCaption1 = new Label("Umbral 1:");
		// The value labels sit 195 px from the left and the captions 115 px. Their Y fraction,
		// 0.847, is a bit smaller than the slider's 0.85, so they line up with it.
		pitchValue1.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(195));
		pitchValue1.layoutYProperty().bind(scene.heightProperty().multiply(0.847));
		pitchCaption1.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(115));
		pitchCaption1.layoutYProperty().bind(scene.heightProperty().multiply(0.847));
		
		pitchCaption1.setOpacity(mid_opacity+0.2);
		pitchValue1.setOpacity(mid_opacity+0.2);
		//Captar los cambios en el slider y actualizar los valores sobre el slider
		pitchLevel1.valueProperty().addListener(
				new ChangeListener < Number >() {
					public void changed(
							ObservableValue <? extends Number > ov,
							Number old_val, Number new_val) 
							{
								pitchValue1.setText(String.format("%.0f", new_val));
							}
				});
		
		//Segundo umbral de tonalidad
		pitchLevel2 = new Slider(0, 1, 1);        
		// Band 2 is 151 to 250 with a default of 200. It is both the upper limit for snail 1 and
		// the lower limit for snail 2.
		pitchLevel2.setMin(151);
		pitchLevel2.setMax(250);
		pitchLevel2.setValue(200);
		pitchLevel2.setOrientation(Orientation.HORIZONTAL);
		pitchLevel2.setPrefWidth(100);
		//Colocar a la izquierda -> scene.widthProperty() - scene.widthProperty() + 5 es igual a 5
		pitchLevel2.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		pitchLevel2.layoutYProperty().bind(scene.heightProperty().multiply(0.56));
		
		pitchLevel2.setUserData(false);
		pitchLevel2.setCursor(Cursor.HAND);
		Tooltip.install(pitchLevel2, new Tooltip("Umbral 2 de tonalidad"));
		//Texto sobre slider
		final Label pitchValue2 = new Label(Integer.toString((int)pitchLevel2.getValue()));
		final Label pitchCaption2 = new Label("Umbral 2:");
		pitchValue2.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(195));
		pitchValue2.layoutYProperty().bind(scene.heightProperty().multiply(0.557));
		pitchCaption2.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(115));
		pitchCaption2.layoutYProperty().bind(scene.heightProperty().multiply(0.557));
		
		pitchCaption2.setOpacity(mid_opacity+0.2);
		pitchValue2.setOpacity(mid_opacity + 0.2);
		//Captar los cambios en el slider y actualizar los valores sobre el slider
		pitchLevel2.valueProperty().addListener(
				new ChangeListener < Number >() {
					public void changed(
							ObservableValue <? extends Number > ov,
							Number old_val, Number new_val) 
							{
								pitchValue2.setText(String.format("%.0f", new_val));
							}
				});
		
		//Tercer umbral de tonalidad
		pitchLevel3 = new Slider(0, 1, 1);        
		// Band 3 is 251 to 350 with a default of 300. Any pitch above it moves snail 3, with no
		// upper limit.
		pitchLevel3.setMin(251);
		pitchLevel3.setMax(350);
		pitchLevel3.setValue(300);
		pitchLevel3.setOrientation(Orientation.HORIZONTAL);
		pitchLevel3.setPrefWidth(100);
		//Colocar a la izquierda -> scene.widthProperty() - scene.widthProperty() + 5 es igual a 5
		pitchLevel3.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		pitchLevel3.layoutYProperty().bind(scene.heightProperty().multiply(0.28));
		
		pitchLevel3.setUserData(false);
		pitchLevel3.setCursor(Cursor.HAND);
		Tooltip.install(pitchLevel3, new Tooltip("Umbral 3 de tonalidad"));
		//Texto sobre slider
		final Label pitchValue3 = new Label(Integer.toString((int)pitchLevel3.getValue()));
		final Label pitchCaption3 = new Label("Umbral 3:");
		pitchValue3.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(195));
		pitchValue3.layoutYProperty().bind(scene.heightProperty().multiply(0.277));
		pitchCaption3.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(115));
		pitchCaption3.layoutYProperty().bind(scene.heightProperty().multiply(0.277));
		
		pitchCaption3.setOpacity(mid_opacity+0.2);
		pitchValue3.setOpacity(mid_opacity+0.2);
		//Captar los cambios en el slider y actualizar los valores sobre el slider
		pitchLevel3.valueProperty().addListener(
				new ChangeListener < Number >() {
					public void changed(
							ObservableValue <? extends Number > ov,
							Number old_val, Number new_val) 
							{
								pitchValue3.setText(String.format("%.0f", new_val));
							}
				});
        
		/************ TIMER DEL RELOJ *****************/
		configureTimeline();
        
		///////Visualizacion de barras//////
		//Barra para el volumen de entrada
		inteBar = new Rectangle(15, 40, 40, 15);
		// inteBar is the level meter. The movement tick sets its width to 2*dB+5 and its fill each
		// frame, so only the rounded corners and lighting set here last.
		inteBar.setArcWidth(7);
		inteBar.setArcHeight(7);
		inteBar.setEffect(new Lighting());
        
		//Barra para el la tonalidad de entrada
		//Posicion Y  altura de barra de intensidad
		intePitch = new Rectangle(15, 59, 40, 15);
		// Pitch meter, 19 px below the level meter. The labels made in setupSprites sit at y 39
		// and 57, over these two bars.
		intePitch.setArcWidth(7);
		intePitch.setArcHeight(7);
		intePitch.setEffect(new Lighting());
		intePitch.setFill(Color.web("b399ff"));
		
		
		///////// Actualizar reloj ////////
		digitalClock.hBox.layoutYProperty().bind(scene.heightProperty().multiply(0.02));
		// The clock is centered near the top by fractions of the scene size. Its hBox field is
		// private, but the enclosing class can reach it because DigitalClock is an inner class.
		digitalClock.hBox.layoutXProperty().bind(scene.widthProperty().multiply(0.43));
        
	    //Agregar a la raiz para que sean visibles
		root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar, digitalClock,intePitch,
		pitchCaption1,pitchLevel1,pitchValue1,
		pitchCaption2,pitchLevel2,pitchValue2,
		pitchCaption3,pitchLevel3,pitchValue3);
        
		// The scene must be set and shown before setupSprites. That method reads the scene's root
		// and size-bound properties and starts the movement timeline at once.
		primaryStage.setScene(scene);
			    
		primaryStage.show();
                
		//Sprites de caracoles
		setupSprites(scene);

		// The close request stops the recorder and clears estado, so the later stop() call finds
		// estado false and does not stop it a second time.
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent we) {

				if (estado) {
					th_recorder9.detenGrabacion();

				}

				estado = false;

			}
		});
	}
	 
	/**
	 * Only sets up the clock timeline; nothing plays it here. A worked example: with elapsedMillis
	 * = 65430, hundredths = 6543 % 100 = 43, seconds = 65 % 60 = 5 and minutes = 1, so the clock
	 * shows "01:05.43".
	 */
	private void configureTimeline() {
        
		time.setCycleCount(Timeline.INDEFINITE);
		final KeyFrame keyFrame =
				new KeyFrame(Duration.millis(47),
				new EventHandler<ActionEvent>() { //Manejador de eventos, usado para reaccionar a los sucesos o acciones

					@Override
					public void handle(ActionEvent event) { //Cada vez que se produce una acción, este método se ejecuta
						calculate();
					}

					private void calculate() {

						// lastClockTime is reset to 0 on every clock reset, so this branch also
						// runs after each reset, not only the first time.
						if (lastClockTime == 0) { //Primera vez
							lastClockTime = (int) System.currentTimeMillis(); 
						}

						int now = (int) System.currentTimeMillis(); //Tiempo actual
						// Time is measured from the wall clock, not counted in ticks, so a late or
						// skipped 47 ms frame still adds its real elapsed time.
						int delta = now - lastClockTime; //diferencia desde última hora

						elapsedMillis += delta;
						hundredths = (elapsedMillis / 10) % 100; //centesimas
						seconds = (elapsedMillis / 1000) % 60; //segundos
						int mins = (elapsedMillis / 60000) % 60; //minutos

						// Uses the local mins. Only hundredths and seconds are stored in the fields
						// the movement tick can read.
						refreshTimeDisplay(mins, seconds, hundredths); //Mostrar tiempo actualizado

						lastClockTime = now; 
					}

					//Cambia el reloj
					public void refreshTimeDisplay(int mins, int seconds, int hundredths) {
						String timeString;
						timeString = twoPlaces.format(mins) + ":"
								+ twoPlaces.format(seconds) + "."
								+ twoPlaces.format(hundredths);

						digitalClock.refreshDigits(timeString); //Mostrar nuevo tiempo
					}

				});
		time.getKeyFrames().add(keyFrame);
	}

	@Override
	public void stop() {
		// Stops the recorder on exit only if one was started and not already stopped. estado is
		// false until Start, so th_recorder9 may never have been set.
		if (estado) {
			th_recorder9.detenGrabacion();

		}

		estado = false;

	}
    
	/**
	 * Needs the scene to be shown and the controls already built. It creates the three snails, the
	 * dB and Hz labels and the movement timeline, and plays that timeline at once, so the meters
	 * are live before Start is clicked.
	 */
	private void setupSprites(final Scene scene) {
        
		//Configurar sprites de caracol 1
		caracol1Sprite = new ImageView(CARACOL1_IMAGE);
        
		// The viewport shows only the first 150 x 150 frame of the sheet. Sprite is given the same
		// offset, size, count and columns to step through the frames.
		caracol1Sprite.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
       	caracol1Sprite.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		// The snail's top is 150 px (one frame height) above 0.88 of the scene height; rows 2 and
		// 3 use 0.59 and 0.31. All three start 5 px from the left edge, and movement only changes
		// translateX.
		caracol1Sprite.layoutYProperty().bind(scene.heightProperty().multiply(0.88).subtract(150));
		//Usar la clase Sprite creada para animar al caracol
		animation = new Sprite(caracol1Sprite,Duration.millis(1100), COUNT, COLUMNS,
				OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        
		// The frame animation loops forever. The movement tick calls play() again on each step, so
		// the walk cycle runs while a snail moves.
		animation.setCycleCount(Timeline.INDEFINITE);
		animation.play();
	    
		//Configurar sprites de caracol 2
		caracol2Sprite = new ImageView(CARACOL2_IMAGE);
		caracol2Sprite.setViewport(new Rectangle2D(OFFSET_X2, OFFSET_Y2, WIDTH2, HEIGHT2));
		caracol2Sprite.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		caracol2Sprite.layoutYProperty().bind(scene.heightProperty().multiply(0.59).subtract(150));
		
		//Usar la clase Sprite creada para animar al caracol
		animation2 = new Sprite(caracol2Sprite,Duration.millis(1100), COUNT2, COLUMNS2,
				OFFSET_X2, OFFSET_Y2, WIDTH2, HEIGHT2);
		animation2.setCycleCount(Timeline.INDEFINITE);
		animation2.play();
		
		//Configurar sprites de caracol 3
		caracol3Sprite = new ImageView(CARACOL3_IMAGE);
	
		caracol3Sprite.setViewport(new Rectangle2D(OFFSET_X3, OFFSET_Y3, WIDTH3, HEIGHT3));
		caracol3Sprite.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		caracol3Sprite.layoutYProperty().bind(scene.heightProperty().multiply(0.31).subtract(150));
		//Usar la clase Sprite creada para animar al caracol
		animation3 = new Sprite(caracol3Sprite,Duration.millis(1100), COUNT3, COLUMNS3,
				OFFSET_X3, OFFSET_Y3, WIDTH3, HEIGHT3);
		animation3.setCycleCount(Timeline.INDEFINITE);
		animation3.play();

                
		//Texto dB y Hz sobre visor rectangular
		final Label inte_voice = new Label(Double.toString((int) volumeAndPitch[1]));
		// These labels are placed over the left end of inteBar (y 40) and intePitch (y 59), and
		// each tick overwrites their text.
		inte_voice.setLayoutX(20);
		inte_voice.setLayoutY(39);
        
		inte_voice.setTextFill(Color.WHITE);
        
		final Label inte_pitch = new Label(Double.toString((int) volumeAndPitch[2]));
		inte_pitch.setLayoutX(20);
		inte_pitch.setLayoutY(57);
		inte_pitch.setTextFill(Color.WHITE);
        
		//Colocar elementos en raiz
		Group root = (Group) scene.getRoot();
                
		//Animacion caracol
		moveTimeline = new Timeline();
		moveTimeline.setCycleCount(Timeline.INDEFINITE);
		// Runs one step about every 8 ms. Each step wraps snails at the edge, moves at most one
		// snail, then loads fresh volume and pitch for the next step.
		final KeyFrame moveFigure = new KeyFrame(
				Duration.seconds(0.008),//controls animation speed
				
				new EventHandler<ActionEvent>() { //Manejador de eventos, usado para reaccionar a los sucesos o acciones

					@Override
					public void handle(ActionEvent event) { //Cada vez que se produce una acción, este método se ejecuta
						
						//Cuando llegue al final del panel reiniciar animación
						
						final double xMaxS = caracol1Sprite.getBoundsInParent().getMaxX() - WIDTH + 40;
						// Bounds in the parent include translateX, so maxX - 150 + 40 is the
						// snail's left edge plus 40. With layout X 5 and a scene width of 800, a
						// snail wraps once translateX passes 755.
						final double xMaxS2 = caracol2Sprite.getBoundsInParent().getMaxX() - WIDTH + 40;
						final double xMaxS3 = caracol3Sprite.getBoundsInParent().getMaxX() - WIDTH + 40;
						
					    //Cuando llegue al final, volver a regresarlos al lugar donde partieron
						if (xMaxS > scene.getWidth()) {
							// Moves the snail back to 110 px left of its start, so it comes in
							// partly from off screen. The same reset applies to each snail.
							caracol1Sprite.setTranslateX(-110);
						}
					    
						if (xMaxS2 > scene.getWidth()) {
							caracol2Sprite.setTranslateX(-110);
						}
							
						if (xMaxS3 > scene.getWidth()) {
							caracol3Sprite.setTranslateX(-110);
						}
							        
					       
							// The voice counts only if the pitch is nonzero and the level is at
							// least the threshold. This test uses the values stored on the
							// previous step, since new ones are read below.
							if (volumeAndPitch[2] != 0 && volumeAndPitch[1] >= inteLevel.getValue()) {
												       
					    	   // Plays the clock while the voice holds. Snails then move only when
					    	   // hundredths < 20, the first 200 ms of each clock second, so a voice
					    	   // held for 1 s moves a snail in short bursts.
					    	   time.play();
					    	   //Configuración del movimiento de los caracoles
					    	   if(hundredths<20){
					    	   // A worked example with the defaults 90, 200 and 300: 180 Hz moves
					    	   // snail 1, 240 Hz moves snail 2, 320 Hz moves snail 3. A pitch
					    	   // equal to a threshold, or at or below threshold 1, moves none, and
					    	   // at most one snail moves per step.
					    	   if (volumeAndPitch[2] > pitchLevel1.getValue() && volumeAndPitch[2] < pitchLevel2.getValue()) {
					    		   caracol1Sprite.setTranslateX(caracol1Sprite.getTranslateX()+0.80);
					    		   animation.play();
					    	   }
					    	   else if(volumeAndPitch[2] > pitchLevel2.getValue() && volumeAndPitch[2] < pitchLevel3.getValue()){
					    		   caracol2Sprite.setTranslateX(caracol2Sprite.getTranslateX()+0.80);
					    		   animation2.play();
					    	   }
					    	   else if(volumeAndPitch[2] > pitchLevel3.getValue()){  
					    		   caracol3Sprite.setTranslateX(caracol3Sprite.getTranslateX()+0.80);
					    		   animation3.play();
					    	   }
					    	   }
					    	   
						    } 
							else {								
								// Any silence stops the clock and sets it back to 00:00.00, and
								// the snails stay where they are.
								time.stop();
								// lastClockTime = 0 makes the next calculate start from the
								// current time, and elapsedMillis = 0 restarts the count.
								lastClockTime = 0; //reiniciar reloj
								elapsedMillis = 0;
								refreshTimeDisplay(0, 0, 0); //Ir reseteando el reloj
								caracol1Sprite.setTranslateX(caracol1Sprite.getTranslateX()+0.00);
								caracol2Sprite.setTranslateX(caracol2Sprite.getTranslateX()+0.00);
								caracol3Sprite.setTranslateX(caracol3Sprite.getTranslateX()+0.00);				
							}
		                  
							/************* OBTENER Y DIBUJAR VOLUMEN Y PITCH VOZ **************/
							if (estado) {
				                    			                    
							// Copies the recorder's latest values into slots 1 and 2, where the
							// next step's checks and the meters read them.
							volumeAndPitch[1] = th_recorder9.p[1]; 
				            volumeAndPitch[2] = th_recorder9.p[2]; 
							                    			                    
							// Worked example: 50 dB gives a level bar 2*50+5 = 105 px wide, and
							// 200 Hz gives a pitch bar 40+200*0.5 = 140 px wide.
							inteBar.setWidth(2*volumeAndPitch[1] + 5);
							intePitch.setWidth(40 + volumeAndPitch[2]*0.5);
							inteBar.setFill(currColor);
							inte_voice.setText(Integer.toString((int)volumeAndPitch[1])+" dB");
							inte_pitch.setText(Integer.toString((int)volumeAndPitch[2])+" Hz");
							                }
							else{
								// Without recording, both meters go back to 40 px and show zeros.
								inteBar.setWidth(40); //Ancho por defecto mientras no se graba
								intePitch.setWidth(40);
								inteBar.setFill(Color.WHITESMOKE);
								inte_voice.setText("0 dB");
								inte_pitch.setText("0 Hz");
								// Setting the pitch to 0 makes the next step's voice test fail, so
								// the snails cannot move and the clock keeps resetting while
								// paused.
								volumeAndPitch[2] = 0; 
							}

					}

					private void refreshTimeDisplay(int mins, int seconds,int hundredths) {
						String timeString;
						timeString = twoPlaces.format(mins) + ":" + twoPlaces.format(seconds)+ "."
								+ twoPlaces.format(hundredths);
						digitalClock.refreshDigits(timeString);
					}
				});
        
                // Snails are added after the sliders and labels, so they are drawn on top of them.
                root.getChildren().addAll(inte_voice, inte_pitch, caracol1Sprite,caracol2Sprite,caracol3Sprite);
                moveTimeline.getKeyFrames().add(moveFigure);
                // Starts the step loop before any recording. It runs with estado false until Start
                // is clicked.
                moveTimeline.play();
        
	}

	/**
	 * Called from start before setupSprites. The Timeline made here is the buttons' own, so Pause
	 * leaves setupSprites' step loop running, and with estado false it shows the meters at zero.
	 */
	private HBox buildControls() {
		buttonStart = new Button("Iniciar");
		buttonPause = new Button("Pausa");

		buttonPause.setDisable(true);
		final Timeline buttonsTimeline = new Timeline();

		buttonStart.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				                
				// The step loop runs from setupSprites on; this plays the buttons' own Timeline.
				buttonsTimeline.play();
				
				System.out.println("Iniciado!");

				// A new recorder is made and started for every Start. estado is set after it, so
				// no tick reads p before the field points to the new object.
				th_recorder9 = new PitchRecorder();
				th_recorder9.start();

				estado = true;

				buttonStart.setDisable(true);
				buttonPause.setDisable(false);
				// Only the bottom snail is moved back to its start; the other two keep their
				// positions.
				caracol1Sprite.setTranslateX(0);
				caracol1Sprite.setTranslateY(0);
				
				// If the clock is running, it is stopped with only lastClockTime reset. If it is
				// already stopped, it is zeroed and started.
				if(time.getStatus() != Animation.Status.STOPPED){
					time.stop();
			        lastClockTime = 0;
				}
			    else {
			        lastClockTime = 0;
					elapsedMillis = 0;
					refreshTimeDisplay(0, 0, 0);
					time.play();
				}
			}
			
			//Cambia el reloj
			private void refreshTimeDisplay(int mins, int seconds, int hundredths) {
				String timeString;
				timeString = twoPlaces.format(mins) + ":"
						+ twoPlaces.format(seconds) + "."
						+ twoPlaces.format(hundredths);
				digitalClock.refreshDigits(timeString);
			}
		});
        
        
		buttonPause.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				
				// The step loop keeps running; with estado cleared below it shows the meters at
				// zero and moves no snail until Start.
				buttonsTimeline.pause();

				if(estado){
					System.out.println("Pausado!");
					th_recorder9.detenGrabacion();
			                                        
					buttonStart.setDisable(false);
					buttonPause.setDisable(true);
				}
                
				// Cleared even when not recording, so later ticks and stop() never touch the
				// recorder after a Pause.
				estado = false;
				
				// Same clock handling as Start, but the stopped branch only zeroes the display and
				// does not play the clock.
				if(time.getStatus() != Animation.Status.STOPPED){
					time.stop();
			        lastClockTime = 0;
				}
			    else {
			        lastClockTime = 0;
					elapsedMillis = 0;
					refreshTimeDisplay(0, 0, 0);
				}
			}
			
			//Cambia el reloj
			private void refreshTimeDisplay(int mins, int seconds, int hundredths) {
				String timeString;
				timeString = twoPlaces.format(mins) + ":"
						+ twoPlaces.format(seconds) + "."
						+ twoPlaces.format(hundredths);
				digitalClock.refreshDigits(timeString);
			}
		});
        
		HBox hBox1 = new HBox(10);
		hBox1.setPadding(new Insets(0, 0, 0, 5));
		hBox1.getChildren().addAll(buttonStart, buttonPause);
		hBox1.setAlignment(Pos.CENTER);
        
		return hBox1;
	}
        
	/**
	 * A row of eight Text nodes showing a "mm:ss.cc" string one character per slot. The caller
	 * must pass exactly eight characters, or substring fails.
	 */
	private class DigitalClock extends Parent {

		private final HBox hBox = new HBox();
		public final Font FONT = new Font(16);
                
		/**
		 * Slots 2 and 5 hold the ":" and "." separators; the others hold digits. Each is wrapped
		 * in a Group so it can take its own background.
		 */
		private Text[] digits = new Text[8]; //Para posicionar digitos y los : y el .
		private Group[] digitsGroup = new Group[8]; 
		private int[] numbers = new int[] {0,1,3,4,6,7}; //indices con los números
                
		DigitalClock() {
			configureDigits();
			configureDots();
			configureHbox();
			getChildren().addAll(hBox);
		}

		private void configureDigits() {
			Font serif = Font.font("Serif", 20);
			// Builds only the digit slots listed in numbers; configureDots fills slots 2 and 5.
			// Both must run before configureHbox, which adds all eight groups in order.
			for (int i : numbers) {
				digits[i] = new Text("0");
				digits[i].setFont(serif);
				digits[i].setTextOrigin(VPos.TOP);
				digits[i].setLayoutX(2.3);
				digits[i].setLayoutY(-1.0);
				if(i<6)
					digits[i].setFill(Color.rgb(136, 113, 89));
				else 
					digits[i].setFill(Color.rgb(136, 113, 89));

				digitsGroup[i] = new Group(digits[i]);
			}
		}

		private void configureDots() {
			// The separators use a transparent 8 x 17 rectangle as spacing, narrower than a digit
			// slot. They are redrawn from the time string like the digits.
			digits[2] = createDot(":");
			digitsGroup[2] = new Group(createDotBackground(), digits[2]);
			digits[5] = createDot("."); //Creo el punto
			digitsGroup[5] = new Group(createDotBackground(), digits[5]); //Se coloca el background y punto
		}

		private Rectangle createDotBackground() {
			Rectangle background = new Rectangle(8, 17, //ancho alto
					Color.TRANSPARENT); //Color relleno
			background.setStroke(Color.TRANSPARENT); //Propio de la capa
			background.setStrokeWidth(2); //Grosor para el stroke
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

		private Rectangle createBackground(
				Color stroke,Color fill) {
			Rectangle background = new Rectangle(14, 17,
					fill);
			background.setStroke(stroke);
			background.setStrokeWidth(2);
			Lighting helpEF = new Lighting();
			background.setEffect(helpEF);
			background.setCache(true);
			return background;
		}

		private void configureHbox() {
			hBox.getChildren().addAll(digitsGroup);
			hBox.setSpacing(1);
			hBox.alignmentProperty().set(Pos.CENTER);
		}

		public void refreshDigits(String time) {
			for (int i = 0; i < digits.length; i++) {
				// Every slot, separators included, takes the character at the same position.
				// "01:05.43" puts '0' in slot 0, ':' in slot 2 and '.' in slot 5.
				digits[i].setText(time.substring(i,i+1));
			}
		}

	}
        
}
