/*
 * Defines three item types: a hitscan gun, a keycard and a password note. When Gun is used on the
 * server it casts a ray from the player's eyes out to its range and cuts the ray short at the
 * first block. It then cuts it again at the first live living entity other than the shooter,
 * damages and knocks back that entity, draws a dust beam and an impact burst, plays a shot sound
 * and starts the item cooldown. Password writes a random code and level into the stack's tag the
 * first time it ticks on the server, and its tooltip reads them back.
 */
package com.fenlerel.thisisunreal.item;

import com.fenlerel.thisisunreal.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ArsenalItems {

    /**
     * Holder for the nested item classes; the private constructor prevents instances.
     */
    private ArsenalItems() {
    }

    /**
     * A hitscan energy weapon: damage and knockback on the first living thing in line, a dust
     * beam, an impact burst and a shot sound, then an item cooldown.
     */
    public static class Gun extends Item {

        /**
         * Health dealt to the entity that is hit, once per shot.
         */
        private final float damage;
        /**
         * Maximum beam length in blocks, measured from the eye position.
         */
        private final double range;
        /**
         * Ticks the item stays locked after a shot; applied only on the server.
         */
        private final int cooldown;
        /**
         * Selects one of two presets: knockback 1.2 or 0.4, purple or cyan dust of size 1.3 or
         * 0.8, 20 or 8 impact particles, rifle or blaster sound, and volume 1.2 or 0.8.
         */
        private final boolean heavy;

        public Gun(Properties properties, float damage, double range, int cooldownTicks, boolean heavy) {
            super(properties);
            this.damage = damage;
            this.range = range;
            this.cooldown = cooldownTicks;
            this.heavy = heavy;
        }

        /**
         * All the work happens in the server branch; the client only returns a result, so the hit,
         * the particles, the sound and the cooldown all come from the server.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (level instanceof ServerLevel serverLevel) {
                Vec3 start = player.m_146892_();
                Vec3 look = player.m_20154_();
                // The end point is the eye position plus the look vector scaled by range; for
                // example, range 32 looking along +x from (0,65,0) gives (32,65,0).
                Vec3 end = start.m_82549_(look.m_82490_(range));

                // Blocks first, then the nearest living thing in the line
                BlockHitResult blockHit = level.m_45547_(
                        new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                // Cutting the end point at the block hit keeps the entity search from reaching
                // through walls.
                if (blockHit.m_6662_() != HitResult.Type.MISS) {
                    end = blockHit.m_82450_();
                }
                // Only entities whose boxes meet the start-to-end segment are considered, searched
                // within the segment's bounding box grown by 1 block on each side; a null result
                // means nothing qualifying was in the line.
                EntityHitResult entityHit = ProjectileUtil.m_37304_(level, player, start, end,
                        new AABB(start, end).m_82400_(1.0),
                        entity -> entity instanceof LivingEntity && entity.m_6084_() && entity != player);
                if (entityHit != null) {
                    // The beam and the burst then end at the entity hit point instead of at the
                    // block.
                    end = entityHit.m_82450_();
                    Entity target = entityHit.m_82443_();
                    // The damage source is built from the shooter.
                    target.m_6469_(level.m_269111_().m_269075_(player), damage);
                    if (target instanceof LivingEntity living) {
                        // Passing the negated horizontal look components pushes the target along
                        // the shot direction, away from the shooter.
                        living.m_147240_(heavy ? 1.2 : 0.4, -look.f_82479_, -look.f_82481_);
                    }
                }

                // The beam: dust along the line and an impact burst
                Vector3f colour = heavy ? new Vector3f(0.75F, 0.35F, 1.0F) : new Vector3f(0.35F, 0.9F, 1.0F);
                DustParticleOptions dust = new DustParticleOptions(colour, heavy ? 1.3F : 0.8F);
                // The beam starts 0.8 blocks ahead of the eyes and 0.15 lower, not at the eye
                // itself.
                Vec3 muzzle = start.m_82549_(look.m_82490_(0.8)).m_82520_(0.0, -0.15, 0.0);
                double length = muzzle.m_82554_(end);
                // One dust particle is placed every 0.35 blocks; for example, a 7-block beam gives
                // 20 particles at i = 0, 0.35 ... 6.65, and a zero-length beam gives none.
                for (double i = 0; i < length; i += 0.35) {
                    Vec3 point = muzzle.m_82549_(end.m_82546_(muzzle).m_82541_().m_82490_(i));
                    // A count of 1 with zero spread and zero speed places each particle exactly on
                    // the line.
                    serverLevel.m_8767_(dust, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                }
                serverLevel.m_8767_(ParticleTypes.f_175830_, end.f_82479_, end.f_82480_, end.f_82481_,
                        heavy ? 20 : 8, 0.15, 0.15, 0.15, 0.2);

                // Pitch is randomised in [0.9, 1.1), from 0.9 plus a random value in [0, 1) times
                // 0.2.
                level.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                        heavy ? (SoundEvent) ModSounds.RIFLE_SHOT.get() : (SoundEvent) ModSounds.BLASTER_SHOT.get(),
                        SoundSource.PLAYERS, heavy ? 1.2F : 0.8F, 0.9F + level.m_213780_().m_188501_() * 0.2F);

                // The cooldown starts after every server-side shot, whether or not anything was
                // hit.
                player.m_36335_().m_41524_(this, cooldown);
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19090_(stack);
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            // No use animation plays while firing.
            return UseAnim.NONE;
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            // The translation key is the item's own key with ".desc" appended, shown in gray.
            tooltip.add(Component.m_237115_(m_5524_() + ".desc").m_130940_(ChatFormatting.GRAY));
        }
    }

    /** A keycard item with a translated description tooltip. */
    public static class Card extends Item {

        public Card(Properties properties) {
            super(properties);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            // Same keyed gray description line as Gun.
            tooltip.add(Component.m_237115_(m_5524_() + ".desc").m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * A password note carrying a five-digit code and a level of 1 or 2, rolled on the server
     * the first time the stack ticks in an inventory.
     */
    public static class Password extends Item {

        public Password(Properties properties) {
            super(properties);
        }

        @Override
        public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // This runs on every inventory tick, but only on the server and only while the tag
            // lacks "code", so each stack rolls once.
            if (!level.f_46443_ && !stack.m_41784_().m_128441_("code")) {
                stack.m_41784_().m_128359_("code",
                        String.format("%05d", level.m_213780_().m_188503_(100000)));
                // The level is 1 or 2.
                stack.m_41784_().m_128405_("level", 1 + level.m_213780_().m_188503_(2));
            }
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            // A stack with no tag or no "code" entry shows the unread line instead.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("code")) {
                tooltip.add(Component.m_237113_(stack.m_41783_().m_128461_("code")).m_130940_(ChatFormatting.WHITE));
                tooltip.add(Component.m_237110_("item.thisisunreal.password_note.level",
                        stack.m_41783_().m_128451_("level")).m_130940_(ChatFormatting.DARK_GRAY));
            } else {
                tooltip.add(Component.m_237115_("item.thisisunreal.password_note.unread")
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }
}
