package de.calvalor.absoluteafkcinema.client.music;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import net.minecraft.client.sounds.AudioStream;

/**
 * A file as produced by Decoders, served to the sound system in the format the stream announces.
 * No conversion happens here.
 */
public final class FileAudioStream implements AudioStream {
	/* the smallest number of bytes read per call */
	private static final int MIN_CHUNK = 64 * 1024 / 2;

	/**
	 * Owned by this stream and closed in close().
	 */
	private final AudioInputStream source;
	private final AudioFormat format;

	public FileAudioStream(AudioInputStream source) {
		this.source = source;
		/* read once; it cannot change mid-file */
		this.format = source.getFormat();
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public ByteBuffer read(int wanted) throws IOException {
		// At least MIN_CHUNK (32768) bytes are read, even when less is wanted, so small requests
		// still fetch sizeable blocks.
		byte[] buffer = new byte[Math.max(MIN_CHUNK, wanted)];
		int filled = 0;
		while (filled < buffer.length) {
			int got = source.read(buffer, filled, buffer.length - filled);
			/* end of the stream */
			if (got <= 0) break;
			/* a short read is not the end; keep filling */
			filled += got;
		}
		/* never split a frame */
		int frame = Math.max(1, format.getFrameSize());
		// For example, with 4-byte stereo frames, 32770 filled bytes become 32768.
		filled -= filled % frame;
		/* null is the end-of-stream signal */
		if (filled <= 0) return null;
		/* the sound system takes direct buffers in native byte order */
		ByteBuffer out = ByteBuffer.allocateDirect(filled).order(ByteOrder.nativeOrder());
		// The bytes are copied out because the sound system needs a direct buffer, and a heap
		// array cannot be handed over as one.
		out.put(buffer, 0, filled);
		out.flip();
		return out;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
