package audio;

import java.io.DataOutputStream;
import java.util.Arrays;

public class LpcPitchDetector {

    // Variables internas
    int sampleRate;       // frecuencia de muestreo
    int order;            // orden de LPC
    int frameShift;       // tamano del desplazamiento; en
    // numero de muestras
    int frameSize;        // tamano de la ventana; en
    // numero de muestras    
    double[] results = new double[3];
    double[] frameBuffer; // buffer para segmentacion
    // ------------------------------------   
    double[] windowed;    // para una ventana sobre el buffer
    double[] hammingWindow;       // datos de la ventana
    // ------------------------------------
    double[] filtered;    // senal de salida para el filtrado de los
    // datos del buffer
    double prevSample = 0.0f;     // registro de la muestra anterior sobre
    // el buffer
    double filterState = 0.0f;    // registro del estado previo del filtro IIR
    // ------------------------------------
    double[] autocorr;    //Autocorrelacion
    double[] lpcCoeffs;   // Coeficientes Lpc
    double[] reversedLpc; // Coeficientes reversos del LpcCoeffs
    double[] reflection;  // Coeficientes de reflexion
    // ------------------------------------
    double[] residual;     //residual del proceso inverso de filtrado
    double pitchFreq;      //Estimacion del pitch
    double smoothedEnergy; //Calculo de la energia
    double frameEnergy;    
    // ------------------------------------
    
    //Variables de las funciones que se llaman varias veces
    int speechState = 0;       // Estados del habla
    final int maxLag = 250;    // Lags de tiempo maximos
    final int historyLength = 3;    // Numero maximo de retrasos de la historia
    double [] pitchHistory, energyHistory,energyWeights;
    
    // Variables para Verificar el estado de voz y la energia
    int iterations = 0;
    double voicingRatio;   // para verificar el estado de voz
    
    // Flujo de salida de datos (no se inicializa)
    DataOutputStream dataOutput;
    //**************************************************************************
    public LpcPitchDetector(int frameSize, int frameShift, int order, int sampleRate) {
        
        this.sampleRate = sampleRate;
        this.order = order;
        this.frameShift = frameShift;
        this.frameSize = frameSize;
        
        // Buffers de salida del filtro y de segmentacion
        this.filtered = new double[this.frameShift];
        this.frameBuffer = new double[this.frameSize];
        
        // Creando la ventana de hamming
        this.windowed = new double[this.frameSize];
        this.hammingWindow = new double[this.frameSize];
        buildHammingWindow(this.frameSize);
        
        // Creando el array de autocorrelacion
        this.autocorr = new double[maxLag];
        
        this.lpcCoeffs = new double[order + 1];  //orden LPC
        this.reversedLpc = new double[order + 1]; // Orden LPC
        this.reflection = new double[order];      // Orden LPC
        
        //Vectores de historia
        this.pitchHistory = new double[historyLength];
        this.energyHistory = new double[historyLength];
        this.energyWeights = new double[historyLength-1];
        
        //residual
        this.residual = new double[frameSize];        
    }    
    //**************************************************************************   
    // Metodo para la deteccion de habla
    public double[] analyze(short[] x) throws InterruptedException {

        iterations++;

        this.frameEnergy = computeEnergy(x);
        this.smoothedEnergy = medianFilter(frameEnergy, this.energyHistory);
        this.smoothedEnergy = weightedEnergy(this.smoothedEnergy, this.energyWeights);
        
        this.speechState = updateSpeechState(frameEnergy);
        
        //LPC
        updateFrameBuffer(x);
        preEmphasis();
        applyWindow();
        autocorrelation(this.windowed, this.autocorr);
        levinsonDurbin(this.autocorr, this.lpcCoeffs, this.reflection); // calcular coeficientes LPC
                        
        // aplicar el filtro inverso        
        reverseCoeffs(this.lpcCoeffs, this.reversedLpc); // lpcCoeffs de atras hacia adelante por convolucion
        applyFilter(this.reversedLpc, this.frameBuffer, this.residual, order + 1, frameSize);
                
        //Aplicando la autocorrelacion al residuo
        autocorrelation(this.residual, this.autocorr);
        this.pitchFreq = estimatePitch(autocorr);
        this.pitchFreq = medianFilter(pitchFreq, this.pitchHistory);       
        
        // Salida de datos
        results[0] = speechState;     // por defecto Indicamos el estado del habla
        results[1] = smoothedEnergy;  // Indicamos la energia
        results[2] = pitchFreq;       // Indicamos el pitch
        
        
                      
        return results;
    }

    //**************************************************************************
    // Generando la ventana de Hamming
    public final void buildHammingWindow(int N) {
        double step = 2 * Math.PI / (N - 1);
        for (int i = 1; i <= N; i++) {
            this.hammingWindow[i - 1] = 0.54 - 0.46 * Math.cos(step * (i - 1));
        }
    }
  //*************************************************************************
     //Estimacion del pitch
      private double estimatePitch(double[] autocorr) {
        int peakLag = findPeakLag(autocorr);
        this.voicingRatio = autocorr[peakLag] / autocorr[0];
        double freq = 0;
        if (voicingRatio > 0.4) {
            double period = peakLag * (1.0f / sampleRate);
            freq = 1 / period;
            freq = (freq >= 80.0) & (freq <= 480.0) ? freq : 0;
        }        
        return freq;
    }
    //*************************************************************************
    // Aplicando el filtro inverso para obtener el residuo
    private void applyFilter(double[] denominator, double[] input, double[] output, int order, int size) {

        double[] mem = new double[order];
        {
            for (int i = 0; i < order; i++) {
                mem[i] = 0.0;
            }
        }

        double sum;
        for (int i = 0; i < size; i++) {
            // actualizando la memoria del filtro
            mem[order - 1] = input[i];
            sum = 0;
            // producto punto
            for (int j = 0; j < order; j++) {
                sum += mem[j] * denominator[j];
            }
            output[i] = sum;
            // efecto de retraso de la memoria
            for (int j = 0; j < order - 1; j++) {
                mem[j] = mem[j + 1];
            }
        }

    }
    //**************************************************************************
    //Filtro de mediana
     private double medianFilter(double dato, double[] med) throws InterruptedException {
        double[] med_ord = new double[historyLength];
        for (int i = 0; i < historyLength - 1; i++) {
            med[i] = med[i + 1];
        }
        med[historyLength - 1] = dato;
        System.arraycopy(med, 0, med_ord, 0, med.length);
        Arrays.sort(med_ord);
        return med_ord[1];
    }
    //**************************************************************************
    //Suavizado ponderado de la energia con el valor anterior
    private double weightedEnergy(double dato, double[] peso) throws InterruptedException {
        double[] pes_ord = new double[2];
        peso[0] = peso[1];
        peso[1] = dato;
        System.arraycopy(peso, 0, pes_ord, 0, peso.length);
        return 0.85 * pes_ord[0] + 0.15 * pes_ord[1];
    }
    //**************************************************************************
    // Colocando primero el orden mas alto de LPC por si se usara el filtro
    // inverso por convolucion.
    private void reverseCoeffs(double a[], double a_f[]) {
        for (int j = 0; j <= this.order; j++) {
            a_f[j] = a[order - j];
        }
    }
    //**************************************************************************
    // Autocorrelacion
    private void autocorrelation(double[] x, double[] r) {
        //calcular la funcion de autocorrelacion usando los primeros valores maxlag        
        for (int i = 0; i < maxLag; i++) {
            int nsamples = frameSize - i;
            double sum = 0;
            for (int j = 0; j < nsamples; j++) {
                sum += x[j + i] * x[j];
            }
            r[i] = sum;
        }
    }
    //**************************************************************************
    // Aplicando la ventana de Hamming al buffer
    private void applyWindow() throws InterruptedException {
        for (int i = 0; i < frameSize; i++) {
            windowed[i] *= hammingWindow[i];
        }
    }
    //**************************************************************************
    // Aplicando preEnfasis al frame del buffer 
    private void preEmphasis() throws InterruptedException {
        double preE = 0.98;
        // filtro de pre-enfasis
        for (int i = windowed.length - 1; i >= 1; i--) {
            windowed[i] -= windowed[i - 1] * preE;
        }
        windowed[0] *= 1 - preE;
    }
    //**************************************************************************
    // Actualizando el buffer y aplicando el filtro paso alto
    private void updateFrameBuffer(short[] x) throws InterruptedException {
        int M = frameShift;
        int N = frameSize;
        
        // Aplicando a las nuevas muestras el filtro IIR
        for (int i = 0; i < M; i++) {

            filtered[i] = x[i] - prevSample + 0.995 * (filterState);
            // efecto de memoria
            filterState = filtered[i];
            prevSample = x[i];
        }

        // actualizando los datos dentro del buffer de analizados
        for (int i = 0; i < N - M; i++) {
            frameBuffer[i] = frameBuffer[i + M];
        }

        // almancenando los ultimos datos del buffer en un frame
        System.arraycopy(filtered, 0, frameBuffer, N - M, M);

        System.arraycopy(frameBuffer, 0, windowed, 0, frameBuffer.length);

    }
    //**************************************************************************
    //Maquina de estados para detectar el habla

    //aplicando el detector del habla a los frames para la
    // salida del habla significa:
    // 0:no identificamos el habla
    // 1:identificamos el habla
    private int updateSpeechState(double energ) {

        int umbral_energia = 40;
        int contador_speech = 0;
        int contador_silence = 0;
        int nframes_h2l = 5;
        int nframes_speech_min = 10;

        switch (this.speechState) {
            case 0: //----- espera por el habla

                if (energ > umbral_energia) {/*de esperando l habla a identificar habla*/
                    this.speechState = 1;
                }
                break;

            case 1: //----- identificando..habla

                contador_speech++;
                // habla --> espera silencio
                if (energ < umbral_energia)/*de habla a no habla*/ {
                    /*estados sin habla*/
                    {
                        this.speechState = 0;/*mirar si se convierte en un estado sin habla*/
                        {
                            contador_silence++;
                        }

                        if (contador_silence > nframes_h2l) /*para conseguir que ventanas sin habla sea definitivamente no habla*/ {
                            // si hay mas de 10 frames del habla detectados
                            // se da por terminado el habla
                            if (contador_speech > nframes_speech_min) {
                                this.speechState = 0;
                            } else {

                                // reentrenando
                                this.speechState = 0;
                                contador_silence = 0;
                                contador_speech = 0;
                            }

                        }
                    }
                };
                break;

            default:
                break;
        }

        return this.speechState;
    }
    //**************************************************************************
    // Calcular la energia
    private double computeEnergy(short[] x) {

        float E = 0.0f;
        int M = frameShift;        
        //suma de los valores al cuadrado
        for (int cont = 0; cont < M; cont++) {
            E += (float) x[cont] * x[cont];
        }
        // Dimensionando la energia en funcion
        // al tamano de la ventana
        E /= M;        
        // Sacado log como db decibelios
        E = (float) (10 * Math.log10(E));

        
        return E;
    }

    //**************************************************************************
    //Levison Durbin recursion
    private void levinsonDurbin(double[] r, double[] a, double[] k) {

        double[] al = new double[this.order + 1];
        int orden1 = this.order + 1;
        // inicializando los coeficientes a cero
        for (int i = 0; i < orden1; i++) {
            a[i] = 0.0f;
            al[i] = 0.0f;
        }
        // Inicializacion
        double e = r[0];
        a[0] = 1.0f;
        al[0] = 1.0f;

        for (int i = 1; i < orden1; i++) {
            // calcular los coeficientes para FIR

            if (i == 1) {
                k[i - 1] = r[i];
            } else {
                k[i - 1] = r[i];
                for (int j = 1; j <= i - 1; j++) {
                    k[i - 1] += al[j] * r[i - j];
                }
            }

            if (e != 0.0f) {
                k[i - 1] = -k[i - 1] / e;
            }

            e = (1 - k[i - 1] * k[i - 1]) * e;
            a[i] = k[i - 1];

            for (int j = 1; j <= i - 1; j++) {
                a[j] = al[j] + k[i - 1] * al[i - j];
            }

            //copiando el arreglo "a" para el al "temporal" de la siguiente iteracion
            System.arraycopy(a, 0, al, 0, orden1);
        }

        a[0] = 1.0f; // a0 del FIR filter = 1       

    }


    //**************************************************************************
    // Encontrando autocorrelacion de los maximos
    private int findPeakLag(double[] autocorr) {
        int pos = 15;
        int lagPeak = -1;
        double peak = -1;
        for (int i = pos; i < autocorr.length; i++) {
            if (autocorr[i] > peak) {
                lagPeak = i;
                peak = autocorr[i];
            }
        }
        return lagPeak;
    }
  //**************************************************************************
}
