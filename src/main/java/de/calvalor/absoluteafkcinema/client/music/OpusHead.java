package de.calvalor.absoluteafkcinema.client.music;

import java.io.IOException;

/**
 * The identification header every Opus stream starts with.
 *
 * It carries the channel count and the pre-skip, and both are needed before any audio can be
 * decoded: the count sizes every buffer downstream, and the pre-skip is the number of samples
 * at the start that must be thrown away.
 */
record OpusHead(int channels, int preSkip) {

    /** "OpusHead". */
    private static final byte[] MAGIC = {'O', 'p', 'u', 's', 'H', 'e', 'a', 'd'};

    /** Returns true when {@code data} carries an identification header at {@code at}. */
    static boolean looksLikeHead(byte[] data, int at) {
        if (data == null || data.length < at + MAGIC.length) return false;
        for (int i = 0; i < MAGIC.length; i++) if (data[at + i] != MAGIC[i]) return false;
        return true;
    }

    static OpusHead parse(byte[] p) throws IOException {
        // Twelve bytes are the minimum that holds the magic, version, channel count and pre-skip.
        if (!looksLikeHead(p, 0) || p.length < 12) throw new IOException("no OpusHead");
        // Read unsigned, so a byte of 0xFF is 255 and fails the range check rather than turning
        // negative.
        int channels = p[9] & 0xFF;
        // The pre-skip is stored little-endian in bytes 10 and 11: 0x38 then 0x01 gives 312.
        int preSkip = (p[10] & 0xFF) | ((p[11] & 0xFF) << 8);
        if (channels < 1 || channels > 2) {
            // Only mono and stereo are accepted.
            throw new IOException("Opus with " + channels + " channels, which the sound engine cannot use");
        }
        return new OpusHead(channels, preSkip);
    }
}
