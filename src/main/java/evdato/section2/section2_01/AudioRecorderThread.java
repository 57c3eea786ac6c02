/*
 * Runs a capture loop on its own thread. run starts the AudioCapture, then repeatedly reads an
 * 80-sample frame into buffer and replaces features with the analyzer's result. The window reads
 * that result, and detenGrabacion clears the volatile flag and stops capture from the caller's
 * thread.
 */
package evdato.section2.section2_01;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class AudioRecorderThread extends Thread{

    private volatile boolean estado;
    int sampleRate;
    int f_shift;
    double features[];
    short[] buffer;
    AudioCapture rec;
    LpcPitchDetector pengine;
    Inte_1kid ventana;
    
    public AudioRecorderThread(Inte_1kid v) {
        ventana = v;
        estado = true;
        sampleRate = 8000;
        f_shift = 80;
        rec = new AudioCapture(sampleRate,f_shift);
        buffer = new short[f_shift];
        pengine = new LpcPitchDetector(240,80,8,sampleRate);
        features = new double[3];
    }
    
    public AudioRecorderThread() {
        estado = true;
        sampleRate = 8000;
        f_shift = 80;
        rec = new AudioCapture(sampleRate,f_shift);
        buffer = new short[f_shift];
        pengine = new LpcPitchDetector(240,80,8,sampleRate);
        features = new double[13];
    }
    
    
    /**
     * The flag is cleared first, so the loop exits once the current readFrame and analyze calls
     * return. The thread is not joined here.
     */
    public void detenGrabacion() {
        estado = false;
        rec.stop();
    }
    
    @Override
    public void run() {
        rec.start();
        try {
            while (estado) {
                rec.readFrame(buffer, f_shift);
                features = pengine.analyze(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
