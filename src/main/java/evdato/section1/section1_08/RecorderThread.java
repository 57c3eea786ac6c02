/*
 * Runs audio capture and analysis on a background thread. run starts the capture, then reads an
 * f_shift-sized frame into buffer on each pass and replaces features with the analyzer's output.
 * Calling detenGrabacion from another thread clears the volatile flag and stops capture, which
 * ends the loop.
 */
package evdato.section1.section1_08;

import audio.AudioCapture;
import evdato.section1.section1_05.VoiceWindow;
import audio.LpcPitchDetector;

public class RecorderThread extends Thread{

    private volatile boolean estado;
    int sampleRate;
    int f_shift;
    double features[];
    short[] buffer;
    AudioCapture rec;
    LpcPitchDetector pengine;
    VoiceWindow ventana;
    
    public RecorderThread(VoiceWindow window) {
        ventana = window;
        estado = true;
        sampleRate = 8000;
        f_shift = 80;
        rec = new AudioCapture(sampleRate,f_shift);
        buffer = new short[f_shift];
        pengine = new LpcPitchDetector(240,80,8,sampleRate);
        features = new double[3];
    }
    
    public RecorderThread() {
        estado = true;
        sampleRate = 8000;
        f_shift = 80;
        rec = new AudioCapture(sampleRate,f_shift);
        buffer = new short[f_shift];
        pengine = new LpcPitchDetector(240,80,8,sampleRate);
        // Before the first analyzed frame, a reader of features gets this zero-filled array; for
        // example, features[1] is 0.0.
        features = new double[13];
    }
    
    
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
