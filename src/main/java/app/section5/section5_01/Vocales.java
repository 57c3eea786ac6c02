/*
 * JavaFX window for practising vowel articulation: the user picks a sex, a height and a target
 * vowel image, starts a VowelRecorder, and a side-view drawing of the vocal tract bends to follow
 * the values the recorder exposes. init builds the controls and background, then buildVocalTract
 * adds editable Path shapes and starts an endless Timeline whose handler runs every 8 ms. While
 * recording, each tick copies the recorder's p array into the field p. Each tick also derives a
 * length from the height slider and sex and scales two of the copied values by it. When the level
 * reaches the threshold slider, shared path elements are moved. The static estado flag links the
 * buttons, the close handler, stop and the tick handler; detenGrabacion is called only while it is
 * true.
 */
package app.section5.section5_01;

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
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.Lighting;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

/**
 * Aplicación para aprender a articular vocales
 */
public class Vocales extends Application {

    /**
     * Replaced with a new instance on each Iniciar press; the tick handler reads its p array and
     * the stop paths call detenGrabacion on it, always behind an estado check, so the field is not
     * touched before the first Iniciar.
     */
    private static VowelRecorder th_recorder6; // objeto para la grabación y análisis de sonido
    /**
     * Static and false until Iniciar; cleared by Parar, window close and stop. The tick handler
     * uses it to choose between copying recorder values and resetting the intensity bar and
     * zeroing p[2].
     */
    public static boolean estado;                // estado de grabación

    /**
     * Index 1 is shown in dB and compared with the threshold, index 2 is tested against 0 and 280
     * and sets the sprite rate, and 3 to 6 feed the two scale factors in pairs. All zero until the
     * first copy, so the first ticks take the silent branch.
     */
    double p[] = new double[7];

    static int dx = 1;
    static int dy = 1;

    /**
     * Both sliders are read directly by the tick handler on every frame, so their new values take
     * effect within one tick without any listener.
     */
    Slider thresholdSlider,heightSlider;             // slider control de intensidad y talla
    /**
     * Width follows p[1]+5 while recording and returns to 40 when not.
     */
    Rectangle inteBar;                        // rectangulo representando barra de intensidad

    private Timeline    timeline;            // objeto Timeline que controla fotogramas

    /**
     * Shared by the help icon and the full-screen button.
     */
    public static final double mid_opacity = 0.5d;

    /**
     * Same wall image that init loads as imageA, used as the initial background for male mode.
     */
    private static final String url = Vocales.class.getResource("/data/img/wall14.png").toString();

    /**
     * Sprite sheet for the vocal cords; the constants below describe a 4-column grid of 4 frames,
     * each 80 by 80, starting at the top-left corner.
     */
    private static final Image VC_IMAGE = new Image("/data/img/vocalcords.png");
    private static final int COLUMNS = 4; private static final int COUNT = 4;    // cuadricula de cuerdas vocales animadas
    private static final int OFFSET_X = 0;    private static final int OFFSET_Y = 0;    // offset en la imagen
    private static final int WIDTH = 80;  private static final int HEIGHT = 80;    // tamaño de la imagen

    /**
     * Shows one 80 by 80 cell of VC_IMAGE at a time through its viewport.
     */
    ImageView vocalCordsView;
    /**
     * Played and stopped only by the tick handler; its rate follows p[2].
     */
    Animation animation;
    Button btnF,btnM,btnA,btnE,btnI,btnO,btnU,btncln;               // elementos de la interfaz grafica
    Label vtlLabel;
    /**
     * Boxed, so null until the first tick assigns them; recomputed every tick from the tract
     * length and p[3]/p[4] or p[5]/p[6].
     */
    Double yScale,xScale;

    ImageView wallView,backgroundView,childView,vowelView;
    /**
     * true selects the male length formula, false the female one; switched by the M and F buttons.
     */
    Boolean maleMode;

    /**
     * buildVocalTract reads this group back from the scene and appends its nodes after those added
     * in init, so they draw above the wall image.
     */
    Group root;

    /**
     * buildVocalTract replaces every path and element below with fresh instances before use, and
     * several of those elements end up shared between paths.
     */
    Path outerPath = new Path();
    Path innerPath = new Path();
    Path tonguePath=new Path();
    Path mouthPath=new Path();
    MoveTo moveTo = new MoveTo();
    MoveTo moveTo2 = new MoveTo();
    MoveTo moveTo3 = new MoveTo();
    LineTo line1 = new LineTo();
    LineTo line2 = new LineTo();
    LineTo line3 = new LineTo();
    LineTo line4 = new LineTo();
    LineTo line5 = new LineTo();
    LineTo line6 = new LineTo();
    LineTo line7 = new LineTo();
    LineTo line8 = new LineTo();
    LineTo line9 = new LineTo();
    LineTo line11 = new LineTo();
    LineTo line12 = new LineTo();
    LineTo line13 = new LineTo();
    LineTo line14 = new LineTo();
    LineTo line15 = new LineTo();
    LineTo line16 = new LineTo();
    LineTo line17 = new LineTo();
    LineTo line18 = new LineTo();
    LineTo line19 = new LineTo();
    LineTo line20 = new LineTo();
    LineTo line21 = new LineTo();
    LineTo line22 = new LineTo();
    QuadCurveTo qc1 = new QuadCurveTo();
    QuadCurveTo qc2 = new QuadCurveTo();
    QuadCurveTo qc3 = new QuadCurveTo();
    QuadCurveTo qc4 = new QuadCurveTo();
    QuadCurveTo qc5 = new QuadCurveTo();

    ImageView unusedView;

    /**
     * Método principal de inicialización del entorno gráfico
     */
    private void init(Stage primaryStage) {

        // The scene starts at 980 by 620; most controls bind their X to the scene width minus a
        // constant so they stay pinned to the right edge when the window is resized or goes full
        // screen.
        root = new Group();
        primaryStage.setTitle("Articulación de vocales - Articula");
        Scene scene = new Scene(root, 980, 620,Color.WHITESMOKE);

        // creamos las imágenes del fondo
        Image imageA = new Image(Vocales.class.getResourceAsStream("/data/img/wall14.png"));
        // wall15 is swapped in by the F button and wall14 (imageA) back in by M.
        Image imageB = new Image(Vocales.class.getResourceAsStream("/data/img/wall15.png"));
        Image nino = new Image(Vocales.class.getResourceAsStream("/data/img/nino.png"));
        Image nina = new Image(Vocales.class.getResourceAsStream("/data/img/nina.png"));

        // v_b is the neutral overlay used at start and by Borrar; each vowel button replaces it
        // with its own image.
        Image v_b = new Image(Vocales.class.getResourceAsStream("/data/img/vocal_base.png"));
        Image v_a = new Image(Vocales.class.getResourceAsStream("/data/img/a.png"));
        Image v_e = new Image(Vocales.class.getResourceAsStream("/data/img/e.png"));
        Image v_i = new Image(Vocales.class.getResourceAsStream("/data/img/i.png"));
        Image v_o = new Image(Vocales.class.getResourceAsStream("/data/img/o.png"));
        Image v_u = new Image(Vocales.class.getResourceAsStream("/data/img/u.png"));

        // Used only as button graphics.
        Image img_a=new Image(Vocales.class.getResourceAsStream("/data/img/img_a.png"));
        Image img_e=new Image(Vocales.class.getResourceAsStream("/data/img/img_e.png"));
        Image img_i=new Image(Vocales.class.getResourceAsStream("/data/img/img_i.png"));
        Image img_o=new Image(Vocales.class.getResourceAsStream("/data/img/img_o.png"));
        Image img_u=new Image(Vocales.class.getResourceAsStream("/data/img/img_u.png"));

        // cargamos el fondo de base
        wallView = new ImageView(new Image(url));
        // 0.028 of the width and 0.015 of the height are the same factors used by vowelView and
        // every vocal-tract path, so these layers move together; at 980 by 620 the offset is 27.44
        // by 9.3.
        wallView.layoutXProperty().bind(scene.widthProperty().multiply(0.028));
        wallView.layoutYProperty().bind(scene.heightProperty().multiply(0.015));
        wallView.setPreserveRatio(true);

        childView=new ImageView();
        childView.setImage(nino);
        // Pinned 145 px from the right edge; its scale is later driven by the height slider in the
        // tick handler.
        childView.layoutXProperty().bind(scene.widthProperty().subtract(145));
        childView.setLayoutY(320);
        childView.setFitWidth(120);
        childView.setPreserveRatio(true);

        // Drawn over the wall at the same offset; it is added to the scene in buildVocalTract, not
        // here.
        vowelView = new ImageView();
        vowelView.setImage(v_b);
        vowelView.layoutXProperty().bind(scene.widthProperty().multiply(0.028));
        vowelView.layoutYProperty().bind(scene.heightProperty().multiply(0.015));
        vowelView.setPreserveRatio(true);

        // Starts in male mode to match the initial wall and nino images.
        maleMode=true;

        // boton para seleccionar mujer
        btnF = new Button("F");
        btnF.setPrefWidth(30d);
        btnF.layoutXProperty().bind(scene.widthProperty().subtract(115));
        btnF.setLayoutY(540);
        // Changes the background, the figure and maleMode together; the tick handler uses the new
        // maleMode on its next run.
        btnF.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                wallView.setImage(imageB);
                childView.setImage(nina);
                maleMode=false;
            }
        });

        // boton para seleccionar hobre
        btnM = new Button("M");
        btnM.layoutXProperty().bind(scene.widthProperty().subtract(75));
        btnM.setLayoutY(540);
        btnM.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                wallView.setImage(imageA);
                childView.setImage(nino);
                maleMode=true;
            }
        });

        // botón para seleccionar la /a/
        btnA = new Button();
        btnA.setGraphic(new ImageView(img_a));
        btnA.setStyle("-fx-base: #b6e7c9;");
        btnA.layoutXProperty().bind(scene.widthProperty().subtract(250));
        btnA.setLayoutY(25);
        // Each vowel button only swaps the overlay image; it changes neither the recorder nor the
        // tract shapes.
        btnA.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                vowelView.setImage(v_a);
            }
        });

        // botón para seleccionar la /e/
        btnE = new Button();
        btnE.setGraphic(new ImageView(img_e));
        btnE.setStyle("-fx-base: #b6e7c9;");
        btnE.layoutXProperty().bind(scene.widthProperty().subtract(250));
        btnE.setLayoutY(95);
        btnE.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                vowelView.setImage(v_e);
            }
        });

        // botón para seleccionar la /i/
        btnI = new Button();
        btnI.setGraphic(new ImageView(img_i));
        btnI.setStyle("-fx-base: #b6e7c9;");
        btnI.layoutXProperty().bind(scene.widthProperty().subtract(250));
        btnI.setLayoutY(165);
        btnI.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                vowelView.setImage(v_i);
            }
        });

        // botón para seleccionar la /o/
        btnO = new Button();
        btnO.setGraphic(new ImageView(img_o));
        btnO.setStyle("-fx-base: #b6e7c9;");
        btnO.layoutXProperty().bind(scene.widthProperty().subtract(250));
        btnO.setLayoutY(235);
        btnO.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                vowelView.setImage(v_o);
            }
        });

        // botón para seleccionar la /u/
        btnU = new Button();
        btnU.setGraphic(new ImageView(img_u));
        btnU.setStyle("-fx-base: #b6e7c9;");
        btnU.layoutXProperty().bind(scene.widthProperty().subtract(250));
        btnU.setLayoutY(305);
        btnU.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                vowelView.setImage(v_u);
            }
        });

        // botón para borrar
        btncln = new Button("Borrar");
        btncln.layoutXProperty().bind(scene.widthProperty().subtract(237));
        btncln.setLayoutY(375);
        // Borrar restores the neutral overlay.
        btncln.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                vowelView.setImage(v_b);
            }
        });

        // botón principal para iniciar la grabación
        final Button iniciarButton = new Button("iniciar");            // boton para iniciar la grabación de audio
        final Button buttonPause = new Button("Parar");
        iniciarButton.setDisable(false);
        iniciarButton.setStyle("-fx-font-size: 1em;");
        iniciarButton.layoutXProperty().bind(scene.widthProperty().subtract(130));
        iniciarButton.setLayoutY(160);
        iniciarButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(final ActionEvent actionEvent) {
                if (timeline != null) timeline.stop(); // detiene el Timeline
                // A fresh recorder is made each time; estado is raised only after it exists and
                // has started, so the tick handler, which reads th_recorder6.p only when estado is
                // true, never meets a null recorder.
                th_recorder6 = new VowelRecorder(); // crea nuevo VowelRecorder
                th_recorder6.start();            // empieza grabar y analizar sonido
                estado = true;        // establece estado en true
                // Disabling Iniciar keeps a second recorder from being created while one runs.
                iniciarButton.setDisable(true); // desactiva el boton INICIAR
                buttonPause.setDisable(false);    // activa el boton PARAR
            }
        });

        // boton para parar la grabación
        buttonPause.setDisable(false);
        buttonPause.setStyle("-fx-font-size: 1em;");
        buttonPause.layoutXProperty().bind(scene.widthProperty().subtract(75));
        buttonPause.setLayoutY(160);
        buttonPause.setOnAction(new EventHandler<ActionEvent>() {

            @Override public void handle(ActionEvent t) {

                // Guarded by estado, so pressing Parar before any Iniciar, or a second time, skips
                // detenGrabacion.
                if (estado) th_recorder6.detenGrabacion();  // para la grabación
                estado = false;        // establece estado en false
                iniciarButton.setDisable(false); // activa el boton INICIAR
                buttonPause.setDisable(true);    // desactiva el boton PARAR
            }
        });


        // icono de ayuda
        final Color normalInfoColor=Color.web("1c89f4");
        final  Color highlightedInfoColor=Color.web("b31e1e");
        // 22 by 22 square that rotates forever and changes colour on hover; its tooltip carries
        // the instructions.
        final Rectangle info =new Rectangle(22,22,normalInfoColor);
        info.setCursor(Cursor.HAND);
        Text help_text = new Text(25,25,"?");
        help_text.layoutXProperty().bind(scene.widthProperty().subtract(110));
        help_text.setY(35);
        help_text.setOpacity(0.5d);
        Font serif = Font.font("Serif", 23);
        help_text.setFont(serif);
        help_text.setFill(Color.web("1c89f4"));
        help_text.setEffect(new Lighting());

        info.setUserData(false);
        info.setOpacity(mid_opacity);
        info.layoutXProperty().bind(scene.widthProperty().subtract(90));
        info.setY(40);
        Tooltip.install(info, new Tooltip("Actividad de vocalización\n\n"+" - Seleccionda sexo y talla\n - Selecciona vocal a trabajar\n - Haz click en iniciar\n - Aproxima tu vocalización a la figura."));

        // One full turn every 5000 ms at constant speed, repeated indefinitely.
        final RotateTransition rt = new RotateTransition(Duration.millis(5000),info);
        rt.setByAngle(360);
        rt.setCycleCount(Timeline.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.play();

        info.setEffect(new Lighting());
        // Hover recolours both the square and the "?" text; exit restores the same blue they
        // started with.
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
                help_text.setFill(Color.web("1c89f4"));
                info.setFill(Color.web("1c89f4"));
            }
        });

        // boton para activar fullscreen
        Button fsButton = new Button("Pantalla completa");
        fsButton.setOpacity(mid_opacity);
        fsButton.layoutXProperty().bind(scene.widthProperty().subtract(135));
        fsButton.setLayoutY(575);
        fsButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                primaryStage.setFullScreen(true);
            }
        });

        // inicializamos la barra de intensidad que será modificada por el programa
        inteBar=new Rectangle(15,43,40,20);
        inteBar.setFill(Color.web("1c89f4"));
        inteBar.layoutXProperty().bind(scene.widthProperty().subtract(140));
        inteBar.setLayoutY(85);
        inteBar.setArcWidth(7);
        inteBar.setArcHeight(7);
        inteBar.setEffect(new Lighting());

        // inicializamos el slider de intensidad que podrá ser modificado por el usuario
        thresholdSlider = new Slider(0,1,1);
        thresholdSlider.setMin(0);
        thresholdSlider.setMax(90);
        thresholdSlider.setValue(50);
        thresholdSlider.setOrientation(Orientation.HORIZONTAL);
        thresholdSlider.setPrefWidth(99);
        thresholdSlider.layoutXProperty().bind(scene.widthProperty().subtract(130));
        thresholdSlider.setLayoutY(100);
        thresholdSlider.setUserData(false);
        thresholdSlider.setCursor(Cursor.HAND);
        Tooltip.install(thresholdSlider, new Tooltip("Umbral de detección de sonido"));

        // Starts at "50"; the listener keeps it rounded to a whole number as the slider moves.
        final Label inteValue = new Label(Integer.toString((int)(thresholdSlider.getValue())));
        final Label inteCaption = new Label("Umbral:" );
        inteValue.layoutXProperty().bind(scene.widthProperty().subtract(60));
        inteValue.setLayoutY(80);
        inteCaption.layoutXProperty().bind(scene.widthProperty().subtract(120));
        inteCaption.setLayoutY(80);
        thresholdSlider.valueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov,Number old_val, Number new_val) {
                inteValue.setText(String.format("%.0f", new_val));
            }
        });


        // inicializamos el slider de altura
        heightSlider = new Slider(0,1,1);
        // Final range 90 to 190 cm with 150 as default; both the figure scale and the tract length
        // read it each frame.
        heightSlider.setMin(90);
        heightSlider.setMax(190);
        heightSlider.setValue(150);
        heightSlider.setOrientation(Orientation.VERTICAL);
        heightSlider.setPrefWidth(99);
        heightSlider.layoutXProperty().bind(scene.widthProperty().subtract(70));
        heightSlider.setLayoutY(320);
        heightSlider.setUserData(false);
        heightSlider.setCursor(Cursor.HAND);
        Tooltip.install(heightSlider, new Tooltip("Talla en cm"));
        heightSlider.setShowTickMarks(true);

        final Label tallaValue = new Label(Integer.toString((int)(heightSlider.getValue())));
        final Label tallaCaption = new Label("Talla en cm: " );
        tallaValue.layoutXProperty().bind(scene.widthProperty().subtract(45));
        tallaValue.setLayoutY(240);
        tallaCaption.layoutXProperty().bind(scene.widthProperty().subtract(125));
        tallaCaption.setLayoutY(240);
        heightSlider.valueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov,Number old_val, Number new_val) {
                tallaValue.setText(String.format("%.0f", new_val));
            }
        });

        // inicializar la Scene
        root.getChildren().addAll(new Node[]{wallView,btnF,btnM,thresholdSlider,heightSlider,inteBar,tallaValue,tallaCaption,iniciarButton,buttonPause,inteValue,inteCaption,info,help_text,fsButton,childView,btnA,btnE,btnI,btnO,btnU,btncln});
        primaryStage.setScene(scene);

        // Must run after setScene because it gets the root group back through scene.getRoot().
        buildVocalTract(scene);            // crea el sistema

        // Stops recording when the window is closed, with the same estado guard as Parar.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {

                if (estado) th_recorder6.detenGrabacion();    // para la grabación
                estado = false;            // establece estado en false
            }
        });

    }

    /**
     * Método que es llamado por la aplicación para salir
     */
    @Override
    public void stop () {
        // Same guarded stop as the close handler; if that handler already cleared estado,
        // detenGrabacion is skipped here.
        if (estado) th_recorder6.detenGrabacion();                    // para la grabación
        estado = false;                            // establece estado en false

    }

    /**
     * Método principal para la modificación dinámica de los elementos gráficos
     */
    private void buildVocalTract(Scene scene) {

        // representación del nivel de entrada de sonido
        final Label inte_voice = new Label(Double.toString((int)p[1]));
        inte_voice.layoutXProperty().bind(scene.widthProperty().subtract(115));
        inte_voice.setLayoutY(130);
        inte_voice.setTextFill(Color.WHITE);

        // cuerdas vocales animadas (son la misma imagen, pero con diferente rango)
        vocalCordsView = new ImageView(VC_IMAGE);
        // The viewport shows the first cell before the sprite runs; Sprite then cycles the
        // 4-column grid with 400 ms per cycle.
        vocalCordsView.setViewport(new Rectangle2D(OFFSET_X, OFFSET_Y, WIDTH, HEIGHT));
        vocalCordsView.layoutXProperty().bind(scene.widthProperty().multiply(0.028).add(270));
        vocalCordsView.layoutYProperty().bind(scene.heightProperty().multiply(0.015).add(465));
        animation = new Sprite(vocalCordsView, Duration.millis(400), COLUMNS, COUNT, OFFSET_X, OFFSET_Y, WIDTH, HEIGHT);
        // Created here but played only by the tick handler while sound is above threshold.
        animation.setCycleCount(Animation.INDEFINITE);

        // representación de la longitud del tracto vocal
        vtlLabel=new Label();
        final Label vtl_Caption = new Label("LTV: " );
        vtlLabel.layoutXProperty().bind(scene.widthProperty().subtract(45));
        vtlLabel.setLayoutY(260);
        vtl_Caption.layoutXProperty().bind(scene.widthProperty().subtract(125));
        vtl_Caption.setLayoutY(260);

        // construimos los elementos gráficos que intervienen en el tracto vocal

        root=(Group)scene.getRoot();
        // Local timeline holding the single key frame below; it cycles indefinitely.
        final Timeline tl = new Timeline();
        tl.setCycleCount(Timeline.INDEFINITE);

        // Coordinates are in the wall image's pixel space, then shifted by translate (83, -99)
        // plus the shared width and height offset so the outline sits on that image. The silent
        // branch of the tick handler writes these same starting values back.
        outerPath=new Path();
        moveTo=new MoveTo();
        moveTo.setX(214.0f);
        moveTo.setY(524.0f);

        line1=new LineTo();
        line1.setX(216.0f);
        line1.setY(489.0f);
        qc1=new QuadCurveTo();
        qc1.setX(236.0f);
        qc1.setY(457.0f);
        qc1.setControlX(216.0f);
        qc1.setControlY(465.0f);
        line2=new LineTo();
        line2.setX(267.0f);
        line2.setY(440.0f);
        qc2=new QuadCurveTo();
        qc2.setX(283.0f);
        qc2.setY(440.0f);
        qc2.setControlX(275.0f);
        qc2.setControlY(438.0f);
        line3=new LineTo();
        line3.setX(330.0f);
        line3.setY(450.0f);
        qc3=new QuadCurveTo();
        qc3.setX(330.0f);
        qc3.setY(464.0f);
        qc3.setControlX(340.0f);
        qc3.setControlY(456.0f);
        line4=new LineTo();
        line4.setX(297.0f);
        line4.setY(475.0f);
        line5=new LineTo();
        line5.setX(275.0f);
        line5.setY(495.0f);
        line6=new LineTo();
        line6.setX(214.0f);
        line6.setY(524.0f);
        outerPath.getElements().add(moveTo);
        outerPath.getElements().add(line1);
        outerPath.getElements().add(qc1);
        outerPath.getElements().add(line2);
        outerPath.getElements().add(qc2);
        outerPath.getElements().add(line3);
        outerPath.getElements().add(qc3);
        outerPath.getElements().add(line4);
        outerPath.getElements().add(line5);
        outerPath.getElements().add(line6);
        outerPath.setTranslateX(83);
        outerPath.setTranslateY(-99);
        outerPath.layoutXProperty().bind(scene.widthProperty().multiply(0.028));
        outerPath.layoutYProperty().bind(scene.heightProperty().multiply(0.015));
        outerPath.setStrokeWidth(1.7);
        outerPath.setStroke(Color.rgb(255, 98, 115));
        outerPath.setFill(Color.rgb(255, 189, 196));

        // Starts with moveTo, and later line5 and line4, taken from outerPath, so it shares those
        // vertices; moving them in the tick handler reshapes both outlines.
        innerPath=new Path();
        line7=new LineTo();
        line7.setX(330.0f);
        line7.setY(471.0f);
        line8=new LineTo();
        line8.setX(341.0f);
        line8.setY(461.0f);
        line9=new LineTo();
        line9.setX(350.0f);
        line9.setY(463.0f);
        qc5=new QuadCurveTo();
        qc5.setX(368.0f);
        qc5.setY(467.0f);
        qc5.setControlX(363.0f);
        qc5.setControlY(453.0f);
        line11=new LineTo();
        line11.setX(362.0f);
        line11.setY(491.0f);
        line12=new LineTo();
        line12.setX(367.0f);
        line12.setY(512.0f);
        qc4=new QuadCurveTo();
        qc4.setX(343.0f);
        qc4.setY(535.0f);
        qc4.setControlX(365.0f);
        qc4.setControlY(540.0f);
        line13=new LineTo();
        line13.setX(284.0f);
        line13.setY(533.0f);
        line14=new LineTo();
        line14.setX(265.0f);
        line14.setY(570.0f);
        // line5 is appended before line4, the reverse of outerPath, so the inner shape walks the
        // shared edge backwards.
        innerPath.getElements().add(moveTo);
        innerPath.getElements().add(line5);
        innerPath.getElements().add(line4);
        innerPath.getElements().add(line7);
        innerPath.getElements().add(line8);
        innerPath.getElements().add(line9);
        innerPath.getElements().add(qc5);
        innerPath.getElements().add(line11);
        innerPath.getElements().add(line12);
        innerPath.getElements().add(qc4);
        innerPath.getElements().add(line13);
        innerPath.getElements().add(line14);
        innerPath.setTranslateX(83);
        innerPath.setTranslateY(-99);
        innerPath.layoutXProperty().bind(scene.widthProperty().multiply(0.028));
        innerPath.layoutYProperty().bind(scene.heightProperty().multiply(0.015));
        innerPath.setStrokeWidth(1.7);
        innerPath.setFill(Color.rgb(238, 225, 217));

        // Reuses line8 and line9 from innerPath, so the tongue follows the inner outline when
        // those Y values change; moveTo2 starts at the same point as line8, (341,461).
        tonguePath=new Path();
        moveTo2=new MoveTo();
        moveTo2.setX(341.0f);
        moveTo2.setY(461.0f);
        line15=new LineTo();
        line15.setX(347.0f);
        line15.setY(455.0f);
        line16=new LineTo();
        line16.setX(345.0f);
        line16.setY(473.0f);
        line17=new LineTo();
        line17.setX(344.0f);
        line17.setY(464.0f);
        tonguePath.getElements().add(moveTo2);
        tonguePath.getElements().add(line15);
        tonguePath.getElements().add(line9);
        tonguePath.getElements().add(line16);
        tonguePath.getElements().add(line17);
        tonguePath.getElements().add(line8);
        tonguePath.setTranslateX(83);
        tonguePath.setTranslateY(-99);
        tonguePath.layoutXProperty().bind(scene.widthProperty().multiply(0.028));
        tonguePath.layoutYProperty().bind(scene.heightProperty().multiply(0.015));
        tonguePath.setStrokeWidth(1.5f);
        tonguePath.setStroke(Color.rgb(169, 169, 169));
        tonguePath.setFill(Color.rgb(242, 242, 242));

        // Uses its own elements and translation (-38, -42); only its fill reacts to sound.
        mouthPath=new Path();
        moveTo3=new MoveTo();
        moveTo3.setX(313.0f);
        moveTo3.setY(570.0f);
        line18=new LineTo();
        line18.setX(315.0f);
        line18.setY(550.0f);
        line19=new LineTo();
        line19.setX(321.0f);
        line19.setY(531.0f);
        line20=new LineTo();
        line20.setX(349.0f);
        line20.setY(549.0f);
        line21=new LineTo();
        line21.setX(343.0f);
        line21.setY(558.0f);
        line22=new LineTo();
        line22.setX(343.0f);
        line22.setY(570.0f);
        mouthPath.getElements().add(moveTo3);
        mouthPath.getElements().add(line18);
        mouthPath.getElements().add(line19);
        mouthPath.getElements().add(line20);
        mouthPath.getElements().add(line21);
        mouthPath.getElements().add(line22);
        // moveTo3 again at the end opens a new subpath at the start point (313,570) without
        // drawing.
        mouthPath.getElements().add(moveTo3);
        mouthPath.setTranslateX(-38);
        mouthPath.setTranslateY(-42);
        mouthPath.layoutXProperty().bind(scene.widthProperty().multiply(0.028));
        mouthPath.layoutYProperty().bind(scene.heightProperty().multiply(0.015));
        mouthPath.setStrokeWidth(1.5f);
        mouthPath.setStroke(Color.rgb(169, 169, 169));
        mouthPath.setFill(Color.rgb(250, 250, 250));


        // Runs about every 8 ms on the JavaFX application thread, so it may update nodes directly;
        // the frame has no KeyValues and acts only through this handler.
        final KeyFrame moveFigure = new KeyFrame(Duration.seconds(0.008), // 8ms
                new EventHandler<ActionEvent>() {
                    public void handle(ActionEvent event) {

                        // Height 150 gives scaleY 1.5 and scaleX 1.25.
                        childView.setScaleY(heightSlider.getValue()/100);
                        childView.setScaleX(heightSlider.getValue()/120);

                        if(maleMode){
                            // fuerza de escala del tracto vocal masculino
                            double VTL_s=(.08d * heightSlider.getValue())+2.75d;
                            // p[2] at or above 280 selects p[3]/p[4], below it p[5]/p[6]; with
                            // p[3]=500 and length 14.75, yScale is about 421.4.
                            if (p[2]>=280) {
                                yScale = (VTL_s / 17.5) * p[3];
                                xScale = (VTL_s / 17.5) * p[4];
                            } else if (p[2]<280) {
                                yScale = (VTL_s / 17.5) * p[5];
                                xScale = (VTL_s / 17.5) * p[6];
                            }
                            vtlLabel.setText(Double.toString(VTL_s));
                        } else {
                            // fuerza de escala del tracto vocal femenino
                            double VTL_s=(.04d * heightSlider.getValue())+6.645d;
                            if (p[2]>=280) {
                                yScale = (VTL_s / 17.5) * p[3];
                                xScale = (VTL_s / 17.5) * p[4];
                            } else if (p[2]<280) {
                                yScale = (VTL_s / 17.5) * p[5];
                                xScale = (VTL_s / 17.5) * p[6];
                            }
                            vtlLabel.setText(Double.toString(VTL_s));
                        }

                        // si hay sonido...
                        if (p[2]!=0 && p[1]>=thresholdSlider.getValue()){

                            // With yScale 421.4, moveTo drops about 2.1 px and line4 about 12.6 px
                            // (475 to 487.6); moveTo and line6 get the same offset so the outline
                            // stays closed.
                            moveTo.setY(524.0+ (0.005 * yScale));
                            moveTo2.setY(461.0f+ (0.03 * yScale));

                            line4.setY(475.0f+ (0.03 * yScale));
                            line5.setY(495.0f+ (0.015 * yScale));
                            line6.setY(524.0+ (0.005 * yScale));

                            line7.setY(471.0f+ (0.03 * yScale));
                            line8.setY(461.0f+ (0.03 * yScale));
                            line9.setY(463.0f+ (0.03 * yScale));

                            line11.setY(491.0f+ (0.03 * yScale));
                            line12.setY(512.0f+ (0.03 * yScale));
                            line13.setY(533.0f+ (0.015 * yScale));

                            line15.setY(455.0f+ (0.03 * yScale));
                            line16.setY(473.0f+ (0.03 * yScale));
                            line17.setY(464.0f+ (0.03 * yScale));

                            qc4.setY(535.0f+ (0.03 * yScale));
                            qc4.setControlY(540.0f+ (0.03 * yScale));
                            qc5.setY(467.0f+ (0.03 * yScale));
                            qc5.setControlY(453.0f+ (0.03 * yScale));

                            // The upper outline also gets yScale/30: with 421.4 that adds about
                            // 14.05, so line1 moves from 489 to about 505.2.
                            line1.setY(489.0f+ (0.005 * yScale)+(yScale/30));
                            qc1.setY(457.0f+ (0.005 * yScale)+(yScale/30));
                            qc1.setControlY(465.0f+ (0.005 * yScale)+(yScale/30));
                            line2.setY(440.0f+ (0.004 * yScale)+(yScale/30));
                            qc2.setY(440.0f+ (0.004 * yScale)+(yScale/30));
                            qc2.setControlY(438.0f+ (0.004 * yScale)+(yScale/30));
                            line3.setY(450.0f+ (0.005 * yScale)+(yScale/30));
                            qc3.setY(464.0f+ (0.005 * yScale)+(yScale/30));
                            qc3.setControlY(456.0f+ (0.005 * yScale)+(yScale/30));

                            // X bases are 15 below the silent coordinates (201 against 216), then
                            // a fraction of xScale is added; xScale 1500 adds 15 and puts line1
                            // back at 216, smaller values pull it left.
                            line1.setX(201.0f+ (xScale * 0.01));
                            qc1.setX(221.0f+ (xScale * 0.01));
                            qc1.setControlX(201.0f+ (xScale * 0.01));
                            line2.setX(252.0f+ (xScale * .015));
                            qc2.setX(268.0f+ (xScale * .015));
                            qc2.setControlX(260.0f+ (xScale * .015));
                            line3.setX(315.0f+ (xScale * .012));
                            qc3.setX(315.0f+ (xScale * .012));
                            qc3.setControlX(325f+ (xScale * .012));

                            // reproducir animación de las cuerdas vocales
                            animation.play();
                            animation.setRate(p[2]/50);

                            // Green and blue fall by 2 per unit of p[1]: 60 gives
                            // rgb(250,130,130).
                            mouthPath.setFill(Color.rgb(250,250-(int)(2*p[1]),250-(int)(2*p[1])));

                        } else {

                            // Writes back every coordinate set when the paths were built, so the
                            // shape returns to rest in a single tick.
                            moveTo.setY(524.0f);
                            moveTo2.setY(461.0f);

                            line4.setY(475.0f);
                            line5.setY(495.0f);
                            line6.setY(524.0f);

                            line7.setY(471.0f);
                            line8.setY(461.0f);
                            line9.setY(463.0f);

                            line11.setY(491.0f);
                            line12.setY(512.0f);
                            line13.setY(533.0f);

                            line15.setY(455.0f);
                            line16.setY(473.0f);
                            line17.setY(464.0f);

                            qc4.setY(535.0f);
                            qc4.setControlY(540.0f);
                            qc5.setY(467.0f);
                            qc5.setControlY(453.0f);

                            line1.setY(489.0f);
                            qc1.setY(457.0f);
                            qc1.setControlY(465.0f);
                            line2.setY(440.0f);
                            qc2.setY(440.0f);
                            qc2.setControlY(438.0f);
                            line3.setY(450.0f);
                            qc3.setY(464.0f);
                            qc3.setControlY(456.0f);

                            line1.setX(216.0f);
                            qc1.setX(236f);
                            qc1.setControlX(216.0f);
                            line2.setX(267.0f);
                            qc2.setX(283f);
                            qc2.setControlX(275f);
                            line3.setX(330.0f);
                            qc3.setX(330f);
                            qc3.setControlX(340f);

                            // cuerdas vocales desactivadas
                            animation.stop();

                            mouthPath.setFill(Color.rgb(250,250,250));


                        }

                        // si se está grabando, se toman las frecuencias y las intensidades para
                        // representar los efectos en la gráfica de la intensidad y cambios en los
                        // formantes
                        if (estado) {

                            // Each value is copied element by element, so the local array stays
                            // separate from the recorder's.
                            p[0] = th_recorder6.p[0];
                            p[1] = th_recorder6.p[1];
                            p[2] = th_recorder6.p[2];
                            p[3] = th_recorder6.p[3];
                            p[4] = th_recorder6.p[4];
                            p[5] = th_recorder6.p[5];
                            p[6] = th_recorder6.p[6];

                            // Bar width tracks the level plus 5 px, and the label shows the level
                            // truncated to an integer.
                            inteBar.setWidth(p[1]+5);
                            inteBar.setFill(Color.web("1c89f4"));
                            inte_voice.setText(Integer.toString((int)p[1])+" dB");

                        } else {

                            inteBar.setWidth(40);
                            inteBar.setFill(Color.WHITESMOKE);
                            inte_voice.setText("0 dB");
                            // Zeroing p[2] makes the sound test fail on every tick while not
                            // recording, even if p[1] still holds a level above threshold.
                            p[2] = 0d;

                        }
                    }
                }, new KeyValue[0]);

        // Drawing order: innerPath under outerPath, vowelView above both, then tongue, mouth and
        // vocal cords on top.
        root.getChildren().addAll(new Node[]{inte_voice,vtlLabel,vtl_Caption,innerPath,outerPath,vowelView,tonguePath,mouthPath,vocalCordsView});
        tl.getKeyFrames().add(moveFigure);
        tl.play();

    }

    /**
     * Builds the whole window and then shows it; the tick timeline is already running before the
     * stage is visible.
     */
    @Override
    public void start(Stage primaryStage) throws Exception{
        init(primaryStage);
        primaryStage.show();
    }

    /**
     * launch creates the Application instance and calls start on the JavaFX application thread.
     */
    public static void main(String[] args) {
        launch(args);
    }

}
