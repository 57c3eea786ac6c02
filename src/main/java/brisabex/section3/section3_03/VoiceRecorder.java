package brisabex.section3.section3_03;

import audio.AudioCapture;
import audio.LpcPitchDetector;

/**
 * Detección de sonido vocal
 * Entrada: voz
 * Salida: parámetros analizados voz
 */

public class VoiceRecorder  extends Thread{
    
    private volatile boolean estado;
    int sampleRate,f_shift;  /* = 8000 samples / sec */
    double [] features;
    short[] samples;
    AudioCapture rec;
    LpcPitchDetector pengine;
    VoiceFrogApp ventana;
    
    
    public VoiceRecorder(VoiceFrogApp v){
    ventana=v;
    estado=true;
    sampleRate = 8000;
    f_shift = 80;
    rec = new AudioCapture(sampleRate,f_shift); 
    samples = new short[f_shift];
    pengine = new LpcPitchDetector(240, 80, 8, sampleRate); // 240 ventana LPC
    features = new double[3]; // [0] pind voiced, [1] SPL, [2] F0
    }
    
public VoiceRecorder(){
    estado=true;
    sampleRate = 8000;
    f_shift = 80;
    rec = new AudioCapture(sampleRate,f_shift); 
    samples = new short[f_shift];
    pengine = new LpcPitchDetector(240, 80, 8, sampleRate); // 240 ventana LPC
    features = new double[13]; // [0] pind voiced, [1] SPL, [2] F0
    } 
 
 public void detenGrabacion(){
     estado=false;
     rec.stop();
 }   

    public void run(){
    rec.start();	  
    try {
             while(estado){
                // leer frame de longitud f_shift (10 ms a 8000 Hz)
                    rec.readFrame(samples,f_shift); 
                // extraer las caracteristicas del frame
                    features = pengine.analyze(samples);
                
            }
        } catch(Exception e) {
            e.printStackTrace();
        }   

            
                
    }
    
}
