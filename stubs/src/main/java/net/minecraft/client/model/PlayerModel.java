// Stand-in for the host's PlayerModel.
package net.minecraft.client.model;

public class PlayerModel<T> extends HumanoidModel<T> {
}
