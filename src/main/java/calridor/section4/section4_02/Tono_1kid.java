/*
 * Builds a JavaFX window in which a fish sprite moves according to the user's voice, using
 * intensity and pitch values taken from a PitchRecorder. The start method lays out the scene:
 * eight draggable coloured note bars, a rotating help square, a colour picker, a full-screen
 * button, a threshold slider, a speed slider and two level bars. setupFishAnimation then runs a
 * Timeline that ticks every 8 ms. While the static flag estado is true, each tick copies
 * features[1] and features[2] from the recorder into readings, and those values drive the fish's
 * height and forward motion. The Start and Stop buttons, the window close request and stop() all
 * create or halt the recorder through that same flag.
 */
package calridor.section4.section4_02;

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
import javafx.geometry.Point2D;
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
import javafx.scene.effect.Light;
import javafx.scene.effect.Lighting;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.media.AudioClip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

/**
Mueve un pez con el tono de la voz;
un hilo aparte graba y detecta el pitch
*/
public class Tono_1kid extends Application {

    // Hilo para grabar y detectar el pitch
    private static PitchRecorder th_recorder12;
    // Imagenes
    private static final Image PEZ_IMAGE = new Image("/data/img/pez.png");
    // Sonidos para cada barra
    final AudioClip  bar1Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note1.wav").toString());
    /**
     * There are eight clips, one per bar, and each is played only by the mouse-pressed handler of
     * its matching bar group in start.
     */
    final AudioClip  bar2Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note2.wav").toString());
    final AudioClip  bar3Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note3.wav").toString());
    final AudioClip  bar4Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note4.wav").toString());
    final AudioClip  bar5Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note5.wav").toString());
    final AudioClip  bar6Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note6.wav").toString());
    final AudioClip  bar7Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note7.wav").toString());
    final AudioClip  bar8Note = new AudioClip(Tono_1kid.class.getResource("/data/snd/Note8.wav").toString());

    /**
     * initX and initY hold the group's translation when the press began; dragAnchor holds the
     * scene point of that press. The drag handler adds the mouse offset from dragAnchor to these
     * values.
     */
    private double initX;
    private double initY;
    private Point2D dragAnchor;

    //Constantes para spritefish
    private static final int COLUMNS = 3;
    private static final int COUNT = 3;
    private static final int OFFSET_X = 0;
    private static final int OFFSET_Y = 0;
    private static final int WIDTH = 150;
    private static final int HEIGHT = 150;
    /**
     * Bounds of the fish in its parent, refreshed at the start of every tick and used only for the
     * off-screen checks.
     */
    private static double xMaxS = 0;
    private static double yMinS = 0;
    private static double yMaxS = 0;
    
    // Variable para verificar si el botón start stop ha sido pulsado
    public static boolean estado;
    // Intensidad y pitch leídos del grabador
    double readings[] = new double[3];
    /**
     * readings[1] is compared with the threshold slider and shown in dB; readings[2] sets the fish
     * height and is shown in Hz.
     */
    static int dirX = 1;
    static int dirY = 1;
    int inte_aux;
    Rectangle inteBar;
    Rectangle intePitch;

    Slider inteLevel;
    Slider velocidad;
    Button buttonStart;
    Button buttonPause;
    /**
     * Shared half-transparency for the help text, help square, toolbar and full-screen button, so
     * they stay faint over the background.
     */
    public static final double mid_opacity = 0.5;
    Color currColor;
    ImageView spriteFish;
    Animation animation;

    double opacidad = 0.5;

    public static void main(String[] args) {
        Application.launch(args);
    }

    /**
     * Builds the whole scene graph and its handlers, shows the stage, and only then calls
     * setupFishAnimation. That order matters because the fish and its labels are appended to the
     * root after everything else, which puts them on top.
     */
    @Override
    public void start(final Stage primaryStage) {
        // Antes de inicializar hilos, botón no pulsado, nada aún reconocido
        estado = false;
        // The recording flag is cleared before any control exists, so the first animation ticks
        // take the idle branch and show 0 dB / 0 Hz.
        readings = new double[3];
        // Titulo de la ventana
        primaryStage.setTitle("Tonalidad de la voz - Pez");
        //Sets the Stage to be vertically and horizontally centered on the screen
        primaryStage.centerOnScreen();
        
        Group root = new Group();
        final Scene scene = new Scene(root, 800, 550, Color.LIGHTBLUE);

        Group rectangleGroup = new Group();
        
        // A bar's centre x is n*xOffset + xStart. For example, bar 1 is at 78 and bar 8 at 274,
        // and all bars share yPos 180 before the group is scaled and rotated.
        double xStart = 50;
        double xOffset = 28;
        double yPos = 180;
        double barWidth =20;
        
        //Bases de las barras
        Group base1Group = createSquareGroup(Color.GRAY, 125 + xStart, 10+ yPos, barWidth*11.5,12);        
        // The two grey rails are 230 wide (barWidth * 11.5) and 12 high, centred at x 175, 10 px
        // below and 10 px above the bar centre line.
        Group base2Group = createSquareGroup(Color.GRAY, 125 + xStart, -10+ yPos, barWidth*11.5,12);
        
        // Heights fall by 5 from 80 to 45, so the bars form a xylophone-like ramp from purple to
        // red.
        Group bar1Group = createSquareGroup(Color.PURPLE, 1*xOffset + xStart, yPos, barWidth,80);
        Group bar2Group = createSquareGroup(Color.BLUEVIOLET, 2*xOffset + xStart, yPos, barWidth,75);
        Group bar3Group = createSquareGroup(Color.BLUE, 3*xOffset + xStart, yPos, barWidth,70);
        Group bar4Group = createSquareGroup(Color.GREEN, 4*xOffset + xStart, yPos, barWidth,65);
        Group bar5Group = createSquareGroup(Color.GREENYELLOW, 5*xOffset + xStart, yPos, barWidth,60);
        Group bar6Group = createSquareGroup(Color.YELLOW, 6*xOffset + xStart, yPos, barWidth,55);
        Group bar7Group = createSquareGroup(Color.ORANGE, 7*xOffset + xStart, yPos, barWidth,50);
        Group bar8Group = createSquareGroup(Color.RED, 8*xOffset + xStart, yPos, barWidth,45);
        
        // Bar handlers do not consume the press, so the same press also bubbles to
        // rectangleGroup's press handler and sets the drag anchor.
        bar1Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar1Note.play();
           }
        });
        bar2Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar2Note.play();
            }
        });
        bar3Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar3Note.play();
            }
        });
        bar4Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar4Note.play();
            }
        });
        bar5Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar5Note.play();
            }
        });
        bar6Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar6Note.play();
            }
        });
        bar7Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar7Note.play();
            }
        });
        bar8Group.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                bar8Note.play();
            }
        });
        

        // create a point light 
        Light.Point light = new Light.Point(); 
        light.setX(-20); 
        light.setY(-20); 
        light.setZ(100); 
        // create a Lighting effect 
        Lighting l = new Lighting(); 
        // One Lighting instance, with a point light up and to the left, is shared by all eight
        // bars, so changing it restyles them all.
        l.setLight(light); 
        l.setSurfaceScale(1.0); 
        
        bar1Group.setEffect(l); 
        bar2Group.setEffect(l);
        bar3Group.setEffect(l);
        bar4Group.setEffect(l);
        bar5Group.setEffect(l);
        bar6Group.setEffect(l);
        bar7Group.setEffect(l);
        bar8Group.setEffect(l);
        
        // The rails are added before the bars, so the bars draw on top of them.
        rectangleGroup.getChildren().add(base1Group);
        rectangleGroup.getChildren().add(base2Group);
        
        rectangleGroup.getChildren().add(bar1Group);
        rectangleGroup.getChildren().add(bar2Group);
        rectangleGroup.getChildren().add(bar3Group);
        rectangleGroup.getChildren().add(bar4Group);
        rectangleGroup.getChildren().add(bar5Group);
        rectangleGroup.getChildren().add(bar6Group);
        rectangleGroup.getChildren().add(bar7Group);
        rectangleGroup.getChildren().add(bar8Group);

        // The 0.7 scale and the 270 degree rotation turn around the group's own centre, so the
        // horizontal ramp is drawn upright and smaller.
        rectangleGroup.setScaleX(0.7d);
        rectangleGroup.setScaleY(0.7d);
        
        // The position follows the window size: x stays 230 px left of the right edge, and y is
        // 20% of the height minus 120 (for 550 high, that is -10).
        rectangleGroup.layoutXProperty().bind(scene.widthProperty().subtract(230) );
        rectangleGroup.layoutYProperty().bind(scene.heightProperty().multiply(0.2).subtract( 120 ));
        /// Hand cursor mode
        rectangleGroup.setCursor(Cursor.HAND);  
        rectangleGroup.setRotate(270);
        
        // The group stays faint at 0.4 opacity and becomes fully opaque only while the mouse is
        // over it, as set by the enter and exit handlers below.
        rectangleGroup.setOpacity(0.4);
        
        rectangleGroup.setOnMouseDragged(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {
                // The offset is measured in scene coordinates from the press point and added to
                // the translation saved at press time, so the group follows the cursor without
                // jumping.
                double dragX = me.getSceneX() - dragAnchor.getX();
                double dragY = me.getSceneY() - dragAnchor.getY();
                // Calcula nueva posicion
                double newXPosition = initX + dragX;
                double newYPosition = initY + dragY;
                    rectangleGroup.setTranslateX(newXPosition);
                    rectangleGroup.setTranslateY(newYPosition);
            }
        });
        //When mouse button is pressed, save the initial position of the group and the mouse
        rectangleGroup.setOnMousePressed(new EventHandler<MouseEvent>() {

            // Runs on every press over the group, including presses on a bar, and must run before
            // any drag because the drag handler reads dragAnchor.
            @Override
            public void handle(MouseEvent me) {
                initX = rectangleGroup.getTranslateX();
                initY = rectangleGroup.getTranslateY();
                dragAnchor = new Point2D(me.getSceneX(), me.getSceneY());
            }
        });
        
        rectangleGroup.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {                                
                rectangleGroup.setOpacity(1);            
            }
        });
        
        rectangleGroup.setOnMouseExited(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent me) {                                
                rectangleGroup.setOpacity(0.4);            
            }
        });
        
        // The background image is added first so that every later child draws over it. Its fit
        // size is bound to the scene, so it stretches with the window.
        ImageView imv = new ImageView();
        Image image2 = new Image(Tono_1kid.class.getResourceAsStream("/data/img/wall3.png"));
        //Set the Image to ImageView
        imv.setImage(image2);
        root.getChildren().add(imv);

        //Set the Size of the ImageView
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());
                
        
        
        //Info
        currColor = Color.web( "99b3ff" );
        // normalInfoColor holds the starting colour; the exit handler restores currColor instead,
        // so it picks up colours chosen later in the picker.
        final Color normalInfoColor = currColor;
        final Color highlightedInfoColor = Color.web( "8066cc" );
        // A 22 px square acts as the help button; its tooltip below holds the instructions.
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);        
        info.setCursor(Cursor.HAND);
        
        //Ayuda--color azul
        final Text help_text = new Text(25, 25, "?");
        
        // The "?" text and the help square are both placed relative to the right edge, so they
        // move together when the window is resized.
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(87) );
        help_text.layoutYProperty().bind(scene.heightProperty().multiply(0.02));
        help_text.setOpacity(mid_opacity);
        Font serif = Font.font("Serif", 23);
        //Setting the font to the text
        help_text.setFont(serif);
        
        //Setting the color to the text
        help_text.setFill(currColor);
        //Effect lighting
        help_text.setEffect( new Lighting() );

        // The square's layout x is the scene width minus 70, and its y is 8% of the height.
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70) );
        info.layoutYProperty().bind(scene.heightProperty().multiply(0.08));
        
        Tooltip.install(
            info,
            new Tooltip( "Tonalidad de la voz.\n\n"
                        + " - Establece un umbral mínimo para la detección de sonido\n"
                        + " - Haz click en iniciar\n"
                        + " - Mueve el pez con la tonalidad de tu voz."
                        
            )
        );
        
        // The help square turns a full 360 degrees every 5 seconds at constant speed, forever.
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        rt.setByAngle(360);
        rt.setCycleCount(Timeline.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();
        
        info.setEffect(new Lighting());
        // Hovering turns both the square and the "?" to the highlight colour; leaving sets both
        // back to the current picker colour.
        info.setOnMouseEntered( new EventHandler<MouseEvent>() {

            @Override
            public void handle( final MouseEvent mouseEvent ) {
                help_text.setFill(highlightedInfoColor);
                info.setFill( highlightedInfoColor );
            }
        } );
        
        info.setOnMouseExited( new EventHandler<MouseEvent>() {

            @Override
            public void handle( final MouseEvent mouseEvent ) {
                help_text.setFill(currColor);
                info.setFill( currColor );
            }
        } );
        
        //Panel para botones
        BorderPane mainPane = new BorderPane();
        // Binding the layout to the scene size minus the pane's own size keeps the button pane 2
        // px from the bottom-right corner.
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract( 2 ));   
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract( 2 ));

        root.getChildren().addAll(mainPane,
                info,
                help_text);
               
        //Selector de color
        final ColorPicker colorPicker = new ColorPicker( currColor );
        ToolBar standardToolbar = ToolBarBuilder
            .create()
            .items(colorPicker )
            .build();

        // Picking a colour stores it in currColor and repaints the intensity bar, the "?" and the
        // help square. While recording, the animation tick also repaints inteBar with currColor on
        // every frame.
        colorPicker.setOnAction( new EventHandler() {
            public void handle( Event t ) {
                Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();
                inteBar.setFill(newColor);
                help_text.setFill(newColor);
                info.setFill( newColor);                
            }
        } );

        // The toolbar is squashed to 60% of its height so that it lines up with the smaller
        // buttons.
        standardToolbar.setScaleY(0.6);
        standardToolbar.setOpacity(mid_opacity);
        
        Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);

        // Pane layout: full-screen button in the centre, colour picker on the right, Start/Stop
        // buttons on the left.
        mainPane.setCenter(fsButton);
        mainPane.setPrefWidth(500);
        mainPane.setRight(standardToolbar);
        mainPane.setLeft(createButtonBar());

        fsButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });
        
        //Sets the values for Slider
        inteLevel = new Slider(0, 1, 1);
        // The constructor range is replaced here, so the threshold runs from 0 to 90 with a
        // starting value of 50. It is compared against the intensity reading (readings[1]).
        inteLevel.setMin(0);
        inteLevel.setMax(90);
        inteLevel.setValue(50);
        inteLevel.setOrientation(Orientation.HORIZONTAL);
        inteLevel.setPrefWidth( 199 );
        inteLevel.setLayoutX(10 );
        inteLevel.setLayoutY(25);
        
        inteLevel.setUserData(false);
        inteLevel.setCursor(Cursor.HAND);
        
        Tooltip.install(
            inteLevel,
            new Tooltip( "Umbral de detección de sonido")
        );
        
        // The speed slider runs from 0.2 to 2.5, starting at 0.8. Each value is the number of
        // pixels the fish moves right per tick, so 0.8 at 8 ms per tick is about 100 px per
        // second.
        velocidad = new Slider(0, 1, 1);
        velocidad.setMin(0.20);
        velocidad.setMax(2.5);
        velocidad.setValue(0.8);
        velocidad.setOrientation(Orientation.HORIZONTAL);
        velocidad.setPrefWidth( 80 );
        velocidad.setLayoutX(10 );
        // The speed slider's y is bound to 95% of the scene height, so it stays near the bottom.
        velocidad.layoutYProperty().bind(scene.heightProperty().multiply(0.95));
        
        velocidad.setUserData(false);
        velocidad.setCursor(Cursor.HAND);
        
        Tooltip.install(
            velocidad,
            new Tooltip( "Velocidad horizontal del pez")
        );
        
        velocidad.valueProperty().addListener( new ChangeListener<Number>() {
            @Override
            public void changed( final ObservableValue<? extends Number> ov,
                                 final Number old_val, final Number new_val ) {                
                velocidad.getValue();
            }
        } );
        
        // Mostrar el valor del umbral de sonido al usuario  
        final Label inteValue = new Label( Integer.toString( ( int )inteLevel.getValue() ) );
        // The caption and the number sit above the threshold slider. The number starts as the
        // integer form of 50.
        final Label inteCaption = new Label( "Umbral:" );
        
        inteValue.setLayoutX(  130 );
        inteValue.setLayoutY(  5 );
        
        inteCaption.setLayoutX( 80 );
        inteCaption.setLayoutY( 5 );
        
        inteCaption.setOpacity(0.8);
        inteValue.setOpacity(0.8);
        
        // Rounds the slider value with no decimals. For example, 37.6 is shown as 38.
        inteLevel.valueProperty().addListener( new ChangeListener<Number>() {
            @Override
            public void changed( final ObservableValue<? extends Number> ov,
                                 final Number old_val, final Number new_val ) {
                inteValue.setText( String.format( "%.0f", new_val ));
            }
        } );
        
        //Intensidad del usuario
        inteBar = new Rectangle( 15, 43, 40, 15);                                
        // inteBar shows intensity and intePitch shows pitch; both start 40 wide and have their
        // widths reset on every animation tick.
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());
        
        //Pitch del usuario
        intePitch = new Rectangle( 15, 59, 40, 15);
        intePitch.setArcWidth(7);
        intePitch.setArcHeight(7);
        intePitch.setEffect(new Lighting());
        intePitch.setFill(Color.web( "b399ff" ));
        
		// rectangleGroup is added last among these controls, so the note bars draw above the
		// sliders and level bars.
		root.getChildren().addAll(inteCaption,
                                    inteLevel,
                                    velocidad,
                                    inteValue,
                                    inteBar,
                                    intePitch,
                                    rectangleGroup);
		primaryStage.setScene(scene);
		primaryStage.show();
                //Animación del pez
                setupFishAnimation(scene);
                /*
                #######################################################
                CUANDO LA VENTANA SE CIERRA TERMINA TODO EL PROCESO DE
                GRABACIÓN.
                ########################################################
                */
                primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                
                // Closing the window halts the recorder only if one was started, then clears the
                // flag so the animation tick stops reading it.
                @Override
                public void handle(WindowEvent we) {
                    // Si ya inició el proceso de grabar
                    if (estado == true){              
                        th_recorder12.detenGrabacion();
                    }             
                    estado = false;
                }
                });
		
    }
        /**
         * Same guard as the close handler: the recorder is halted only while estado says it is
         * running, and the flag is always left false.
         */
        @Override 
    public void stop() {
        // Detiene la grabación si estaba activa
        if (estado == true){              
            th_recorder12.detenGrabacion();
        }
        estado = false;        
    }
   
    // Method to setup fish animation
    private void setupFishAnimation(final Scene scene) {
        
        // The viewport shows only the first 150x150 cell of the sprite sheet; Sprite gets the
        // sheet layout (3 frames, 3 columns, offset 0,0) and a 1 second cycle.
        spriteFish = new ImageView(PEZ_IMAGE);
        spriteFish.setViewport(new Rectangle2D(0, 0, WIDTH, HEIGHT));
        // Width minus width is always zero, so the fish's layout x stays at 5 px at any window
        // size, and horizontal motion comes only from translateX.
        spriteFish.layoutXProperty().bind(scene.widthProperty().subtract(scene.widthProperty()).add( 5 ));   
        // The starting height puts the fish's bottom at 80% of the scene height; the tick later
        // rebinds this from the pitch.
        spriteFish.layoutYProperty().bind(scene.heightProperty().multiply(0.80).subtract(HEIGHT));        
        animation = new Sprite(spriteFish, Duration.millis(1000), COUNT, COLUMNS, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        
        // The sprite cycle repeats forever but stays stopped until Start calls play.
        animation.setCycleCount(Animation.INDEFINITE );
        animation.stop();
        
        // Etiquetas de intensidad y pitch
        final Label inte_voice = new Label(Double.toString(( int )readings[1]));
        // Until the first tick overwrites them, these labels show the zero readings. They sit over
        // the intensity and pitch bars, in white.
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(42);
        inte_voice.setTextFill(Color.WHITE);

        final Label inte_pitch = new Label(Double.toString(( int )readings[2]));
        inte_pitch.setLayoutX(20);
        inte_pitch.setLayoutY(57);
        inte_pitch.setTextFill(Color.WHITE);
        
        // The scene root is the Group built in start, so the cast holds here.
        final Group root = (Group)scene.getRoot();
        
        //Actualizar el pez y los indicadores cada 0.008 segundos
        final Timeline tl = new Timeline();
        // An empty KeyFrame array is used, so the key frame only calls the handler every 8 ms and
        // animates no property.
        tl.setCycleCount(Timeline.INDEFINITE);

        final KeyFrame moveFigure = new KeyFrame( Duration.seconds(0.008),
                                                new EventHandler<ActionEvent>() {
                
            @Override
            public void handle(final ActionEvent event) {  
                
                // Límites del pez
                yMinS = spriteFish.getBoundsInParent().getMinY();
                // Bounds in the parent include the translation, so they show where the fish is on
                // screen after the moves below.
                xMaxS =  spriteFish.getBoundsInParent().getMaxX();                
                yMaxS =  spriteFish.getBoundsInParent().getMaxY();
               
                
                // Colisión eje x fuera de escena
                if((xMaxS-75) > scene.getWidth()){
                    // xMaxS - 75 passes the width once the sprite's middle (half of 150) crosses
                    // the right edge. Resetting both translations then returns the fish to the
                    // left edge at its bound height.
                    spriteFish.setTranslateX(0);
                    spriteFish.setTranslateY(0);
                }
                // Colisión eje y fuera de escena
                if(((yMaxS) < 0) || (yMinS > scene.getHeight())){                                        
                    // The fish is reset the same way when it lies wholly above the top or wholly
                    // below the bottom of the scene.
                    spriteFish.setTranslateY(0);
                    spriteFish.setTranslateX(0);
                    dirY = dirY * 1;
                }
                // The fish moves only when a pitch is present and the intensity is at or above the
                // threshold slider. Otherwise it stays where it is.
                if((readings[2] != 0) && (readings[1] >= inteLevel.getValue()) ){
                    // Altura del pez según el pitch
                    spriteFish.layoutYProperty().bind(scene.heightProperty().multiply(((500.0-readings[2]) / ( 500.0-90.0) )).subtract(HEIGHT));
                    // The rebind above maps pitch to height as height * (500 - pitch) / 410 - 150.
                    // For example, with a 550 px scene, 90 Hz gives 400, 295 Hz gives 125 and 500
                    // Hz gives -150, so higher pitch raises the fish. The move step itself adds
                    // the speed slider value to translateX.
                    spriteFish.setTranslateX(spriteFish.getTranslateX() + velocidad.getValue()); 
                }else{
                    // Adding zero leaves the fish where it is when there is no valid voice input.
                    spriteFish.setTranslateY(spriteFish.getTranslateY() + 0);
                    spriteFish.setTranslateX(spriteFish.getTranslateX() + 0);
                }
                            

                // Readings are only taken from the recorder while estado is true. This is also why
                // th_recorder12 is read here only after Start has created it.
                if (estado == true){
                    readings[1] = th_recorder12.features[1];
                    readings[2] = th_recorder12.features[2];
                    // The bars grow with the readings. For example, 50 dB gives an intensity bar
                    // 105 wide, and 200 Hz gives a pitch bar 40 + 100 = 140 wide.
                    inteBar.setWidth( 5.0 + (2 * (readings[1])));
                    
                    // Aumentar según el pitch
                    intePitch.setWidth(40+ (readings[2]*0.5) );
                    
                    // Repainting here keeps the intensity bar in the picker colour, since the idle
                    // branch paints it white-smoke.
                    inteBar.setFill(currColor);
                    inte_voice.setText(Integer.toString(( int )readings[1])+" dB");
                    inte_pitch.setText(Integer.toString(( int )readings[2])+" Hz");                   
                }else{        
                    // When idle, both bars drop back to 40 wide. Pitch is zeroed so that the
                    // movement test above fails and the fish stays still after Stop.
                    inteBar.setWidth(40);                        
                    intePitch.setWidth(40);                        
                    inteBar.setFill(Color.WHITESMOKE);                        
                    inte_voice.setText("0 dB");
                    inte_pitch.setText("0 Hz");
                    readings[2]=0;
                }
            }
        }, new KeyValue[ 0]);
        
        
        // The fish and its labels are added after all controls, so they draw on top.
        root.getChildren().addAll( inte_voice,
                                    inte_pitch,
                                    spriteFish);
                
        tl.getKeyFrames().add(moveFigure);
        tl.play();
        
    }
    
    // Add the program buttons at the left
    private HBox createButtonBar() {

        // Stop starts disabled, so Start must be pressed first; the two buttons then alternate so
        // only one is active at a time.
        buttonStart = new Button("Iniciar");
        buttonPause = new Button("Parar");

        buttonPause.setDisable(true);

        // This Timeline has no key frames; Start plays it and Stop pauses it, and the fish itself
        // is driven by the separate timeline in setupFishAnimation.
        final Timeline tl = new Timeline();
        
        buttonStart.setOnAction( new EventHandler<ActionEvent>() {

            public void handle(ActionEvent t) {
                tl.play();
                // Inicia hilo de grabación, reconocimiento y análisis de voz                
                th_recorder12  = new PitchRecorder();  
                // Each press creates and starts a new recorder. Setting estado afterwards lets the
                // next animation tick begin reading its features array.
                th_recorder12.start();
                estado = true;
                
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
                // make sprite visible
                spriteFish.setOpacity(1.0);
                // Playing the sprite cycle at rate 1 restarts the fish's frame animation, which
                // Stop halts.
                animation.play();
                animation.setRate(1);
            }
        });

        buttonPause.setOnAction( new EventHandler<ActionEvent>() {

            public void handle(ActionEvent t) {
                // The recorder is halted and the buttons swapped only if recording had begun; the
                // flag is then always cleared.
                tl.pause();                
                // Si ya se pulso para iniciar
                if (estado == true){                    
                    th_recorder12.detenGrabacion();
                    // Handle buttons
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);                    
                    animation.stop();
                }
                estado = false;
                
            }
        });

        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0,0,5));

        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);
        return hBox1;
    }

    /**
     * Returns a Group holding a 1x1 rectangle centred on the origin, scaled to sx by sy and moved
     * to (tx, ty). The result is a bar of that size centred at that point; for example, (78, 180,
     * 20, 80) spans x 68–88 and y 140–220.
     */
    public static  Group createSquareGroup(final Color color, double tx, double ty, double sx, double sy) {
        final Group squareGroup = new Group();

        // The tiny arc sizes are given in unit space, so the group's scale stretches them along
        // with the rectangle.
        final Rectangle squareShape = new Rectangle(1, 1);
        squareShape.setFill(color);

        // Shifting by -0.5 centres the unit square on the origin, so the group's scale, which is
        // applied around its centre, grows the bar evenly in both directions.
        squareShape.setTranslateX(-0.5);
        squareShape.setTranslateY(-0.5);
        squareShape.setArcHeight(0.1);
        squareShape.setArcWidth(0.4);
        
        squareGroup.getChildren().add(squareShape);
        squareGroup.setTranslateX(tx);
        squareGroup.setTranslateY(ty);
        // Because the child is a unit square, the scale factors are the bar's final width and
        // height in pixels.
        squareGroup.setScaleX(sx);
        squareGroup.setScaleY(sy);

        return squareGroup;
    }    
}
