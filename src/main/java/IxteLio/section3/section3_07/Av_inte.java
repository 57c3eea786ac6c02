/*
 * Runs a JavaFX window where three walking ant sprites advance left to right according to the
 * loudness of the user's voice. Start creates and starts a FeatureRecorder and sets the shared
 * static estado flag. An 8 ms spriteTimeline then copies the recorder's features[1] and features[2] into levels
 * on each tick, sizes a level bar, and moves the one ant whose band (set by three sliders)
 * contains levels[1]. A second Timeline drives an mm:ss.hh stopwatch shown by the inner
 * DigitalClock while sound stays above the minimum threshold, and the stopwatch's hundredths limit
 * movement to short bursts. Pause, window close and application stop end recording only when
 * estado is true, because th_recorder9 is null until the first Start.
 */
package IxteLio.section3.section3_07;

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
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

/**
 * JavaFX calls start on the application thread after launch, and stop when the application exits.
 */
public class Av_inte extends Application {
        /**
         * A new recorder is created on every Start click and stays null until then, so every call
         * on it is guarded by estado; its features array feeds levels[1] and levels[2].
         */
        private static FeatureRecorder th_recorder9;

        //Sprite Properties
        private static final Image  HORMIGA1_IMAGE = new Image("/data/img/hormiga1.png");
        /**
         * Sheet layout handed to Sprite: COUNT frames over COLUMNS columns, each WIDTH x HEIGHT
         * pixels from OFFSET_X, OFFSET_Y; the ImageView viewport begins on the first frame using
         * the same values.
         */
        private static final int    COLUMNS     =  3;
        private static final int    COUNT       =  3;
        private static final int    OFFSET_X    =  0;
        private static final int    OFFSET_Y    =  0;
        private static final int    WIDTH       =  150;
        private static final int    HEIGHT      =  150;
        
        /**
         * The second and third ants have their own constant sets, so changing one sheet's layout
         * leaves the others untouched.
         */
        private static final Image  HORMIGA2_IMAGE = new Image("/data/img/hormiga2.png");
        private static final int    COLUMNS2     =  3;
        private static final int    COUNT2       =  3;
        private static final int    OFFSET_X2    =  0;
        private static final int    OFFSET_Y2    =  0;
        private static final int    WIDTH2       =  150;
        private static final int    HEIGHT2      =  150;
        
        private static final Image  HORMIGA3_IMAGE = new Image("/data/img/hormiga3.png");
        private static final int    COLUMNS3     =  3;
        private static final int    COUNT3       =  3;
        private static final int    OFFSET_X3    =  0;
        private static final int    OFFSET_Y3    =  0;
        private static final int    WIDTH3       =  150;
        private static final int    HEIGHT3      =  150;
        
        /**
         * True from Start until Pause or close while a recorder runs. When it is false, the sprite
         * tick skips the recorder and zeroes levels[2], so no ant moves.
         */
        public static boolean estado;
   

	/**
	 * Latest recorder readings: index 1 is the intensity compared with the sliders, and index 2
	 * must be nonzero for any movement; index 0 is never read.
	 */
	double [] levels = new double[3];

	Timeline timeline;
	Timeline spriteTimeline;
	static int deltaX = 1;
	static int deltaY = 1 ;
	static int deltaXSecond = 1 ;
	static int deltaYSecond = 1 ;

	/**
	 * Level meter whose width follows levels[1] on every sprite tick.
	 */
	Rectangle inteBar;

	/**
	 * Threshold sliders, lowest band first; their ranges 0-55, 56-65 and 66-75 do not overlap, so
	 * the three bands stay ordered.
	 */
	Slider inteLevel;
        Slider inteLevel2;
        Slider inteLevel3;

	RotateTransition rotateTransition ;
        public static final double mid_opacity = 0.50;
        /**
         * Colour chosen in the picker; the hover-exit handler and the level bar both read it, so a
         * pick survives later hovers.
         */
        Color currColor;

        Button buttonStart, buttonPause, buttonStart2, buttonPause2;
        ImageView hormiga1Sprite, hormiga2Sprite, hormiga3Sprite;
        Animation animation, animation2, animation3;
        
        /**
         * Stopwatch state advanced by calculate in the clock timeline; a lastClockTime of 0 means
         * the next tick starts counting from that moment.
         */
        private int elapsedMillis = 0;
        private int lastClockTime = 0;
        /**
         * Pads each field to two digits, so the time string is always 8 characters long, matching
         * the 8 slots that DigitalClock.refreshDigits indexes.
         */
        private DecimalFormat twoPlaces = new DecimalFormat("00");
        /**
         * Stopwatch timeline; the sprite tick starts and stops it depending on whether the sound
         * is above the minimum threshold.
         */
        private Timeline time = new Timeline();
        private final DigitalClock digitalClock = new DigitalClock();
        /**
         * hundredths is the stopwatch's hundredths field, and the sprite tick reads it to decide
         * whether to move.
         */
        int hundredths, seconds, mins;

        
         public static void main(String[] args) {
		Application.launch(args);
	}

	/**
	 * Builds the scene graph, the sliders and both timelines. setupSprites runs after show, and
	 * the close handler stops the recorder only if recording is on.
	 */
	public void start(final Stage primaryStage) {
            
                // estado is static, so it is reset here before any handler or tick reads it.
                estado = false;
                levels = new double[3];
                primaryStage.setTitle("Ataque vocal + intensidad - Hormigas");
                Group root = new Group();
                final Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);

                //Background image setup 
                ImageView imv = new ImageView();
                final Image image2 = new Image(Av_inte.class.getResourceAsStream("/data/img/wall12.jpg"));
                imv.setImage(image2);
                root.getChildren().add(imv);

		// The bindings keep the background stretched to the window through resizes and full
		// screen.
		imv.fitWidthProperty().bind(scene.widthProperty());
		imv.fitHeightProperty().bind(scene.heightProperty());

		// currColor starts as the normal info colour, so hover exit restores it until the picker
		// changes it.
		final Color normalInfoColor = currColor = Color.web("ffb366");
		final Color highlightedInfoColor = Color.web("8066cc");
		Rectangle info = new Rectangle(22, 22, normalInfoColor);
		info.setCursor(Cursor.HAND);
		Font serif = Font.font("Serif", 20);
		final Text help_text = new Text(25, 25, "?");

		// Keeps the "?" mark 90 px from the right edge as the window resizes.
		help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
		help_text.setY(40);
		help_text.setOpacity(mid_opacity);
		help_text.setFont(serif);
		help_text.setFill(Color.web("ffb366"));
		help_text.setEffect(new Lighting());

		info.setUserData(false);
		info.setOpacity(mid_opacity);
		info.layoutXProperty().bind(scene.widthProperty().subtract(70));
		info.setY(45);
		Tooltip.install(info, new Tooltip("Ataque vocal con control de intensidad.\n\n" +
                            " - Establece un umbral mínimo a partir del cual se moverá la hormiga color café\n" +
                            " - Establece el umbral 1 a partir del cual se moverá la hormiga color naranja\n" +
                            " - Establece el umbral 2 a partir del cual se moverá la hormiga color gris\n" +
                            " - Haz click en Iniciar y mueve las hormigas con golpes de voz y variación de la Intensidad. Cada hormiga \n"
                            + "   se moverá según los umbrales establecidos."
                            ));

		// The help icon turns once every 5 seconds, forever, at constant speed.
		RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
		rt.setByAngle(360);
		rt.setCycleCount(Animation.INDEFINITE);
		rt.setInterpolator(Interpolator.LINEAR);
		rt.play();

		info.setEffect(new Lighting());

		info.setOnMouseEntered(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent mouseEvent) {
					help_text.setFill(highlightedInfoColor);
					info.setFill(highlightedInfoColor);
				}
			}
		);

		// Restores currColor rather than normalInfoColor, so a colour picked earlier is kept after
		// hovering.
		info.setOnMouseExited(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent mouseEvent) {
					help_text.setFill(currColor);
					info.setFill(currColor);
				}
			}
		);

		BorderPane mainPane = new BorderPane();
		// Pins the pane's bottom-right corner 5 px inside the scene's corner; in an 800 px scene
		// with a 500 px pane, layoutX is 800 - 500 - 5 = 295.
		mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(5));
		mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(5));

		root.getChildren().addAll(mainPane, info, help_text);

		final ColorPicker colorPicker = new ColorPicker(currColor);

		ToolBar standardToolbar = ToolBarBuilder.create().items(
			colorPicker
		).build();

		// The picked colour goes to currColor, the bar and the help icon. While recording, the
		// sprite tick refills the bar from currColor anyway; while idle, the next tick repaints it
		// whitesmoke.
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
		Button fs = new Button("Pantalla completa");
		fs.setOpacity(mid_opacity);

		mainPane.setCenter(fs);
		mainPane.setPrefWidth(500);
		mainPane.setRight(standardToolbar);
		// The Start and Pause handlers touch the sprites and spriteTimeline only when clicked,
		// which is after setupSprites has assigned them.
		mainPane.setLeft(createControlBar());
                
		fs.setOnAction(new EventHandler<ActionEvent>() {
                @Override public void handle(ActionEvent event) {
                    primaryStage.setFullScreen(true);
                }
            });
                

		// Built with a 0..1 range, then widened to 0..55. The value 50 is the minimum intensity:
		// below it the stopwatch stops and no ant moves.
		inteLevel = new Slider(0, 1, 1);
		inteLevel.setMin(0);
		inteLevel.setMax(55);
		inteLevel.setValue(50);
		inteLevel.setOrientation(Orientation.HORIZONTAL);
		inteLevel.setPrefWidth(100);
		// width - width + 5 always evaluates to 5, so the slider stays at x = 5. The Y binding
		// keeps it at 85% of the height, 510 px in a 600 px scene.
		inteLevel.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		inteLevel.layoutYProperty().bind(scene.heightProperty().multiply(0.85));
		inteLevel.setUserData(false);
		inteLevel.setCursor(Cursor.HAND);
		Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido")); 

		// The first text truncates the value, but the listener formats with %.0f, which rounds, so
		// 50.6 shows as 51 after a drag.
		final Label inteValue = new Label(
			Integer.toString((int) inteLevel.getValue()));
		final Label inteCaption = new Label("Umbral min:");
                inteValue.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(195));
                inteValue.layoutYProperty().bind(scene.heightProperty().multiply(0.847));
                inteCaption.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(115));
                inteCaption.layoutYProperty().bind(scene.heightProperty().multiply(0.847));
                inteCaption.setOpacity(0.7);
                inteValue.setOpacity(0.7);
		
		inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
				public void changed(ObservableValue<? extends Number> ov,
					Number old_val, Number new_val) {
					inteValue.setText(String.format("%.0f", new_val));
				}
			}
		);
                
                // Boundary between the first two bands: intensities below it move ant 1, and those
                // above it (and below Umbral 2) move ant 2.
                inteLevel2 = new Slider(0, 1, 1);
		inteLevel2.setMin(56);
		inteLevel2.setMax(65);
		inteLevel2.setValue(60);
		inteLevel2.setOrientation(Orientation.HORIZONTAL);
		inteLevel2.setPrefWidth(100);
		inteLevel2.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		inteLevel2.layoutYProperty().bind(scene.heightProperty().multiply(0.56));
		inteLevel2.setUserData(false);
		inteLevel2.setCursor(Cursor.HAND);
		Tooltip.install(inteLevel2, new Tooltip("Umbral 1 de sonido")); 

		final Label inteValue2 = new Label(
			Integer.toString((int) inteLevel2.getValue()));
		final Label inteCaption2 = new Label("Umbral 1:");
                inteValue2.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(195));
                inteValue2.layoutYProperty().bind(scene.heightProperty().multiply(0.557));
                inteCaption2.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(115));
                inteCaption2.layoutYProperty().bind(scene.heightProperty().multiply(0.557));
                inteCaption2.setOpacity(0.7);
                inteValue2.setOpacity(0.7);
		
		inteLevel2.valueProperty().addListener(new ChangeListener<Number>() {
				public void changed(ObservableValue<? extends Number> ov,
					Number old_val, Number new_val) {
					inteValue2.setText(String.format("%.0f", new_val));
				}
			}
		);
                
                // Upper boundary: intensities above it move ant 3.
                inteLevel3 = new Slider(0, 1, 1);
		inteLevel3.setMin(66);
		inteLevel3.setMax(75);
		inteLevel3.setValue(70);
		inteLevel3.setOrientation(Orientation.HORIZONTAL);
		inteLevel3.setPrefWidth(100);
		inteLevel3.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
		inteLevel3.layoutYProperty().bind(scene.heightProperty().multiply(0.28));
		inteLevel3.setUserData(false);
		inteLevel3.setCursor(Cursor.HAND);
		Tooltip.install(inteLevel3, new Tooltip("Umbral 2 de sonido")); 

		final Label inteValue3 = new Label(
			Integer.toString((int) inteLevel3.getValue()));
		final Label inteCaption3 = new Label("Umbral 2:");
                inteValue3.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(195));
                inteValue3.layoutYProperty().bind(scene.heightProperty().multiply(0.277));
                inteCaption3.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(115));
                inteCaption3.layoutYProperty().bind(scene.heightProperty().multiply(0.277));
                inteCaption3.setOpacity(0.7);
                inteValue3.setOpacity(0.7);
		
		inteLevel3.valueProperty().addListener(new ChangeListener<Number>() {
				public void changed(ObservableValue<? extends Number> ov,
					Number old_val, Number new_val) {
					inteValue3.setText(String.format("%.0f", new_val));
				}
			}
		);

                // Adds the single stopwatch keyframe to time without playing it; the sprite tick
                // or Start plays it.
                configureTimeline();
                
		// Bar at (15,30), 40 x 20 px; 40 is also the idle width the sprite tick restores.
		inteBar = new Rectangle(15, 30, 40, 20);
		inteBar.setArcWidth(7);
		inteBar.setArcHeight(7);
		inteBar.setEffect(new Lighting());

                digitalClock.hBox.layoutYProperty().bind(scene.heightProperty().multiply(0.02));
                digitalClock.hBox.layoutXProperty().bind(scene.widthProperty().multiply(0.43));
		root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar, 
                        inteCaption2, inteLevel2, inteValue2, inteCaption3, inteLevel3, 
                        inteValue3, digitalClock);

                primaryStage.setScene(scene);
                
		primaryStage.show(); 
                // Adds the ants and the level label to the root Group and starts the sprite
                // timeline, which then runs before Start is pressed but stays idle until estado
                // becomes true.
                setupSprites(scene);
		
                 // Guarded by estado because th_recorder9 is null until Start. Clearing estado
                 // here also keeps stop() from ending the recorder a second time.
                 primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                    @Override public void handle(WindowEvent we) {
                        if(estado)
                            th_recorder9.detenGrabacion();
                        estado = false;
                     }
                });

	}
        
        private void configureTimeline() {    
        
            time.setCycleCount(Timeline.INDEFINITE);
            // The keyframe has no KeyValues; the timeline exists only to call calculate
            // repeatedly.
            KeyFrame keyFrame = new KeyFrame(
                Duration.millis(47), // 47 milliseconds equal to
                // 21 fps
                    new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                    calculate();
                            }

                            // Adds the wall-clock time between ticks instead of counting ticks, so
                            // late frames do not slow the clock. The first tick after a reset only
                            // records the start time (delta 0). Example: elapsedMillis 75430 gives
                            // hundredths 7543 % 100 = 43, seconds 75 % 60 = 15 and minutes 1,
                            // shown as 01:15.43.
                            private void calculate() {
                                    if (lastClockTime == 0) {
                                            lastClockTime = (int) System.currentTimeMillis();
                                    }
                                    int now = (int) System.currentTimeMillis();
                                    int delta = now - lastClockTime;
                                    elapsedMillis += delta;
                                    hundredths = (elapsedMillis / 10) % 100;
                                    seconds = (elapsedMillis / 1000) % 60;
                                    // This local mins, not the field, is what gets displayed;
                                    // minutes wrap at 60.
                                    int mins = (elapsedMillis / 60000) % 60;
                                    refreshTimeDisplay(mins, seconds, hundredths);
                                    lastClockTime = now;
                            }

                            // Joins the three padded fields as mm:ss.hh and pushes the string into
                            // the clock's digit slots.
                            public void refreshTimeDisplay(int mins, int seconds,
                                            int hundredths) {
                                    String timeString = twoPlaces.format(mins) + ":"
                                                    + twoPlaces.format(seconds) + "."
                                                    + twoPlaces.format(hundredths);
                                    digitalClock.refreshDigits(timeString);
                            }
                    }, new KeyValue[] {});
            time.getKeyFrames().add(keyFrame);

        }
        
        
        /**
         * Same guard as the close handler, so the recorder is stopped at most once.
         */
        @Override public void stop(){
            if(estado)
                th_recorder9.detenGrabacion();
            estado = false;
        }


	private void setupSprites(final Scene scene){
		//Setup Sprite 1
		hormiga1Sprite = new ImageView(HORMIGA1_IMAGE);
		// The viewport shows only the first 150 x 150 frame; the Sprite animation moves it across
		// the sheet.
		hormiga1Sprite.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
                // Each ant starts at x = 5, and its bottom edge sits at a fraction of the scene
                // height (0.88, 0.6, 0.31) near its own slider row (0.85, 0.56, 0.28), because 150
                // px, its frame height, is subtracted.
                hormiga1Sprite.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
                hormiga1Sprite.layoutYProperty().bind(scene.heightProperty().multiply(0.88).subtract(HEIGHT));
		// The Sprite is treated as an Animation, cycled forever and played at once; the tick calls
		// play() again whenever this ant moves.
		animation = new Sprite(hormiga1Sprite, Duration.millis(800), COUNT, COLUMNS,
			OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
		animation.setCycleCount(Animation.INDEFINITE);
		
		animation.play();

                //Setup Sprite 2
		hormiga2Sprite = new ImageView(HORMIGA2_IMAGE);
		hormiga2Sprite.setViewport(new Rectangle2D(OFFSET_X2, OFFSET_Y2, WIDTH2, HEIGHT2));
                hormiga2Sprite.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
                hormiga2Sprite.layoutYProperty().bind(scene.heightProperty().multiply(0.6).subtract(HEIGHT2));
		animation2 = new Sprite(hormiga2Sprite, Duration.millis(800), COUNT2, COLUMNS2,
			OFFSET_X2, OFFSET_Y2, WIDTH2, HEIGHT2);
		animation2.setCycleCount(Animation.INDEFINITE);
		
		animation2.play();
                
                //Setup Sprite 3
		hormiga3Sprite = new ImageView(HORMIGA3_IMAGE);
		hormiga3Sprite.setViewport(new Rectangle2D(OFFSET_X3, OFFSET_Y3, WIDTH3, HEIGHT3));
                hormiga3Sprite.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
                hormiga3Sprite.layoutYProperty().bind(scene.heightProperty().multiply(0.31).subtract(HEIGHT3));
		animation3 = new Sprite(hormiga3Sprite, Duration.millis(800), COUNT3, COLUMNS3,
			OFFSET_X3, OFFSET_Y3, WIDTH3, HEIGHT3);
		animation3.setCycleCount(Animation.INDEFINITE);
	
		animation3.play();
                
                // Starts as "0.0" (Double.toString of 0) and is replaced by "N dB" or "0 dB" on
                // the first tick.
                final Label inte_voice = new Label(Double.toString((int)levels[1]));
                inte_voice.setLayoutX(20);
                inte_voice.setLayoutY(32);
                inte_voice.setTextFill(Color.WHITE);
                
                // The cast holds because start creates the scene with a Group root.
                final Group root = (Group) scene.getRoot();
                
                spriteTimeline = new Timeline();
                spriteTimeline.setCycleCount(Timeline.INDEFINITE);
                
                // Ticks every 8 ms. Each tick decides movement from the levels read on the
                // previous tick, then reads new ones at the end.
                KeyFrame moveFigure = new KeyFrame(Duration.seconds(.008),
                                new EventHandler<ActionEvent>(){
                
		@Override
		public void handle(ActionEvent event){
                    
                    // The bounds include translateX, so maxX - 150 + 40 is the ant's left edge
                    // plus 40. In an 800 px scene an ant wraps once its left edge passes 760;
                    // translateX -110 plus layoutX 5 puts its left edge at -105, leaving 45 px
                    // visible.
                    double xMaxS = hormiga1Sprite.getBoundsInParent().getMaxX()-WIDTH+40;
                    double xMaxS2 = hormiga2Sprite.getBoundsInParent().getMaxX()-WIDTH2+40;
                    double xMaxS3 = hormiga3Sprite.getBoundsInParent().getMaxX()-WIDTH3+40;

                    if (xMaxS > scene.getWidth()){
                        hormiga1Sprite.setTranslateX(-110);
                    }
                    
                    if (xMaxS2 > scene.getWidth()){
                        hormiga2Sprite.setTranslateX(-110);
                    }
                    
                    if (xMaxS3 > scene.getWidth()){
                        hormiga3Sprite.setTranslateX(-110);
                    }
                    
                    // Movement needs a nonzero third recorder value and an intensity at or above
                    // the minimum slider; otherwise the stopwatch is stopped and zeroed.
                    if (levels[2]!=0.0 && levels[1]>= inteLevel.getValue()){
                        // play() on a timeline that is already running has no effect, so calling
                        // it on every tick keeps the stopwatch going without restarting it.
                        time.play(); //Start Timer
                        // With hundredths equal to elapsed hundredths mod 100, this is the first 200
                        // ms of every stopwatch second, so a sustained sound moves an ant in
                        // bursts.
                        if (hundredths < 20){   //Only move while the timer's hundredths are below 20
                            // Bands are strict at their edges: an intensity exactly equal to
                            // Umbral 1 or Umbral 2 matches no branch, and nothing moves on that
                            // tick. With the defaults 60 and 70, a reading of 58 moves ant 1, 63
                            // moves ant 2 and 72 moves ant 3.
                            if (levels[1] < inteLevel2.getValue()){
                                hormiga1Sprite.setTranslateX(hormiga1Sprite.getTranslateX()+.8);
                                animation.play(); 
                            }
                            else if (levels[1] > inteLevel2.getValue() && levels[1] < inteLevel3.getValue()){
                                hormiga2Sprite.setTranslateX(hormiga2Sprite.getTranslateX()+.8);
                                animation2.play();
                            }

                            else if (levels[1] > inteLevel3.getValue()){
                                hormiga3Sprite.setTranslateX(hormiga3Sprite.getTranslateX()+.8);
                                animation3.play();
                            }
                        }
                        
                    }
                    else{
                        // Zeroing lastClockTime and elapsedMillis makes the next play start from
                        // 00:00.00.
                        time.stop(); //Stop Timer
                        lastClockTime = 0;
                        elapsedMillis = 0;
                        refreshTimeDisplay(0,0,0); //reset values
                        hormiga1Sprite.setTranslateX(hormiga1Sprite.getTranslateX()+0);
                        hormiga2Sprite.setTranslateX(hormiga2Sprite.getTranslateX()+0);
                        hormiga3Sprite.setTranslateX(hormiga3Sprite.getTranslateX()+0);
                    }

                            
                    // This read comes after the movement check, so that check always uses the
                    // previous tick's values.
                    if (estado){
                        levels[1] = th_recorder9.features[1]; //Second value from array (shown in dB)
                        levels[2] = th_recorder9.features[2]; //Third value from array
                        
                        // Width grows 2 px per dB plus 5: 60 dB gives 125 px.
                        inteBar.setWidth(2.0 * levels[1] + 5.0);
                        inteBar.setFill(currColor);
                        inte_voice.setText(Integer.toString((int)levels[1])+ " dB");
                    }
                    else {
                            inteBar.setWidth(40.0);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB");
                            levels[2] = 0.0;
                    }
                    
		}
                
                // Formats the same way as the clock timeline's copy; used here to show 00:00.00
                // after a reset.
                private void refreshTimeDisplay(int mins, int seconds,
        int hundredths) {
                    String timeString = twoPlaces.format(mins) + ":"
                                    + twoPlaces.format(seconds) + "."
                                    + twoPlaces.format(hundredths);
                    digitalClock.refreshDigits(timeString);
                }
                                }, new KeyValue[] {});
                            
                // Added after the background and controls, so the ants and label draw on top of
                // them.
                root.getChildren().addAll(inte_voice, hormiga1Sprite, hormiga2Sprite, hormiga3Sprite);
                spriteTimeline.getKeyFrames().add(moveFigure);
                spriteTimeline.play();
                
	}

	/**
	 * Only one of the two buttons is enabled at a time, so Start cannot create a second recorder
	 * while one is running.
	 */
	private HBox createControlBar() {

		buttonStart = new Button("Iniciar");
                buttonPause = new Button("Pausa");
                buttonPause.setDisable(true);
                
                // Placeholder: setupSprites later replaces this field, and both handlers read the
                // field when clicked, so they act on the replacement.
                spriteTimeline = new Timeline();
               
		buttonStart.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent t) {
                            
                                spriteTimeline.play();
                                // A fresh recorder on each Start; the previous one was ended by
                                // Pause.
                                th_recorder9 = new FeatureRecorder();
                                th_recorder9.start();
                                estado = true;
                                buttonStart.setDisable(true);
                                buttonPause.setDisable(false);
                                
                                // Only the first ant goes back to its start position; the other
                                // two keep their progress.
                                hormiga1Sprite.setTranslateX(0.0);
                                hormiga1Sprite.setTranslateY(0.0);
                                
                                // A running stopwatch is stopped; a stopped one is zeroed and
                                // started. Afterwards the sprite tick starts or stops it on its
                                // own according to the sound level.
                                if (time.getStatus() != Animation.Status.STOPPED) {
                                    time.stop();
                                    lastClockTime = 0;
                                } else {
                                    lastClockTime = 0;
                                    elapsedMillis = 0;
                                    refreshTimeDisplay(0,0,0);
                                    time.play();
                                }
			}
                        
                        private void refreshTimeDisplay(int mins, int seconds,
        int hundredths) {
                    String timeString = twoPlaces.format(mins) + ":"
                                    + twoPlaces.format(seconds) + "."
                                    + twoPlaces.format(hundredths);
                    digitalClock.refreshDigits(timeString);
                }
		});
                
                buttonPause.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent t) {

                                        // Pausing keeps the ants where they are, and Start resumes
                                        // the same timeline.
                                        spriteTimeline.pause();
                                        
                                        // The buttons are swapped only if recording was on, which
                                        // is always the case whenever Pause is enabled.
                                        if (estado){
                                            th_recorder9.detenGrabacion();
                                            buttonStart.setDisable(false);
                                            buttonPause.setDisable(true);
                                        }
                                        estado = false;
                                        
                                        // A running stopwatch is stopped and keeps its reading;
                                        // one that is already stopped is zeroed.
                                        if (time.getStatus() != Animation.Status.STOPPED) {
                                            time.stop();
                                            lastClockTime = 0;
                                        } else {
                                            lastClockTime = 0;
                                            elapsedMillis = 0;
                                            refreshTimeDisplay(0,0,0);
                                        }
			}
                        
                        private void refreshTimeDisplay(int mins, int seconds,
        int hundredths) {
                    String timeString = twoPlaces.format(mins) + ":"
                                    + twoPlaces.format(seconds) + "."
                                    + twoPlaces.format(hundredths);
                    digitalClock.refreshDigits(timeString);
                }
		});

		// The buttons sit 10 px apart with 5 px left padding; the box becomes the pane's left
		// region.
		HBox hBox1 = new HBox(10);
		hBox1.setPadding(new Insets(0, 0, 0, 5));

		hBox1.getChildren().addAll(
                        buttonStart, buttonPause);
                hBox1.setAlignment(Pos.CENTER);
		return hBox1;
	}
        
        /**
         * Eight Text slots in one HBox: digits at indexes 0, 1, 3, 4, 6 and 7, with the separators
         * ':' and '.' at 2 and 5, matching the character positions of an mm:ss.hh string.
         */
        private class DigitalClock extends Parent {

		private final HBox hBox = new HBox();
		public final Font FONT = new Font(16);
		private Text[] digits = new Text[8];
		private Group[] digitsGroup = new Group[8];
		/**
		 * Slot indexes that hold digits; configureDots fills 2 and 5.
		 */
		private int[] numbers = { 0, 1, 3, 4, 6, 7 };

		/**
		 * configureHbox adds all eight groups, so both configure methods must fill every slot
		 * first.
		 */
		DigitalClock() {
			configureDigits();
			configureDots();
			configureHbox();
			getChildren().addAll(hBox);
		}

		private void configureDigits() {
                    
                        Font serif = Font.font("Serif", 20);
                        
			// Each digit starts as "0" in a top-anchored serif Text, wrapped in its own Group.
			for (final int i : numbers) {
				digits[i] = new Text("0");
				digits[i].setFont(serif);
				digits[i].setTextOrigin(VPos.TOP);
				digits[i].setLayoutX(2.3);
				digits[i].setLayoutY(-1); 
                                if (i < 6) {
					digits[i].setFill(Color.rgb(136, 113, 89));
				} else {
					digits[i].setFill(Color.rgb(136, 113, 89));
				}
				digitsGroup[i] = new Group(digits[i]);
			}

		}

		/**
		 * Each separator shares a group with a transparent 8 x 17 rectangle that reserves width
		 * for the narrow character.
		 */
		private void configureDots() {
			digits[2] = createDot(":");
			digitsGroup[2] = new Group(createDotBackground(), digits[2]);

			digits[5] = createDot(".");
			digitsGroup[5] = new Group(createDotBackground(), digits[5]);

		}

		private Rectangle createDotBackground() {
			Rectangle background = new Rectangle(8, 17, Color.TRANSPARENT);
			background.setStroke(Color.TRANSPARENT);
			background.setStrokeWidth(2);
			return background;
		}

		/**
		 * Separator glyph in black, anchored at its top and lifted to y = -4, against the digits'
		 * -1.
		 */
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
			hBox.alignmentProperty().set(Pos.CENTER);
		}

		/**
		 * Slot i gets character i of time, so time needs at least 8 characters or substring
		 * throws. For "01:15.43", slots 0 and 1 get 0 and 1, and slots 6 and 7 get 4 and 3.
		 */
		public void refreshDigits(String time) {
			for (int i = 0; i < digits.length; i++) {
				digits[i].setText(time.substring(i, i + 1));
			}

		}

	}

}
