package harness;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.event.ActionEvent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Opens an activity as the program does (toolkit running, its own Application class started on
 * a Stage) and feeds the microphone stand-in (stubs.WavMixerProvider) a signal the test makes.
 */
public final class ActivityHarness {

    public static final int RATE = 8000;

    static {
        System.setProperty("javax.sound.sampled.TargetDataLine", "stubs.WavMixerProvider#");
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
        Platform.setImplicitExit(false);
    }

    private ActivityHarness() { }

    /** An opened activity: its Application object and its window. */
    public record Window<T extends Application>(T app, Stage stage) {

        /** Closes the window as the user does: the close request, then the Application's stop. */
        public void close() {
            fx(() -> {
                stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
                stage.close();
                app.stop();
                return null;
            });
        }

        public Parent root() {
            return fx(() -> stage.getScene().getRoot());
        }

        /** Fires the button with this text, as a click does. */
        public void press(String text) {
            fx(() -> {
                find(ButtonBase.class, b -> text.equals(b.getText())).get(0).fire();
                return null;
            });
        }

        public <N extends Node> List<N> find(Class<N> type, Predicate<N> which) {
            return fx(() -> {
                List<N> found = new ArrayList<>();
                collect(stage.getScene().getRoot(), type, which, found);
                return found;
            });
        }

        /** The "N dB" level label, once the activity's timeline has first set it to "0 dB". */
        public Label levelLabel() {
            if (!waitUntil(() -> !find(Label.class, l -> l.getText().equals("0 dB")).isEmpty(), 2000)) {
                throw new AssertionError("no \"0 dB\" level label");
            }
            return find(Label.class, l -> l.getText().equals("0 dB")).get(0);
        }

        /** A pick in the toolbar's colour picker: the value, then the action it sends. */
        public void pickColour(Color colour) {
            fx(() -> {
                ColorPicker picker = find(ColorPicker.class, p -> true).get(0);
                picker.setValue(colour);
                picker.fireEvent(new ActionEvent());
                return null;
            });
        }

        /** Sets the first slider on screen (the Umbral slider where it comes first), as a drag does. */
        public void umbral(double value) {
            slide(find(Slider.class, s -> true).get(0), value);
        }

        /**
         * Plays a quiet voice (200 Hz, about 53 dB) with the Umbral slider (0 to 90) at 60, presses
         * Iniciar and waits until the level and pitch labels show the recorder hears it.
         */
        public void quietVoiceUnderUmbral() {
            microphone(sawtooth(200, 800));
            slide(find(Slider.class, s -> s.getMax() == 90).get(0), 60);
            press("Iniciar");
            String level = (int) sawtoothDb(800) + " dB";
            if (!waitUntil(() -> !find(Label.class, l -> l.getText().equals(level)).isEmpty()
                    && !find(Label.class, l -> l.getText().matches("(199|200) Hz")).isEmpty(), 3000)) {
                throw new AssertionError("the recorder does not hear the quiet voice at its pitch");
            }
            pause(300);
        }

        /** The stopwatch as shown, "mm:ss.hh": the texts of the cells beside the clock's ":". */
        public String stopwatch() {
            return fx(() -> {
                StringBuilder shown = new StringBuilder();
                Parent digits = find(Text.class, t -> ":".equals(t.getText())).get(0).getParent().getParent();
                for (Node group : digits.getChildrenUnmodifiable()) {
                    for (Node cell : ((Parent) group).getChildrenUnmodifiable()) {
                        if (cell instanceof Text) {
                            shown.append(((Text) cell).getText());
                        }
                    }
                }
                return shown.toString();
            });
        }

        /** The ImageView showing the image loaded from a resource whose name ends with this. */
        public ImageView imageView(String name) {
            return find(ImageView.class, v -> v.getImage() != null && v.getImage().getUrl() != null
                    && v.getImage().getUrl().endsWith(name)).get(0);
        }
    }

    private static <N extends Node> void collect(Node node, Class<N> type, Predicate<N> which, List<N> found) {
        if (type.isInstance(node) && which.test(type.cast(node))) {
            found.add(type.cast(node));
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, type, which, found);
            }
        }
    }

    /** Creates the activity on the FX thread and starts it on a new Stage, as launch does. */
    public static <T extends Application> Window<T> open(Supplier<T> activity) {
        return fx(() -> {
            T app = activity.get();
            Stage stage = new Stage();
            app.start(stage);
            return new Window<>(app, stage);
        });
    }

    /** Drags the node by (dx, dy) with the mouse, as the user does. */
    public static void drag(Node node, double dx, double dy) {
        fx(() -> {
            double x = node.localToScene(node.getBoundsInLocal()).getCenterX();
            double y = node.localToScene(node.getBoundsInLocal()).getCenterY();
            Event.fireEvent(node, mouse(MouseEvent.MOUSE_PRESSED, x, y));
            Event.fireEvent(node, mouse(MouseEvent.MOUSE_DRAGGED, x + dx, y + dy));
            Event.fireEvent(node, mouse(MouseEvent.MOUSE_RELEASED, x + dx, y + dy));
            return null;
        });
    }

    private static MouseEvent mouse(EventType<MouseEvent> type, double x, double y) {
        return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null);
    }

    /** Sets a slider's value on the FX thread, as a drag does. */
    public static void slide(Slider slider, double value) {
        fx(() -> {
            slider.setValue(value);
            return null;
        });
    }

    /** Runs on the FX thread and waits for the result. */
    public static <V> V fx(Callable<V> task) {
        if (Platform.isFxApplicationThread()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        CompletableFuture<V> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to ms for the condition, read on the FX thread; false if it never held. */
    public static boolean waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (fx(condition::getAsBoolean)) {
                return true;
            }
            pause(20);
        }
        return false;
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The changes (new minus old value) made to value on the FX thread during ms. */
    public static List<Double> steps(ObservableValue<? extends Number> value, long ms) {
        List<Double> steps = new CopyOnWriteArrayList<>();
        ChangeListener<Number> record = (o, was, now) -> steps.add(now.doubleValue() - was.doubleValue());
        fx(() -> {
            value.addListener(record);
            return null;
        });
        pause(ms);
        fx(() -> {
            value.removeListener(record);
            return null;
        });
        return steps;
    }

    /** Seconds of a stopwatch reading "mm:ss.hh". */
    public static double seconds(String mmSsHh) {
        return Integer.parseInt(mmSsHh.substring(0, 2)) * 60 + Double.parseDouble(mmSsHh.substring(3));
    }

    /** Makes the microphone stand-in play these samples (8000 Hz, looping) from the next Iniciar on. */
    public static void microphone(short[] samples) {
        try {
            byte[] bytes = new byte[samples.length * 2];
            for (int i = 0; i < samples.length; i++) {
                bytes[2 * i] = (byte) samples[i];
                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
            File file = File.createTempFile("mic", ".wav");
            file.deleteOnExit();
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, samples.length),
                    AudioFileFormat.Type.WAVE, file);
            System.setProperty("mic.wav", file.getPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A voiced signal for LpcPitchDetector: a sawtooth at hz, peak amplitude, one second. */
    public static short[] sawtooth(double hz, double amplitude) {
        short[] s = new short[RATE];
        for (int i = 0; i < s.length; i++) {
            double phase = (i * hz / RATE) % 1.0;
            s[i] = (short) (amplitude * (2 * phase - 1));
        }
        return s;
    }

    /** A blow: white noise of this peak amplitude (unvoiced), one second. */
    public static short[] noise(double amplitude) {
        Random random = new Random(1);
        short[] s = new short[RATE];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (amplitude * (2 * random.nextDouble() - 1));
        }
        return s;
    }

    /** A vocal onset each second: half a second voiced (a sawtooth at hz), then near silence. */
    public static short[] onset(double hz, double amplitude) {
        short[] s = sawtooth(hz, amplitude);
        System.arraycopy(silence(), 0, s, s.length / 2, s.length / 2);
        return s;
    }

    /** Near silence (a faint hiss, well under any Umbral), one second. */
    public static short[] silence() {
        return noise(2);
    }

    /** The level in dB that LpcPitchDetector gives for a sawtooth of this peak amplitude. */
    public static double sawtoothDb(double amplitude) {
        return 10 * Math.log10(amplitude * amplitude / 3);
    }
}
