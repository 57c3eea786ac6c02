package voice.section3.section3_04;

import audio.AudioCapture;
import audio.LpcPitchDetector;
import brisabex.section3.section3_03.VoiceFrogApp;

public class VoiceRecorder extends Thread {
	private volatile boolean estado; //Controla el bucle de grabacion
        int sampleRate;
        int f_shift;
        double[] features; //extraccion de rasgos
        short[] samples;
	AudioCapture rec;
        LpcPitchDetector pengine;
        VoiceFrogApp ventana;
	//Creacion del Constructor
	public VoiceRecorder(VoiceFrogApp v)
	{
            //Este es el constructor del hilo que es necesario para capturar el nivel de voz
            ventana = v;
            estado = true ;
            sampleRate = 8000;
            f_shift = 80;
            rec = new AudioCapture(sampleRate,f_shift);
            samples = new short[f_shift];
            pengine = new LpcPitchDetector( sampleRate*3/100,f_shift,8,sampleRate);
            features = new double[3];
	}

        //Creacion si se utiliza el metodo principal
        public VoiceRecorder(){
            //Este es el constructor del hilo que es necesario para capturar el nivel de voz
            estado = true ;
            sampleRate = 8000;
            f_shift = 80;
            rec = new AudioCapture(sampleRate,f_shift);
            samples = new short[f_shift];
            pengine = new LpcPitchDetector( sampleRate*3/100,f_shift,8,sampleRate);
            //Especificar el numero de parametros a extraer
            features = new double[13];
        }        
	//Funcion que detiene el hilo.
	public void detenGrabacion(){
            estado = false; //Se interrumpe el estado del hilo para detener el proceso.
            rec.stop();
	}
	public void run()
	{
            //Metodo sobreescrito de la clase Thread que permite mantener activo el proceso
             rec.start();
            try
            {
    		while (estado) //Mientras el estado este true...
    		{

                    rec.readFrame(samples,f_shift);
                    //Analiza la trama leida y obtiene el vector de rasgos
                    features = pengine.analyze(samples);

    		}
            }
            catch(Exception e)
            {
    		e.printStackTrace();
            }
	} //cierre de run()


}
