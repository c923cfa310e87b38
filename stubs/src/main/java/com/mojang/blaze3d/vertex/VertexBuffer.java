// Stand-in for the host's VertexBuffer.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** Keeps the last uploaded batch; binding and drawing do nothing. */
public class VertexBuffer implements AutoCloseable {
    private BufferBuilder.RenderedBuffer uploaded;
    private boolean closed;

    /**
     * The usage is ignored; the host passes it to GL as the buffer's usage hint.
     */
    public VertexBuffer(Usage usage) {
    }

    public void m_85921_() {
        if (closed) throw new IllegalStateException("VertexBuffer is closed");
    }

    public static void m_85931_() {
    }

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        if (closed) throw new IllegalStateException("VertexBuffer is closed");
        uploaded = buffer;
    }

    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    @Override
    public void close() {
        closed = true;
        uploaded = null;
    }

    public enum Usage {
        STATIC, DYNAMIC
    }
}
