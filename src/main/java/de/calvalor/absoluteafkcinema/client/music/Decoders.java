package de.calvalor.absoluteafkcinema.client.music;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Opens music files and turns them into PCM the sound system can take.
 *
 * javax.sound is asked first; when it cannot read a file, the optional MP3 and FLAC readers
 * loaded below are tried. Whatever a decoder hands back is then converted to signed 16 bit
 * little-endian mono or stereo if it is not already that.
 */
public final class Decoders {
	/** File extensions that may enter the playlist. */
	public static final List<String> EXTENSIONS = List.of(
			"ogg", "oga", "mp3", "wav", "wave", "flac",
			"opus", "weba", "webm",
			"aiff", "aif", "aifc", "au", "snd", "m4a", "aac", "wma");

	/**
	 * Instantiated by name, so these codecs are only used when their jars are on the classpath.
	 */
	private static final String[] READER_CLASSES = {
			/* AudioFileReaders (file → stream) */
			"javazoom.spi.mpeg.sampled.file.MpegAudioFileReader",
			"org.jflac.sound.spi.FlacAudioFileReader"
	};
	private static final String[] CONVERTER_CLASSES = {
			/* FormatConversionProviders (stream → other format) */
			"javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider",
			"org.jflac.sound.spi.FlacFormatConversionProvider"
	};

	/**
	 * Only the classes that could be instantiated are kept, in the listed order, and that order is
	 * also the order they are tried in. Both lists are immutable.
	 */
	private static final List<AudioFileReader> READERS = load(READER_CLASSES, AudioFileReader.class);
	private static final List<FormatConversionProvider> CONVERTERS = load(CONVERTER_CLASSES, FormatConversionProvider.class);
	private static final boolean OPUS = present("io.github.jaredmdobson.concentus.OpusDecoder");

	private Decoders() {
	}

	public static boolean looksLikeMusic(Path path) {
		return EXTENSIONS.contains(extension(path));
	}

	public static String extension(Path path) {
		String name = path.getFileName().toString();
		int dot = name.lastIndexOf('.');
		// For example, "Song.MP3" gives "mp3", and a name without a dot gives "". Only the text
		// after the last dot counts, so "a.tar.mp3" gives "mp3".
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	/** The Ogg extensions: .ogg and .oga. */
	public static boolean isOggFile(Path path) {
		String ext = extension(path);
		return ext.equals("ogg") || ext.equals("oga");
	}

	/** The Opus container extensions: .opus, .weba and .webm. */
	public static boolean isOpusContainer(Path path) {
		String ext = extension(path);
		return ext.equals("opus") || ext.equals("weba") || ext.equals("webm");
	}

	/** Whether the Concentus Opus decoder is on the classpath. */
	public static boolean hasOpus() {
		return OPUS;
	}

	/**
	 * Opens any supported file as PCM the sound system can actually take, or returns null.
	 *
	 * The caller owns the returned stream and must close it.
	 */
	public static AudioInputStream open(Path path) {
		Thread thread = Thread.currentThread();
		ClassLoader before = thread.getContextClassLoader();
		/* the audio service lookups go through the context class loader */
		thread.setContextClassLoader(Decoders.class.getClassLoader());
		AudioInputStream source = null;
		try {
			source = openRaw(path);
			if (source == null) {
				AbsoluteAfkCinema.LOGGER.warn("Nothing here can decode {} - skipping it", path.getFileName());
				return null;
			}
			AudioInputStream converted = toPcm(source);
			if (converted == null) {
				AbsoluteAfkCinema.LOGGER.warn("{} is {}, which the sound system cannot take - skipping it",
						path.getFileName(), describe(source.getFormat()));
				return null;
			}
			/* the returned stream is or wraps the source, so it must stay open */
			source = null;
			return converted;
		} catch (IOException | IllegalArgumentException e) {
			AbsoluteAfkCinema.LOGGER.warn("Could not read {}: {}", path.getFileName(), e.toString());
			return null;
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (IOException ignored) {
				}
			}
			// This runs in finally, so the caller's loader is restored on every return path,
			// including the null returns.
			thread.setContextClassLoader(before);
		}
	}

	private static AudioInputStream openRaw(Path path) throws IOException {
		// Every attempt opens a fresh stream, because a reader that rejected the file may already
		// have consumed bytes.
		InputStream first = buffered(path);
		try {
			return AudioSystem.getAudioInputStream(first);
		} catch (UnsupportedAudioFileException known) {
			/* javax.sound cannot read it; fall through to the optional readers */
			first.close();
		} catch (IOException failure) {
			first.close();
			throw failure;
		}
		// The first reader that accepts the file wins. Any other failure moves on to the next
		// reader instead of aborting.
		for (AudioFileReader reader : READERS) {
			InputStream in = buffered(path);
			try {
				return reader.getAudioInputStream(in);
			} catch (UnsupportedAudioFileException notThis) {
				in.close();
			} catch (IOException | RuntimeException failure) {
				/* a failing reader must not stop the others from being tried */
				in.close();
				AbsoluteAfkCinema.LOGGER.debug("{} refused {}: {}", reader.getClass().getSimpleName(), path.getFileName(), failure.toString());
			}
		}
		return null;
	}

	private static InputStream buffered(Path path) throws IOException {
		return new BufferedInputStream(Files.newInputStream(path), 64 * 1024);
	}

	/**
	 * Whatever came out of the decoder, the sound system takes precisely what it asks for: signed
	 * 16 bit little-endian, one or two channels. If it already is that, it is passed through;
	 * otherwise it is converted, and if no conversion works, null is returned.
	 */
	private static AudioInputStream toPcm(AudioInputStream in) {
		if (fits(in.getFormat())) {
			return in;
		}
		/* 1) Convert straight to 16 bit at the source's rate. */
		AudioInputStream direct = convert(in, 16);
		if (direct != null) {
			return direct;
		}
		/* 2) Otherwise unpack to any usable signed PCM first, and convert that. */
		AudioInputStream raw = anyPcm(in);
		if (raw == null) {
			return null;
		}
		if (fits(raw.getFormat())) {
			return raw;
		}
		// If narrowing fails, raw is closed here. The source it wraps is closed by open().
		AudioInputStream narrowed = convert(raw, 16);
		if (narrowed == null) {
			close(raw);
		}
		return narrowed;
	}

	private static AudioInputStream convert(AudioInputStream in, int bits) {
		AudioFormat src = in.getFormat();
		if (src.getChannels() < 1) {
			return null;
		}
		/* an unknown rate falls back to 44100 Hz */
		float rate = src.getSampleRate() > 0 ? src.getSampleRate() : 44100f;
		/* keep mono and stereo as they are; more channels try stereo first, then mono */
		for (int channels : src.getChannels() <= 2 ? new int[] {src.getChannels()} : new int[] {2, 1}) {
			AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
					rate, bits, channels, channels * bits / 8, rate, false);
			// javax.sound's own providers are asked before the optionally loaded ones.
			if (AudioSystem.isConversionSupported(target, src)) {
				return AudioSystem.getAudioInputStream(target, in);
			}
			for (FormatConversionProvider provider : CONVERTERS) {
				if (provider.isConversionSupported(target, src)) {
					return provider.getAudioInputStream(target, in);
				}
			}
		}
		return null;
	}

	private static AudioInputStream anyPcm(AudioInputStream in) {
		AudioFormat src = in.getFormat();
		// Any signed PCM the provider offers is accepted, provided usable() passes. It does not
		// need to be 16 bit yet, because toPcm narrows it afterwards.
		for (FormatConversionProvider provider : CONVERTERS) {
			for (AudioFormat target : provider.getTargetFormats(AudioFormat.Encoding.PCM_SIGNED, src)) {
				if (usable(target)) {
					return provider.getAudioInputStream(target, in);
				}
			}
		}
		for (AudioFormat target : AudioSystem.getTargetFormats(AudioFormat.Encoding.PCM_SIGNED, src)) {
			if (usable(target)) {
				return AudioSystem.getAudioInputStream(target, in);
			}
		}
		return null;
	}

	/**
	 * The format needs one or two channels, a known rate, and whole bytes per sample. So 24 bit
	 * passes, while 12 bit or an unknown size (-1) fails.
	 */
	private static boolean usable(AudioFormat f) {
		return f.getChannels() >= 1 && f.getChannels() <= 2
				&& f.getSampleRate() > 0
				&& f.getSampleSizeInBits() > 0 && f.getSampleSizeInBits() % 8 == 0;
	}

	/** Signed 16 bit little-endian, mono or stereo. */
	private static boolean fits(AudioFormat f) {
		return f.getEncoding() == AudioFormat.Encoding.PCM_SIGNED
				&& f.getSampleSizeInBits() == 16
				&& !f.isBigEndian()
				&& (f.getChannels() == 1 || f.getChannels() == 2);
	}

	private static boolean present(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ReflectiveOperationException | LinkageError e) {
			AbsoluteAfkCinema.LOGGER.debug("No {} in this build: {}", name, e.toString());
			return false;
		}
	}

	private static <T> List<T> load(String[] names, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (String cls : names) {
			try {
				found.add(type.cast(Class.forName(cls).getDeclaredConstructor().newInstance()));
			} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
				/* absent codecs are simply skipped */
				AbsoluteAfkCinema.LOGGER.debug("No {} in this build: {}", cls, e.toString());
			}
		}
		return List.copyOf(found);
	}

	private static void close(AudioInputStream stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException ignored) {
		}
	}

	private static String describe(AudioFormat f) {
		return f.getChannels() + " channel" + (f.getChannels() == 1 ? "" : "s")
				+ " at " + Math.round(f.getSampleRate()) + " Hz, " + f.getEncoding();
	}
}
