// Stand-in for the host's InputConstants.
package com.mojang.blaze3d.platform;

public class InputConstants {
}
