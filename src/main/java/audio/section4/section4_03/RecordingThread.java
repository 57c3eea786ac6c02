package audio.section4.section4_03;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class RecordingThread extends Thread {
  private volatile boolean estado; // variable que controla el estado grabando/detenido
  int sampleRate; // samples por segundo
  int frameShift; // tamaño que tomaremos para el frameshift en samples
  double features[];
  short samples[];

  
  AudioCapture recorder; // manejador de la grabación
  LpcPitchDetector detector;
  Tono_2kid ventana; // ventana asociada

  /** Constructor **/
  public RecordingThread(Tono_2kid ventana) {
    this.ventana = ventana;
    this.estado = true;
    sampleRate = 8000;
    frameShift = 80;
    recorder = new AudioCapture(sampleRate,frameShift);
    samples = new short[frameShift];
    detector = new LpcPitchDetector(240, 80, 8, sampleRate);
    features = new double[3];
  }
  
  public RecordingThread() {
    this.estado = true;
    sampleRate = 8000;
    frameShift = 80;
    recorder = new AudioCapture(sampleRate,frameShift);
    samples = new short[frameShift];
    detector = new LpcPitchDetector(240, 80, 8, sampleRate);
    features = new double[13];
  }
  
  public void detenGrabacion(){//termina la grabacion
	  this.estado=false;
	  recorder.stop();
  }
  
  /**
   * Lógica del Thread. Este método contiene el ciclo que se ejecutará mientras estado sea verdadero
   */
  @Override
  public void run(){
	  	  recorder.start();
	  
	  try{
		  while(this.estado){
			  
			  recorder.readFrame(samples, frameShift); //capturamos de a un frame
			  features = detector.analyze(samples); // obtenemos las características			  
		  }
	  	}	catch(Exception exception){
	  		exception.printStackTrace();
	  	}
  }
}
