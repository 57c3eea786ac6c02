package audio;

public class FormantEngine extends LpcPitchDetector {

    // Variables internas
    final int numFormants = 4;     // numero de formantes de salida
    final int lenFft = 512;        // puntos de la FFT (potencia de 2)
    final double minFreq = 90.0;   // frecuencia minima de un formante (Hz)
    double[] salida = new double[3 + numFormants];
    // ------------------------------------
    Fft fft;              // transformada de los coeficientes LPC
    double[] coefRe;      // coeficientes LPC rellenados con ceros
    double[] coefIm;      // parte imaginaria de la entrada (ceros)
    double[] specRe;      // parte real de A(f)
    double[] specIm;      // parte imaginaria de A(f)
    //**************************************************************************
    public FormantEngine(int frameSize, int frameShift, int order, int sampleRate) {
        super(frameSize, frameShift, order, sampleRate);
        this.fft = new Fft(lenFft);
        this.coefRe = new double[lenFft];
        this.coefIm = new double[lenFft];
        this.specRe = new double[lenFft];
        this.specIm = new double[lenFft];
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

        // Espectro del filtro inverso A(z) = 1 + a1 z^-1 + ... + ap z^-p
        System.arraycopy(this.lpcCoeffs, 0, coefRe, 0, order + 1);
        fft.transform(0, coefRe, coefIm, specRe, specIm);

        // Los formantes son los picos de la envolvente 1/|A|, es decir
        // los minimos locales de |A| a partir de minFreq
        int n = 0;
        double prev = Math.hypot(specRe[0], specIm[0]);
        double cur = Math.hypot(specRe[1], specIm[1]);
        for (int k = 1; k < lenFft / 2 && n < numFormants; k++) {
            double next = Math.hypot(specRe[k + 1], specIm[k + 1]);
            double f = (double) k * sampleRate / lenFft;
            if (cur < prev && cur <= next && f >= minFreq) {
                salida[3 + n] = f;
                n++;
            }
            prev = cur;
            cur = next;
        }

        // 0 si no hay suficientes formantes
        for (int i = n; i < numFormants; i++) {
            salida[3 + i] = 0;
        }
        return salida;
    }
    //**************************************************************************
}
