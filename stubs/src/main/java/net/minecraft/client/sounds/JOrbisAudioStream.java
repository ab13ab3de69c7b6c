// Stand-in for Minecraft's JOrbisAudioStream (stubs/): decodes Ogg Vorbis to 16-bit PCM with jorbis.
package net.minecraft.client.sounds;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

public class JOrbisAudioStream implements AudioStream {
    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final Comment comment = new Comment();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    private final AudioFormat format;
    private boolean ended;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        sync.init();
        info.init();
        comment.init();
        if (!nextPage()) throw new IOException("not an Ogg stream");
        stream.init(page.serialno());
        stream.pagein(page);
        for (int headers = 0; headers < 3; ) {
            int got = stream.packetout(packet);
            if (got == 1) {
                if (info.synthesis_headerin(comment, packet) < 0) throw new IOException("not Vorbis");
                headers++;
            } else if (!nextPage()) {
                throw new IOException("Vorbis headers cut short");
            } else {
                stream.pagein(page);
            }
        }
        dsp.synthesis_init(info);
        block.init(dsp);
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    private boolean nextPage() throws IOException {
        while (true) {
            int got = sync.pageout(page);
            if (got == 1) return true;
            int at = sync.buffer(4096);
            int read = input.read(sync.data, at, 4096);
            if (read <= 0) return false;
            sync.wrote(read);
        }
    }

    @Override
    public AudioFormat getFormat() { return format; }

    @Override
    public ByteBuffer read(int size) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(Math.max(size, 4096) + 8192).order(ByteOrder.LITTLE_ENDIAN);
        float[][][] pcm = new float[1][][];
        int[] index = new int[info.channels];
        while (out.position() < size && !ended) {
            int samples;
            while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
                int n = Math.min(samples, (out.remaining() / 2) / info.channels);
                for (int i = 0; i < n; i++) {
                    for (int c = 0; c < info.channels; c++) {
                        float v = Math.max(-1f, Math.min(1f, pcm[0][c][index[c] + i]));
                        out.putShort((short) (v * 32767));
                    }
                }
                dsp.synthesis_read(n);
                if (out.remaining() < 2 * info.channels) return out.flip();
            }
            int got = stream.packetout(packet);
            if (got == 1) {
                if (block.synthesis(packet) == 0) dsp.synthesis_blockin(block);
            } else if (got == 0) {
                if (page.eos() != 0 || !nextPage()) {
                    ended = true;
                } else {
                    stream.pagein(page);
                }
            }
        }
        return out.position() == 0 ? null : out.flip();
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
