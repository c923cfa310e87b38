// Stand-in for the host's RegistryObject.
package net.minecraftforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** A handle to a registered value; empty until its registry has been filled. */
public class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;
    private Holder<T> holder;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** The registered value as a Holder, empty until the registry has been filled. */
    public Optional<Holder<T>> getHolder() {
        return Optional.ofNullable(holder);
    }

    void bind(T value) {
        this.value = value;
        this.holder = new Holder.Reference<>(value);
    }
}
