// Stand-in for Minecraft's SoundInstance (stubs/).
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    Identifier getLocation();
    WeighedSoundEvents getOrResolve(SoundManager manager);
    Sound getSound();
    float getVolume();
    boolean isLooping();
}
