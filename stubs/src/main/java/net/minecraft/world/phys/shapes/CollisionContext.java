// Stand-in for the host's CollisionContext.
package net.minecraft.world.phys.shapes;

// What a shape query is made for; the host's queries carry nothing more.
public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
