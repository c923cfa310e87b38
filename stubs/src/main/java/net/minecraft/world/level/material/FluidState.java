// Stand-in for the host's FluidState.
package net.minecraft.world.level.material;

/** Whether a block holds a liquid; the host has no flowing fluids. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState FULL = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean m_76178_() {
        return empty;
    }
}
