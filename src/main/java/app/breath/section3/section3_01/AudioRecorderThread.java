/*
 * Runs audio capture on its own thread. It starts the recorder, then reads 80-sample frames at
 * 8000 Hz (10 ms each) and passes each frame to the pitch detector. Each result replaces features,
 * which the window polls at indices 1 and 2. The volatile flag lets another thread end the loop.
 */
package app.breath.section3.section3_01;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class AudioRecorderThread  extends Thread{ //Hilo de captura y análisis de audio.
	private volatile boolean estado;
	int f_shift;
	int sampleRate;
	double[] features;
	short[] samples;
    AudioCapture rec;
    LpcPitchDetector pengine;
    Soplo_1kid ventana;
    
    public AudioRecorderThread(Soplo_1kid v){
 	   ventana = v;
 	   estado = true;
 	   sampleRate 			= 8000 ;
 	   f_shift 		= 80 ;
 	   rec 	    = new AudioCapture( sampleRate, f_shift );
 	   samples     =new short[f_shift];
 	   pengine     = new LpcPitchDetector(240, 80, 8, sampleRate);
 	   features 	= new double[3];
    }

    public AudioRecorderThread(){
   	   estado = true;
   	   sampleRate 			= 8000 ;
   	   f_shift 		= 80 ;
   	   rec 	    = new AudioCapture( sampleRate, f_shift );
   	   samples     =new short[f_shift];
   	   pengine     = new LpcPitchDetector(240, 80, 8, sampleRate);
   	   features 	= new double[13];
   }
   
   public void detenGrabacion(){//Método que detiene la captura de audio.
 	   estado = false;
 	   rec.stop();
   }

   @Override
   public void run(){ //Método principal que lee bloques de audio y obtiene características.
        rec.start();
        try {
           while ( (estado) ){
        	   // The flag is checked only between frames, so a stop request ends the loop once the
        	   // current read and analysis finish.
        	   rec.readFrame(samples, f_shift);
        	   features = pengine.analyze(samples);

           }
        } catch(Exception e) {
           e.printStackTrace();
        }
   }
}
