// Stand-in for the host's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

// Literal commands only: a typed line is split into words, each word must name a usable child of the last.
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        String line = input.trim();
        if (line.isEmpty()) throw new CommandSyntaxException("Unknown command: " + input);
        // Only literal words match here; Brigadier also parses argument nodes and reports where
        // parsing failed.
        for (String word : line.split(" +")) {
            CommandNode<S> next = node.getChild(word);
            if (next == null || !next.canUse(source)) throw new CommandSyntaxException("Unknown command: " + line);
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + line);
        return node.getCommand().run(new CommandContext<>(source));
    }
}
