// Stand-in for net.gotev.speech (see Speech): declared by Speech.startListening.
package net.gotev.speech;

public class GoogleVoiceTypingDisabledException extends Exception {
}
