package de.calvalor.absoluteafkcinema.client.music;

import java.io.Closeable;
import java.io.IOException;

/**
 * The part of a container that differs between formats: where the packets and the stream's
 * parameters come from. The decoding around it is the same whichever container the packets
 * were cut out of.
 *
 * These are Opus packets and nothing else - already unwrapped from the container.
 */
interface PacketSource extends Closeable {

    /** The stream's channel count, from its identification header. */
    int channels();

    /** Samples to discard once at the start, per channel. */
    int preSkip();

    /**
     * The next packet, or null at the end of the track.
     *
     * @throws IOException when the data can no longer be made sense of
     */
    byte[] next() throws IOException;
}
