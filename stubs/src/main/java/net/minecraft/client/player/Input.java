// Stand-in for the host's Input.
package net.minecraft.client.player;

/** This tick's movement input: the impulses (-1..1) and the held movement keys. */
public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;
}
