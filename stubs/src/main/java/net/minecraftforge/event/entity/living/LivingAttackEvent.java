// Stand-in for the host's LivingAttackEvent.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}
