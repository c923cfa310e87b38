// Stand-in for the host's TextureTarget.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
}
