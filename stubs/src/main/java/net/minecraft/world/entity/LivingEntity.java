// Stand-in for the host's LivingEntity.
package net.minecraft.world.entity;

import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

// Health, attributes and damage; moves by its velocity each tick (no gravity or collision in the host).
public abstract class LivingEntity extends Entity {
    public float f_20883_;
    public float f_20884_;
    public float yHeadRot;
    public float f_20886_;
    public int f_20916_;
    public int f_20917_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** Ticks since death; a dead non-player is removed at 20. */
    public int deathTime;
    private final Map<Attribute, AttributeInstance> attributes;
    private float health;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.get(type);
        attributes = (supplier != null ? supplier : defaultAttributes().m_22265_()).instances();
        health = m_21233_();
    }

    /** The attributes of a type that was given none. */
    protected AttributeSupplier.Builder defaultAttributes() {
        return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, Attributes.f_22276_.defaultValue())
                .m_22268_(Attributes.f_22279_, Attributes.f_22279_.defaultValue());
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        boolean client = m_9236_().f_46443_;
        if (isDeadOrDying()) {
            // the server removes it; a client's copy goes when the server's does
            if (++deathTime >= 20 && !client && !(this instanceof net.minecraft.world.entity.player.Player)) m_146870_();
            return;
        }
        aiStep();
        // a client's copy has taken the server's place already
        if (!client) {
            moveByVelocity();
            m_20256_(m_20184_().m_82490_(0.91));
        }
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        f_267362_.update((float) Math.sqrt(dx * dx + dz * dz));
        if (!client) {
            pushEntities();
            if (m_20186_() < m_9236_().m_141937_() - 64) m_6469_(m_9236_().m_269111_().outOfWorld(), 4.0F);
        }
    }

    @Override
    public void takeServerState(Entity server) {
        super.takeServerState(server);
        if (!(server instanceof LivingEntity from)) return;
        f_20883_ = from.f_20883_;
        yHeadRot = from.yHeadRot;
        health = from.health;
        deathTime = from.deathTime;
    }

    @Override
    public void keepOldPosition() {
        super.keepOldPosition();
        f_20884_ = f_20883_;
        f_20886_ = yHeadRot;
    }

    /** What the entity decides each tick before it moves (mobs run their goals here). */
    protected void aiStep() {
    }

    private void pushEntities() {
        for (Entity e : m_9236_().m_6443_(Entity.class, m_20191_(), e -> e != this && e.m_6094_())) m_7324_(e);
    }

    protected void m_7324_(Entity entity) {
        entity.pushAway(this);
    }

    @Override
    public boolean m_6094_() {
        return m_6084_();
    }

    @Override
    public boolean m_6087_() {
        return m_6084_();
    }

    /** Whether nothing solid stands between the two pairs of eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (from.m_82554_(to) > 128) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- attributes and health

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** The attribute's current value, or 0 when the entity lacks it. */
    public double attributeValue(Attribute attribute) {
        AttributeInstance a = attributes.get(attribute);
        return a == null ? 0 : a.value();
    }

    public float m_21233_() {
        return (float) attributeValue(Attributes.f_22276_);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0, Math.min(m_21233_(), health));
        if (this.health > 0) deathTime = 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    /** The host has no mob effects, so there is never one to remove. */
    public boolean m_21219_() {
        return false;
    }

    // ---- hands

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    /** Starts the arm swing (only drawn, so only counted). */
    public void m_6674_(InteractionHand hand) {
        swings++;
    }

    /** Arm swings so far. */
    public int swings;

    // ---- damage

    /** Fires LivingAttackEvent, then LivingHurtEvent (which may change the amount), then LivingDeathEvent at 0. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || isInvulnerableTo(source) || isDeadOrDying()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0) return false;
        f_20916_ = f_20917_ = 10;
        m_21153_(health - amount);
        if (isDeadOrDying()) {
            die(source);
        } else {
            playSound(m_7975_(source));
        }
        return true;
    }

    /** Dies unless a LivingDeathEvent handler cancels it (the handler then restores health as it likes). */
    protected void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (isDeadOrDying()) m_21153_(1);
            return;
        }
        deathTime = 0;
        playSound(m_5592_());
    }

    protected void playSound(SoundEvent sound) {
        if (sound != null && !isSilent())
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    /** Pushes the entity away from the point (x, z) relative to it, and up when it stands on the ground. */
    public void m_147240_(double strength, double x, double z) {
        if (strength <= 0) return;
        Vec3 v = m_20184_();
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        double kx = x / len * strength, kz = z / len * strength;
        m_20334_(v.f_82479_ / 2 - kx, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_,
                v.f_82481_ / 2 - kz);
    }

    @Override
    public void m_5616_(float yaw) {
        yHeadRot = yaw;
    }

    // ---- saving

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128347_("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_((float) tag.m_128459_("Health"));
    }
}
