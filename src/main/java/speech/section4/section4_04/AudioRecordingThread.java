package speech.section4.section4_04;

import audio.AudioCapture;
import audio.LpcPitchDetector;

//Hilo que toma muestras de audio de forma continua y las analiza
//mientras la grabación esté activa.
public class AudioRecordingThread extends Thread {
    Tono_1adl ventana;
    private volatile boolean estado;
    AudioCapture rec;
    LpcPitchDetector pengine;
    int fm,f_shift;
    short []s;
    double []p;

    public AudioRecordingThread(Tono_1adl v)
    {
        super();
        ventana=v;
        estado=true;
        fm=8000;
        f_shift=80;
        rec =new AudioCapture(fm,f_shift);
        s=new short[f_shift];
        pengine=new LpcPitchDetector(240,80,8,fm);
        p=new double[3];

    }

    //Constructor por defecto.
    public AudioRecordingThread()
    {
        super();
        estado=true;
        fm=8000;
        f_shift=80;
        rec =new AudioCapture(fm,f_shift);
        s=new short[f_shift];
        pengine=new LpcPitchDetector(240,80,8,fm);
        p=new double[13];
    }

    //Metodo que detiene la ejecución del hilo de la grabación de audio.
    public void detenGrabacion()
    {
        estado=false;
        rec.stop();
    }

    //Metodo Ejecutor del hilo AudioRecordingThread.
    @Override
    public void run()
    {
        rec.start();
        try {
            while (estado)
            {
                rec.readFrame(s,f_shift);
                p=pengine.analyze(s);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
