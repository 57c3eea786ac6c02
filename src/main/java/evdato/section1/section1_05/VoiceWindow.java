package evdato.section1.section1_05;

// Ventana de voz de la seccion 1 que RecorderThread recibe (sus ventanas no estan en este proyecto)
public class VoiceWindow {
}
