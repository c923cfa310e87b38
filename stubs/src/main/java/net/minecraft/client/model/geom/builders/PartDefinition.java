// Stand-in for the host's PartDefinition.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
