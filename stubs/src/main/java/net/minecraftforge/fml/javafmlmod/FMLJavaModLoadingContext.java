// Stand-in for the host's FMLJavaModLoadingContext.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modBus;

    public FMLJavaModLoadingContext(IEventBus modBus) {
        this.modBus = modBus;
    }

    /** The context of the mod being constructed; after loading, one whose bus reaches every mod. */
    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod is loading");
        return current;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }

    /** The loader sets this around each mod's construction. */
    public static void setCurrent(FMLJavaModLoadingContext context) {
        current = context;
    }
}
