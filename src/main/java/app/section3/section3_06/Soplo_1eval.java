/*
 * Runs a JavaFX exercise in which a sprite climbs or sinks with the sound level from a background
 * recorder, and scores how closely its flight followed a target curve. createHoop and
 * createControlButtons build the hoop and the Start/Stop buttons. start lays out the sliders,
 * labels and help icon, then calls createGameScene. createGameScene starts a Timeline whose single
 * key frame does all per-frame work: it reshapes the dashed target path from five draggable
 * circles, samples the guide dot and the sprite into shared arrays, moves the sprite, and computes
 * statistics when the sprite enters the hoop. The static estado flag gates every recorder read;
 * Start sets it, and Stop, window close and stop clear it.
 */
package app.section3.section3_06;

import animation.Sprite;
import java.util.Arrays;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PathTransition;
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
import javafx.geometry.Point2D;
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
import javafx.scene.media.AudioClip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.CircleBuilder;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Soplo_1eval extends Application {
   
  Timeline timeline;
  final Path onePath = new Path();
  final Path globoPath = new Path();
  /**
   * Loaded from the classpath when the object is built and played on each Start.
   */
  final AudioClip successNote = new AudioClip(Soplo_1eval.class.getResource("/data/snd/success.mp3").toString());
  Point2D anchorPt = null;
  Point2D anchorGlobo = null;
   
  /**
   * initX, initY and dragAnchor are shared by the five circles and the hoop. A press stores the
   * node's translate and the scene point, and the following drag adds the mouse offset to them, so
   * a drag needs an earlier press on some node or dragAnchor is still null.
   */
  private double initX;
  private double initY;
  private Point2D dragAnchor;

  //Hilo para la deteccion del soplo
  private static FeatureRecorder th_recorder12;

  /**
   * Hoop sprite sheet: 8 frames laid out in 8 columns, each 75 by 150 px.
   */
  private static final Image ARO_IMAGE = new Image("/data/img/aro.png");

  private static final int ARO_COLUMNS = 8;
  private static final int ARO_COUNT = 8;
  private static final int ARO_OFFSET_X = 0;
  private static final int ARO_OFFSET_Y = 0;
  private static final int ARO_WIDTH = 75;
  private static final int ARO_HEIGHT = 150;
  
  /**
   * Sheet for the flying sprite: 3 frames in 3 columns, each 150 by 150 px. Half of that, 75, is
   * the offset used below to reach the sprite's centre.
   */
  private static final Image GLOBO_IMAGE = new Image ("/data/img/globo1.png");
 
  private static final int COLUMNS = 3;
  private static final int COUNT = 3;
  private static final int OFFSET_X = 0;
  private static final int OFFSET_Y = 0;
  private static final int WIDTH = 150;
  private static final int HEIGHT = 150;
 
  /**
   * Bounds of the sprite (names ending in S) and of the hoop (ending in N), refreshed at the start
   * of every frame before the hit and off-screen tests read them.
   */
  private static double xMaxS = 0;
  private static double xMinN = 0;
  private static double xMinS = 0;
  private static double yMinS = 0;
  private static double yMaxS = 0;
  private static double yMinN = 0;
  private static double xMaxN = 0;
  private static double yMaxN = 0;
 
  /**
   * True between Start and Stop. While it is false, no recorder feature is read and th_recorder12
   * is left alone; that matters because the recorder is only created by the first Start.
   */
  public static boolean estado;
  /**
   * p[1] and p[2] hold copies of the recorder's features[1] and features[2], taken once per frame
   * while recording.
   */
  double p[] = new double[3];
  double A[];
  static int dx = 1, dy = 1, dxs = 1, dys = 1;
  /**
   * p[1] truncated to int on the last frame that met the threshold. Each sprite sample stores it
   * in vector_inte, and Start resets it to zero.
   */
  int inte_aux;
  Rectangle inteBar;
  Slider inteLevel;
  Slider velocidad;
  PathTransition PT;

  Button buttonStart;
  Button buttonPause;
  RotateTransition rotateTransition;
  public static final double mid_opacity = 0.5;
  Color currColor;
  ImageView spriteAro;
  ImageView spriteGlobo1;
  Animation animation1;
  Animation animation;
  CubicCurveTo cubicTo1 = new CubicCurveTo();
  MoveTo moveTo1 = new MoveTo();
  CubicCurveTo cubicTo2 = new CubicCurveTo();
  MoveTo moveTo2 = new MoveTo();
  
  Circle circleL1 = new Circle();
  Circle circleL2 = new Circle ();
  Circle circleC = new Circle();
  Circle circleR1 = new Circle();
  Circle circleR2 = new Circle();
  Circle sphere;
  
  Label mindB;
  Label maxdB;
  Label meandB;
  Label rangodB;
  Label ecmdB;
  
  /**
   * Per-column samples indexed by x distance from the path start: vector_sp holds the guide dot's
   * y, vector_bd the sprite's y and vector_inte the intensity. A 0 marks an unsampled column, and
   * every statistic skips it.
   */
  int vector_sp[];
  int vector_bd[];
  int vector_inte[];
  /**
   * Filled so that idx[i] == i, which makes idx[i + start] == x true only when i == x - start.
   */
  int idx[];
  
  /**
   * Values shown in the five statistic labels; they are recomputed on each hoop hit and reset to
   * zero on Start.
   */
  int min_BdB;
  int max_BdB;
  int mean_Bd;
  int rango_BdB;
  int ecm;
  
  Path path2 = new Path();
  /**
   * Resting opacity of the five circles and the dashed path; hovering any circle raises all six
   * nodes to 1.0.
   */
  double  opacidad=0.3;

  public static void main(String[] args) {
    launch(args);
  }

  @Override
  public void start(final Stage primaryStage) {
    estado = false;
    p = new double[3];
    primaryStage.setTitle("Intensidad del soplo - Evaluar");
    primaryStage.centerOnScreen();
    final Group root = new Group();
    // The scene is 800 by 550 px. Most positions below are bound to its width or height, so they
    // follow resizing and full screen.
    final Scene scene = new Scene(root, 800, 550, Color.LIGHTBLUE);
    
    ImageView imv = new ImageView();
    Image image2 = new Image(Soplo_1eval.class.getResourceAsStream("/data/img/wall8.jpg"));
    imv.setImage(image2);
    root.getChildren().add(imv);
    // The background image is stretched to the whole scene through these two bindings.
    imv.fitWidthProperty().bind(scene.widthProperty());
    imv.fitHeightProperty().bind(scene.heightProperty()); 
    
    currColor = Color.web("cc8099");
    final Color normalInfoColor = currColor;
    final Color highlightedInfoColor = Color.web("8066cc");
    final Rectangle info = new Rectangle(22, 22, normalInfoColor);
    info.setCursor(Cursor.HAND);
    
    final Text help_text = new Text(25,25,"?");
    help_text.setX(50);
    // The help text and the info square are pinned 113 and 80 px above the scene's bottom edge.
    help_text.layoutYProperty().bind(scene.heightProperty().subtract(113));
    help_text.setOpacity(mid_opacity);
    Font serif = Font.font("Serif", 23);
    help_text.setFont(serif);
    help_text.setFill(currColor);
    Lighting light_text = new Lighting();  
    help_text.setEffect(light_text);
 
    info.setUserData(false);
    info.setOpacity(mid_opacity);
    info.setX(45);
    info.layoutYProperty().bind(scene.heightProperty().subtract(80));
    Tooltip.install(info, new Tooltip("Evaluación del Soplo.\n\n" +
    		" - Establece un umbral mínimo para la detección de sonido\n" +
    		" - Crea un patrón de intensidad entre el colibrí y el aro modificando la posición de los círculos con el puntero del mouse\n" +
    		" - Da click en iniciar e intenta seguir el patrón variando el volumen de tu voz."));
    // The info square turns once every 5 s forever, at constant speed.
    RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
    rt.setByAngle(360);
    rt.setCycleCount(RotateTransition.INDEFINITE);
    rt.setInterpolator(Interpolator.LINEAR);
    rt.play();

    Lighting light = new Lighting();
    info.setEffect(light);
 
    // Hovering swaps the info square and help text to the highlight colour. Leaving restores
    // currColor, which the colour picker may have changed, rather than the starting colour.
    info.setOnMouseEntered(new EventHandler<MouseEvent>() {
        @Override public void handle(MouseEvent mouseEvent) {
        	help_text.setFill(highlightedInfoColor);
        	info.setFill(highlightedInfoColor);
         }
    });
    info.setOnMouseExited(new EventHandler<MouseEvent>() {
        @Override public void handle(MouseEvent mouseEvent) {
        	help_text.setFill(currColor);
        	info.setFill(currColor);
        }
    });
    
    BorderPane mainPane = new BorderPane();
    // Keeps the pane in the bottom-right corner with a 2 px margin: layout = scene size - pane
    // size - 2. For example, a width of 800 with a 500 px pane gives x = 298.
    mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
    mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));

    root.getChildren().addAll(mainPane,info,help_text);
    
    ColorPicker colorPicker = new ColorPicker(currColor);
    ToolBar standardToolbar = ToolBarBuilder.create()
        .items(colorPicker)
        .build();
    // The picked colour becomes currColor, which also colours the sprite's trail every frame and
    // the intensity bar while recording.
    colorPicker.setOnAction(new EventHandler() {
      @Override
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
    mainPane.setLeft(createControlButtons());

    fsButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Going full screen also empties the sprite's trail.
        primaryStage.setFullScreen(true);
        globoPath.getElements().clear();
      }
    });
      
    // The setters replace the constructor's range, giving a threshold from 0 to 90 that starts at
    // 50. p[1] must reach it before the sprite climbs, and it is also the baseline for the climb
    // and sink rates.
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
    Tooltip.install(inteLevel, new Tooltip("Umbral de detección de sonido"));
    
    // Range 0.1 to 2, starting at 0.5. The value is added to the sprite's translateX every frame,
    // and on Start it also shortens the guide dot's travel time. The slider sits at 95% of the
    // scene height.
    velocidad = new Slider(0, 1, 1);
    velocidad.setMin(0.1);
    velocidad.setMax(2);
    velocidad.setValue(0.5);
    velocidad.setOrientation(Orientation.HORIZONTAL);
    velocidad.setPrefWidth(80);
    velocidad.setLayoutX(10);
    velocidad.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
    velocidad.setUserData(false);
    velocidad.setCursor(Cursor.HAND);
    Tooltip.install(velocidad, new Tooltip("Velocidad horizontal"));
    velocidad.valueProperty().addListener(new ChangeListener<Number>() {
        public void changed(ObservableValue<? extends Number> ov,
            Number old_val, Number new_val) {
            velocidad.getValue();
        }
    });
 
    // Shows the threshold as an integer; the listener below keeps it updated, formatted with no
    // decimals.
    final Label inteValue = new Label(Integer.toString((int)inteLevel.getValue()));
    Label inteCaption = new Label("Umbral:");
    inteValue.setLayoutX(130);
    inteValue.setLayoutY(5);
    inteCaption.setLayoutX(80);
    inteCaption.setLayoutY(5);
    inteCaption.setOpacity(0.8);
    inteValue.setOpacity(0.8);
    
    //----------caracteristicas del sonido--------------------
    mindB = new Label(String.format("min   %d  dB", min_BdB));
    // The five statistic labels are stacked 20 px apart from y = 70 and read 0 until the first
    // hoop hit.
    mindB.setLayoutX(15);
    mindB.setLayoutY(70);
    mindB.setOpacity(0.8);
    mindB.setCursor(Cursor.HAND);
    Tooltip.install(mindB, new Tooltip("intensidad mínima en dB"));
    
    maxdB = new Label(String.format("max  %d  dB", max_BdB));
    maxdB.setLayoutX(15);
    maxdB.setLayoutY(90);
    maxdB.setOpacity(0.8);
    maxdB.setCursor(Cursor.HAND);
    Tooltip.install(maxdB, new Tooltip("intensidad máxima en dB"));
    
    meandB = new Label(String.format("med  %d  dB", mean_Bd));
    meandB.setLayoutX(15);
    meandB.setLayoutY(110);
    meandB.setOpacity(0.8);
    meandB.setCursor(Cursor.HAND);
    Tooltip.install(meandB, new Tooltip("media de intensidad en dB"));
    
    rangodB = new Label(String.format("RD    %d  dB", rango_BdB)); //RD representa el rango dinamico
    rangodB.setLayoutX(15);
    rangodB.setLayoutY(130);
    rangodB.setOpacity(0.8);
    rangodB.setCursor(Cursor.HAND);
    Tooltip.install(rangodB, new Tooltip("Rango Dimámico --> max-min en dB"));

    ecmdB = new Label(String.format("ecm  %d  dB", ecm));
    ecmdB.setLayoutX(15);
    ecmdB.setLayoutY(150);
    ecmdB.setOpacity(0.8);
    ecmdB.setCursor(Cursor.HAND);
    Tooltip.install(ecmdB, new Tooltip("error cuadrático medio con respecto al patrón en dB"));
    //---------------------fin del sonido----------------------------------
    inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
      public void changed(ObservableValue<? extends Number> ov,
          Number old_val, Number new_val) {
          inteValue.setText(String.format("%.0f", new_val));
      }
    });
    
    // Must run before the addAll below, because it creates spriteAro, which that call adds to the
    // root.
    createHoop(scene);
    
    vector_sp = new int[1800];
    vector_bd = new int[1800];
    vector_inte = new int[1800];
    idx = new int [2000];
    for ( int i=0; i<idx.length; i++)
    {
    	idx[i]=i;
    }
    
    // Intensity bar: 2 * p[1] + 5 px wide while recording, and 40 px otherwise.
    inteBar = new Rectangle(15, 43, 40, 20);
    inteBar.setArcWidth(7.0); 
    inteBar.setArcHeight(7.0);
    Lighting lighting = new Lighting();
    inteBar.setEffect(lighting);
    root.getChildren().addAll(inteCaption,inteLevel,velocidad,inteValue,inteBar,spriteAro);
        
    primaryStage.setScene(scene);
    primaryStage.show();
    
    // Runs after the stage is shown. It adds its own nodes to the same root Group and starts the
    // frame timeline.
    createGameScene(scene);

    primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
      @Override
      public void handle(WindowEvent we) {
        // Stops the recorder only while recording, since th_recorder12 stays null until the first
        // Start.
        if (estado ) {
          th_recorder12.detenGrabacion();
        }
        estado = false; 
      }
    });
  }

  @Override
  public void stop() {
    // Same guard when the application exits.
    if (estado) {
      th_recorder12.detenGrabacion();
    }
    estado = false;
  }

  /**
   * Relies on spriteAro and animation1 from createHoop, which start calls first; the frame handler
   * reads both.
   */
  private void createGameScene(Scene scene) {
    spriteGlobo1 = new ImageView(GLOBO_IMAGE);
    spriteGlobo1.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
    // Width minus width plus 5 is always 5, so the sprite starts 5 px from the left at any size.
    // Its bottom edge sits at 60% of the scene height.
    spriteGlobo1.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add(5));
    spriteGlobo1.layoutYProperty().bind(scene.heightProperty().multiply(0.6).subtract(HEIGHT));
    
    // Once played, the sprite cycles its 3 frames every 400 ms. It stays stopped until Start.
    animation = new Sprite(spriteGlobo1, Duration.millis(400),
    		COUNT, COLUMNS,
    		OFFSET_X, OFFSET_Y,
    		WIDTH, HEIGHT);
    animation.setCycleCount(Animation.INDEFINITE);
    animation.stop();
    
    // The guide dot is centred on the sprite's centre (layout + 75) as it stands at creation time.
    sphere = CircleBuilder.create().centerX(spriteGlobo1.getLayoutX() + 75).centerY(spriteGlobo1.getLayoutY() + 75)
			    .radius(6).fill(Color.LIGHTCORAL).build();
     
    // Moves the dot once along path2 on each Start, turning it to follow the path's direction.
    // Start overwrites this duration.
    PT = new PathTransition();
    PT.setDuration(Duration.millis(5500));
    PT.setCycleCount(1);
    PT.setNode(sphere);
    PT.setOrientation(PathTransition.OrientationType.ORTHOGONAL_TO_TANGENT);

    // path2 is moveTo1 followed by two cubic segments. The frame handler rewrites their
    // coordinates every tick, so dragging a circle reshapes the curve the PathTransition follows.
    path2 = new Path();
    moveTo1 =  new MoveTo();
    path2.setStroke(Color.BLUE);
    path2.getElements().add(moveTo1);
    path2.getElements().add(cubicTo1);
    path2.getElements().add(cubicTo2);
    path2.getStrokeDashArray().setAll(3d, 3d);
    path2.setOpacity(opacidad);
    PT.setPath(path2);
    
    circleL1 = new Circle();
    circleL1.setRadius(10);
    circleL1.setFill(Color.LIGHTBLUE);
    circleL1.setStroke(Color.BLUE);
    circleL1.setOpacity(opacidad);
    circleL1.setCursor(Cursor.HAND);
    Tooltip.install(circleL1, new Tooltip("Crea un patrón desplazando los círculos"));
    // Hovering shows all circles and the path fully, and leaving returns them to opacidad. The
    // same handler pair is repeated for every circle.
    circleL1.setOnMouseEntered(new EventHandler<MouseEvent>() {
	    @Override public void handle(MouseEvent me) {
	    circleL1.setOpacity(1.0);
	    circleL2.setOpacity(1.0);
	    circleC.setOpacity(1.0);
	    circleR1.setOpacity(1.0);
	    circleR2.setOpacity(1.0);
	    path2.setOpacity(1.0);
	    }
    });
    circleL1.setOnMouseExited(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    	    circleL1.setOpacity(opacidad);
    	    circleL2.setOpacity(opacidad);
    	    circleC.setOpacity(opacidad);
    	    circleR1.setOpacity(opacidad);
    	    circleR2.setOpacity(opacidad);
    	    path2.setOpacity(opacidad);
    	  }
    });
    
    circleL2 = new Circle();
    circleL2.setRadius(10);
    circleL2.setFill(Color.LIGHTBLUE);
    circleL2.setStroke(Color.BLUE);
    circleL2.setOpacity(opacidad);
    circleL2.setCursor(Cursor.HAND);
    Tooltip.install(circleL2, new Tooltip("Crea un patrón desplazando los círculos"));
    circleL2.setOnMouseEntered(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    	    circleL1.setOpacity(1.0);
    	    circleL2.setOpacity(1.0);
    	    circleC.setOpacity(1.0);
    	    circleR1.setOpacity(1.0);
    	    circleR2.setOpacity(1.0);
    	    path2.setOpacity(1.0);
    	  }
    });
   
    circleL2.setOnMouseExited(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    	    circleL1.setOpacity(opacidad);
    	    circleL2.setOpacity(opacidad);
    	    circleC.setOpacity(opacidad);
    	    circleR1.setOpacity(opacidad);
    	    circleR2.setOpacity(opacidad);
    	    path2.setOpacity(opacidad);
    	  }
    });
        
    circleC = new Circle();
    circleC.setRadius(10);
    circleC.setFill(Color.LIGHTBLUE);
    circleC.setStroke(Color.BLUE);
    circleC.setOpacity(opacidad);
    circleC.setCursor(Cursor.HAND);
    Tooltip.install(circleC, new Tooltip("Crea un patrón desplazando los círculos"));
    circleC.setOnMouseEntered(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    	    circleL1.setOpacity(1.0);
    	    circleL2.setOpacity(1.0);
    	    circleC.setOpacity(1.0);
    	    circleR1.setOpacity(1.0);
    	    circleR2.setOpacity(1.0);
    	    path2.setOpacity(1.0);
    	  }
    });
    
    circleC.setOnMouseExited(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    	    circleL1.setOpacity(opacidad);
    	    circleL2.setOpacity(opacidad);
    	    circleC.setOpacity(opacidad);
    	    circleR1.setOpacity(opacidad);
    	    circleR2.setOpacity(opacidad);
    	    path2.setOpacity(opacidad);
    	  }
    }); 
    
    circleR1 = new Circle();
    circleR1.setRadius(10);
    circleR1.setFill(Color.LIGHTBLUE);
    circleR1.setStroke(Color.BLUE);
    circleR1.setOpacity(opacidad);
    circleR1.setCursor(Cursor.HAND);
    Tooltip.install(circleR1, new Tooltip("Crea un patrón desplazando los círculos"));
    circleR1.setOnMouseEntered(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    	    circleL1.setOpacity(1.0);
    	    circleL2.setOpacity(1.0);
    	    circleC.setOpacity(1.0);
    	    circleR1.setOpacity(1.0);
    	    circleR2.setOpacity(1.0);
    	    path2.setOpacity(1.0);
    	  }
    });
    
    circleR1.setOnMouseExited(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    	    circleL1.setOpacity(opacidad);
    	    circleL2.setOpacity(opacidad);
    	    circleC.setOpacity(opacidad);
    	    circleR1.setOpacity(opacidad);
    	    circleR2.setOpacity(opacidad);
    	    path2.setOpacity(opacidad);
    	  }
    });
    
    circleR2 = new Circle();
    circleR2.setRadius(10);
    circleR2.setFill(Color.LIGHTBLUE);
    circleR2.setStroke(Color.BLUE);
    circleR2.setOpacity(opacidad);
    circleR2.setCursor(Cursor.HAND);
    Tooltip.install(circleR2, new Tooltip("Crea un patrón desplazando los círculos"));
    circleR2.setOnMouseEntered(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    	    circleL1.setOpacity(1.0);
    	    circleL2.setOpacity(1.0);
    	    circleC.setOpacity(1.0);
    	    circleR1.setOpacity(1.0);
    	    circleR2.setOpacity(1.0);
    	    path2.setOpacity(1.0);
    	  }
    });
    
    circleR2.setOnMouseExited(new EventHandler<MouseEvent>() {
    	  @Override public void handle(MouseEvent me) {
    		circleL1.setOpacity(opacidad);
    	    circleL2.setOpacity(opacidad);
    	    circleC.setOpacity(opacidad);
    	    circleR1.setOpacity(opacidad);
    	    circleR2.setOpacity(opacidad);
    	    path2.setOpacity(opacidad);
    	  }
    });
    
    // Start positions as fractions of the scene. At 800 by 550 px: L1 (160,165), L2 (280,165), C
    // (360,236.5), R1 (440,302.5), R2 (600,330). Dragging changes translate, not layout, so these
    // bindings stay in force.
    circleL1.layoutXProperty().bind(scene.widthProperty().multiply(0.2));
	circleL1.layoutYProperty().bind(scene.heightProperty().multiply(0.3));
	
	circleL2.layoutXProperty().bind(scene.widthProperty().multiply(0.35));
	circleL2.layoutYProperty().bind(scene.heightProperty().multiply(0.3));
	
	circleC.layoutXProperty().bind(scene.widthProperty().multiply(0.45));
	circleC.layoutYProperty().bind(scene.heightProperty().multiply(0.43));
	
	circleR1.layoutXProperty().bind(scene.widthProperty().multiply(0.55));
	circleR1.layoutYProperty().bind(scene.heightProperty().multiply(0.55));
	
	circleR2.layoutXProperty().bind(scene.widthProperty().multiply(0.75));
	circleR2.layoutYProperty().bind(scene.heightProperty().multiply(0.6));
	
	// (int) p[1] is widened back to double, so the first text is "0.0". Each frame then replaces
	// it, with "N dB" while recording and "0 dB" when stopped.
	final Label inte_voice = new Label(Double.toString((int) p[1]));
	inte_voice.setLayoutX(20);
	inte_voice.setLayoutY(45);
    inte_voice.setTextFill(Color.WHITE);
    
	final Group root = (Group) scene.getRoot();
	// Repeats one 0.008 s key frame indefinitely; all game logic lives in its handler below.
	Timeline tl = new Timeline();
	tl.setCycleCount(Timeline.INDEFINITE);
	KeyFrame moveFigure = new KeyFrame(
			Duration.seconds(0.008),
			new EventHandler<ActionEvent>()
			{
				public void handle(ActionEvent event) {
	                
					// Bounds in parent include translate, so they follow both the sprite's
					// movement and a dragged hoop.
					xMinS = spriteGlobo1.getBoundsInParent().getMinX();
					yMinS = spriteGlobo1.getBoundsInParent().getMinY();
					xMaxS = spriteGlobo1.getBoundsInParent().getMaxX();
					yMaxS = spriteGlobo1.getBoundsInParent().getMaxY();
	                
					xMinN = spriteAro.getBoundsInParent().getMinX();
					yMinN = spriteAro.getBoundsInParent().getMinY();
					xMaxN = spriteAro.getBoundsInParent().getMaxX();
					yMaxN = spriteAro.getBoundsInParent().getMaxY();
	                 
					// These press and drag handlers are installed again on every tick; each set
					// call replaces the previous handler. A drag sets translate to the translate
					// at press plus the mouse movement since press.
					circleL1.setOnMouseDragged(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                       double dragX = me.getSceneX() - dragAnchor.getX();
	                       double dragY = me.getSceneY() - dragAnchor.getY();
	                       
	                       //calculate new position of the circle
	                       double newXPosition = initX + dragX;
	                       double newYPosition = initY + dragY;
	                       
	                       circleL1.setTranslateX(newXPosition);
	                       circleL1.setTranslateY(newYPosition); 
	                    }
	                });
	                circleL1.setOnMousePressed(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                        initX = circleL1.getTranslateX(); 
	                        initY = circleL1.getTranslateY(); 
	                        dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
	                    }
	                  });
	                circleL2.setOnMouseDragged(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                       double dragX = me.getSceneX() - dragAnchor.getX();
	                       double dragY = me.getSceneY() - dragAnchor.getY();
	                       
	                       //calculate new position of the circle
	                       double newXPosition = initX + dragX;
	                       double newYPosition = initY + dragY;
	                       
	                       circleL2.setTranslateX(newXPosition);
	                       circleL2.setTranslateY(newYPosition); 
	                    }
	                });
	                circleL2.setOnMousePressed(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                        initX = circleL2.getTranslateX(); 
	                        initY = circleL2.getTranslateY(); 
	                        dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
	                    }
	                });
	                circleC.setOnMouseDragged(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                       double dragX = me.getSceneX() - dragAnchor.getX();
	                       double dragY = me.getSceneY() - dragAnchor.getY();
	                       
	                       //calculate new position of the circle
	                       double newXPosition = initX + dragX;
	                       double newYPosition = initY + dragY;
	                       
	                       circleC.setTranslateX(newXPosition);
	                       circleC.setTranslateY(newYPosition); 
	                    }
	                });
	                circleC.setOnMousePressed(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                        initX = circleC.getTranslateX(); 
	                        initY = circleC.getTranslateY(); 
	                        dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
	                    }
	                });
	                circleR1.setOnMouseDragged(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                       double dragX = me.getSceneX() - dragAnchor.getX();
	                       double dragY = me.getSceneY() - dragAnchor.getY();
	                       
	                       //calculate new position of the circle
	                       double newXPosition = initX + dragX;
	                       double newYPosition = initY + dragY;
	                       
	                       circleR1.setTranslateX(newXPosition);
	                       circleR1.setTranslateY(newYPosition); 
	                    }
	                });
	                circleR1.setOnMousePressed(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                        initX = circleR1.getTranslateX(); 
	                        initY = circleR1.getTranslateY(); 
	                        dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
	                    }
	                });
	                circleR2.setOnMouseDragged(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                       double dragX = me.getSceneX() - dragAnchor.getX();
	                       double dragY = me.getSceneY() - dragAnchor.getY();
	                       
	                       //calculate new position of the circle
	                       double newXPosition = initX + dragX;
	                       double newYPosition = initY + dragY;
	                       
	                       circleR2.setTranslateX(newXPosition);
	                       circleR2.setTranslateY(newYPosition); 
	                    }
	                });
	                circleR2.setOnMousePressed(new EventHandler<MouseEvent>() {
	                    @Override public void handle(MouseEvent me) {
	                        initX = circleR2.getTranslateX(); 
	                        initY = circleR2.getTranslateY(); 
	                        dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
	                    }
	                });
	                // The path start is the sprite's layout centre without its translate, so the
	                // path always begins where the sprite starts.
	                moveTo1.setX(spriteGlobo1.getLayoutX() +75);
	                moveTo1.setY(spriteGlobo1.getLayoutY() +75);
	                     
	                // Each circle's centre is taken from its bounds as min + radius, so a dragged
	                // position is used.
	                cubicTo1.setControlX1(circleL1.getBoundsInParent().getMinX()+circleL1.getRadius());
	                cubicTo1.setControlY1(circleL1.getBoundsInParent().getMinY()+circleL1.getRadius());
	                cubicTo1.setControlX2(circleL2.getBoundsInParent().getMinX()+circleL2.getRadius());
	                cubicTo1.setControlY2(circleL2.getBoundsInParent().getMinY()+circleL2.getRadius());
	                cubicTo1.setX(circleC.getBoundsInParent().getMinX()+circleC.getRadius());
	                cubicTo1.setY(circleC.getBoundsInParent().getMinY()+circleC.getRadius());
	                
	                moveTo2.setX(circleC.getBoundsInParent().getMinX()+circleC.getRadius());
	                moveTo2.setY(circleC.getBoundsInParent().getMinY()+circleC.getRadius());
	                cubicTo2.setControlX1(circleR1.getBoundsInParent().getMinX()+circleR1.getRadius());
	                cubicTo2.setControlY1(circleR1.getBoundsInParent().getMinY()+circleR1.getRadius());
	                cubicTo2.setControlX2(circleR2.getBoundsInParent().getMinX()+circleR2.getRadius());
	                cubicTo2.setControlY2(circleR2.getBoundsInParent().getMinY()+circleR2.getRadius());
	                // The second curve ends at the hoop's left edge, 75 px below its top, which is
	                // halfway down the 150 px frame.
	                cubicTo2.setX(xMinN);
	                cubicTo2.setY(yMinN+75);
	                
	                // Records the dot only while its right edge is more than 10 px past the path
	                // start and more than 10 px short of the hoop's left edge.
	                if( sphere.getBoundsInParent().getMaxX() > (moveTo1.getX()+10) && sphere.getBoundsInParent().getMaxX()< ((int) xMinN-10))
	                {	
	                	// Through idx, the dot's centre y lands in column (centre x - start x).
	                	// For example, a start x of 80 and a centre x of 130 write vector_sp[50].
	                	// Casts truncate fractional pixels.
	                	for (int i=0; i<vector_sp.length; i++)
	                    {
	                        if( idx[i+(int)moveTo1.getX()] ==(int) sphere.getBoundsInParent().getMinX() + sphere.getRadius() )
	                        {
	                        	vector_sp[i] = (int) ((int) sphere.getBoundsInParent().getMinY() + sphere.getRadius());
	                        }
	                    }
	                }
	                	// Counts as a hit when the sprite's top + 25 is below the hoop's top, its
	                	// bottom - 10 is above the hoop's bottom, and its right edge - 80 lies
	                	// between the hoop's left and right edges.
	                	int bx=80, by=25;
	               if((yMinS+by)>yMinN && (yMaxS-10)<yMaxN && (xMaxS-bx)>xMinN && (xMaxS-bx)<xMaxN )
	                 {
	              	   // On a hit the sprite returns to its start, the hoop animation plays its 8
	              	   // cycles, and statistics are computed from the arrays.
	              	   spriteGlobo1.setTranslateX(0);
		               spriteGlobo1.setTranslateY(0);
		               animation1.play();
		               max_BdB=max_dB(vector_inte);
		               min_BdB=min_dB(vector_inte);
		               rango_BdB=max_BdB-min_BdB;
		               // Range of the sprite samples, measured as heights above the scene's
		               // bottom.
		               int max_BdPx = max_data(vector_bd);
		               int min_BdPx = min_data(vector_bd);
		               int rango_BdPx = max_BdPx - min_BdPx;		               
		               mean_Bd = mean_dB(vector_inte);
		               // Converts the pixel RMS to dB: RMS * dB range / pixel range, in int
		               // arithmetic, left to right. For example, 20 * 30 / 120 = 5. A pixel range
		               // of 0 gives 0 instead of dividing.
		               ecm = rango_BdPx == 0 ? 0 : ECM(vector_sp,vector_bd)*rango_BdB/rango_BdPx;
		               mindB.setText(String.format("min   %d  dB", min_BdB));
		               maxdB.setText(String.format("max  %d  dB", max_BdB));
		               meandB.setText(String.format("med  %d  dB", mean_Bd));
		               rangodB.setText(String.format("RD    %d  dB", rango_BdB));
		               ecmdB.setText(String.format("ecm  %d  dB", ecm));
	                }
	                // Once the sprite's right edge minus 75 (its centre) passes the scene width,
	                // the sprite goes back to its start and the trail is cleared.
	                if (xMaxS-75 > scene.getWidth()) {
	                    spriteGlobo1.setTranslateX(0);
	                    spriteGlobo1.setTranslateY(0);	                    
	                    globoPath.getElements().clear();

	                }
	                // A sprite wholly above or below the scene goes back to its start.
	                if (yMaxS < 0 || yMinS > scene.getHeight()) {
	                    spriteGlobo1.setTranslateY(0);
	                    spriteGlobo1.setTranslateX(0);
	                    dys*=1;
	                }
	                // Climbing branch: recording, p[2] equal to 0 and p[1] at least the threshold.
	                if ( p[2] == 0.0 && p[1] >= inteLevel.getValue() && estado) {
	                	
	                    spriteGlobo1.setTranslateX(spriteGlobo1.getTranslateX()+velocidad.getValue());
	  
	                    // Translating up makes translateY negative, which raises m_an. Threshold
	                    // 50 and translateY -130 give m_an 70. With p[1] 90, the gap of 20 exceeds
	                    // 15, so the sprite rises 0.03 * 40 = 1.2 px. With p[1] 80, the gap is 10,
	                    // so it moves down 0.9 px.
	                    int m_an = (int)(inteLevel.getValue()-spriteGlobo1.getTranslateY()/6.5);
	                    int m_ac = (int)p[1];
	                    
	                    if( m_ac > m_an && (Math.abs(m_ac - m_an)) > 15) {
	                        spriteGlobo1.setTranslateY(spriteGlobo1.getTranslateY() - 0.03*(p[1] - inteLevel.getValue()));
	                        inte_aux=(int)p[1];
	                    } else {
	                    	spriteGlobo1.setTranslateY(spriteGlobo1.getTranslateY() + 0.03*(p[1] - inteLevel.getValue()));
	                    	inte_aux=(int)p[1];
	                    } 
	                } else {
	                	// While recording below the threshold, the sprite sinks 0.4 px per frame
	                	// and keeps advancing. When stopped, it stays put.
	                	if(estado){
	                		spriteGlobo1.setTranslateY(spriteGlobo1.getTranslateY() + 0.4);
	                		spriteGlobo1.setTranslateX(spriteGlobo1.getTranslateX() + velocidad.getValue());
	                	}else{
	                		spriteGlobo1.setTranslateX(spriteGlobo1.getTranslateX() + 0);
	                	}	                	
	                }
	                // Each frame adds a zero-length MoveTo/LineTo pair at the sprite's centre, so
	                // the trail grows until Start, full screen or a right-edge exit clears it.
	                anchorGlobo = new Point2D(xMinS+75, yMinS +75);
	                globoPath.setStrokeWidth(1.5);
	                globoPath.setStroke(currColor);
	                globoPath.setSmooth(true);
	                globoPath.getElements().add(new MoveTo(anchorGlobo.getX(), anchorGlobo.getY()));
	                globoPath.getElements().add(new LineTo(anchorGlobo.getX(), anchorGlobo.getY()));
	                
	                // Stores the sprite's centre y and inte_aux in column (centre x - path start
	                // x), using the same idx mapping as the dot.
	                for (int i=0; i<vector_bd.length; i++)
	                {
	                    if( idx[i+(int)moveTo1.getX()] ==(int) anchorGlobo.getX() ) 
	                    {
	                         vector_bd[i]=(int) anchorGlobo.getY();
	                         vector_inte[i]=inte_aux;
	                    }
	                }
	                // Features are read only while recording. Bar width is 2 * p[1] + 5; for
	                // example, p[1] = 40 gives 85 px. When stopped, the bar resets, the readout
	                // shows 0 dB and p[2] is cleared.
	                if(estado){
	                	p[1] = th_recorder12.features[1];
			               p[2] = th_recorder12.features[2]; 
			               inteBar.setWidth(2 * p[1] + 5);
				                   inteBar.setFill(currColor); 
				                   inte_voice.setText(Integer.toString((int) p[1]) + " dB"); 
	                }else{
	                	inteBar.setWidth(40);
			               inteBar.setFill(Color.WHITESMOKE);
			               inte_voice.setText("0 dB");
			               p[2]=0;
			               spriteGlobo1.setTranslateX(spriteGlobo1.getTranslateX() + 0);
	                }
	                
				}	
					
				// Largest height above the bottom (scene height - y) among nonzero samples; -1
				// when there are none.
				private int max_data(int[] vector_sp) {
					int mx=-1;
					for( int i=0; i< vector_sp.length;i++)
				    {
				        if(vector_sp[i]>0 )
				        {
				            if((scene.getHeight()-vector_sp[i])>mx)
				            {
				                mx =(int) (scene.getHeight()-vector_sp[i]);
				            }
				        }
				        }
				    return  mx;
				}
				// Smallest height above the bottom among nonzero samples; returns the 50000000
				// start value when there are none.
				private int min_data(int[] vector_sp) {
					int mx=50000000;
					for( int i=0; i< vector_sp.length;i++)
				    {
				        if(vector_sp[i]>0 )
				        {
				            if((scene.getHeight()-vector_sp[i])<mx)
				            {
				                mx =(int) (scene.getHeight()-vector_sp[i]);
				            }
				        }
				        }
				    return  mx;
				}
				// Largest positive intensity; 0 when there is none.
				private int max_dB(int[] vector_inte) {
					int mx=0;
					for( int i=0; i< vector_inte.length;i++)
				    {
				        if(vector_inte[i]>0 )
				        {
				            if( vector_inte[i]>mx)
				            {
				                mx = vector_inte[i];
				            }
				        }
				        }
				    return  mx;
				}
				// Smallest positive intensity; the untouched start value is mapped to 0.
				private int min_dB(int[] vector_inte) {
					int mx=50000000;
					for( int i=0; i< vector_inte.length;i++)
				    {
				        if(vector_inte[i]>0 )
				        {
				            if( vector_inte[i]<mx)
				            {
				                mx = vector_inte[i];
				            }
				        }
				        }
				    return mx == 50000000 ? 0 : mx;
				}
				
				// Integer mean of the positive entries, truncated; for example, 40, 55 and 60 give
				// 155 / 3 = 51. Returns 0 when none are positive.
				private int mean_dB(int[] vector_inte) {
					int m=0, c=0;
					for( int i=0; i< vector_inte.length;i++)
				    {
				        if(vector_inte[i]>0 )
				        {
				        	c++;
				            m = m + vector_inte[i];
				        }
				        }
				    if (c == 0) {
				        return 0;
				    }
				    return  m/c;
				}
				// RMS over columns where both the dot and the sprite were sampled; the height
				// conversion cancels, leaving plain y differences. Diffs of 3 and 4 give
				// sqrt(12.5) ≈ 3.5, returned as 3. With no shared column, e / c is 0.0 / 0, which
				// is NaN, and (int) NaN is 0.
				private int ECM(int[] vector_sp, int[] vector_bd) {
					int  c=0;
					double  e = 0;
					for( int i=0; i< vector_bd.length;i++)
				    {
				        if(vector_bd[i]>0 && vector_sp[i]>0)
				        {
				        	c++;
				        	e = e + Math.pow((scene.getHeight()-vector_bd[i])-(scene.getHeight()-vector_sp[i]), 2) ;
				        }
				        }
				    return  (int) Math.sqrt(e/c) ;
				}
	    	},
	    	new KeyValue[0]
	        );
        root.getChildren().addAll(inte_voice,spriteGlobo1,sphere,onePath,globoPath,path2,circleL1,circleL2,circleC,circleR1,circleR2,
        		mindB,maxdB,meandB,rangodB,ecmdB);
        tl.getKeyFrames().add(moveFigure);
        tl.play();
      
  }
 
  /**
   * Places the hoop 110 px in from the right edge, with its top at 57% of the height minus 145.
   * Its 8-cycle animation waits paused for a hit, and it can be dragged only while not recording,
   * using the shared drag fields.
   */
  private void createHoop(final Scene scene) {
	  
	    spriteAro = new ImageView(ARO_IMAGE);
	    spriteAro.setViewport(new Rectangle2D(ARO_OFFSET_X, ARO_OFFSET_Y, ARO_WIDTH, ARO_HEIGHT));
	    spriteAro.layoutXProperty().bind(scene.widthProperty().subtract(110));
	    spriteAro.layoutYProperty().bind(scene.heightProperty().multiply(0.57).subtract(145));	    
	 
	    animation1 = new Sprite(spriteAro, Duration.millis(400),
	    		ARO_COUNT, ARO_COLUMNS,
	    		ARO_OFFSET_X, ARO_OFFSET_Y,
	    		ARO_WIDTH, ARO_HEIGHT);
	    animation1.setCycleCount(8);
	    animation1.pause();
	    
	    spriteAro.setCursor(Cursor.HAND);
	    spriteAro.setOnMouseDragged(new EventHandler<MouseEvent>() {
          @Override public void handle(MouseEvent me) {
            if  (!estado ){
              double dragX = me.getSceneX() - dragAnchor.getX();
              double dragY = me.getSceneY() - dragAnchor.getY();                    
              //calculate new position of the hoop
              double newXPosition = initX + dragX;
              double newYPosition = initY + dragY;   
              spriteAro.setTranslateX(newXPosition);
              spriteAro.setTranslateY(newYPosition);                         
            }
           }
        });
        spriteAro.setOnMousePressed(new EventHandler<MouseEvent>() {
          @Override public void handle(MouseEvent me) {
            if  ( !estado ){
              initX = spriteAro.getTranslateX(); 
              initY = spriteAro.getTranslateY(); 
              dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
            }
          }
        });
  }
  
  private HBox createControlButtons() {
		buttonStart = new Button("Iniciar");       
	    buttonPause = new Button("Parar");
	    buttonPause.setDisable(true);
	    final Timeline tl = new Timeline();	    
	    // Creates and starts a fresh recorder on every Start, then sets estado and swaps which
	    // button is enabled. It also resets the sprite, trail, arrays and statistics, plays the
	    // sound and restarts the guide dot.
	    buttonStart.setOnAction(new EventHandler<ActionEvent>() {
	        @Override public void handle(ActionEvent t) {
	          tl.play();
	          th_recorder12 = new FeatureRecorder();
	          th_recorder12.start();
	          estado = true;
	          buttonStart.setDisable(true);
	          buttonPause.setDisable(false);
	          globoPath.getElements().clear();
	          spriteGlobo1.setTranslateX(0);
	          spriteGlobo1.setTranslateY(0);
	          spriteGlobo1.setOpacity(1.0);
	          animation1.pause();
	          animation.play();
	          animation.setRate(1.0);
	          successNote.play();
	          // Speed 0.5 gives 4500 ms and speed 2 gives 3000 ms, so a faster sprite also gets a
	          // faster guide dot.
	          PT.setDuration(Duration.millis(5000-velocidad.getValue()*1000));
	          // Zeroing marks every column unsampled for the new run.
	          Arrays.fill(vector_sp, 0);
	          Arrays.fill(vector_bd, 0);
	          Arrays.fill(vector_inte, 0);
	          // Once createGameScene has run, path2 holds three elements, so the dot restarts from
	          // the path start on every Start.
	          if(path2.getElements().size()>1)
	          {
	          PT.stop();
	          PT.playFromStart();
	          }
	          min_BdB = 0; max_BdB = 0; mean_Bd = 0; rango_BdB = 0; ecm = 0; inte_aux = 0; p[1] = 0;
	          mindB.setText(String.format("min   %d  dB", min_BdB));
		      maxdB.setText(String.format("max  %d  dB", max_BdB));
		      meandB.setText(String.format("med  %d  dB", mean_Bd));
		      rangodB.setText(String.format("RD    %d  dB", rango_BdB)); 
		      ecmdB.setText(String.format("ecm  %d  dB", ecm)); 
	        }
	    });      
	    // Stops the recorder and sprite frames only when recording, then clears estado. From the
	    // next frame, features are no longer read and the sprite holds its position.
	    buttonPause.setOnAction(new EventHandler<ActionEvent>() {
	      @Override public void handle(ActionEvent t) {
	    	tl.pause();
	        if (estado ){
	          th_recorder12.detenGrabacion();
	          buttonStart.setDisable(false);
	          buttonPause.setDisable(true);	          
	          animation.stop();
	        }
	        estado = false;
	        spriteGlobo1.setTranslateX(spriteGlobo1.getTranslateX()+0);
	      }
	    });
	    HBox hBox1 = new HBox(10);
	    hBox1.setPadding(new Insets(0, 0, 0, 5));
	    hBox1.getChildren().addAll(buttonStart,buttonPause);
	    hBox1.setAlignment(Pos.CENTER);
	    return hBox1;
}

}
