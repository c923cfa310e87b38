// Stand-in for the host's BufferUploader.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
}
