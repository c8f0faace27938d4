/*
 * Pulls words made of letters, optionally joined by one apostrophe as in "don't", from text; words
 * keeps up to sixteen distinct lower-cased ones and first returns the earliest or an empty string.
 */
package kr.mivotra.engdict;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WordExtractor {
    /**
     * A trailing apostrophe is not part of a match, so "dogs'" yields "dogs".
     */
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)?");
    private WordExtractor() {}
    public static String first(String text) {
        List<String> words = words(text);
        return words.isEmpty() ? "" : words.get(0);
    }
    // Distinct lower-cased words in order of appearance, at most sixteen
    public static List<String> words(String text) {
        LinkedHashSet<String> found = new LinkedHashSet<>();
        // Duplicates do not count toward sixteen, so "The the cat" yields "the" and "cat".
        Matcher matcher = WORD.matcher(text);
        while (matcher.find() && found.size() < 16) found.add(matcher.group().toLowerCase(Locale.ROOT));
        return new ArrayList<>(found);
    }
}
