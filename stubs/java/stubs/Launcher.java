// Stand-in for the JDK launcher's JavaFX step: with JavaFX on the class path, `java` refuses
// to start an Application class, and an activity's static images need the toolkit running
// before its class loads. This starts the toolkit, then calls the named activity's own main.
// When mic.wav names a WAV file, that file is the microphone (see WavMixerProvider).
package stubs;

import java.util.Arrays;
import javafx.application.Platform;

public class Launcher {

    public static void main(String[] args) throws Exception {
        if (WavMixerProvider.wavPath() != null) {
            System.setProperty("javax.sound.sampled.TargetDataLine", WavMixerProvider.class.getName() + "#");
        }
        Platform.startup(() -> { });
        Class.forName(args[0]).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
