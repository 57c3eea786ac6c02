/*
 * Captures microphone audio on its own thread and keeps the latest analysis result in features,
 * which the game window polls. Each loop reads one 80-sample frame (10 ms at 8000 Hz) and replaces
 * features with the detector's output until detenGrabacion clears the flag and stops capture.
 */
package voice.section2.section2_02;

import audio.LpcPitchDetector;
import audio.AudioCapture;

/**
 * Recorder de Voz
 */
public class VoiceAnalyzer extends Thread {
    
    /**
     * Volatile so that the clear made by detenGrabacion on the FX thread ends the run loop.
     */
    private volatile boolean estado;
    int sampleRate, f_shift;
    double[] features;
    short[] samples;
    AudioCapture rec;
    LpcPitchDetector pengine;
    
    Inte_2kid ventana;
    
    public VoiceAnalyzer(Inte_2kid v){
        this.ventana = v;        
        estado = true;
        sampleRate = 8000;
        f_shift= 80;
        
        rec = new AudioCapture(sampleRate,f_shift);
        samples = new short[f_shift];
        pengine = new LpcPitchDetector(240, 80, 8, sampleRate);
        features = new double[3];
    }

    public VoiceAnalyzer(){
        estado = true;
        sampleRate = 8000;
        f_shift= 80;
        
        rec = new AudioCapture(sampleRate,f_shift);
        samples = new short[f_shift];
        pengine = new LpcPitchDetector(240, 80, 8, sampleRate);
        features = new double[13];        
    }    
    
    public void detenGrabacion(){
        estado = false;
        rec.stop();
    }

    @Override
    public void run(){        
        rec.start();
        
        try {
            while (estado) {

                rec.readFrame(samples,f_shift);
                // Replaces the array reference on each frame instead of filling the existing
                // array.
                features = pengine.analyze(samples);

            } // fin del while
        } // fin del try
        catch (Exception e) {
            e.printStackTrace();
        }                      
        
    } // fin de run() 
    
}
