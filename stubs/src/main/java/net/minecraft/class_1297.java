// Stand-in for Minecraft 1.21.1 (intermediary names): Entity. It keeps its position, rotation,
// UUID and custom name, and saves them to NBT.
package net.minecraft;

import java.util.UUID;

/**
 * Keeps position, rotation, velocity, UUID and a plain-string name in fields and saves them to NBT
 * as raw Java values, unlike the game's typed NBT lists and text names.
 */
public class class_1297 {
    private final class_1299<?> type;
    private final class_1937 world;
    private double x, y, z;
    private double velocityX, velocityY, velocityZ;
    private float yaw, pitch;
    private UUID uuid = UUID.randomUUID();
    private String customName;
    private boolean removed;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /** getType */
    public class_1299<?> method_5864() { return type; }
    /** getUuid */
    public UUID method_5667() { return uuid; }
    /** setUuid */
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    /** isRemoved */
    public boolean method_31481() { return removed; }
    /** hasCustomName */
    public boolean method_16914() { return customName != null; }
    /** getWorld */
    public class_1937 method_37908() { return world; }
    /** getPos */
    public class_243 method_19538() { return new class_243(x, y, z); }
    /** getX */
    public double method_23317() { return x; }
    /** getY */
    public double method_23318() { return y; }
    /** getZ */
    public double method_23321() { return z; }
    /** getYaw */
    public float method_36454() { return yaw; }
    /** getPitch */
    public float method_36455() { return pitch; }

    /** discard: removes the entity from its world */
    public void method_31472() {
        removed = true;
        world.removeEntity(this);
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** setVelocity */
    public void method_18800(double x, double y, double z) {
        velocityX = x;
        velocityY = y;
        velocityZ = z;
    }

    /** hasPermissionLevel: only players have one */
    public boolean method_5687(int level) {
        return false;
    }

    /** writeNbt */
    public class_2487 method_5647(class_2487 nbt) {
        nbt.put("Pos", new double[]{x, y, z});
        nbt.put("Rotation", new float[]{yaw, pitch});
        nbt.put("Motion", new double[]{velocityX, velocityY, velocityZ});
        nbt.put("UUID", uuid);
        nbt.put("CustomName", customName);
        return nbt;
    }

    /** readNbt */
    public void method_5651(class_2487 nbt) {
        double[] pos = (double[]) nbt.get("Pos");
        float[] rotation = (float[]) nbt.get("Rotation");
        double[] motion = (double[]) nbt.get("Motion");
        method_5808(pos[0], pos[1], pos[2], rotation[0], rotation[1]);
        // Velocity is taken as saved, while the game's readNbt sets any component larger than 10
        // to zero.
        method_18800(motion[0], motion[1], motion[2]);
        uuid = (UUID) nbt.get("UUID");
        customName = (String) nbt.get("CustomName");
    }

    /** Host side: the custom name shown above the entity. */
    public void setCustomName(String customName) {
        this.customName = customName;
    }
}
