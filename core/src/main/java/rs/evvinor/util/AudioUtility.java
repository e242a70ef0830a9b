package rs.evvinor.util;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

/**
 * Plays sounds.
 */
public class AudioUtility {

	/** Plays the stream on the default output, without waiting for it to end. */
	public static void playAudioStream(AudioInputStream audioStream) throws LineUnavailableException, java.io.IOException {
		Clip clip = AudioSystem.getClip();
		clip.addLineListener(e -> {
			if (e.getType() == LineEvent.Type.STOP)
				clip.close();
		});
		clip.open(audioStream);
		clip.start();
	}
}
