// Stand-in for the host's MainTarget.
package com.mojang.blaze3d.pipeline;

/** The window's own frame buffer. */
public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        resize(width, height);
    }
}
