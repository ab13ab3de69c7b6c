// Stand-in for Minecraft's SoundBufferLibrary (stubs/): opens the stream of a sound file among the assets.
package net.minecraft.client.sounds;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.Assets;

public class SoundBufferLibrary {
    public AudioStream getStream(Identifier location, boolean looping) throws IOException {
        InputStream in = Assets.open(location.getNamespace(), location.getPath());
        if (in == null) throw new FileNotFoundException(location.toString());
        // The looping flag is ignored here, while Minecraft wraps a looping sound's stream so it
        // starts over at the end.
        return new JOrbisAudioStream(new BufferedInputStream(in));
    }
}
