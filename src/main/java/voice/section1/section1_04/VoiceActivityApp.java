/*
 * Shows a JavaFX window where speech spins a rounded square. A start button launches a recorder
 * thread. A fast timeline then polls that thread's results array, widening a level bar, and spins
 * the square while the level at index 1 reaches the slider threshold and index 2 is nonzero. The
 * static flag estado is shared by the start and pause buttons, the timeline tick and both shutdown
 * paths, and tells them whether a recorder is running. Stopping goes through detenGrabacion, which
 * ends the thread's read loop and stops capture.
 */
package voice.section1.section1_04;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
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

public class VoiceActivityApp extends Application {

    /**
     * Recorder for the current run, replaced on each start. The timeline tick and the stop paths
     * read it only while estado is true.
     */
    private static VoiceRecorderThread th_recorder4;

    /**
     * True from the start button until pause, window close or stop. Every detenGrabacion call is
     * guarded by it, so a recorder is stopped at most once per run, and the tick never reads
     * th_recorder4 before the first start.
     */
    public static boolean estado;
    /**
     * Copy of the latest analysis values. Only index 1, the level shown as dB, and index 2, part
     * of the rotation gate, are read.
     */
    double[] levels = new double[3];
    Timeline timeline;
    static int dx =1, dy =1;
    /**
     * Level bar whose width follows levels[1] while recording.
     */
    Rectangle inteBar;
    Rectangle rect;
    Slider inteLevel;
    /**
     * Color chosen in the picker, starting at the badge's blue. It is restored on mouse exit and
     * used for the square and bar while active.
     */
    Color currColor;

    public static final double mid_opacity = 0.5 ;
    /**
     * Spin of the square, played or paused on every timeline tick. It is built with autoReverse,
     * so each 3 s turn is followed by a turn back.
     */
    private RotateTransition rotateTransition;

    public static void main(String[] args) {
        Application.launch(args);
    }

    @Override
    public void start(final Stage primaryStage) {
        // estado is static, so this resets the flag shared with every handler before any recorder
        // exists.
        this.estado = false;
        levels = new double[3];

        primaryStage.setTitle("Actividad de voz - Cuadrado");
        
        Group root = new Group();
               
        // scene
        final Scene scene = new Scene(root, 800, 600, Color.LIGHTBLUE);

        // image view node
        ImageView imv = new ImageView();
        Image image2 = new Image(VoiceActivityApp.class.getResourceAsStream("/data/img/wall3.png"));
        imv.setImage(image2);
            root.getChildren().add(imv);

        // image view binding
        imv.fitWidthProperty().bind(scene.widthProperty());
        imv.fitHeightProperty().bind(scene.heightProperty());
        
        // info effect
        currColor = Color.web("1c89f4");
        final Color normalInfoColor = Color.web("1c89f4");
        final Color highlightedInfoColor = Color.web("8066cc");

        // info button            
        final Rectangle info = new Rectangle(22, 22, normalInfoColor);
        info.setCursor(Cursor.HAND);

        // info text label            
        final Text help_text = new Text(25,25,"?");
        // The text's own x of 25 is added to this binding, so with an 800 px scene the ? starts at
        // 735, inside the badge that spans 730 to 752.
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(90));
        help_text.setY(40);
        help_text.setOpacity(mid_opacity);
                
        final javafx.scene.text.Font serif = javafx.scene.text.Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(Color.web("1c89f4"));
        help_text.setEffect(new Lighting());

        // info event configuration
        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(70));
        info.setY(45);

        // tooltip
            Tooltip.install(info, new Tooltip("Juego de actividad de voz.\n\n - Establece un umbral mínimo para la detección de sonido\n - Haz click en iniciar\n - Mueve el objeto con tu voz."));
       
        // info animation
        RotateTransition rt = new RotateTransition(Duration.millis(5000), info);
        // One full turn every 5 s at constant speed, forever.
        rt.setByAngle(360);
        rt.setCycleCount(RotateTransition.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();

        // info apply effect
        info.setEffect(new Lighting());

        // info event handler
        info.setOnMouseEntered( new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                help_text.setFill(highlightedInfoColor);
                info.setFill(highlightedInfoColor);
                }
        });
        info.setOnMouseExited( new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Restores currColor rather than the starting blue, so a color picked earlier
                // survives hovering.
                help_text.setFill(currColor);
                info.setFill(currColor);
                }
        });

        // button, toolbar, label
        BorderPane mainPane;
        mainPane = new BorderPane();
            
        // mainPane position binding
        mainPane.layoutXProperty().bind(scene.widthProperty().subtract(mainPane.widthProperty()).subtract(2));
        // Keeps the pane's bottom-right corner 2 px inside the scene's as either one resizes; an
        // 800 px scene and a pane 500 px wide give layoutX 298.
        mainPane.layoutYProperty().bind(scene.heightProperty().subtract(mainPane.heightProperty()).subtract(2));

        root.getChildren().addAll(mainPane, info, help_text);
                    
        // toolbar
        final ColorPicker colorPicker = new ColorPicker(Color.BLUE);
        ToolBar standardToolbar = ToolBarBuilder.create().items(colorPicker).build();
        colorPicker.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // The picked color goes to the square, bar, help text and badge. It is also stored
                // so the timeline and hover handlers reuse it.
                Color newColor = colorPicker.getValue();
                currColor = colorPicker.getValue();
                rect.setFill(newColor);
                inteBar.setFill(newColor);
                help_text.setFill(newColor);
                info.setFill(newColor);
                    }
            });
        standardToolbar.setScaleY(.6);
        standardToolbar.setOpacity(mid_opacity);

        // button
        final Button fsButton = new Button("Pantalla completa");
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
                                                
                // Slider            
                this.inteLevel = new Slider(0, 1, 1);
            // Range and value are reset here, so the slider spans 0 to 90 with the threshold
            // starting at 50; each tick compares levels[1] against it.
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
                inteLevel.setShowTickMarks(true);
        
                // label
                final Label inteValue = new Label(Integer.toString((int)inteLevel.getValue()));
                final Label inteCaption = new Label("Umbral:");
                inteValue.setLayoutX(130);
                inteValue.setLayoutY(5);
                inteCaption.setLayoutX(80);
                inteCaption.setLayoutY(5);
 
                inteLevel.valueProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
                        // %.0f rounds the double, so 49.6 shows as 50 while the comparison still
                        // uses 49.6.
                        inteValue.setText(String.format("%.0f", new_val));
                    }
                });
        
                // Rounded 250 px square whose fill and spin show whether voice above the threshold
                // is detected.
                rect = new Rectangle(20, 20, 250, 250);
                rect.setArcHeight(20);
                rect.setArcWidth(20);

                // rect fill            
                rect.setFill(Color.web("1c89f4"));
                // The offset is width/1.66; with an 800 px scene layoutX is 400 - 250/1.66, about
                // 249.4, and the rectangle's own x of 20 is added on top.
                rect.layoutXProperty().bind(scene.widthProperty().multiply(0.5).subtract(rect.getWidth() / 1.66));
                rect.layoutYProperty().bind(scene.heightProperty().multiply(0.5).subtract(rect.getHeight() / 1.66));
                rect.setEffect(new Lighting());

                // rect animations
                 rotateTransition = RotateTransitionBuilder.create()
                    .node(rect)
                    .duration(Duration.seconds(3))
                    .fromAngle(0)
                    .toAngle(360)
                    .cycleCount(RotateTransition.INDEFINITE)
                    .autoReverse(true)
                    .build();

                // Starts 40 px wide, the same width the tick resets it to when not recording.
                inteBar = new Rectangle(15, 43, 40, 20);
                inteBar.setArcWidth(7);
                inteBar.setArcHeight(7);            
                inteBar.setEffect(new Lighting());

                // add components
                root.getChildren().addAll(inteCaption, inteLevel, inteValue, inteBar, rect);
        
                primaryStage.setScene(scene);
                primaryStage.show();

        // animate voice level
        animateVoiceLevel(scene);         

        // Al cerrar la ventana:
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {

                // Verificamos si el hilo está corriendo
                // de ser así, la interrumpimos:
                if(estado)
                    th_recorder4.detenGrabacion();
                // Cleared after the guarded stop so a later stop() call does not stop the same
                // recorder again.
                estado = false;
                }
        });
    }

    // Al detener la app.
    @Override
        public void stop()
          {
            // Verificamos si el hilo está corriendo
            // de ser así, la interrumpimos:
            if(estado)
                th_recorder4.detenGrabacion();
            // Same guard as the close handler; whichever runs first does the stopping.
            estado = false;
          }

    /**
     * Adds the dB label and starts an endless timeline. Its single frame fires every 8 ms, about
     * 125 times a second, on the FX thread, polling the recorder and redrawing the square, bar and
     * label.
     */
    private void animateVoiceLevel(Scene scene) {

        // newValue of intensity label
        final Label inte_voice = new Label(Double.toString((int)levels[1]));
        // levels starts zeroed, so the initial text is 0.0 until the first tick replaces it.
        inte_voice.setLayoutX(20);
        inte_voice.setLayoutY(45);
        inte_voice.setTextFill(Color.WHITE);
        
        // Get scene group
            final Group root = (Group) scene.getRoot();

            // Timeline animation
            Timeline tl = new Timeline();
        tl.setCycleCount(Timeline.INDEFINITE);

        // Definimos el evento
        KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008), new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // rect rotation animation if voice was detected
                if(levels[2] != 0 && levels[1] >= inteLevel.getValue()){
                rect.setFill(currColor);
                // The test uses values copied on the previous tick, so the square lags the bar by
                // one tick. With threshold 50, a level of 55 and nonzero index 2, the square is
                // colored and play() leaves a running spin untouched. A level of 45 turns it
                // whitesmoke and pauses the spin at its current angle.
                rotateTransition.play();
                }
                else { rect.setFill(Color.WHITESMOKE); rotateTransition.pause(); }

                // verificamos si se está realizando el análisis
                if(estado){
                    
                    // obtenemos los resultados del análisis
                    levels[1] = th_recorder4.results[1];
                    // The recorder thread replaces results on every frame, so these reads take
                    // whichever array is current. Before the first analysis it is the thread's
                    // zero-filled array of 13.
                    levels[2] = th_recorder4.results[2];
                    
                    // reflejamos los cambios gráficos
                    inteBar.setWidth(2*levels[1]+5);
                    inteBar.setFill(currColor);
                    inte_voice.setText(Integer.toString((int)levels[1]) + " dB");
                                                                                
                        } else { // de lo contrario:
                            inteBar.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB");
                            // levels[1] is not reset here and may still exceed the threshold, so
                            // zeroing index 2 is what keeps the rotation gate false on later
                            // ticks.
                            levels[2] = 0;
                            rect.setFill(Color.WHITESMOKE);
                        }
                    }
                });

            root.getChildren().addAll(inte_voice);
            tl.getKeyFrames().add(moveFigure);
            tl.play();
        }

    /**
     * Builds the start/pause pair. Only one of the two is enabled at a time, which keeps a second
     * recorder from starting while one runs.
     */
    private HBox createNavigation() {
            final Button buttonStart = new Button("Iniciar");
        final Button buttonPause = new Button("Pausa");
        
        // initial state for pause button
        buttonPause.setDisable(true);
               
        final Timeline tl = new Timeline();
        
        buttonStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) {
                
                tl.play();
                // A new VoiceRecorderThread each time, since a Java Thread can be started only
                // once. It is assigned before estado is set, so the tick never sees the flag
                // without a thread.
                th_recorder4 = new VoiceRecorderThread();        
                th_recorder4.start();
                estado = true;   
                
                buttonStart.setDisable(true);
                buttonPause.setDisable(false);
                }
            });

        buttonPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent t) {                

                tl.pause();    

                // Verificamos si el hilo está corriendo
                // de ser así, la interrumpimos:
                if(estado){
                    // Ends the thread's read loop and stops capture; the next start replaces this
                    // thread object.
                    th_recorder4.detenGrabacion();
                    
                    buttonStart.setDisable(false);
                    buttonPause.setDisable(true);
                }
                estado = false;
            }
        });
            
        // HBox para colocar los botones
        HBox hBox1 = new HBox(10);
        hBox1.setPadding(new Insets(0, 0, 0, 5));
        hBox1.getChildren().addAll(buttonStart, buttonPause);
        hBox1.setAlignment(Pos.CENTER);     

        return hBox1;
        }        
}
