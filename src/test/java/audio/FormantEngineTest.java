package audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

public class FormantEngineTest {

    static final int FS = 8000;
    static final int SHIFT = 80;

    //**************************************************************************
    // Vocal sintetica (F0 = 120 Hz; formantes 700, 1200, 2500 Hz): F1..F3 dentro
    // del 12 %, F4 hallado y [0..2] iguales a los de un LpcPitchDetector aparte
    @Test
    void formantesDeUnaVocalSintetica() throws Exception {
        double[] formants = {700, 1200, 2500};
        short[] x = vowel(40 * SHIFT, 120, formants);
        FormantEngine engine = new FormantEngine(3 * SHIFT, SHIFT, 8, FS);
        LpcPitchDetector lpc = new LpcPitchDetector(3 * SHIFT, SHIFT, 8, FS);
        for (int k = 0; k < 40; k++) {
            short[] s = Arrays.copyOfRange(x, k * SHIFT, (k + 1) * SHIFT);
            double[] p = engine.analyze(s);
            double[] q = lpc.analyze(s);
            assertArrayEquals(q, Arrays.copyOf(p, 3), "frame " + k);
            if (k >= 5) {
                for (int i = 0; i < formants.length; i++) {
                    assertEquals(formants[i], p[3 + i], 0.12 * formants[i], "F" + (i + 1) + ", frame " + k);
                }
                assertTrue(p[6] > 0, "F4, frame " + k);
            }
        }
    }
    //**************************************************************************
    // Vocal posterior (F1 y F2 juntos: 400, 900, 2500 Hz): el tercer formante
    // sigue en p[5], no se corre un lugar
    @Test
    void vocalPosteriorConservaF3() throws Exception {
        short[] x = vowel(40 * SHIFT, 120, new double[] {400, 900, 2500});
        FormantEngine engine = new FormantEngine(3 * SHIFT, SHIFT, 8, FS);
        for (int k = 0; k < 40; k++) {
            double[] p = engine.analyze(Arrays.copyOfRange(x, k * SHIFT, (k + 1) * SHIFT));
            if (k >= 5) {
                assertEquals(2500, p[5], 0.12 * 2500, "F3, frame " + k);
            }
        }
    }
    //**************************************************************************
    // Silencio y luego la vocal: el primer frame con voz ya da F1, pues el LPC
    // analiza el frame actual
    @Test
    void primerFrameSonoroTrasSilencio() throws Exception {
        FormantEngine engine = new FormantEngine(3 * SHIFT, SHIFT, 8, FS);
        for (int k = 0; k < 5; k++) {
            engine.analyze(new short[SHIFT]);
        }
        double[] p = engine.analyze(vowel(SHIFT, 120, new double[] {700, 1200, 2500}));
        assertEquals(700, p[3], 0.12 * 700, "F1");
    }
    //**************************************************************************
    // Silencio digital: sin NaN, sin formantes ni pitch
    @Test
    void silencioSinNaN() throws Exception {
        FormantEngine engine = new FormantEngine(3 * SHIFT, SHIFT, 8, FS);
        for (int k = 0; k < 10; k++) {
            double[] p = engine.analyze(new short[SHIFT]);
            assertEquals(7, p.length);
            for (int i = 0; i < 7; i++) {
                assertFalse(Double.isNaN(p[i]), "p[" + i + "], frame " + k);
            }
            // p[1] = 10 log10(0) = -Infinity, tal como lo da LpcPitchDetector
            assertEquals(0, p[0]);
            assertEquals(0, p[2]);
            for (int i = 3; i < 7; i++) {
                assertEquals(0, p[i], "formante p[" + i + "], frame " + k);
            }
        }
    }
    //**************************************************************************
    // Tren de pulsos a f0 filtrado por resonadores de segundo orden (ancho 80 Hz)
    private static short[] vowel(int n, double f0, double[] formants) {
        double[] x = new double[n];
        int period = (int) Math.round(FS / f0);
        for (int i = 0; i < n; i += period) {
            x[i] = 1;
        }
        for (double f : formants) {
            double r = Math.exp(-Math.PI * 80 / FS);
            double a1 = 2 * r * Math.cos(2 * Math.PI * f / FS);
            double y1 = 0, y2 = 0;
            for (int i = 0; i < n; i++) {
                double y = x[i] + a1 * y1 - r * r * y2;
                y2 = y1;
                y1 = y;
                x[i] = y;
            }
        }
        double max = 0;
        for (double v : x) {
            max = Math.max(max, Math.abs(v));
        }
        short[] s = new short[n];
        for (int i = 0; i < n; i++) {
            s[i] = (short) Math.round(8000 * x[i] / max);
        }
        return s;
    }
}
