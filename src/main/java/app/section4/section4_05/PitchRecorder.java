package app.section4.section4_05;

import audio.AudioCapture;
import audio.LpcPitchDetector;
import IxteLio.section3.section3_07.Av_inte;

public class PitchRecorder   extends Thread {
	// Attributes 
	int fm;
	short s[];
	double p[];
	int f_shift;
	AudioCapture rec;
	LpcPitchDetector pengine;
	Av_inte ventana;
    private volatile boolean estado;


    public PitchRecorder(Av_inte ventana) {

    	this.ventana=ventana;
    	estado=true;//BanderadeGrabación
		fm= 8000;
		f_shift= 80;
		//1. Create capture
		rec= new AudioCapture(fm, f_shift);
	    //2 Create samples
	    s= new short[f_shift];
	    //3. Create pitch detector 
	    int frameSize= 3*f_shift; // 30 ms
	    int numPoles= 8;
	    pengine= new LpcPitchDetector(frameSize, f_shift, numPoles, fm);
	    p= new double[3];
    }

    public PitchRecorder() {
    	estado=true;//BanderadeGrabación
		fm= 8000;
		f_shift= 80;
		//1. Create capture
		rec= new AudioCapture(fm, f_shift);
	    //2 Create samples
	    s= new short[f_shift];
	    //3. Create pitch detector 
	    int frameSize= 3*f_shift; // 30 ms
	    int numPoles= 8;
	    pengine= new LpcPitchDetector(frameSize, f_shift, numPoles, fm);
	    p= new double[13];
    }
    public void detenGrabacion() {
    	estado=false;
    	rec.stop();
	}

    public void run(){
    	//1. Start capture.
		rec.start();
		try {
			while (estado) {
				//2. Read frame from capture to samples
					rec.readFrame(s, f_shift);
				//3. Compute pitches from samples.
					p= pengine.analyze(s);		
			}

		} catch (Exception e) {
			e.printStackTrace();
		}  	

    }




}
