/*
 * Captures audio on its own thread at 8000 Hz in 80-sample frames and keeps the analysis of the
 * latest frame in levels, which the window's timer reads. detenGrabacion, called from another
 * thread, clears the flag and stops capture so the loop ends.
 */
package audio.section2.section2_04;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class VoiceRecorder extends Thread{
	/**
	 * volatile, so the loop sees a change made on the UI thread.
	 */
	private volatile boolean estado;
	int sampleRate, f_shift;
	double []levels;
	short []samples;
	AudioCapture rec;
	LpcPitchDetector pengine;
	Inte_2 ventana;

	public VoiceRecorder(Inte_2 v){
		ventana = v;
		estado=true;
		sampleRate=8000;
		f_shift = 80;
		rec = new AudioCapture(sampleRate, f_shift);

		samples = new short[f_shift];
		pengine = new LpcPitchDetector(240,80, 8, sampleRate);
		levels = new double[3];
	}
	
	public VoiceRecorder(){
		estado=true;
		sampleRate=8000;
		f_shift = 80;
		rec = new AudioCapture(sampleRate, f_shift);
		
		samples = new short[f_shift];
		pengine = new LpcPitchDetector(240,80, 8, sampleRate);
		levels = new double[13];	
	}
	
	public void detenGrabacion(){
		estado=false;
		rec.stop();
	}
	
	@Override
	public void run(){
		rec.start();
		try {
			while(estado){					
				rec.readFrame(samples, f_shift);
				levels = pengine.analyze(samples);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
