// Stand-in for the host's PigModel.
package net.minecraft.client.model;

public class PigModel<T> {
}
