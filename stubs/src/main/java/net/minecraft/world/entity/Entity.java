// Stand-in for the host's Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final SynchedEntityData f_19804_;
    protected final RandomSource random = RandomSource.m_216327_();
    public int f_19797_;
    public boolean f_19794_;
    public float f_19789_;
    public double f_19854_;
    public double yOld;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    /** The server tick this entity last ticked in (so moving between levels never ticks it twice). */
    public long tickedAt = -1;
    private final EntityType<?> type;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean removed;
    private boolean invulnerable;
    /**
     * Silent, no-gravity, sprinting and the custom name and its visibility are plain fields here,
     * where the game keeps them in synched entity data.
     */
    private boolean silent;
    private boolean noGravity;
    private boolean sprinting;
    private boolean customNameVisible;
    private Component customName;
    private int fireTicks;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /**
     * Only counts ticks; the game's Entity tick runs baseTick, which also handles fire, fluids,
     * portals and falling out of the world.
     */
    public void m_8119_() {
        f_19797_++;
    }

    /** Keeps the place and turn before this tick, which frames interpolate from (levels call it before each tick). */
    public void keepOldPosition() {
        f_19854_ = x;
        yOld = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** A client's copy takes its server entity's place, turn, velocity, name, flags and changed synched values. */
    public void takeServerState(Entity server) {
        m_6034_(server.x, server.y, server.z);
        yRot = server.yRot;
        xRot = server.xRot;
        deltaMovement = server.deltaMovement;
        customName = server.customName;
        customNameVisible = server.customNameVisible;
        silent = server.silent;
        noGravity = server.noGravity;
        f_19804_.takeChanged(server.f_19804_);
    }

    // ---- identity

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    /** A client's copy takes its server entity's id. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level m_9236_() {
        return level;
    }

    /** Moves the entity's membership to another level (the caller adds it there). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public RandomSource m_217043_() {
        return random;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- life

    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean m_6084_() {
        return !removed;
    }

    /** Only damage that passes through invulnerability reaches an invulnerable entity; a plain entity takes none. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        // Lacks the game's exception for a creative-mode player as source, which there reaches an
        // invulnerable entity.
        return removed || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    /** Nudges this entity away from another it overlaps. */
    public void pushAway(Entity other) {
        double dx = x - other.x, dz = z - other.z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        double k = 0.05 / Math.sqrt(dx * dx + dz * dz);
        m_5997_(dx * k, 0, dz * k);
    }

    public boolean m_6783_(double distSqr) {
        // Averages width and height only, where the game averages the bounding box's three sides
        // and scales by the view distance setting.
        double size = (type.width() + type.height()) / 2 * 64.0;
        return distSqr < size * size;
    }

    // ---- flags

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public Component m_7770_() {
        return customName;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void m_20095_() {
        fireTicks = 0;
    }

    public void m_183634_() {
        f_19789_ = 0;
    }

    /** No entity rides another in the host. */
    public void m_8127_() {
    }

    // ---- position and rotation

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, yOld + (y - yOld) * partial,
                f_19856_ + (z - f_19856_) * partial);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** The block under the feet. */
    public BlockPos m_20097_() {
        return BlockPos.m_274561_(x, y - 0.2, z);
    }

    /** Standing on a block: feet at most a hair above the top of a solid block. */
    public boolean m_20096_() {
        // Worked out from the block below on each call, where the game's method returns a flag
        // that movement sets.
        BlockPos below = BlockPos.m_274561_(x, y - 0.01, z);
        return y - (below.m_123342_() + 1) <= 0.01 && y >= below.m_123342_() + 1 - 1e-6
                && !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity with no movement in between (old position too). */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        f_19854_ = x;
        yOld = y;
        f_19856_ = z;
        m_146922_(yaw);
        m_146926_(pitch);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) yRot = yaw;
    }

    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) xRot = Math.max(-90F, Math.min(90F, pitch % 360F));
    }

    public void m_5616_(float yaw) {
    }

    public float m_20205_() {
        return type.width();
    }

    public AABB m_20191_() {
        double w = type.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public float m_20192_() {
        return type.height() * 0.85F;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public Vec3 m_20299_(float partial) {
        Vec3 p = m_20318_(partial);
        return new Vec3(p.f_82479_, p.f_82480_ + m_20192_(), p.f_82481_);
    }

    public Vec3 m_20154_() {
        return direction(xRot, yRot);
    }

    public Vec3 m_20252_(float partial) {
        return direction(f_19860_ + (xRot - f_19860_) * partial, f_19859_ + (yRot - f_19859_) * partial);
    }

    /** The unit vector for a pitch and yaw in degrees (yaw 0 faces +z, 90 faces -x). */
    private static Vec3 direction(float pitch, float yaw) {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public double m_20238_(Vec3 p) {
        double dx = x - p.f_82479_, dy = y - p.f_82480_, dz = z - p.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    // ---- velocity

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 v) {
        deltaMovement = v;
    }

    public void m_20334_(double vx, double vy, double vz) {
        deltaMovement = new Vec3(vx, vy, vz);
    }

    public void m_5997_(double dx, double dy, double dz) {
        deltaMovement = deltaMovement.m_82520_(dx, dy, dz);
    }

    /** Moves by the velocity (no collision in the host). */
    protected void moveByVelocity() {
        m_6034_(x + deltaMovement.f_82479_, y + deltaMovement.f_82480_, z + deltaMovement.f_82481_);
    }

    // ---- network

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    // ---- saving

    /** Writes the entity (position, motion, rotation, UUID, persistent data and its own data) into the tag. */
    public CompoundTag saveTo(CompoundTag tag) {
        // Position, motion and turn go under single-number keys here, where the game writes the
        // lists Pos, Motion and Rotation.
        tag.m_128359_("id", type.toString());
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128347_("Yaw", yRot);
        tag.m_128347_("Pitch", xRot);
        tag.m_128347_("FallDistance", f_19789_);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("NoGravity", noGravity);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    public void loadFrom(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                (float) tag.m_128459_("Yaw"), (float) tag.m_128459_("Pitch"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        f_19789_ = (float) tag.m_128459_("FallDistance");
        if (tag.m_128441_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }
}
