// Stand-in for Minecraft's AbstractSoundInstance (stubs/).
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound sound;
    protected WeighedSoundEvents soundEvent;
    protected final SoundSource source;
    protected final Identifier location;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected boolean looping;
    protected int delay;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = event.location();
        this.source = source;
        this.random = random;
    }

    @Override
    public Identifier getLocation() { return location; }

    @Override
    public WeighedSoundEvents getOrResolve(SoundManager manager) {
        soundEvent = manager.getSoundEvent(location);
        // An unknown event leaves sound null in this stub, whereas Minecraft uses a placeholder
        // empty sound.
        sound = soundEvent == null ? null : soundEvent.getSound(random);
        return soundEvent;
    }

    @Override
    public Sound getSound() { return sound; }

    /**
     * Minecraft also scales this by the chosen sound's own volume, which this stub does not.
     */
    @Override
    public float getVolume() { return volume; }

    @Override
    public boolean isLooping() { return looping; }
}
