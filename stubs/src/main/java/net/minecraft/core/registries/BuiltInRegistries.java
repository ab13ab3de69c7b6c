// Stand-in for Minecraft's BuiltInRegistries (stubs/): the game's sound events and entity types.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        SoundEvents.bootstrap();
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {}
}
