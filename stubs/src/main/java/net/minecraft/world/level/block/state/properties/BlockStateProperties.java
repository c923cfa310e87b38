// Stand-in for the host's BlockStateProperties.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BlockStateProperties {
    /**
     * Lower is listed first here, unlike Minecraft, where upper comes first.
     */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ =
            new EnumProperty<>("half", List.of(DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER));
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
}
