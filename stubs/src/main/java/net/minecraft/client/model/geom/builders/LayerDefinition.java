// Stand-in for the host's LayerDefinition.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
