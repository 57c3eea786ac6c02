// Part of the microphone stand-in (see WavMixerProvider): a TargetDataLine that delivers the
// samples of a WAV file, converted to the format the line is opened with, looping the file,
// paced at the real rate of that format.
package stubs;

import java.io.File;
import java.io.IOException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class WavTargetDataLine extends PlainLine implements TargetDataLine {

    private final File file;
    private final Line.Info info;
    private AudioFormat format;
    private AudioInputStream stream;
    private int bufferSize;
    private boolean open;
    private boolean running;
    private long startNanos;
    private long bytesDelivered;

    WavTargetDataLine(File file, Line.Info info) {
        this.file = file;
        this.info = info;
    }

    @Override
    public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        try {
            this.format = format;
            this.stream = openFile();
        } catch (Exception e) {
            throw (LineUnavailableException) new LineUnavailableException(file + ": " + e).initCause(e);
        }
        this.bufferSize = bufferSize;
        open = true;
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, (int) format.getFrameRate() * format.getFrameSize() / 2);
    }

    @Override
    public void open() throws LineUnavailableException {
        // With no format given, the line opens at 8000 Hz, 16-bit, mono, signed little-endian. The
        // Java Sound contract leaves the default format to the line.
        open(new AudioFormat(8000, 16, 1, true, false));
    }

    private AudioInputStream openFile() throws Exception {
        return AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(file));
    }

    /** Bytes the real rate has made due since start, not yet delivered. */
    private long due() {
        double seconds = (System.nanoTime() - startNanos) / 1e9;
        long frames = (long) (seconds * format.getFrameRate());
        return frames * format.getFrameSize() - bytesDelivered;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        // The TargetDataLine contract throws IllegalArgumentException when len is not a whole
        // number of frames. Here len is cut down to whole frames instead.
        len -= len % format.getFrameSize();
        try {
            while (running && due() < len) {
                wait(1);
            }
            if (!running) {
                return 0;
            }
            int n = 0;
            while (n < len) {
                int r = stream.read(b, off + n, len - n);
                if (r < 0) {
                    stream.close();
                    stream = openFile();
                } else {
                    n += r;
                }
            }
            bytesDelivered += n;
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void start() {
        if (open && !running) {
            startNanos = System.nanoTime();
            bytesDelivered = 0;
            running = true;
        }
    }

    @Override
    public synchronized void stop() {
        running = false;
        notifyAll();
    }

    @Override
    public synchronized void close() {
        stop();
        if (open) {
            open = false;
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flush discards nothing here, so bytes owed since start still arrive on the next read. A Java
     * Sound line drops its queued data on flush.
     */
    @Override
    public synchronized void flush() { }

    @Override
    public void drain() { }

    @Override
    public synchronized int available() {
        return running ? (int) Math.max(0, Math.min(bufferSize, due())) : 0;
    }

    @Override
    public AudioFormat getFormat() { return format; }

    @Override
    public int getBufferSize() { return bufferSize; }

    @Override
    public boolean isOpen() { return open; }

    @Override
    public boolean isRunning() { return running; }

    @Override
    public boolean isActive() { return running; }

    @Override
    public int getFramePosition() { return (int) getLongFramePosition(); }

    @Override
    public synchronized long getLongFramePosition() {
        return format == null ? 0 : bytesDelivered / format.getFrameSize();
    }

    @Override
    public long getMicrosecondPosition() {
        return format == null ? 0 : (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
    }

    @Override
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

    @Override
    public Line.Info getLineInfo() { return info; }
}
