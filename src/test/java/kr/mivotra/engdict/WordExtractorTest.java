/*
 * Words are lowercased, split at a second apostrophe, kept once each and capped at sixteen; first
 * gives "" when nothing qualifies.
 */
package kr.mivotra.engdict;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class WordExtractorTest {
    @Test public void wordsKeepOneApostropheRunLowerCasedOnceAtMostSixteen() {
        assertEquals(Arrays.asList("don't", "stop", "rock'n", "roll", "now"), WordExtractor.words("Don't STOP, rock'n'roll! stop now"));
        assertEquals(16, WordExtractor.words("a b c d e f g h i j k l m n o p q r s t").size());
        assertEquals("", WordExtractor.first("123 -- 456"));
    }
}
