// Stand-in for the host's InputConstants.
package com.mojang.blaze3d.platform;

/**
 * Names a key or mouse button: letters and digits by name, others by number.
 */
public class InputConstants {
    public enum Type {
        KEYSYM, MOUSE
    }

    /** The translation key naming a key: key.keyboard.g, key.mouse.left... */
    public static String keyName(Type type, int code) {
        if (type == Type.MOUSE) {
            return switch (code) {
                case 0 -> "key.mouse.left";
                case 1 -> "key.mouse.right";
                case 2 -> "key.mouse.middle";
                default -> "key.mouse." + (code + 1);
            };
        }
        if ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) {
            return "key.keyboard." + Character.toLowerCase((char) code);
        }
        return "key.keyboard.keycode." + code;
    }
}
