// Stand-in for the host's LevelResource.
package net.minecraft.world.level.storage;

// A place inside a world's save folder.
public class LevelResource {
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
