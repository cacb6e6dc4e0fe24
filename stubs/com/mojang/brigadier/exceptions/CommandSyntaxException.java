// Stand-in for the Brigadier API so the mod can run here: unknown, incomplete or malformed input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
