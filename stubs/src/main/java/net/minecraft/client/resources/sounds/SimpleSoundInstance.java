// Stand-in for Minecraft's SimpleSoundInstance (stubs/).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent event, SoundSource source, float volume) {
        super(event, source, RandomSource.create());
        this.volume = volume;
        this.relative = true;
    }

    /**
     * The pitch argument is ignored in this stub, whereas Minecraft applies it.
     */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        return new SimpleSoundInstance(event, SoundSource.UI, 0.25F);
    }

    public static SimpleSoundInstance forMusic(SoundEvent event) {
        return new SimpleSoundInstance(event, SoundSource.MUSIC, 1.0F);
    }
}
