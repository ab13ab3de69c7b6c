package de.calvalor.absoluteafkcinema.client.music;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * A short stretch of silence, handed out once and then ended.
 */
final class SilenceAudioStream implements AudioStream {

    private static final AudioFormat FORMAT =
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100, 16, 2, 4, 44100, false);

    /** 44100 bytes of 16-bit stereo: a quarter of a second. */
    private static final int BYTES = 44100;

    private boolean done;

    @Override
    public AudioFormat getFormat() {
        return FORMAT;
    }

    @Override
    public ByteBuffer read(int wanted) {
        if (done) {
            return null;
        }
        // Set before allocating, so every later call returns null and the stream ends after one
        // chunk.
        done = true;

        // All zeros is silence, and a direct buffer is already zeroed.
        ByteBuffer out = ByteBuffer.allocateDirect(BYTES).order(ByteOrder.nativeOrder());
        // Moving the position to the end before flipping makes the whole zeroed buffer the
        // readable part.
        out.position(BYTES);
        return out.flip();
    }

    @Override
    public void close() {
    }
}
