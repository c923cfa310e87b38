// Stand-in for the host's BufferUploader.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Drawing does nothing here: the batch is already finished. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
