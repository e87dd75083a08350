// Stand-in for net.gotev.speech (see Speech): the device has no speech recognizer.
package net.gotev.speech;

public class SpeechRecognitionNotAvailable extends Exception {
}
