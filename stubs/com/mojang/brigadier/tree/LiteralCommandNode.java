// Stand-in for Brigadier (README).
package com.mojang.brigadier.tree;

public class LiteralCommandNode<S> {
}
