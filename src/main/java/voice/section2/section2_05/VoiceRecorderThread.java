/*
 * Captures microphone audio on a separate thread and keeps the latest analysis result in levels.
 * run starts the AudioCapture, reads 80-sample frames into samples, and passes each frame to the
 * LpcPitchDetector, whose returned array replaces levels. This repeats until detenGrabacion clears
 * estado and stops the capture.
 */
package voice.section2.section2_05;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class VoiceRecorderThread extends Thread
{
    /**
     * Volatile because detenGrabacion is called from another thread while run polls this flag. The
     * loop exits once the readFrame call in progress returns.
     */
    private volatile boolean estado;

    int sampleRate;
    int f_shift;

    double[] levels;
    short[]  samples;
    AudioCapture rec;
    LpcPitchDetector pengine;
    
    Inte_1eval ventana;

    public VoiceRecorderThread(Inte_1eval v)
    {
        ventana = v;
        estado      = true;
        sampleRate  = 8000;
        // 80 samples at 8000 Hz cover 10 ms of audio per frame.
        f_shift     = 80; // num frames por cada analisis a 8000 Hz
        rec         = new AudioCapture(sampleRate, f_shift);
        samples     = new short[f_shift];
        pengine     = new LpcPitchDetector(3*f_shift, f_shift, 8, sampleRate);
        // These contents last only until the first analyze call replaces the array.
        levels      = new double[3];        

    }
    
    public VoiceRecorderThread()
    {
        estado      = true;
        sampleRate  = 8000;
        f_shift     = 80; // num frames por cada analisis a 8000 Hz
        rec         = new AudioCapture(sampleRate, f_shift);
        samples     = new short[f_shift];
        pengine     = new LpcPitchDetector(3*f_shift, f_shift, 8, sampleRate);
        levels      = new double[13];        

    }   
    
    
    public void detenGrabacion()
    {
        estado = false;
        rec.stop();
    }   
    
    @Override
    public void run() 
    {        
        rec.start();        
        try
        {
            while( estado == true )
            {
                rec.readFrame(samples, f_shift);
                levels = pengine.analyze(samples);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }                
    }
}
