package audio;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;

public class AudioCapture {

    private TargetDataLine _line;
    private AudioInputStream _istream;
    private AudioFileFormat.Type _type;
    private int _maxsizeframe; //tamaño máximo
    private byte[] byteBuffer;

    //**************************************************************************
    //getting Data Line
    public AudioCapture(int sampleRate, int maxFrameSize) {
        // Tamaño máximo del frame
        _maxsizeframe = maxFrameSize;

        // Obteniendo el formato
        int nbits_sample = 16;
        int nchannels = 1;
        int nbytesblock = nchannels * (nbits_sample / 8);
        boolean endianness = false; //little-endian

        AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                sampleRate, nbits_sample,
                nchannels, nbytesblock, sampleRate,
                endianness);
        // Obteniendo información de las líneas de la DataLine
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

        _line = null;
        try {
            // Obteniendo línea e inicializando.
            _line = (TargetDataLine) AudioSystem.getLine(info);
            _line.open(format);
        } catch (Exception e) {
            e.printStackTrace();
            System.runFinalization();
            JOptionPane.showMessageDialog(null,"¡Sistema en funcionamiento!\n Cierre las aplicaciones y trabaje una a la vez.");          
        };

        _type = AudioFileFormat.Type.WAVE;
        // Crear una nueva secuencia de entrada para iniciar la grabación

        _istream = new AudioInputStream(_line);
        byteBuffer = new byte[_maxsizeframe * 2];
    }

    //**************************************************************************
    //Iniciando la captura

    public void start() {
        _line.start();
    }
    //**************************************************************************
    // Deteniendo la captura y cerrando el flujo

    public void stop() {
        _line.stop();
        _line.close();
    }
    //**************************************************************************
    // Leer de la captura de Audio

    public void readFrame(short[] s, int nsamples) {
        try {
            // Leyendo 2 bytes por muestra
            this._istream.read(byteBuffer, 0, 2 * nsamples);
            // Convirtiendo bytes en shorts
            bytesToShorts(byteBuffer, s);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Comprobando si el linea de audio abierta
    public boolean isOpen() {
        return _line.isOpen();
    }
    //**************************************************************************
    // Conversion bytes en shorts
    private void bytesToShorts(byte[] b, short[] s) {
        for (int i = 0; i < b.length; i += 2) {
            int num = b[i + 1] & 0xff;
            num = num << 8 & 0xff00;
            num |= 0xff & b[i];
            s[i / 2] = (short) num;
        }
    }
}
