// Stand-in for the host's BlockPlaceContext.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;

/** Where and how a block is being placed. */
public class BlockPlaceContext {
    private final Direction clickedFace;
    private final Direction horizontalDirection;

    /** clickedFace: the face of the block clicked; horizontalDirection: where the placing player looks. */
    public BlockPlaceContext(Direction clickedFace, Direction horizontalDirection) {
        this.clickedFace = clickedFace;
        this.horizontalDirection = horizontalDirection;
    }

    public Direction m_43719_() {
        return clickedFace;
    }

    public Direction m_8125_() {
        return horizontalDirection;
    }
}
