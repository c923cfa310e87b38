// Stand-in for the host's Shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    // One box in block units.
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        // AABB sorts swapped bounds here, while the real Shapes.box throws when a min exceeds its
        // max.
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        return m_83124_(a, b);
    }

    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        List<AABB> all = new ArrayList<>(first.boxes());
        for (VoxelShape s : rest) all.addAll(s.boxes());
        return new VoxelShape(all);
    }
}
