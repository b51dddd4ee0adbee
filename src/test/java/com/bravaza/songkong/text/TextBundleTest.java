/*
 * Checks the text bundle in two ways. By reflection, every TextLabel, InfoMessage, MessageTitle
 * and PictureTypeLabel constant must give non-blank text. The compiled main sources are also
 * scanned as plain strings, and the number of values at each getMsg call site is compared with the
 * placeholders in its text. texts() builds the map from "Class.FIELD" to text, and checkCallers
 * looks each call site up in it. arguments() splits a call's top-level arguments, and passed()
 * counts the values hidden behind an Object[]. Problems are gathered into one list so a single run
 * reports every mismatch.
 */
package com.bravaza.songkong.text;

import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Every text the program shows comes from the songkong bundle through TextLabel, InfoMessage,
 * MessageTitle and PictureTypeLabel. The texts must exist, and their placeholders must fit the
 * arguments that the callers the build compiles pass: {n} for getMsg(args), %s for String.format.
 */
public class TextBundleTest
{
    /**
     * Group 1 is the class when the call names it and group 2 is the constant. For example,
     * "TextLabel.OKBUTTON.getMsg(" gives TextLabel and OKBUTTON, while "OKBUTTON.getMsg(" leaves
     * group 1 null. The lookbehind stops a match on a name that follows a letter or a dot.
     */
    private static final Pattern CONSTANT = Pattern.compile("(?<![\\w.])(?:(TextLabel|InfoMessage|MessageTitle)\\s*\\.\\s*)?([A-Z][A-Z0-9_]*)\\s*\\.\\s*getMsg\\s*\\(");
    /**
     * Group 2 is the imported member or "*". This lets unqualified constants be resolved to their
     * class.
     */
    private static final Pattern STATIC_IMPORT = Pattern.compile("import static com\\.bravaza\\.songkong\\.text\\.(TextLabel|InfoMessage|MessageTitle)\\.(\\w+|\\*);");
    /**
     * The lookbehind keeps "MessageFormat.format(" and "x.format(" out, so only String.format
     * calls and bare format calls count.
     */
    private static final Pattern FORMAT = Pattern.compile("(?<![\\w.])(?:String\\s*\\.\\s*)?format\\s*\\(");
    /**
     * Only the index digits are captured, so "{0,number}" counts as index 0.
     */
    private static final Pattern MESSAGE_FORMAT_PLACEHOLDER = Pattern.compile("\\{(\\d+)");

    @Test
    public void everyConstantResolvesToText() throws Exception
    {
        // The "Class.FIELD" key serves as the assertion message, which shows which constant is
        // blank.
        for (Map.Entry<String, String> next : texts().entrySet())
        {
            assertFalse(next.getValue().isBlank(), next.getKey());
        }
        // getFields returns only public fields, and each one is cast to TextLabel to check its
        // platform form of the text as well.
        for (Field field : TextLabel.class.getFields())
        {
            assertFalse(((TextLabel) field.get(null)).getMsgForPlatform().isBlank(), field.getName());
        }
        for (PictureTypeLabel next : PictureTypeLabel.values())
        {
            assertFalse(next.getMsg().isBlank(), next.name());
        }
    }

    @Test
    public void placeholdersFitWhatCallersPass() throws Exception
    {
        Map<String, String> texts = texts();
        List<String> problems = new ArrayList<>();
        // Only the sources the build compiles count: pom.xml leaves the others out.
        Set<String> excluded = new HashSet<>();
        // pom.xml is read relative to the working directory, and each <exclude> entry is kept as a
        // path.
        Matcher exclude = Pattern.compile("<exclude>([^<]+)</exclude>").matcher(Files.readString(Paths.get("pom.xml")));
        while (exclude.find())
        {
            excluded.add(exclude.group(1).trim());
        }
        Path root = Paths.get("src/main/java");
        try (Stream<Path> files = Files.walk(root))
        {
            // Paths are made relative to src/main/java with backslashes turned into slashes, so
            // they compare with the pom entries on Windows too.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java")
                    && !excluded.contains(root.relativize(p).toString().replace('\\', '/')))::iterator)
            {
                checkCallers(file, texts, problems);
            }
        }
        // Comparing with an empty list makes the failure message print every problem found.
        assertEquals(List.of(), problems);
    }

    /**
     * Reads every constant through its class's own getMsg(), keyed by class and field name.
     */
    private static Map<String, String> texts() throws Exception
    {
        Map<String, String> texts = new HashMap<>();
        for (Class<?> type : List.of(TextLabel.class, InfoMessage.class, MessageTitle.class))
        {
            for (Field field : type.getDeclaredFields())
            {
                // Only static fields of the class's own type are read, so other static fields are
                // skipped.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type)
                {
                    Object constant = field.get(null);
                    // getMsg is looked up by name on each class, so the three types need no shared
                    // interface.
                    texts.put(type.getSimpleName() + "." + field.getName(), (String) type.getMethod("getMsg").invoke(constant));
                }
            }
        }
        return texts;
    }

    private static void checkCallers(Path file, Map<String, String> texts, List<String> problems) throws IOException
    {
        // The regexes run over the raw text, comments included.
        String source = Files.readString(file);
        Map<String, String> imported = new HashMap<>();
        Matcher imports = STATIC_IMPORT.matcher(source);
        while (imports.find())
        {
            // Entries map member to class, and a wildcard import is stored under "*". If there are
            // several wildcard imports, the last one wins.
            imported.put(imports.group(2), imports.group(1));
        }
        // Maps the source offset of a getMsg call that is the first argument of format to the
        // count of values passed after it. A count of -1 means the pattern also holds literals.
        Map<Integer, Integer> formatted = new HashMap<>();
        Matcher format = FORMAT.matcher(source);
        while (format.find())
        {
            List<String> args = arguments(source, format.end());
            // The first argument of format is the pattern. For String.format(TextLabel.X.getMsg(),
            // a, b), args holds three entries.
            Matcher inner = CONSTANT.matcher(args.isEmpty() ? "" : args.get(0));
            if (inner.find())
            {
                // A pattern built with literals around the text is not checked here.
                int first = source.indexOf(args.get(0), format.end());
                // A quote in the pattern means literals are joined to the text, so it is marked
                // -1. Otherwise every argument after the first counts as a value.
                formatted.put(first + inner.start(), args.get(0).contains("\"") ? -1 : args.size() - 1);
            }
        }
        Matcher call = CONSTANT.matcher(source);
        while (call.find())
        {
            // An explicit qualifier wins, then an import of that member, then the wildcard class.
            // With none of these the key becomes "null.X", which finds no text.
            String type = call.group(1) != null ? call.group(1) : imported.getOrDefault(call.group(2), imported.get("*"));
            String text = texts.get(type + "." + call.group(2));
            if (text == null)
            {
                // The constant belongs to none of the three classes, so it is not checked.
                continue;
            }
            String where = file.getFileName() + ":" + type + "." + call.group(2) + ": " + text;
            int passed = passed(source, arguments(source, call.end()));
            Integer formatArgs = formatted.get(call.start());
            // This is the getMsg(args) case. Each {n} with n at least the count is reported: "{0}
            // of {1}" with one argument adds one problem for {1}.
            if (passed > 0)
            {
                for (Matcher index = MESSAGE_FORMAT_PLACEHOLDER.matcher(text); index.find(); )
                {
                    if (Integer.parseInt(index.group(1)) >= passed)
                    {
                        problems.add(where + " gets " + passed + " arguments");
                    }
                }
                // A malformed pattern makes MessageFormat throw, and that fails the test directly
                // instead of adding a problem.
                new MessageFormat(text);
            }
            else if (formatArgs != null)
            {
                if (formatArgs < 0)
                {
                    continue;
                }
                try
                {
                    // The array holds formatArgs nulls. If a specifier has no value, String.format
                    // throws a subclass of IllegalArgumentException, while extra values are
                    // ignored, so only too few values is reported.
                    String.format(text, new Object[formatArgs]);
                }
                catch (IllegalArgumentException e)
                {
                    problems.add(where + " gets " + formatArgs + " format arguments: " + e);
                }
            }
            else if (MESSAGE_FORMAT_PLACEHOLDER.matcher(text).find() || text.matches(".*%\\d*\\$?s.*"))
            {
                problems.add(where + " is shown as it is but has a placeholder");
            }
        }
    }

    /**
     * The number of values a getMsg(args) call passes: an Object[] argument counts its elements.
     */
    private static int passed(String source, List<String> args)
    {
        // A single argument may be an array that carries the real values.
        if (args.size() == 1)
        {
            String arg = args.get(0);
            boolean literal = arg.startsWith("new Object[]");
            String text = literal ? arg : source;
            // For an inline "new Object[]{a, b}", counting starts after its first brace, which
            // gives 2. Otherwise the whole file is searched for the first "Object[] name = {...}"
            // or "= new Object[] {...}" with that name. If neither is found, the call counts as
            // one value.
            Matcher array = Pattern.compile(literal ? "\\{" : "Object\\[\\]\\s+" + Pattern.quote(arg) + "\\s*=\\s*(?:new Object\\[\\]\\s*)?\\{").matcher(text);
            if (array.find())
            {
                return arguments(text, array.end()).size();
            }
        }
        return args.size();
    }

    /**
     * The top-level arguments of the call whose opening parenthesis ends just before start.
     */
    private static List<String> arguments(String source, int start)
    {
        // Arguments are split at depth-0 commas until the closing bracket of the call. For
        // example, "a, f(b, c), \"x,y\")" gives three arguments.
        List<String> args = new ArrayList<>();
        int depth = 0;
        int from = start;
        for (int i = start; i < source.length(); i++)
        {
            char c = source.charAt(i);
            // String and char literals are skipped, with backslash escapes honoured, so commas and
            // brackets inside quotes do not count.
            if (c == '"' || c == '\'')
            {
                for (i++; i < source.length() && source.charAt(i) != c; i++)
                {
                    if (source.charAt(i) == '\\')
                    {
                        i++;
                    }
                }
            }
            else if (c == '(' || c == '[' || c == '{')
            {
                depth++;
            }
            else if ((c == ')' || c == ']' || c == '}') && depth-- == 0)
            {
                // A blank last segment is dropped, so "()" gives an empty list.
                if (!source.substring(from, i).isBlank())
                {
                    args.add(source.substring(from, i).trim());
                }
                return args;
            }
            else if (c == ',' && depth == 0)
            {
                args.add(source.substring(from, i).trim());
                from = i + 1;
            }
        }
        // The text ended before any closing bracket, so whatever was split so far is returned.
        return args;
    }
}
