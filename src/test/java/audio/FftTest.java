/*
 * Runs the 8-point Fft forward (direction 0) and then feeds its output back in with direction 1.
 * The test expects the real signal back and an imaginary part near zero, each within 1e-4.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

public class FftTest {

    //**************************************************************************
    // La transformada inversa de la directa devuelve la senal
    @Test
    void inversaDevuelveLaSenal() {
        Fft fft = new Fft(8);
        double[] x = {1, 2, 3, 4, 0, -1, 5, 2};
        double[] cero = new double[8];
        double[] xr = new double[8], xi = new double[8], yr = new double[8], yi = new double[8];
        // The round trip recovers x only if the two directions together scale by 1/8.
        fft.transform(0, x, cero, xr, xi);
        fft.transform(1, xr, xi, yr, yi);
        assertArrayEquals(x, yr, 1e-4);
        assertArrayEquals(cero, yi, 1e-4);
    }
}
