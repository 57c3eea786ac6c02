package voice.section1.section1_02;

import audio.AudioCapture;
import audio.LpcPitchDetector;

/**
 * A producer task that reads from the microphone and computes voice features
 */
public class RecorderThread extends Thread {

    private volatile boolean estado; // loop status
    int sampleRate; // recording sample rate
    int f_shift;
    double[] features; // Pitch and Intensity
    short[] samples; // speech samples
    AudioCapture rec; //recording object
    BrisaBexApp ventana; // application window
    LpcPitchDetector pengine;
    
    public RecorderThread(BrisaBexApp v){
        ventana=v; //window
        estado=true;
        sampleRate = 8000; // 8.000 Hz (telephone quality)
        f_shift = 80; //10ms
        rec = new AudioCapture(sampleRate, f_shift); //recording object
        samples = new short[f_shift]; //voice samples
        pengine=new LpcPitchDetector(240, 80, 8, sampleRate);
        features=new double[3]; //Pitch and Intensity
    }

    public RecorderThread(){
        estado=true;
        sampleRate = 8000; // 8.000 Hz (telephone quality)
        f_shift = 80; //10ms
        rec = new AudioCapture(sampleRate, f_shift); //recording object
        samples = new short[f_shift]; //voice samples
        pengine=new LpcPitchDetector(240, 80, 8, sampleRate);
        features=new double[13]; //Pitch and Intensity
    }
    
    public void detenGrabacion(){
            estado=false;
            rec.stop();
    }
    
    @Override
    public void run() {
        
            rec.start();
            // Record until the recording is stopped
            try {
                    while(estado){
                        rec.readFrame(samples, f_shift);
                        features=pengine.analyze(samples);//obtener pitch
                    }
            }
            catch (Exception e) {
                    e.printStackTrace();
            }
    }
}
