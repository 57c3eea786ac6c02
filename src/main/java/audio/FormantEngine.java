package audio;

import java.util.Arrays;

public class FormantEngine extends LpcPitchDetector {

    // Variables internas
    final int numFormants = 4;     // numero de formantes de salida
    final int maxIter = 200;       // iteraciones maximas de Durand-Kerner
    final double minFreq = 90.0;   // frecuencia minima de un formante (Hz)
    final double maxBandwidth = 2000.0; // ancho de banda maximo (Hz); mas ancho
    // no es una resonancia (p.ej. en silencio todas las raices estan en z=0)
    double[] salida = new double[3 + numFormants];
    // ------------------------------------
    double[] rootsRe;     // parte real de las raices del polinomio LPC
    double[] rootsIm;     // parte imaginaria de las raices del polinomio LPC
    double[] freqs;       // frecuencias candidatas de los formantes
    //**************************************************************************
    public FormantEngine(int frameSize, int frameShift, int order, int sampleRate) {
        super(frameSize, frameShift, order, sampleRate);
        this.rootsRe = new double[order];
        this.rootsIm = new double[order];
        this.freqs = new double[order];
    }
    //**************************************************************************
    // Metodo para el calculo de los formantes: estado del habla, energia,
    // pitch y los cuatro primeros formantes (Hz), de menor a mayor
    @Override
    public double[] analyze(short[] x) throws InterruptedException {

        // El analisis LPC lo hace el detector de pitch
        double[] r = super.analyze(x);
        salida[0] = r[0];
        salida[1] = r[1];
        salida[2] = r[2];

        // Raices del polinomio A(z) = 1 + a1 z^-1 + ... + ap z^-p
        findRoots(this.lpcCoeffs, this.rootsRe, this.rootsIm);

        // Nos quedamos con las raices de parte imaginaria positiva
        // frecuencia = angulo * fs / (2 pi); ancho de banda = -ln|z| * fs / pi
        int n = 0;
        for (int i = 0; i < order; i++) {
            if (rootsIm[i] > 0) {
                double f = Math.atan2(rootsIm[i], rootsRe[i]) * sampleRate / (2 * Math.PI);
                double bw = -Math.log(Math.hypot(rootsRe[i], rootsIm[i])) * sampleRate / Math.PI;
                if (f >= minFreq && bw <= maxBandwidth) {
                    freqs[n] = f;
                    n++;
                }
            }
        }
        Arrays.sort(freqs, 0, n);

        // Salida de los formantes; 0 si no hay suficientes
        for (int i = 0; i < numFormants; i++) {
            salida[3 + i] = i < n ? freqs[i] : 0;
        }
        return salida;
    }
    //**************************************************************************
    // Raices del polinomio monico z^p + a[1] z^(p-1) + ... + a[p]
    // por el metodo de Durand-Kerner
    private void findRoots(double[] a, double[] re, double[] im) {
        int p = this.order;

        // Valores iniciales: potencias de (0.4 + 0.9i)
        double zr = 1.0, zi = 0.0;
        for (int i = 0; i < p; i++) {
            double t = zr * 0.4 - zi * 0.9;
            zi = zr * 0.9 + zi * 0.4;
            zr = t;
            re[i] = zr;
            im[i] = zi;
        }

        for (int it = 0; it < maxIter; it++) {
            double cambio = 0;
            for (int i = 0; i < p; i++) {
                // evaluando el polinomio por Horner
                double pr = 1.0, pi = 0.0;
                for (int k = 1; k <= p; k++) {
                    double t = pr * re[i] - pi * im[i] + a[k];
                    pi = pr * im[i] + pi * re[i];
                    pr = t;
                }
                // producto de las diferencias con las otras raices
                double dr = 1.0, di = 0.0;
                for (int j = 0; j < p; j++) {
                    if (j != i) {
                        double er = re[i] - re[j];
                        double ei = im[i] - im[j];
                        double t = dr * er - di * ei;
                        di = dr * ei + di * er;
                        dr = t;
                    }
                }
                double mod = dr * dr + di * di;
                if (mod == 0) {
                    continue;
                }
                // cociente p(z) / producto
                double qr = (pr * dr + pi * di) / mod;
                double qi = (pi * dr - pr * di) / mod;
                if (Double.isNaN(qr + qi) || Double.isInfinite(qr + qi)) {
                    continue;
                }
                re[i] -= qr;
                im[i] -= qi;
                cambio += Math.abs(qr) + Math.abs(qi);
            }
            if (cambio < 1e-10) {
                break;
            }
        }
    }
    //**************************************************************************
}
