/*
 * Defines a mob whose constructor sets four flags and whose damage handler refuses any source
 * without one damage-type tag; the other overrides return fixed values or do nothing, so no state
 * is shared between its members.
 */
package com.fenlerel.thisisunreal.entity;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * A silent, invulnerable mob without AI that never despawns.
 */
public class Glitch extends PathfinderMob {

    public Glitch(EntityType<? extends Glitch> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_20225_(true);
        m_20331_(true);
        m_21530_();
    }

    /**
     * Starts from the shared mob attribute builder and sets two attributes, to 20.0 and 0.3.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    /** Only damage carrying the tag below can hurt it. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Untagged damage returns false before the superclass runs, so it changes nothing; tagged
        // damage still goes through the normal hurt logic, which may itself refuse it.
        return source.m_269533_(DamageTypeTags.f_268738_) && super.m_6469_(source, amount);
    }

    @Override public boolean m_6094_() { return false; }
    /**
     * The empty body means this hook never pushes entities it touches.
     */
    @Override protected void m_7324_(Entity entity) {}
    @Override public boolean m_6785_(double d) { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override protected boolean m_6125_() { return false; }
}
