// Stand-in for Minecraft's WeighedSoundEvents (stubs/): the weighted sounds of one event.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> sounds = new ArrayList<>();

    /**
     * Location and subtitle are dropped in this stub; Minecraft keeps the subtitle as a
     * translatable text.
     */
    public WeighedSoundEvents(Identifier location, String subtitle) {
    }

    public void addSound(Sound sound) { sounds.add(sound); }

    public int getWeight() {
        int sum = 0;
        for (Sound s : sounds) sum += s.getWeight();
        return sum;
    }

    public Sound getSound(RandomSource random) {
        int total = getWeight();
        if (total <= 0) return null;
        int r = random.nextInt(total);
        for (Sound s : sounds) {
            r -= s.getWeight();
            if (r < 0) return s;
        }
        return null;
    }
}
