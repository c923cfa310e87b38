// Stand-in for the host's RenderTarget.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
