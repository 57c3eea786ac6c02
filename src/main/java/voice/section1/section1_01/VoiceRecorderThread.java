package voice.section1.section1_01;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class VoiceRecorderThread extends Thread {

    private volatile boolean estado;
    int sampleRate;//frecuencia de muestreo
    int f_shift;//salto de trama
    double[] features;
    short[] samples;
    AudioCapture rec;
    LpcPitchDetector pengine;
    CarVoiceApp ventana;

    public VoiceRecorderThread(CarVoiceApp panel) {
        this.ventana = panel; //Declara una referencia a ventana
        estado = true;
        sampleRate = 8000;
        f_shift = 80;//10ms
        rec = new AudioCapture(sampleRate, f_shift);
        samples = new short[f_shift];
        //Crea un pitch detector
        pengine = new LpcPitchDetector(240, 80, 8, sampleRate);
        features = new double[3];
    }

    public VoiceRecorderThread() {//constructor

        estado = true;
        sampleRate = 8000;
        f_shift = 80;//10ms
        rec = new AudioCapture(sampleRate, f_shift);
        samples = new short[f_shift];
        //Crea un pitch detector
        pengine = new LpcPitchDetector(240, 80, 8, sampleRate);
        features = new double[13];
    }

    public void detenGrabacion() {
        estado = false;
        rec.stop();
    }

    @Override //Se ejecuta cuando se invoca el método start de esta clase
    public void run() {
        rec.start();
        try {
            while (estado) {
                //Toma un frame de tamaño f_shift de la tarjeta de
                //sonido
                rec.readFrame(samples, f_shift);
                //Analiza el frame y guarda el resultado en features
                features = pengine.analyze(samples);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
