// Stand-in for the host's NativeImage.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
