// Stand-in for the host's MapColor.
package net.minecraft.world.level.material;

/** A colour a block shows on maps; the host draws no maps, so each is just a named constant. */
public final class MapColor {
    public static final MapColor f_283743_ = new MapColor("f_283743_");
    public static final MapColor f_283750_ = new MapColor("f_283750_");
    public static final MapColor f_283761_ = new MapColor("f_283761_");
    public static final MapColor f_283762_ = new MapColor("f_283762_");
    public static final MapColor f_283779_ = new MapColor("f_283779_");
    public static final MapColor f_283784_ = new MapColor("f_283784_");
    public static final MapColor f_283811_ = new MapColor("f_283811_");
    public static final MapColor f_283818_ = new MapColor("f_283818_");
    public static final MapColor f_283832_ = new MapColor("f_283832_");
    public static final MapColor f_283869_ = new MapColor("f_283869_");
    public static final MapColor f_283913_ = new MapColor("f_283913_");
    public static final MapColor f_283927_ = new MapColor("f_283927_");
    public static final MapColor f_283930_ = new MapColor("f_283930_");
    public static final MapColor f_283931_ = new MapColor("f_283931_");
    public static final MapColor f_283942_ = new MapColor("f_283942_");
    public static final MapColor f_283947_ = new MapColor("f_283947_");

    /**
     * Only a name is held here, where the real MapColor carries a numeric id and a colour value,
     * neither of which this stub has.
     */
    private final String name;

    private MapColor(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
