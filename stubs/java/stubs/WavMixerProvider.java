// Stand-in for the microphone (a device; the machines here have none): a Java Sound mixer
// provider that, when the system property mic.wav names a WAV file, offers one mixer whose
// TargetDataLine delivers that file's samples, looping, at the real rate. Without the
// property it offers nothing, so a real microphone is used.
package stubs;

import java.io.File;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class WavMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("WAV microphone", "stubs",
            "Plays the WAV file named by mic.wav as the microphone", "1") { };

    static String wavPath() {
        String path = System.getProperty("mic.wav");
        return path == null || path.isEmpty() ? null : path;
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return wavPath() == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (wavPath() == null || (info != null && info != INFO)) {
            throw new IllegalArgumentException("No such mixer: " + info);
        }
        return new WavMixer();
    }

    static class WavMixer extends PlainLine implements Mixer {

        private final DataLine.Info lineInfo = new DataLine.Info(TargetDataLine.class,
                new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 1, 2,
                        AudioSystem.NOT_SPECIFIED, false));

        @Override
        public Mixer.Info getMixerInfo() { return INFO; }

        @Override
        public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }

        @Override
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] {lineInfo}; }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }

        @Override
        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(TargetDataLine.class);
        }

        @Override
        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Not supported: " + info);
            }
            return new WavTargetDataLine(new File(wavPath()), lineInfo);
        }

        @Override
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? -1 : 0; }

        @Override
        public Line[] getSourceLines() { return new Line[0]; }

        /**
         * The Java Sound Mixer contract lists the target lines currently open on the mixer. This
         * one gives none, even while a line from getLine is open.
         */
        @Override
        public Line[] getTargetLines() { return new Line[0]; }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization not supported");
        }

        @Override
        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("Synchronization not supported");
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        @Override
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }

        /**
         * Open and close do nothing here and isOpen is always true, whereas a Mixer counts as open
         * only between open and close.
         */
        @Override
        public void open() { }

        @Override
        public void close() { }

        @Override
        public boolean isOpen() { return true; }
    }
}
