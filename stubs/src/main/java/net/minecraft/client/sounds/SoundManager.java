// Stand-in for Minecraft's SoundManager and sound engine (stubs/): sound events come from each
// namespace's sounds.json; a playing sound really pulls a tick's worth of PCM from its stream each
// tick and stays active until the stream ends.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.Assets;
import net.minecraft.util.valueproviders.ConstantFloat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundEngine");

    private final Map<Identifier, WeighedSoundEvents> registry = new HashMap<>();
    private final Map<SoundInstance, Channel> playing = new LinkedHashMap<>();
    private final SoundBufferLibrary buffers = new SoundBufferLibrary();

    /** A playing sound: its stream, and how much audio it has delivered and owes. */
    private static final class Channel {
        final AudioStream stream;
        final Identifier file;
        long delivered;
        long due;

        Channel(AudioStream stream, Identifier file) {
            this.stream = stream;
            this.file = file;
        }
    }

    public SoundManager() {
        for (String ns : Assets.namespaces()) {
            try (InputStream in = Assets.open(ns, "sounds.json")) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> event : json.entrySet()) {
                    Identifier id = Identifier.fromNamespaceAndPath(ns, event.getKey());
                    // The subtitle is always null in this stub, whereas Minecraft reads it from
                    // the event's subtitle key in sounds.json.
                    WeighedSoundEvents sounds = new WeighedSoundEvents(id, null);
                    for (JsonElement s : event.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                        sounds.addSound(sound(ns, s));
                    }
                    registry.put(id, sounds);
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Broken sounds.json in {}: {}", ns, e.toString());
            }
        }
    }

    private static Sound sound(String ns, JsonElement s) {
        String name = s.isJsonObject() ? s.getAsJsonObject().get("name").getAsString() : s.getAsString();
        boolean stream = s.isJsonObject() && s.getAsJsonObject().has("stream") && s.getAsJsonObject().get("stream").getAsBoolean();
        int weight = s.isJsonObject() && s.getAsJsonObject().has("weight") ? s.getAsJsonObject().get("weight").getAsInt() : 1;
        Identifier id = Identifier.tryParse(name.contains(":") ? name : ns + ":" + name);
        // Only name, stream and weight are read here; volume, pitch, type, preload and
        // attenuation_distance keep fixed values, whereas Minecraft reads each of them from
        // sounds.json.
        return new Sound(id, ConstantFloat.of(1), ConstantFloat.of(1), weight, Sound.Type.FILE, stream, false, 16);
    }

    public WeighedSoundEvents getSoundEvent(Identifier location) {
        return registry.get(location);
    }

    /**
     * The sound source and volume are never applied in this stub, whereas Minecraft's engine
     * scales each sound by its category's volume setting.
     */
    public void play(SoundInstance instance) {
        WeighedSoundEvents events = instance.getOrResolve(this);
        Sound sound = instance.getSound();
        if (events == null || sound == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", instance.getLocation());
            return;
        }
        Identifier file = sound.getPath();
        try {
            playing.put(instance, new Channel(buffers.getStream(file, instance.isLooping()), file));
        } catch (IOException e) {
            LOGGER.warn("Failed to open stream {}: {}", file, e.toString());
        }
    }

    public boolean isActive(SoundInstance instance) {
        return playing.containsKey(instance);
    }

    public void stop(SoundInstance instance) {
        Channel channel = playing.remove(instance);
        if (channel != null) close(instance, channel);
    }

    /** One tick: tickable sounds are ticked, then each stream is asked for a tick's worth of audio. */
    public void tick() {
        for (Map.Entry<SoundInstance, Channel> e : List.copyOf(playing.entrySet())) {
            SoundInstance instance = e.getKey();
            Channel channel = e.getValue();
            if (instance instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    stop(instance);
                    continue;
                }
            }
            try {
                AudioFormat format = channel.stream.getFormat();
                int perTick = Math.max(1, Math.round(format.getFrameRate() / 20) * format.getFrameSize());
                channel.due += perTick;
                while (channel.delivered < channel.due) {
                    ByteBuffer pcm = channel.stream.read(perTick);
                    if (pcm == null) {
                        stop(instance);
                        break;
                    }
                    channel.delivered += pcm.remaining();
                }
            } catch (IOException | RuntimeException ex) {
                LOGGER.warn("Stream {} broke: {}", channel.file, ex.toString());
                stop(instance);
            }
        }
    }

    private static void close(SoundInstance instance, Channel channel) {
        AudioFormat format = channel.stream.getFormat();
        LOGGER.info("Finished {}: {} s of audio", instance.getLocation(),
                String.format(Locale.ROOT, "%.1f", channel.delivered / (double) (format.getFrameSize() * format.getFrameRate())));
        try {
            channel.stream.close();
        } catch (IOException ignored) {
        }
    }

    /** What is playing, with the volume each sound asks for. */
    public List<String> describePlaying() {
        List<String> out = new ArrayList<>();
        playing.forEach((instance, channel) -> out.add(String.format(Locale.ROOT, "%s (%s, volume %.2f)",
                instance.getLocation(), channel.file, instance.getVolume())));
        return out;
    }
}
