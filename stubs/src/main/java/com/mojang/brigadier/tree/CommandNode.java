// Stand-in for the host's CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

// A node of the command tree: literal children by name, who may use it, and what it runs.
public class CommandNode<S> {
    private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    public CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public LiteralCommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Adds the node, merging it into a child of the same name (the newer command and requirement win). */
    public void addChild(LiteralCommandNode<S> node) {
        CommandNode<S> old = children.get(node.getLiteral());
        CommandNode<S> add = node;
        if (old == null) {
            children.put(node.getLiteral(), node);
            return;
        }
        if (add.command != null) old.command = add.command;
        old.requirement = add.requirement;
        for (LiteralCommandNode<S> c : add.children.values()) old.addChild(c);
    }
}
