package brisabex.section1.section1_03;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class VoiceRecorderThread extends Thread
{
	private volatile boolean estado;
	int sampleRate;
	int frameShift;
	double[] results;
	
	short[] samples;
	
	AudioCapture capture;
    LpcPitchDetector pitchDetector;
        
    VoiceBoatGame game;
    
	public VoiceRecorderThread(VoiceBoatGame game)
	{
		this.game = game;
		estado = true;
		sampleRate = 8000;		//frecuencia de muestreo de vuestro micro (consultar campanita windows)	
        frameShift = 80;   		//muestras para el relleno, en este caso 80 muestras -> 10ms
        
        capture = new AudioCapture(sampleRate, frameShift);		//inicializacion de la entrada de microfono
        samples = new short[frameShift];						//array para meter las muestras
        pitchDetector = new LpcPitchDetector(240, 80,8, sampleRate); 	//analizador de las tramas de voz
        results = new double[3];
	}
	
	public VoiceRecorderThread()
	{
		estado = true;
                sampleRate = 8000;		//frecuencia de muestreo de vuestro micro (consultar campanita windows)	
        frameShift = 80;   		//muestras para el relleno, en este caso 80 muestras -> 10ms
        
        capture = new AudioCapture(sampleRate, frameShift);		//inicializacion de la entrada de microfono
        samples = new short[frameShift];						//array para meter las muestras
        pitchDetector = new LpcPitchDetector(240, 80,8, sampleRate); 	//analizador de las tramas de voz
        results = new double[13];
	}
	
	public void detenGrabacion()
	{
		estado=false;
		capture.stop();	
	}
		
	@Override
	public void run()
	{
		capture.start(); 		//abre la linea de grabacion por microfono
		
		try 
		{
		    while (estado)
		    {
		    	capture.readFrame(samples, frameShift);
		    	results = pitchDetector.analyze(samples);		    			   
		    }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}

}
