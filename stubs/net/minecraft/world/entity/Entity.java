// Stand-in (host stub) for Minecraft's Entity: identity, level, position, rotation and the flags the mod reads.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected final UUID uuid;
    protected Level level;
    protected double x;
    protected double y;
    protected double z;
    protected float yRot;
    protected float xRot;
    private boolean invisible;
    private boolean shiftKeyDown;
    /** tickCount */
    public int f_19797_;

    /**
     * tickCount, declared just above, is never advanced here and keeps whatever the host sets,
     * unlike Minecraft, where the server raises it once per entity tick.
     */
    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return level;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** getBlockX */
    public int m_146903_() {
        return (int) Math.floor(x);
    }

    /** getBlockY */
    public int m_146904_() {
        return (int) Math.floor(y);
    }

    /** getBlockZ */
    public int m_146907_() {
        return (int) Math.floor(z);
    }

    public int getBlockX() {
        return m_146903_();
    }

    public int getBlockY() {
        return m_146904_();
    }

    public int getBlockZ() {
        return m_146907_();
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    public float getYRot() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return new BlockPos(m_146903_(), m_146904_(), m_146907_());
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos(m_146903_() >> 4, m_146907_() >> 4);
    }

    /** isInvisible */
    public boolean m_20145_() {
        return invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(entity) */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double distanceToSqr(Entity other) {
        return m_20280_(other);
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel s ? s.m_7654_() : null;
    }

    /** hasPermissions */
    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    /** pick: walks the look ray from the eyes until it enters a non-air block. */
    public HitResult m_19907_(double distance, float partialTicks, boolean hitFluids) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        // The eyes sit a fixed 1.62 above the feet for every entity and pose, and partialTicks is
        // ignored, unlike Minecraft.
        double ex = x, ey = y + 1.62, ez = z;
        for (double d = 0; d <= distance; d += 0.05) {
            BlockPos pos = BlockPos.m_274446_(new Vec3(ex + dx * d, ey + dy * d, ez + dz * d));
            // Any non-air block stops the ray, water included, whatever hitFluids says, and each
            // block is hit as a whole cube rather than by its outline shape.
            if (!level.m_8055_(pos).m_60795_()) return new BlockHitResult(pos);
        }
        // A miss is a plain HitResult, not the BlockHitResult that Minecraft's pick returns.
        return new HitResult(HitResult.Type.MISS);
    }

    /** Host setup: moves the entity. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host setup: turns the entity (degrees). */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Host setup */
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Host setup */
    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }
}
