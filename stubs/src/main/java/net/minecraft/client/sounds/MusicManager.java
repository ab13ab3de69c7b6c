// Stand-in for Minecraft's MusicManager (stubs/): the game's own background music.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;

public class MusicManager {
    private final SoundManager sounds;
    private SoundInstance current;

    public MusicManager(SoundManager sounds) {
        this.sounds = sounds;
    }

    /**
     * Always plays the game music; Minecraft's method takes the music as an argument.
     */
    public void startPlaying() {
        current = SimpleSoundInstance.forMusic(SoundEvents.MUSIC_GAME);
        sounds.play(current);
    }

    public void stopPlaying() {
        if (current != null) sounds.stop(current);
        current = null;
    }
}
