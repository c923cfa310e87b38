// Stand-in for the host's BlockSetType.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

/** A named set of door, trapdoor, plate and button sounds; registered by name. */
public record BlockSetType(String name, boolean canOpenByHand, SoundType soundType,
        SoundEvent doorClose, SoundEvent doorOpen, SoundEvent trapdoorClose, SoundEvent trapdoorOpen,
        SoundEvent pressurePlateOff, SoundEvent pressurePlateOn, SoundEvent buttonOff, SoundEvent buttonOn) {
    private static final Map<String, BlockSetType> REGISTERED = new LinkedHashMap<>();

    public static BlockSetType m_272115_(BlockSetType type) {
        if (REGISTERED.putIfAbsent(type.name(), type) != null)
            throw new IllegalStateException("Block set type " + type.name() + " is registered twice");
        return type;
    }
}
