/*
 * Runs audio capture on its own thread: run starts the recorder, then reads one 80-sample frame at
 * a time into samples and replaces levels with the detector's analysis of it, until detenGrabacion
 * clears estado and stops the recorder or an exception ends the loop. At 8000 Hz each frame covers
 * 10 ms (80 / 8000 s).
 */
package audio.section3.section3_02;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class AudioCaptureThread extends Thread {
  int sampleRate;
  int f_shift;
  /**
   * Volatile so the loop in run sees a stop requested from another thread.
   */
  private volatile boolean estado;
  double[] levels;
  AudioCapture rec;
  short[] samples;
  LpcPitchDetector pengine;
  Soplo_2kid ventana;

  public AudioCaptureThread(Soplo_2kid v) {
    ventana = v;
    estado = true;
    sampleRate = 8000;
    f_shift = 80;
    rec = new AudioCapture(this.sampleRate, this.f_shift);
    samples = new short[this.f_shift];
    pengine = new LpcPitchDetector(240, 80, 8, this.sampleRate);
    levels = new double[3];
  }

  public AudioCaptureThread() {
    estado = true;
    sampleRate = 8000;
    f_shift = 80;
    rec = new AudioCapture(this.sampleRate, this.f_shift);
    samples = new short[this.f_shift];
    pengine = new LpcPitchDetector(240, 80, 8, this.sampleRate);
    levels = new double[13];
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
        rec.readFrame(samples, f_shift);
        levels = pengine.analyze(samples);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }  
}
