// Stand-in for the host's MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Immediate: one recording builder per render type, finished by endBatch. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Every type gets its own builder here, unlike the game, which shares one builder
            // among most types.
            BufferBuilder b = building.computeIfAbsent(type, t -> new BufferBuilder(t.bufferSize()));
            if (!b.building()) b.m_166779_(type.mode(), type.format());
            return b;
        }

        public void m_109912_(RenderType type) {
            BufferBuilder b = building.get(type);
            if (b == null || !b.building()) return;
            type.m_110185_();
            b.m_231175_();
            type.m_110188_();
        }

        public void m_109911_() {
            for (RenderType type : building.keySet()) m_109912_(type);
        }
    }
}
