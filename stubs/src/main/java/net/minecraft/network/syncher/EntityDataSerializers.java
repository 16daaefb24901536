// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the tracked value kinds (plain, written from the mod's calls).
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = value -> value;
    public static final EntityDataSerializer<Boolean> BOOLEAN = value -> value;

    private EntityDataSerializers() {
    }
}
