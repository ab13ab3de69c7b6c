package de.calvalor.absoluteafkcinema.client.music;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** OGG bitstream packets: ID header, comment header, then audio packets only. */
final class OggPacketSource implements PacketSource {
    private final DataInputStream in;
    private final OpusHead head;
    private int[] segments = new int[0];
    private int segment;

    /**
     * Consumes the identification and comment packets, so next() returns audio only.
     */
    OggPacketSource(InputStream raw) throws IOException {
        in = new DataInputStream(raw);
        byte[] first = readPacket();
        // A stream with no packet at all is handed to parse as empty bytes rather than null.
        head = OpusHead.parse(first == null ? new byte[0] : first);
        // The comment header is only skipped, not parsed.
        byte[] tags = readPacket();
        if (tags == null) {
            throw new IOException("Opus stream ends after its header");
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
        return readPacket();
    }

    // One segment = one byte count in the page header; 255 bytes means "continues in the next segment".
    private byte[] readPacket() throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream(1024);
        while (true) {
            if (segment >= segments.length && !nextPage()) {
                // At end of stream a packet cut off mid-segment is still returned; null comes only
                // when nothing at all was read.
                return packet.size() > 0 ? packet.toByteArray() : null;
            }
            int size = segments[segment++];
            byte[] part = new byte[size];
            in.readFully(part);
            packet.write(part);
            // A segment of exactly 255 bytes always continues the packet. A packet whose length is
            // a multiple of 255 is closed by a 0-size segment, which returns here with nothing
            // added.
            if (size < 255) {
                return packet.toByteArray();
            }
        }
    }

    private boolean nextPage() throws IOException {
        byte[] magic = new byte[4];
        try {
            in.readFully(magic);
        } catch (EOFException end) {
            return false;
        }
        if (magic[0] != 'O' || magic[1] != 'g' || magic[2] != 'g' || magic[3] != 'S') {
            // No resync: a page that does not start where expected ends the stream with an error.
            throw new IOException("not an Ogg page");
        }
        // 22 bytes take the header from after the 4-byte magic up to its 27th byte, the segment
        // count. That is version 1, type 1, granule 8, serial 4, sequence 4 and crc 4.
        in.skipBytes(22); // version, type, granule, serial, sequence, crc
        int count = in.readUnsignedByte();
        segments = new int[count];
        for (int i = 0; i < count; i++) {
            segments[i] = in.readUnsignedByte();
        }
        segment = 0;
        return true;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
