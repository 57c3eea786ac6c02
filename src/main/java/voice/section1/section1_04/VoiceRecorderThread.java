package voice.section1.section1_04;

import audio.AudioCapture;
import audio.LpcPitchDetector;

public class VoiceRecorderThread extends Thread
{
// Número de muestras por segundo y ventana
int sampleRate;
int f_shift;
double[] results;

// Indica si se está grabando o no
private volatile boolean estado; 

// short: pcm es 16 bits en vez de doubles en 64 bits.
// short en lugar de int: ocupan la mitad.
// short: valores entre -32768 y 32767:
/* audio pcm lineal puro es números
enteros más o menos entre estos valores: -32768, -32767, ..., -1, 0, 1, ..., 32766, 32767.
*/
short[] samples;

//  Grabador de audio desde micrófono
AudioCapture rec;            // Grabar el audio

// Motor de análisis
LpcPitchDetector pengine;    // Análisis lpc

// Ventana principal    
VoiceActivityApp ventana;

// Constructores
public VoiceRecorderThread(VoiceActivityApp v)
  {
    ventana = v;                               // Asignamos la ventana.
    this.estado = true;                        // El hilo empieza "corriendo"
    this.sampleRate = 8000;  
    this.f_shift = 80;
    
    this.rec = new AudioCapture(sampleRate, f_shift);                   
    this.samples = new short[f_shift];  
    this.pengine = new LpcPitchDetector(3*f_shift, f_shift, 8, sampleRate);
    this.results = new double[3];
  }
    
public VoiceRecorderThread()
  {
    this.estado = true;                        // El hilo empieza "corriendo"
    this.sampleRate = 8000;                    // Muestras por segundo
    this.f_shift = 80;                         // Tamaño ventana a enviar
    
    this.rec = new AudioCapture(sampleRate, f_shift);                      // Grabar el audio.
    this.samples = new short[f_shift];                     // Almacenamiento de audio grabado (16 bits: de -32768 a 32767)
    this.pengine = new LpcPitchDetector(3*f_shift, f_shift, 8, sampleRate); 
    this.results = new double[13];
  }
  
public void detenGrabacion()
  {
    this.estado = false;
    this.rec.stop();
  }
  
@Override
public void run ()
{
    //  Captura de audio:
    rec.start();      // Comenzamos la captura
    try
      {
        while (estado) 
        {
            // Leemos el siguiente frame en samples:
            rec.readFrame(samples, f_shift);
            // Análisis de la ventana: resultado en results
            results = pengine.analyze(samples);
            
            }
        }
    catch(Exception e) { e.printStackTrace(); }
}
}
