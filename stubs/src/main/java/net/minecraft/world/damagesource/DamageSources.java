// Stand-in for the host's DamageSources.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

// The damage sources a level hands out.
public class DamageSources {
    private static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    private static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    private static final DamageType OUT_OF_WORLD = new DamageType("outOfWorld", Set.of(DamageTypeTags.f_268738_));

    public DamageSource m_269075_(Player attacker) {
        return new DamageSource(PLAYER_ATTACK, attacker);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource(MOB_ATTACK, attacker);
    }

    /** Falling out of the world: it passes through invulnerability. */
    public DamageSource outOfWorld() {
        return new DamageSource(OUT_OF_WORLD, null);
    }
}
