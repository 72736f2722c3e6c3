// Stand-in for Brigadier's dispatcher: parses a typed line word by word from the root and runs it,
// or lists what may be typed next.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        // This splits on spaces only; Brigadier reads each argument from a StringReader, so there
        // a quoted string may hold spaces.
        for (String word : input.trim().split(" +")) {
            node = child(node, word, source, arguments);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** What may stand in place of the line's last word, narrowed by what of it is typed. */
    @SuppressWarnings("unchecked")
    public List<String> getCompletionSuggestions(String input, S source) {
        // This takes the raw line and returns a sorted list; Brigadier's takes ParseResults and
        // returns a CompletableFuture of Suggestions.
        int cut = input.lastIndexOf(' ');
        String typed = input.substring(cut + 1);
        Map<String, Object> arguments = new HashMap<>();
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        try {
            ArgumentBuilder<S, ?> node = root;
            if (cut > 0) {
                for (String word : input.substring(0, cut).trim().split(" +")) node = child(node, word, source, arguments);
            }
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                // Literal prefixes match case-sensitively here; Brigadier lower-cases both sides
                // first.
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(typed)) {
                    result.add(literal.getLiteral());
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                    result.addAll(((SuggestionProvider<S>) argument.getSuggestionsProvider())
                        .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(typed)).join().list());
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return new ArrayList<>(result);
    }

    /** A literal child of that name comes before any argument; then the arguments are tried in turn. */
    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(source)) return child;
        }
        CommandSyntaxException rejected = null;
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    rejected = e;
                }
            }
        }
        if (rejected != null) throw rejected;
        throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument for command: ") + word);
    }
}
