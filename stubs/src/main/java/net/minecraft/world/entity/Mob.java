// Stand-in for the host's Mob.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

// A living entity run by its goals (the mod's own; the host adds no vanilla AI).
public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected int f_21364_;
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, Attributes.f_22276_.defaultValue())
                .m_22268_(Attributes.f_22279_, Attributes.f_22279_.defaultValue())
                .m_22268_(Attributes.f_22277_, 16.0)
                .m_22268_(Attributes.f_22282_, Attributes.f_22282_.defaultValue());
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributes() {
        return m_21552_();
    }

    protected void m_8099_() {
    }

    @Override
    protected void aiStep() {
        if (noAi || m_9236_().f_46443_) return;
        f_21345_.tick();
        navigation.tick();
        lookControl.tick();
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public void m_21530_() {
    }

    /** Whether it may despawn far from players; the host never despawns mobs. */
    public boolean m_6785_(double distanceSqr) {
        return true;
    }

    /** A despawn rule the host does not apply. */
    public boolean m_142391_() {
        return true;
    }

    /** A despawn rule the host does not apply. */
    protected boolean m_6125_() {
        return true;
    }

    /** Hits the target with its attack damage, knocking it back by its attack knockback. */
    public boolean m_7327_(Entity victim) {
        float damage = (float) attributeValue(Attributes.f_22281_);
        boolean hit = victim.m_6469_(m_9236_().m_269111_().mobAttack(this), damage);
        double knock = attributeValue(Attributes.f_22282_);
        if (hit && knock > 0 && victim instanceof LivingEntity living) {
            double yaw = Math.toRadians(m_146908_());
            living.m_147240_(knock * 0.5, Math.sin(yaw), -Math.cos(yaw));
        }
        return hit;
    }
}
