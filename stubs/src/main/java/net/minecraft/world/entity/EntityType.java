// Stand-in for Minecraft's EntityType (stubs/): the kinds of entity in the built world.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    /**
     * Only six of the game's many types exist here.
     */
    public static final EntityType<Entity> PLAYER = create("player", 0.6, 1.8);
    public static final EntityType<Entity> COW = create("cow", 0.9, 1.4);
    public static final EntityType<Entity> SHEEP = create("sheep", 0.9, 1.3);
    public static final EntityType<Entity> VILLAGER = create("villager", 0.6, 1.95);
    public static final EntityType<Entity> ZOMBIE = create("zombie", 0.6, 1.95);
    public static final EntityType<Entity> BAT = create("bat", 0.5, 0.9);

    private final String name;
    final double width;
    final double height;

    private EntityType(String name, double width, double height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    private static EntityType<Entity> create(String name, double width, double height) {
        return new EntityType<>(name, width, height);
    }

    /** Registers every type; called once by the registry. */
    public static void bootstrap() {
        for (EntityType<?> type : new EntityType<?>[] {PLAYER, COW, SHEEP, VILLAGER, ZOMBIE, BAT}) {
            BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(type.name), type);
        }
    }

    public String toShortString() { return name; }
}
