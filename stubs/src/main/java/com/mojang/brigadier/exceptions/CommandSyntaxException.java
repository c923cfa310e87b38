// Stand-in for the host's CommandSyntaxException.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
