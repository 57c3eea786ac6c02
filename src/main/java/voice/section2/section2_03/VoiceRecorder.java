/*
 * Background thread that reads fixed-size audio frames and stores each frame's analysis in levels
 * until detenGrabacion clears its flag.
 */
package voice.section2.section2_03;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class VoiceRecorder extends Thread {
    /**
     * Volatile, so the run loop sees the clear that detenGrabacion makes from the UI thread.
     */
    private volatile boolean estado;
    int sampleRate;
    int f_shift;
    double[] levels;
    short[] samples;
    AudioCapture rec;
    LpcPitchDetector pengine;
    Inte_1 ventana;
            
    public VoiceRecorder(Inte_1 window){
        ventana=window;
        estado=true;
        sampleRate=8000;
        f_shift =80;
        rec=new AudioCapture(sampleRate,f_shift);
        samples = new short[f_shift];
        // 80 samples at 8000 Hz is 10 ms per frame; the detector is given 240 samples, which is
        // three frames.
        pengine = new LpcPitchDetector(3*f_shift,f_shift, 8,sampleRate);
        levels= new double[3];
    }
    
    public VoiceRecorder(){
         estado=true;
        sampleRate=8000;
        f_shift =80;
        rec=new AudioCapture(sampleRate,f_shift);
        samples = new short[f_shift];
        pengine = new LpcPitchDetector(3*f_shift,f_shift, 8,sampleRate);
        levels= new double[13];
    }
   
    public void detenGrabacion(){
       estado=false;
       rec.stop();
    }
    
    public void run(){
     rec.start();
      try {
         while(estado) {
                rec.readFrame(samples,f_shift);
                // Replaces the array on every frame rather than filling it, so readers get
                // whatever the latest analyze call returned.
                levels=pengine.analyze(samples);
         }
        } catch (Exception e) {
          e.printStackTrace();
         }
    }
}
