/*
 * Drives MainActivity's search screen in Robolectric, finding views by walking the window's view
 * tree and matching their text instead of by id. The static helpers are shared with CameraTest.
 * Tests cover English lookups with meaning cards and usage examples, inflected forms, prefix and
 * similar-word results, Korean search, typing suggestions, linked words and text-to-speech.
 */
package kr.mivotra.engdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private AutoCompleteTextView input;
    private TextView result;

    @Before public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        input = (AutoCompleteTextView) find(activity.getWindow().getDecorView(), v -> v instanceof AutoCompleteTextView);
        result = text("단어를 입력해 검색해줘.");
    }

    /**
     * Walks the tree depth first, with a parent before its children and children in index order.
     * So find returns the first match in that order, and texts keeps the screen's top-down order.
     */
    static List<View> views(View view) {
        List<View> all = new ArrayList<>(); all.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.addAll(views(((ViewGroup) view).getChildAt(i)));
        return all;
    }
    /**
     * A missing view throws AssertionError instead of returning null, so the test fails at the
     * lookup itself.
     */
    static View find(View root, java.util.function.Predicate<View> test) { for (View view : views(root)) if (test.test(view)) return view; throw new AssertionError("no such view"); }
    /**
     * Matches the whole text exactly; when several views match, the first in tree order wins.
     */
    static TextView text(View root, String value) { return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(value)); }
    private TextView text(String value) { return text(activity.getWindow().getDecorView(), value); }
    // Texts of the TextViews under a view, in order
    static List<String> texts(View root) { List<String> all = new ArrayList<>(); for (View view : views(root)) if (view instanceof TextView && view.getVisibility() == View.VISIBLE) all.add(((TextView) view).getText().toString()); return all; }
    /**
     * Cards and examples are the result's siblings at index 1 and 2, so these helpers depend on
     * that layout order.
     */
    private ViewGroup cards() { return (ViewGroup) ((ViewGroup) result.getParent()).getChildAt(1); }
    private ViewGroup examples() { return (ViewGroup) ((ViewGroup) result.getParent()).getChildAt(2); }
    private void search(String word) { input.setText(word); text("검색").performClick(); }
    private static void click(TextView view, String word) {
        // Only the first occurrence of the word is used, and exactly one clickable span must cover
        // it.
        Spanned text = (Spanned) view.getText(); int start = text.toString().indexOf(word);
        ClickableSpan[] spans = text.getSpans(start, start + word.length(), ClickableSpan.class); assertEquals(1, spans.length); spans[0].onClick(view);
    }

    @Test public void showsSearchScreen() {
        text("영한사전"); text("▣  카메라에서 단어 선택");
        assertEquals("영어 · 한글 검색", input.getHint().toString());
        assertTrue(result.isShown());
    }

    @Test public void englishWordShowsMeaningsAndExamples() {
        search("Run");
        // The lookup lowercases the query, so "Run" is shown as "run".
        assertEquals("run", result.getText().toString());
        assertEquals(Arrays.asList("뜻 1  ·  달리다", "뜻풀이\n발을 빨리 움직여 나아가다", "English definition\nto move fast on foot", "한국어 예문\n아침마다 공원을 달린다.", "한국어 예문\n늦어서 역까지 달렸다.",
                "뜻 2  ·  운영하다", "뜻풀이\n가게나 일을 맡아 이끌다", "English definition\nto manage a business"), texts(cards()));
        assertEquals(Arrays.asList("영어 사용 예문", "I run to school.", "나는 학교에 달려간다.", "🔊", "She can run a shop.", "그녀는 가게를 운영할 수 있다.", "🔊"), texts(examples()));
        // When a word has no English usage examples, the whole examples section is hidden, heading
        // included.
        search("die");
        assertEquals(View.GONE, examples().getVisibility());
    }

    @Test public void inflectedFormsResolveToTheirBase() {
        // The pairs cover an irregular past, -s, -es, -ies to -y, -d, a doubled consonant before
        // -ed, -ing, and -ying to -ie.
        for (String[] pair : new String[][]{{"ran", "run"}, {"cats", "cat"}, {"boxes", "box"}, {"studies", "study"}, {"liked", "like"}, {"stopped", "stop"}, {"running", "run"}, {"lying", "lie"}}) {
            search(pair[0]);
            assertEquals(pair[0] + "  →  " + pair[1], result.getText().toString());
        }
    }

    @Test public void prefixSimilarMissingAndEmpty() {
        search("ca");
        // Only lines holding " — " are entry lines; the word before the dash is kept, so heading
        // and definition lines drop out.
        List<String> words = new ArrayList<>(); for (String line : result.getText().toString().split("\n")) if (line.contains(" — ")) words.add(line.split(" — ")[0]);
        // Prefix results come in alphabetical order, unlike the dropdown order checked in
        // suggestionsWhileTyping.
        assertEquals(Arrays.asList("camera", "car", "card", "care", "carry", "cat", "catch"), words);
        assertTrue(result.getText().toString().contains("cat — 뜻 1\n고양이\n뜻풀이: 집에서 기르는 작은 동물\n예문: 고양이가 창가에서 잔다."));
        search("hapy");
        // A misspelling with no prefix match falls back to similar words, and "hapy" puts "happy"
        // first.
        assertTrue(result.getText().toString().startsWith("비슷한 단어\n\nhappy — 뜻 1\n행복한"));
        search("zzzzqx");
        assertEquals("사전에 없는 단어야.", result.getText().toString());
        // Input of spaces only counts as empty.
        search("  ");
        assertEquals("검색어를 입력해줘.", result.getText().toString());
    }

    @Test public void koreanSearchListsMatchingWords() {
        search("빠른");
        assertEquals("한글 검색: 빠른", result.getText().toString());
        List<String> found = texts(cards());
        // A Korean query lists the English words whose meanings contain it, and a card may show a
        // second meaning.
        assertTrue(found.contains("fast") && found.contains("quick") && found.contains("뜻 2  ·  빨리"));
        search("비행기");
        assertEquals("한글 검색 결과가 없어.", result.getText().toString());
    }

    private List<String> suggestions(String typed) {
        // Filtering runs on its own thread; waits until the shown list changes.
        ListAdapter adapter = input.getAdapter(); int before = adapter.getCount(); input.setText(typed);
        for (int i = 0; i < 100 && adapter.getCount() == before; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> shown = new ArrayList<>(); for (int i = 0; i < adapter.getCount(); i++) shown.add((String) adapter.getItem(i));
        return shown;
    }

    @Test public void suggestionsWhileTyping() {
        input.requestFocus();
        // Suggestions are not alphabetical: card comes after cat.
        assertEquals(Arrays.asList("car", "cat", "card", "care", "carry", "catch"), suggestions("ca"));
        // Position 1 is "cat"; completing it searches without the button.
        input.showDropDown(); shadowOf(Looper.getMainLooper()).idle(); input.setListSelection(1); shadowOf(Looper.getMainLooper()).idle(); input.performCompletion();
        assertEquals("cat", result.getText().toString());
        // Blank text gives no suggestions.
        assertEquals(0, suggestions(" ").size());
        // The keyboard's search action searches just as the button does.
        input.setText("dog"); input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("dog", result.getText().toString());
    }

    @Test public void linkedWordsSearchThemselves() {
        search("run");
        // Words inside definitions are links, and clicking one searches it.
        click(text("English definition\nto move fast on foot"), "fast");
        assertEquals("fast", result.getText().toString());
        click(text("Do not drive the car fast."), "car");
        assertEquals("car", result.getText().toString());
    }

    @Test public void speaksWordsAndExamples() {
        // The first 🔊 in tree order is the word speak button, not an example's.
        Button speak = (Button) text("🔊");
        speak.performClick();
        assertEquals("먼저 영어 단어를 입력해줘.", result.getText().toString());
        // With no voice data yet, a press starts the install-data activity. "running" is later
        // spoken as its base, "run".
        input.setText("running"); speak.performClick();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        // Marking US English available and reporting a successful init lets the next press speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speak.performClick();
        assertEquals("run", shadowOf(engine).getLastSpokenText());
        // In each example row, the second child of the sentence's grandparent is that row's speak
        // button.
        search("run");
        ((ViewGroup) text("She can run a shop.").getParent().getParent()).getChildAt(1).performClick();
        assertEquals("She can run a shop.", shadowOf(engine).getLastSpokenText());
    }
}
