package de.calvalor.absoluteafkcinema.client.music;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Takes the Opus packets out of a WebM audio track.
 *
 * A track whose codec is something other than Opus is rejected rather than played as noise.
 *
 * Read in one pass, front to back.
 */
final class WebmPacketSource implements PacketSource {

    // Element IDs as they appear in the file: each includes the class bits in its leading byte.
    private static final long SEGMENT = 0x18538067;
    private static final long TRACKS = 0x1654AE6B;
    private static final long TRACK_ENTRY = 0xAE;
    private static final long AUDIO = 0xE1;
    private static final long CLUSTER = 0x1F43B675;
    private static final long BLOCK_GROUP = 0xA0;
    private static final long TRACK_NUMBER = 0xD7;
    private static final long TRACK_TYPE = 0x83;
    private static final long CODEC_ID = 0x86;
    private static final long CODEC_PRIVATE = 0x63A2;
    private static final long SIMPLE_BLOCK = 0xA3;
    private static final long BLOCK = 0xA1;

    /** The size readSize reports for an element of unknown size. */
    private static final long OPEN_ENDED = -1;

    private final InputStream in;
    private final String name;
    private long position;

    /** Where each open element stops, innermost first. */
    private final Deque<Long> ends = new ArrayDeque<>();

    /** Frames taken out of a block but not yet handed on. */
    private final Deque<byte[]> ready = new ArrayDeque<>();

    private OpusHead head;
    private long audioTrack = -1;
    private long lastTrackNumber = -1;
    private String codec = "";
    private boolean warnedAboutLacing;
    private boolean ended;

    WebmPacketSource(InputStream raw, String name) throws IOException {
        this.in = raw;
        this.name = name;

        // Walk the file until the OpusHead turns up.
        while (head == null && !ended) {
            step();
        }
        if (head == null) {
            throw new IOException("no Opus track in " + name);
        }
        if (!codec.isEmpty() && !codec.startsWith("A_OPUS")) {
            throw new IOException(name + " holds " + codec + ", and only Opus can be decoded here");
        }
    }

    @Override
    public int channels() {
        return head.channels();
    }

    @Override
    public int preSkip() {
        return head.preSkip();
    }

    @Override
    public byte[] next() throws IOException {
        while (ready.isEmpty() && !ended) {
            step();
        }
        return ready.poll();
    }

    /** Reads one element header and reacts to it - descending into it, reading it, or skipping past it. */
    private void step() throws IOException {
        // Close the elements whose end has been passed.
        while (!ends.isEmpty() && ends.peek() != Long.MAX_VALUE && ends.peek() <= position) {
            ends.pop();
        }

        long id = readId();
        if (id < 0) {
            ended = true;
            return;
        }
        long size = readSize();
        // Computed after readSize, so the size counts from the first byte past the header.
        long end = size == OPEN_ENDED ? Long.MAX_VALUE : position + size;

        // Containers are climbed into - another element follows right after their header.
        if (id == SEGMENT || id == TRACKS || id == TRACK_ENTRY || id == AUDIO || id == CLUSTER || id == BLOCK_GROUP) {
            ends.push(end);
            return;
        }
        if (size == OPEN_ENDED) {
            // An unknown size anywhere but on a container has no end to skip to.
            ended = true;
            return;
        }

        if (id == CODEC_ID) {
            codec = new String(read(size), StandardCharsets.US_ASCII).trim();
        } else if (id == CODEC_PRIVATE) {
            // For an Opus track this is the OpusHead packet itself.
            byte[] data = read(size);
            // Only CodecPrivate data that starts with the OpusHead magic sets the head; others are
            // ignored.
            if (OpusHead.looksLikeHead(data, 0)) head = OpusHead.parse(data);
        } else if (id == TRACK_NUMBER) {
            lastTrackNumber = unsigned(read(size));
        } else if (id == TRACK_TYPE) {
            // 2 is audio. The type is tied to the last track number read before it.
            byte[] data = read(size);
            // Only the first byte is looked at: a track type of 2 marks audio, tied to the track
            // number read earlier in the same entry.
            if (data.length > 0 && data[0] == 2) audioTrack = lastTrackNumber;
        } else if (id == SIMPLE_BLOCK || id == BLOCK) {
            // Until the audio track is known, blocks of every track are taken.
            frames(read(size));
        } else {
            skip(size);
        }
    }

    /** Takes the frames out of one block and shelves them for {@link #next()}. */
    private void frames(byte[] block) {
        if (block.length < 4) return;
        // A block's track number is a vint of its own - the same length-coded number as every
        // element size - followed by two bytes of timing and one flags byte.
        int track = lengthOf(block[0]);
        // While the audio track is still unknown, blocks of every track pass this check.
        if (audioTrack >= 0 && vint(Arrays.copyOf(block, track)) != audioTrack) return;
        // The frames start after the track number, two timing bytes and the flags byte.
        int at = track + 2 + 1;

        // Bits 1 and 2 of the flags byte give the lacing: 0 none, 4 fixed-size, the rest
        // unsupported here.
        int lacing = block[track + 2] & 0x06;
        if (lacing == 0) {
            // No lacing: one frame.
            ready.add(Arrays.copyOfRange(block, at, block.length));
            return;
        }
        // The frame count, minus one.
        int count = (block[at++] & 0xFF) + 1;
        // Fixed lacing needs the remaining bytes to split evenly: 600 bytes with a count of 3
        // gives frames of 200.
        if (lacing == 4 && count > 0 && (block.length - at) % count == 0) {
            // Fixed-size lacing: that many equal frames.
            int each = (block.length - at) / count;
            for (int i = 0; i < count; i++) ready.add(Arrays.copyOfRange(block, at + i * each, at + (i + 1) * each));
            return;
        }
        // Xiph and EBML lacing are not unpicked; warn once instead of once per block.
        if (!warnedAboutLacing) {
            warnedAboutLacing = true;
            AbsoluteAfkCinema.LOGGER.warn("{} packs several frames per block in a way this reader does not unpick - parts of it will be missing", name);
        }
    }

    /** Reads an element header's ID, marker bit included. -1 at the end. */
    private long readId() throws IOException {
        int b = read();
        if (b < 0) return -1;
        long id = b;
        for (int n = lengthOf((byte) b) - 1; n > 0; n--) {
            b = read();
            if (b < 0) return -1;
            id = id << 8 | b;
        }
        return id;
    }

    /** Reads an element header's length. All value bits set means "unknown", which is OPEN_ENDED. */
    private long readSize() throws IOException {
        int b = read();
        if (b < 0) return -1;
        int n = lengthOf((byte) b);
        // For a size the length bit is only the marker for how long it is, so it is filtered out.
        long value = b & (0xFF >> n);
        // The value bits of every byte must be all ones for the size to be unknown; a single 0xFF
        // byte is unknown, 0x7F alone is not.
        boolean open = value == (0xFF >> n);
        for (int i = n - 1; i > 0; i--) {
            b = read();
            if (b < 0) return -1;
            open &= b == 0xFF;
            value = value << 8 | b;
        }
        return open ? OPEN_ENDED : value;
    }

    /** How many bytes a length-coded number starting with {@code first} takes. */
    private static int lengthOf(byte first) {
        int b = first & 0xFF;
        // Counts the leading zeros within the byte, plus one: 0x1A gives 4, 0x81 gives 1. An
        // all-zero byte is read as 8.
        return (b == 0 ? 8 : Integer.numberOfLeadingZeros(b) - 23);
    }

    /**
     * Reads a length-coded number out of a byte array, with the length marker bit dropped -
     * used for the track number at the start of a block.
     */
    private static long vint(byte[] bytes) {
        if (bytes.length == 0) return -1;
        long value = bytes[0] & 0xFF & (0xFF >> lengthOf(bytes[0]));
        for (int i = 1; i < bytes.length; i++) value = value << 8 | (bytes[i] & 0xFF);
        return value;
    }

    /** A big-endian unsigned number. */
    private static long unsigned(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) value = value << 8 | (b & 0xFF);
        return value;
    }

    private int read() throws IOException {
        int b = in.read();
        if (b >= 0) position++;
        return b;
    }

    private byte[] read(long size) throws IOException {
        // Caps the allocation a damaged file could ask for.
        if (size < 0 || size > 16 * 1024 * 1024) throw new IOException("element of " + size + " bytes in " + name);
        byte[] out = new byte[(int) size];
        int done = 0;
        while (done < out.length) {
            int got = in.read(out, done, out.length - done);
            if (got < 0) throw new EOFException();
            done += got;
        }
        // Keeps position in step with the bytes consumed, so that the element ends pushed in
        // step() close at the right place.
        position += out.length;
        return out;
    }

    private void skip(long size) throws IOException {
        long left = size;
        while (left > 0) {
            long got = in.skip(left);
            // Reading one byte tells a stalled skip apart from the end of the input.
            if (got <= 0) {
                // skip giving nothing is not the same as the stream being over.
                if (read() < 0) {
                    ended = true;
                    return;
                }
                left--;
                continue;
            }
            position += got;
            left -= got;
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
