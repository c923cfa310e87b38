// Stand-in for the host's EntityDataSerializer.
package net.minecraft.network.syncher;

// The kind of value a synched entry holds.
public class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
