/*
 * Tests LpcPitchDetector at 8000 Hz with 80-sample frames and a 240-sample window, fed one frame
 * per analyze call. One test reads index 2 of the result as pitch. A 150 Hz sawtooth gives 150 Hz,
 * while noise and a tone outside the pitch range give 0. The other test reads index 0 as the
 * speech state and index 1 as the energy in dB. Each detector keeps state across calls, so each
 * signal gets its own instance.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;
import org.junit.jupiter.api.Test;

public class LpcPitchDetectorTest {

    static final int FS = 8000;
    static final int SHIFT = 80;

    //**************************************************************************
    // Pitch: diente de sierra sonoro (tambien con LPC de orden 12), ruido blanco y
    // tono fuera del rango 80-480 Hz
    @Test
    void pitchDeDienteDeSierraRuidoYTono() throws Exception {
        LpcPitchDetector saw = detector();
        // Order 12 instead of 8, on the same sawtooth.
        LpcPitchDetector saw12 = new LpcPitchDetector(3 * SHIFT, SHIFT, 12, FS);
        LpcPitchDetector noise = detector();
        LpcPitchDetector sine = detector();
        // A fixed seed makes the noise, and so the result, the same on every run.
        Random rnd = new Random(7);
        for (int k = 0; k < 30; k++) {
            short[] s = new short[SHIFT];
            short[] n = new short[SHIFT];
            for (int i = 0; i < SHIFT; i++) {
                // The absolute sample index keeps the 150 Hz phase continuous across frames.
                double ph = (k * SHIFT + i) * 150.0 / FS;
                // The peak is about 8000, ranging from -8000 to +8000.
                s[i] = (short) Math.round(16000 * (ph - Math.floor(ph) - 0.5));
                n[i] = (short) Math.round(3000 * rnd.nextGaussian());
            }
            double ps = saw.analyze(s)[2];
            double ps12 = saw12.analyze(s)[2];
            double pn = noise.analyze(n)[2];
            double pt = sine.analyze(sine(k, 1234, 8000))[2];
            // Frames 0 to 4 are skipped while the 240-sample window fills.
            if (k >= 5) {
                assertEquals(150, ps, 3, "diente de sierra, frame " + k);
                assertEquals(150, ps12, 3, "orden 12, frame " + k);
                assertEquals(0, pn, "ruido, frame " + k);
                assertEquals(0, pt, "tono de 1234 Hz, frame " + k);
            }
        }
    }
    //**************************************************************************
    // Energia [1] en dB y estado del habla [0] con umbral de 40 dB
    @Test
    void energiaYEstadoDelHabla() throws Exception {
        LpcPitchDetector d = detector();
        int k = 0;
        double[] levels = {45, 35, 45, 35};  // dB, alrededor del umbral
        for (double db : levels) {
            // For 45 dB, amp = 1.414 × 177.8 ≈ 251.5, whose mean square of about 31623 gives 45
            // dB.
            double amp = Math.sqrt(2) * Math.pow(10, db / 20);  // media cuadratica = amp^2 / 2
            double[] p = null;
            for (int j = 0; j < 12; j++, k++) {
                // k is not reset between levels, so the tone stays continuous when the level
                // changes.
                p = d.analyze(sine(k, 1000, amp));
                // This also holds on j = 0, so the state must flip on the first frame after
                // crossing 40 dB.
                assertEquals(db > 40 ? 1 : 0, p[0], "estado a " + db + " dB, frame " + j);
            }
            assertEquals(db, p[1], 0.2, "energia tras 12 frames a " + db + " dB");
        }
    }
    //**************************************************************************
    private static LpcPitchDetector detector() {
        return new LpcPitchDetector(3 * SHIFT, SHIFT, 8, FS);
    }

    // Frame k (80 muestras) de un tono de frecuencia f y amplitud amp
    private static short[] sine(int k, double f, double amp) {
        short[] x = new short[SHIFT];
        for (int i = 0; i < SHIFT; i++) {
            x[i] = (short) Math.round(amp * Math.sin(2 * Math.PI * f * (k * SHIFT + i) / FS));
        }
        return x;
    }
}
