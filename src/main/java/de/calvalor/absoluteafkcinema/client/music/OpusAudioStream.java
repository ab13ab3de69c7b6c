package de.calvalor.absoluteafkcinema.client.music;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * Turns Opus packets into the PCM that the sound engine plays.
 *
 * Opus can only be decoded one whole packet at a time, so each request reads and decodes packets
 * until the buffer has no room left for another maximum-size frame.
 */
final class OpusAudioStream implements AudioStream {

    /** Opus always decodes to 48 kHz, whatever the original sample rate was. */
    private static final int RATE = 48000;
    /** The largest frame Opus can describe: 120 ms. */
    private static final int MAX_FRAME = 5760;

    private final PacketSource source;
    private final OpusDecoder decoder;
    private final AudioFormat format;
    /** The decoded frame, reused for every packet. */
    private final short[] frame;
    private final int channels;

    /** Samples per channel still to throw away: the pre-skip only applies once, at the start. */
    private int skipLeft;

    /** Packets that would not decode. Counted so a stream of them is reported once instead of per packet. */
    private int broken;

    /** True once the source has ended; nothing more will ever come out. */
    private boolean ended;

    OpusAudioStream(PacketSource source) throws IOException {
        this.source = source;
        this.channels = source.channels();
        try {
            this.decoder = new OpusDecoder(RATE, channels);
        } catch (OpusException e) {
            throw new IOException("Opus decoder refused " + channels + " channel(s)", e);
        }
        // Signed 16-bit little-endian PCM.
        this.format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, RATE, 16, channels, channels * 2, RATE, false);
        // Room for the largest frame in every channel, interleaved: 5760 samples times 2 channels
        // is 11520 shorts for stereo.
        this.frame = new short[MAX_FRAME * channels];
        this.skipLeft = source.preSkip();
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int wanted) throws IOException {
        if (ended) return null;

        // Make the tail big enough for one more maximum-size frame: without this, a frame could
        // be decoded into space the buffer no longer has.
        int room = Math.max(wanted, MAX_FRAME * channels * 2);
        ByteBuffer out = ByteBuffer.allocateDirect(room).order(ByteOrder.nativeOrder());

        // Stops as soon as one more maximum frame might not fit, so a call can return less than
        // wanted but never overflows.
        while (out.remaining() >= MAX_FRAME * channels * 2) {
            byte[] packet = source.next();
            if (packet == null) {
                ended = true;
                break;
            }
            // Empty packets carry no audio and are not counted as broken.
            if (packet.length == 0) continue;
            int samples;
            try {
                // Returns samples per channel, not total; the interleaved shorts written are
                // samples times channels.
                samples = decoder.decode(packet, 0, packet.length, frame, 0, MAX_FRAME, false);
            } catch (OpusException | RuntimeException e) {
                // One damaged packet should not silence the rest of the song.
                if (broken++ == 0) AbsoluteAfkCinema.LOGGER.warn("Damaged Opus packet: {}", e.toString());
                continue;
            }

            int from = 0;
            // The pre-skip can span several packets: with a pre-skip of 312 and 960-sample
            // packets, the first packet loses 312 and later ones lose nothing.
            if (skipLeft > 0) {
                int drop = Math.min(skipLeft, samples);
                skipLeft -= drop;
                from = drop;
            }
            // Starts past the dropped samples of every channel, so a skip never splits a
            // left/right pair.
            for (int i = from * channels; i < samples * channels; i++) out.putShort(frame[i]);
        }

        // Reached when the source ended before any audio was written; a second read after that
        // also returns null.
        if (out.position() == 0) {
            ended = true;
            return null;
        }
        // flip, not rewind: rewind would keep a limit that stops short of what was written.
        return out.flip();
    }

    @Override
    public void close() throws IOException {
        if (broken > 0) {
            AbsoluteAfkCinema.LOGGER.warn("{} damaged Opus packet(s) were skipped", broken);
        }
        // Closing the stream closes the source, which owns the underlying input.
        source.close();
    }
}
