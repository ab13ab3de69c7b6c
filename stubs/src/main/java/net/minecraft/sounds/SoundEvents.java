// Stand-in for Minecraft's SoundEvents (stubs/): a few of the game's sound events, discs among them.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = event("ui.button.click");
    public static final SoundEvent MUSIC_GAME = event("music.game");
    public static final SoundEvent MUSIC_DISC_CAT = event("music_disc.cat");
    public static final SoundEvent MUSIC_DISC_BLOCKS = event("music_disc.blocks");

    private SoundEvents() {}

    private static SoundEvent event(String name) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }

    /** Registers every event; called once by the registry. */
    public static void bootstrap() {
        for (SoundEvent e : new SoundEvent[] {UI_BUTTON_CLICK, MUSIC_GAME, MUSIC_DISC_CAT, MUSIC_DISC_BLOCKS}) {
            BuiltInRegistries.SOUND_EVENT.register(e.location(), e);
        }
    }
}
