// Stand-in for the host's DeferredRegister.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/** Queues named suppliers and registers their values when the registry's RegisterEvent fires. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean hooked;
    private boolean filled;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (filled) throw new IllegalStateException("Cannot register " + name + " after RegisterEvent has been fired");
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<? extends T> o : entries.keySet()) {
            if (o.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + name);
        }
        RegistryObject<I> obj = new RegistryObject<>(id);
        entries.put(obj, sup);
        return obj;
    }

    /** Hooks this register to the mod bus; its entries are built when the registry fills. */
    public void register(IEventBus bus) {
        if (hooked) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus");
        hooked = true;
        bus.addListener(this::fill);
    }

    @SuppressWarnings("unchecked")
    private void fill(RegisterEvent event) {
        // The registry is matched by object identity here, whereas Forge's DeferredRegister
        // compares registry keys, so only the very same registry instance fills these entries.
        if (event.getForgeRegistry() != registry) return;
        filled = true;
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            ((ForgeRegistry<T>) registry).register(e.getKey().getId(), value);
            ((RegistryObject<T>) e.getKey()).bind(value);
        }
    }
}
