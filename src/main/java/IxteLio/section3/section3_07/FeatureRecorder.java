/*
 * A recorder thread for Av_inte. After capture.start it loops, reading one frame into samples and
 * replacing features with the detector's result for that frame. It runs until detenGrabacion
 * clears running and stops the capture, or until an exception ends the loop.
 */
package IxteLio.section3.section3_07;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class FeatureRecorder extends Thread {

	Av_inte window;
	private volatile boolean running;
	int sampleRate;
	int frameShift;
	double[] features;
	short[] samples;
	AudioCapture capture;
	LpcPitchDetector detector;
	
    public FeatureRecorder(Av_inte w) {
    	window = w;
        running = true;
        sampleRate = 8000;
        // 80 samples at 8000 Hz is 10 ms per frame. The detector gets a frame size of 240 samples
        // (30 ms), the same shift of 80 and order 8.
        frameShift = 80;
        capture = new AudioCapture(sampleRate,frameShift);
        samples = new short[frameShift];
        detector = new LpcPitchDetector(240,80,8,sampleRate);
        features = new double[3];
    }
    
    public FeatureRecorder() {
        running = true;
        sampleRate = 8000;
        frameShift = 80;
        capture = new AudioCapture(sampleRate,frameShift);
        samples = new short[frameShift];
        detector = new LpcPitchDetector(240,80,8,sampleRate);
        features = new double[13];
    }
    
    public void detenGrabacion(){
        running = false;
		capture.stop();
    }
  
    // This function is invoked when object.start() is called
    @Override
    public void run() {

      	 capture.start();
      	 
    	// microphone loop
      	// obtain a feature array every 10 ms
        try {
      	 while(running) {
      		 capture.readFrame(samples,frameShift);
      		 features = detector.analyze(samples);
      	 } 
        } catch(Exception e) {
            e.printStackTrace();
        } 

        
    }

}
