package app.section5.section5_01;

import audio.AudioCapture;
import audio.FormantEngine;

public class VowelRecorder   extends Thread {


	//Attributes 
	int fm;
	short s[];
	double p[];
	int f_shift;
	AudioCapture rec;
	FormantEngine pengine;
    Vocales ventana;
    private volatile boolean estado;


    public VowelRecorder(Vocales ventana) {


    	
    	this.ventana= ventana;
    	estado=true;//BanderadeGrabación
		fm= 8000;
		f_shift= 80;
		//1. Create capture
		rec= new AudioCapture(fm, f_shift);
	    //2. Create samples
	    s= new short[f_shift];
	    //3. Create formant engine
	    int frameSize= 3*f_shift; // 30 ms
	    int numPoles= 8;
	    pengine= new FormantEngine(frameSize, f_shift, numPoles, fm);
	    p= new double[3];
    }

    public VowelRecorder() {

    	
    	estado=true;//BanderadeGrabación
		fm= 8000;
		f_shift= 80;
		//1. Create capture
		rec= new AudioCapture(fm, f_shift);
	    //2. Create samples
	    s= new short[f_shift];
	    //3. Create formant engine
	    int frameSize= 3*f_shift; // 30 ms
	    int numPoles= 8;
	    pengine= new FormantEngine(frameSize, f_shift, numPoles, fm);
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
				//3. Compute formants from samples.
					p= pengine.analyze(s);		

			}

		} catch (Exception e) {
			e.printStackTrace();
		}  	

    }




}
