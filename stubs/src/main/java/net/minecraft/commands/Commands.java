// Stand-in for the host's Commands.
package net.minecraft.commands;

public class Commands {
}
