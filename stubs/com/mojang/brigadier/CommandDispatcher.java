// Stand-in for Brigadier (README).
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	/**
	 * Brigadier builds the node, attaches it under the root and returns it; this stub only stores
	 * the builder and returns an empty node.
	 */
	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
		return new LiteralCommandNode<>();
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		List<ArgumentBuilder<S, ?>> level = roots;
		ArgumentBuilder<S, ?> node = null;
		for (String word : input.trim().split(" +")) {
			node = match(level, word, arguments);
			level = node.getArguments();
		}
		if (node == null || node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> nodes, String word, Map<String, Object> arguments)
			throws CommandSyntaxException {
		for (ArgumentBuilder<S, ?> node : nodes) {
			if (node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
				return node;
			}
		}
		for (ArgumentBuilder<S, ?> node : nodes) {
			if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
				arguments.put(argument.getName(), argument.getType().parse(word));
				return node;
			}
		}
		throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
	}
}
