/*
 * An offline English–Korean dictionary screen that loads four tab-separated asset tables into
 * in-memory maps at startup, builds its whole interface in code, and answers queries through
 * search(). English queries are reduced to a headword by baseForm. If that headword has no entry,
 * the code falls back to prefix matches and then to edit-distance matches. Queries containing
 * Hangul scan the Korean meanings instead. A CameraX preview feeds frames to ML Kit text
 * recognition, and words inside the overlay's selected area become buttons that fill the input and
 * search. Text-to-speech reads words and example sentences once a US-English voice is confirmed.
 */
package kr.mivotra.engdict;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends ComponentActivity {
    private final Map<String, String> dictionary = new LinkedHashMap<>();
    /**
     * Word form to headword; baseForm uses an entry only when its target is itself a dictionary
     * key.
     */
    private final Map<String, String> inflections = new LinkedHashMap<>();
    private final Map<String, String> englishExamples = new LinkedHashMap<>();
    private final Map<String, String> englishDefinitions = new LinkedHashMap<>();
    /**
     * One thread, so analyzer calls never overlap; it is shut down in onDestroy.
     */
    private final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();
    private final TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    private AutoCompleteTextView input;
    private TextView result;
    private LinearLayout meaningCards;
    private LinearLayout exampleRows;
    private LinearLayout candidates;
    private HorizontalScrollView candidatesView;
    private PreviewView previewView;
    private OcrSelectionOverlay selectionOverlay;
    private ProcessCameraProvider cameraProvider;
    /**
     * Selected area in overlay view coordinates; selectedWords maps it into image space.
     */
    private RectF selectedArea;
    /**
     * Joined key of the candidate list last drawn; an empty string forces the next list to redraw.
     */
    private String lastCandidates = "";
    private TextToSpeech speech;
    /**
     * Set only by the TextToSpeech init callback; until it is true, speakText offers the
     * voice-data installer instead of speaking.
     */
    private boolean ttsReady;
    private long lastOcrMs;
    /**
     * True while one recognition is in flight, so readFrame drops frames that arrive meanwhile.
     */
    private boolean scanning;

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        // Must run before the adapter below is built, because the adapter is given a copy of the
        // dictionary keys.
        loadDictionary();
        int pad = dp(18);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // Re-adds the system bar insets on top of the 18dp base padding, so content clears the
        // status and navigation bars.
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(pad, insets.getSystemWindowInsetTop() + pad, pad, insets.getSystemWindowInsetBottom() + pad);
            return insets;
        });
        root.setBackground(gradient(0, Color.rgb(232,241,255), Color.rgb(244,238,255), Color.rgb(232,250,247)));

        TextView title = new TextView(this); title.setText("영한사전"); title.setTextSize(30); title.setTextColor(Color.rgb(23,43,77)); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); root.addView(title);
        TextView source = new TextView(this); source.setText("완전 오프라인 · 뜻풀이 · 예문 · OCR 검색"); source.setTextSize(13); source.setTextColor(Color.rgb(72,87,112)); root.addView(source);
        LinearLayout bar = new LinearLayout(this); bar.setPadding(dp(6), dp(6), dp(6), dp(6)); bar.setGravity(Gravity.CENTER_VERTICAL); bar.setBackground(glass(28));
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); barParams.setMargins(0, dp(18), 0, dp(12));
        input = new AutoCompleteTextView(this); input.setHint("영어 · 한글 검색"); input.setTextSize(17); input.setSingleLine(true); input.setImeOptions(EditorInfo.IME_ACTION_SEARCH); input.setPadding(dp(16), 0, dp(8), 0); input.setBackground(round(22, Color.argb(210,255,255,255)));
        // Threshold 1 shows suggestions after the first typed character.
        input.setThreshold(1); input.setDropDownHeight(dp(260)); input.setAdapter(new PrefixAdapter(this, new ArrayList<>(dictionary.keySet())));
        bar.addView(input, new LinearLayout.LayoutParams(0, dp(52), 1));
        Button search = new Button(this); search.setText("검색"); search.setTextColor(Color.WHITE); search.setTextSize(14); search.setAllCaps(false); search.setBackground(gradient(20, Color.rgb(69,117,229), Color.rgb(119,82,211))); bar.addView(search, new LinearLayout.LayoutParams(dp(70), dp(48)));
        Button speak = new Button(this); speak.setText("🔊"); speak.setContentDescription("단어 발음 듣기"); speak.setBackground(round(22, Color.argb(160,255,255,255))); bar.addView(speak, new LinearLayout.LayoutParams(dp(48), dp(48)));
        root.addView(bar, barParams);

        Button camera = new Button(this); camera.setText("▣  카메라에서 단어 선택"); camera.setAllCaps(false); camera.setTextColor(Color.rgb(43,75,143)); camera.setBackground(glass(22)); camera.setElevation(dp(2));
        root.addView(camera, new LinearLayout.LayoutParams(MATCH_PARENT, dp(52)));
        // Hidden until startOcr. FIT_CENTER letterboxes the frame, which is the geometry
        // selectedWords inverts.
        FrameLayout cameraFrame = new FrameLayout(this); cameraFrame.setVisibility(View.GONE); previewView = new PreviewView(this); previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER); cameraFrame.addView(previewView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        selectionOverlay = new OcrSelectionOverlay(this); selectionOverlay.setListener(this::selectCameraArea); cameraFrame.addView(selectionOverlay, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        Button closeCamera = new Button(this); closeCamera.setText("닫기"); closeCamera.setAllCaps(false); closeCamera.setTextColor(Color.WHITE); closeCamera.setBackground(round(18, Color.argb(210,25,45,82)));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(dp(58), dp(44), Gravity.TOP | Gravity.RIGHT); closeParams.setMargins(0, dp(8), dp(8), 0); cameraFrame.addView(closeCamera, closeParams);
        root.addView(cameraFrame, new LinearLayout.LayoutParams(MATCH_PARENT, dp(300)));
        // The tag carries the camera frame so other methods can toggle it through
        // previewView.getTag(); each cast relies on this.
        previewView.setTag(cameraFrame);
        candidates = new LinearLayout(this); candidates.setOrientation(LinearLayout.HORIZONTAL); candidatesView = new HorizontalScrollView(this); candidatesView.addView(candidates); candidatesView.setVisibility(View.GONE); root.addView(candidatesView);

        // Status text, meaning cards and example rows share one ScrollView, which takes the
        // remaining height through weight 1.
        result = new TextView(this); result.setText("단어를 입력해 검색해줘."); result.setTextSize(17); result.setTextColor(Color.rgb(34,43,58)); result.setPadding(dp(18), dp(18), dp(18), dp(18)); result.setLineSpacing(dp(4), 1.05f); LinearLayout resultContent = new LinearLayout(this); resultContent.setOrientation(LinearLayout.VERTICAL); resultContent.addView(result); meaningCards = new LinearLayout(this); meaningCards.setOrientation(LinearLayout.VERTICAL); meaningCards.setPadding(dp(12), 0, dp(12), 0); resultContent.addView(meaningCards); exampleRows = new LinearLayout(this); exampleRows.setOrientation(LinearLayout.VERTICAL); exampleRows.setPadding(dp(18), 0, dp(18), dp(18)); exampleRows.setVisibility(View.GONE); resultContent.addView(exampleRows); ScrollView scroll = new ScrollView(this); scroll.addView(resultContent); scroll.setBackground(glass(24)); scroll.setElevation(dp(3)); LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1); scrollParams.setMargins(0, dp(14), 0, 0); root.addView(scroll, scrollParams);
        setContentView(root);

        search.setOnClickListener(v -> search());
        speak.setOnClickListener(v -> speak());
        camera.setOnClickListener(v -> startOcr());
        closeCamera.setOnClickListener(v -> closeCamera());
        // Any editor action triggers a search, and returning true consumes the event.
        input.setOnEditorActionListener((v, action, event) -> { search(); return true; });
        input.setOnItemClickListener((parent, view, position, id) -> search());
        // The callback's local result shadows the field. ttsReady becomes true only on SUCCESS
        // with a US locale that is neither missing data nor unsupported.
        speech = new TextToSpeech(this, status -> {
            if (status != TextToSpeech.SUCCESS) return;
            int result = speech.setLanguage(Locale.US); ttsReady = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        });
    }

    private void startOcr() {
        // Without permission, it requests it with code 7 and returns; onRequestPermissionsResult
        // calls startOcr again once it is granted.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { requestPermissions(new String[]{Manifest.permission.CAMERA}, 7); return; }
        // Resetting lastOcrMs lets the first frame be analysed at once, and clearing
        // lastCandidates makes the first list draw even if it is empty.
        scanning = false; lastOcrMs = 0; lastCandidates = ""; ((FrameLayout) previewView.getTag()).setVisibility(View.VISIBLE); candidatesView.setVisibility(View.GONE);
        result.setText("가운데 띠를 비추면 단어 후보가 아래에 실시간으로 떠. 양쪽 노란 손잡이를 끌어 가로 폭만 조절해줘.");
        // Posted so the overlay is laid out before resetToCenter computes its area.
        selectionOverlay.post(() -> selectedArea = selectionOverlay.resetToCenter());
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor. unbindAll drops any earlier session, so repeated
        // starts don't stack use cases. KEEP_ONLY_LATEST discards frames while the analyzer is
        // busy. Any failure only shows an error message.
        future.addListener(() -> {
            try {
                cameraProvider = future.get();
                cameraProvider.unbindAll();
                Preview preview = new Preview.Builder().build(); preview.setSurfaceProvider(previewView.getSurfaceProvider());
                ImageAnalysis analysis = new ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build(); analysis.setAnalyzer(cameraExecutor, this::readFrame);
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
            } catch (Exception e) { result.setText("카메라를 시작할 수 없어."); }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * The provider is null if the camera never started, so unbinding is skipped then.
     */
    private void closeCamera() { if (cameraProvider != null) cameraProvider.unbindAll(); ((FrameLayout) previewView.getTag()).setVisibility(View.GONE); candidatesView.setVisibility(View.GONE); result.setText("카메라를 닫았어."); }

    // Runs OCR on at most one frame every 800 ms; skipped frames are released immediately.
    @androidx.camera.core.ExperimentalGetImage
    private void readFrame(ImageProxy frame) {
        // Every early exit must close the frame; CameraX delivers no further frames while one
        // stays open.
        if (scanning || frame.getImage() == null || System.currentTimeMillis() - lastOcrMs < 800) { frame.close(); return; }
        // Both values are set before the recognizer is called, so frames arriving during
        // recognition hit the guard above.
        scanning = true; lastOcrMs = System.currentTimeMillis();
        InputImage image = InputImage.fromMediaImage(frame.getImage(), frame.getImageInfo().getRotationDegrees());
        // The frame stays open until the complete listener runs, because its media image backs the
        // InputImage. That listener fires on success and on failure, clearing scanning in both
        // cases.
        recognizer.process(image).addOnSuccessListener(text -> {
            List<String> words = selectedWords(text, frame.getWidth(), frame.getHeight(), frame.getImageInfo().getRotationDegrees());
            // The candidate views must be touched on the UI thread.
            runOnUiThread(() -> showLiveCandidates(words));
        }).addOnCompleteListener(task -> { scanning = false; frame.close(); });
    }

    /**
     * Overlay callback. Clearing lastCandidates redraws the next list even if it matches the
     * previous one.
     */
    private void selectCameraArea(RectF area) { selectedArea = area; lastCandidates = ""; }

    // Maps the selected overlay area from view coordinates into image coordinates (FIT_CENTER) and collects the words inside it.
    private List<String> selectedWords(Text text, int imageWidth, int imageHeight, int rotation) {
        // With no area yet, the empty list makes showLiveCandidates show its waiting label.
        List<String> words = new ArrayList<>(); if (selectedArea == null) return words;
        // At 90° or 270° the sides swap to give the upright image size; a 640×480 frame at
        // rotation 90 gives w=480, h=640.
        int w = rotation % 180 == 0 ? imageWidth : imageHeight; int h = rotation % 180 == 0 ? imageHeight : imageWidth;
        // FIT_CENTER scale and letterbox offsets. Example: a 1080×900 preview with w=480, h=640
        // gives scale=min(2.25, 1.40625)=1.40625, a scaled width of 675, left=(1080−675)/2=202.5
        // and top=0.
        float scale = Math.min(previewView.getWidth() / (float) w, previewView.getHeight() / (float) h), left = (previewView.getWidth() - w * scale) / 2f, top = (previewView.getHeight() - h * scale) / 2f;
        // Inverts the mapping with image = (view − offset) / scale; with the numbers above, view x
        // 540 maps to (540−202.5)/1.40625 = 240, the image's horizontal centre.
        RectF target = new RectF((selectedArea.left - left) / scale, (selectedArea.top - top) / scale, (selectedArea.right - left) / scale, (selectedArea.bottom - top) / scale);
        // An element counts if its box merely intersects the target. Elements without a box are
        // skipped, and words are deduplicated in first-seen order.
        for (Text.TextBlock block : text.getTextBlocks()) for (Text.Line line : block.getLines()) for (Text.Element element : line.getElements()) { Rect box = element.getBoundingBox(); if (box != null && RectF.intersects(target, new RectF(box))) for (String word : WordExtractor.words(element.getText())) if (!words.contains(word)) words.add(word); }
        return words;
    }

    private void showLiveCandidates(List<String> words) {
        // At most 8 words are kept. If the joined key equals the last one, the row is left
        // untouched, so buttons don't flicker between frames.
        if (words.size() > 8) words = words.subList(0, 8); String key = String.join("\u001d", words); if (key.equals(lastCandidates)) return; lastCandidates = key; candidates.removeAllViews();
        TextView label = new TextView(this); label.setText(words.isEmpty() ? "가운데 영역에서 영어 단어를 찾는 중…" : "추천 검색"); label.setTextSize(16); label.setPadding(0, dp(10), dp(8), dp(10)); candidates.addView(label);
        // A tap stops the camera, hides the frame and the row, then fills the input and searches.
        for (String word : words) { Button choice = new Button(this); choice.setText(word); choice.setAllCaps(false); choice.setOnClickListener(v -> { if (cameraProvider != null) cameraProvider.unbindAll(); ((FrameLayout) previewView.getTag()).setVisibility(View.GONE); candidatesView.setVisibility(View.GONE); setInputWord(word); search(); }); candidates.addView(choice); }
        candidatesView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a label, one button per word that fills the input and searches, and a retry button
     * that restarts the camera.
     */
    private void showCandidates(List<String> words) {
        candidates.removeAllViews(); TextView label = new TextView(this); label.setText("검색할 단어 선택: "); label.setTextSize(16); label.setPadding(0, dp(12), dp(4), dp(12)); candidates.addView(label);
        for (String word : words) { Button button = new Button(this); button.setText(word); button.setOnClickListener(v -> { setInputWord(word); candidatesView.setVisibility(View.GONE); search(); }); candidates.addView(button); }
        Button retry = new Button(this); retry.setText("다시 촬영"); retry.setOnClickListener(v -> startOcr()); candidates.addView(retry);
        candidatesView.setVisibility(View.VISIBLE); result.setText("단어를 길게 눌러 드래그 선택하거나, 아래 후보를 눌러 검색해줘.");
    }

    private void speak() {
        // Speaks the headword baseForm finds, or the trimmed input unchanged when none matches.
        String word = input.getText().toString().trim(); if (word.isEmpty()) { result.setText("먼저 영어 단어를 입력해줘."); return; } speakText(baseForm(word), "word");
    }

    /**
     * Puts the cursor after the inserted word.
     */
    private void setInputWord(String word) { input.setText(word); input.setSelection(input.length()); }

    /**
     * Only request code 7 with a first grant restarts the camera; a denial leaves the screen
     * unchanged.
     */
    @Override public void onRequestPermissionsResult(int code, String[] permissions, int[] results) { super.onRequestPermissionsResult(code, permissions, results); if (code == 7 && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) startOcr(); }

    @Override protected void onDestroy() { recognizer.close(); speech.shutdown(); cameraExecutor.shutdown(); super.onDestroy(); }

    private void loadDictionary() {
        loadAsset("dictionary.tsv", dictionary); loadAsset("inflections.tsv", inflections); loadAsset("english_examples.tsv", englishExamples); loadAsset("english_definitions.tsv", englishDefinitions);
    }

    /**
     * Each line is split at its first tab only, so values may contain tabs. Lines without a tab
     * are skipped, and a repeated key keeps its last value. A missing asset or read error ends
     * loading silently, keeping any lines already read.
     */
    private void loadAsset(String name, Map<String, String> target) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(name)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pair = line.split("\\t", 2);
                if (pair.length == 2) target.put(pair[0], pair[1]);
            }
        } catch (Exception ignored) {}
    }

    private void search() {
        hideKeyboard();
        // ROOT lowercasing keeps matching independent of the device locale.
        String word = input.getText().toString().trim().toLowerCase(Locale.ROOT);
        // Cards and examples from the previous search are cleared before any branch can return.
        clearExampleRows(); meaningCards.removeAllViews();
        if (word.isEmpty()) { result.setText("검색어를 입력해줘."); return; }
        // Any Hangul syllable in the query routes to the Korean meaning search.
        if (word.matches(".*[가-힣].*")) { searchKorean(word); return; }
        String base = baseForm(word);
        String meaning = dictionary.get(base);
        // On an inflected hit the header shows both forms; "running" becomes "running  →  run"
        // when "run" is a key.
        if (meaning != null) { addExampleRows(englishExamples.get(base)); result.setText(base.equals(word) ? word : word + "  →  " + base); addMeaningCards(meaning, englishDefinitions.get(base)); return; }
        StringBuilder matches = new StringBuilder();
        // The length check follows each append, so the last entry added may push the text past 900
        // characters before the loop stops.
        for (Map.Entry<String, String> entry : dictionary.entrySet()) { if (entry.getKey().startsWith(word)) matches.append(entry.getKey()).append(" — ").append(display(entry.getValue(), englishExamples.get(entry.getKey()))).append("\n"); if (matches.length() > 900) break; }
        if (matches.length() > 0) { result.setText(matches.toString()); return; }
        // Reached only when no key starts with the query, so matches is still empty here. It keeps
        // keys within edit distance 2, under the same 900-character cap.
        for (Map.Entry<String, String> entry : dictionary.entrySet()) { if (distance(word, entry.getKey()) <= 2) matches.append(entry.getKey()).append(" — ").append(display(entry.getValue(), englishExamples.get(entry.getKey()))).append("\n"); if (matches.length() > 900) break; }
        result.setText(matches.length() == 0 ? "사전에 없는 단어야." : "비슷한 단어\n\n" + matches);
    }

    private void searchKorean(String query) {
        int count = 0; result.setText("한글 검색: " + query);
        // Substring match on the whole raw value, which covers explanations and examples as well
        // as meanings. It stops at the first 12 entries in file order.
        for (Map.Entry<String, String> entry : dictionary.entrySet()) if (entry.getValue().contains(query)) { addWordCard(entry.getKey(), entry.getValue(), englishDefinitions.get(entry.getKey())); count++; if (count == 12) break; }
        if (count == 0) result.setText("한글 검색 결과가 없어.");
    }

    // Resolves an inflected word to its dictionary entry via the inflection table or simple suffix stripping.
    private String baseForm(String word) {
        // An exact key wins first; the inflection table comes next, and only if its target exists.
        if (dictionary.containsKey(word)) return word;
        if (inflections.containsKey(word) && dictionary.containsKey(inflections.get(word))) return inflections.get(word);
        // Suffix rules build candidates in priority order: "studies"→"study"; "lying"→stem "ly"
        // plus "lie"; "stopped"→"stopp", "stoppe", then undoubled "stop"; "horses"→"hors", then
        // "horse"; a bare "s" is dropped.
        String[] candidates;
        if (word.endsWith("ies")) candidates = new String[]{word.substring(0, word.length() - 3) + "y"};
        else if (word.endsWith("ing") && word.length() > 4) { String stem = word.substring(0, word.length() - 3); candidates = new String[]{stem, stem + "e", stem.endsWith("y") ? stem.substring(0, stem.length() - 1) + "ie" : "", undouble(stem)}; }
        else if (word.endsWith("ed") && word.length() > 3) candidates = new String[]{word.substring(0, word.length() - 2), word.substring(0, word.length() - 2) + "e", undouble(word.substring(0, word.length() - 2))};
        else if (word.endsWith("es") && word.length() > 3) candidates = new String[]{word.substring(0, word.length() - 2), word.substring(0, word.length() - 1)};
        else if (word.endsWith("s") && word.length() > 2) candidates = new String[]{word.substring(0, word.length() - 1)};
        else return word;
        // The first candidate that is a key wins; empty strings from the y-rule or undouble are
        // skipped.
        for (String candidate : candidates) if (!candidate.isEmpty() && dictionary.containsKey(candidate)) return candidate;
        // With no candidate found, the word is returned unchanged, so callers' lookups simply
        // miss.
        return word;
    }

    /**
     * "runn" gives "run"; a word without a doubled final letter gives "", which baseForm skips.
     */
    private String undouble(String word) { int n = word.length(); return n >= 2 && word.charAt(n - 1) == word.charAt(n - 2) ? word.substring(0, n -1) : ""; }

    private String display(String value, String english) {
        StringBuilder text = new StringBuilder(); int number = 0;
        for (String section : value.split("\\u001e")) { String[] fields = section.split("\\u001f", 3); if (text.length() > 0) text.append("\n━━━━━━━━━━━━━━━━\n"); text.append("뜻 ").append(++number).append("\n").append(fields[0]); if (fields.length >= 2 && !fields[1].isEmpty()) text.append("\n뜻풀이: ").append(fields[1]); if (fields.length == 3 && !fields[2].isEmpty()) for (String example : fields[2].split("\\u001d")) text.append("\n예문: ").append(example); }
        return text.toString();
    }

    private void addWordCard(String word, String value, String definitions) {
        // A bold headword title, followed by that word's meaning cards.
        TextView title = new TextView(this); title.setText(word); title.setTextSize(20); title.setTextColor(Color.rgb(28,61,126)); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); title.setPadding(dp(12), dp(12), dp(12), dp(2)); meaningCards.addView(title); addMeaningCards(value, definitions);
    }

    private void addMeaningCards(String value, String definitions) {
        // Section n shows definition n, and sections beyond the list reuse the last one. For
        // example, 3 sections and 2 definitions show definitions 1, 2, 2; no definitions show
        // none.
        String[] english = definitions == null ? new String[0] : definitions.split("\\u001d"); int number = 0; for (String section : value.split("\\u001e")) { String[] fields = section.split("\\u001f", 3); LinearLayout card = new LinearLayout(this); card.setOrientation(LinearLayout.VERTICAL); card.setPadding(dp(16), dp(14), dp(16), dp(14)); card.setBackground(round(18, Color.argb(225,255,255,255))); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); params.setMargins(0, dp(8), 0, dp(2)); card.setLayoutParams(params); TextView heading = new TextView(this); heading.setText("뜻 " + (++number) + "  ·  " + fields[0]); heading.setTextSize(18); heading.setTextColor(Color.rgb(38,68,132)); heading.setTypeface(Typeface.DEFAULT, Typeface.BOLD); card.addView(heading); if (fields.length >= 2 && !fields[1].isEmpty()) addCardText(card, "뜻풀이", fields[1]); if (english.length > 0) addCardText(card, "English definition", english[Math.min(number - 1, english.length - 1)]); if (fields.length == 3 && !fields[2].isEmpty()) for (String example : fields[2].split("\\u001d")) addCardText(card, "한국어 예문", example); meaningCards.addView(card); }
    }

    /**
     * LinkMovementMethod is needed for the ClickableSpans from searchableText to receive taps.
     */
    private void addCardText(LinearLayout card, String label, String text) { TextView view = new TextView(this); view.setText(label + "\n"); view.append(searchableText(text)); view.setTextSize(15); view.setLineSpacing(dp(2), 1f); view.setPadding(0, dp(10), 0, 0); view.setMovementMethod(LinkMovementMethod.getInstance()); card.addView(view); }

    private void clearExampleRows() { exampleRows.removeAllViews(); exampleRows.setVisibility(View.GONE); }

    private void addExampleRows(String examples) {
        // A null or empty string leaves the example area hidden from clearExampleRows.
        if (examples == null || examples.isEmpty()) return;
        TextView heading = new TextView(this); heading.setText("영어 사용 예문"); heading.setTextSize(17); heading.setTextColor(Color.rgb(38,68,132)); heading.setTypeface(Typeface.DEFAULT, Typeface.BOLD); heading.setPadding(0, dp(14), 0, dp(6)); exampleRows.addView(heading);
        for (String example : examples.split("\\u001d")) {
            String[] parts = example.split("\\u001c", 2); String english = parts[0];
            LinearLayout row = new LinearLayout(this); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(dp(14), dp(8), dp(8), dp(8)); row.setBackground(round(16, Color.argb(225,255,255,255))); LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); rowParams.setMargins(0, dp(4), 0, dp(4)); row.setLayoutParams(rowParams);
            LinearLayout text = new LinearLayout(this); text.setOrientation(LinearLayout.VERTICAL); TextView sentence = new TextView(this); sentence.setText(searchableText(english)); sentence.setTextSize(16); sentence.setLineSpacing(dp(2), 1f); sentence.setMovementMethod(LinkMovementMethod.getInstance()); text.addView(sentence);
            if (parts.length == 2 && !parts[1].isEmpty()) { TextView korean = new TextView(this); korean.setText(parts[1]); korean.setTextSize(14); korean.setTextColor(Color.rgb(79,95,120)); korean.setPadding(0, dp(5), 0, 0); text.addView(korean); }
            row.addView(text, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
            // The utterance id is derived from the sentence's hash.
            Button play = new Button(this); play.setText("🔊"); play.setTextSize(20); play.setContentDescription("이 영어 예문 듣기"); play.setBackgroundColor(Color.TRANSPARENT); play.setPadding(0, 0, 0, 0); play.setMinWidth(0); play.setMinHeight(0); play.setOnClickListener(v -> speakText(english, "example-" + english.hashCode()));
            LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(dp(48), dp(48)); playParams.setMargins(dp(6), 0, 0, 0); row.addView(play, playParams); exampleRows.addView(row);
        }
        exampleRows.setVisibility(View.VISIBLE);
    }

    private void speakText(String text, String utteranceId) {
        // If the voice is not ready, it shows a toast and opens the TTS voice-data installer,
        // ignoring a failure to launch it, and speaks nothing.
        if (!ttsReady) { Toast.makeText(this, "영어 음성팩이 필요해. 설치 화면을 열어.", Toast.LENGTH_LONG).show(); try { startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)); } catch (Exception ignored) {} return; }
        // QUEUE_FLUSH cuts off any speech already playing.
        if (speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) == TextToSpeech.ERROR) Toast.makeText(this, "음성을 재생하지 못했어.", Toast.LENGTH_SHORT).show();
    }

    // Makes every English word that has a dictionary entry clickable to search it.
    private SpannableString searchableText(String text) {
        // Letter runs with at most one apostrophe part, so "don't" is one token. A token gets a
        // span only when baseForm resolves it to a key.
        SpannableString value = new SpannableString(text); Matcher matcher = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)?").matcher(text);
        while (matcher.find()) { String word = matcher.group().toLowerCase(Locale.ROOT); if (!dictionary.containsKey(baseForm(word))) continue;
            // A tap searches the token as written, and search runs baseForm again. The link is
            // drawn in blue without an underline.
            value.setSpan(new ClickableSpan() { @Override public void onClick(View view) { setInputWord(word); search(); } @Override public void updateDrawState(TextPaint paint) { paint.setColor(Color.rgb(38,92,184)); paint.setUnderlineText(false); } }, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE); }
        return value;
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
        // Clearing focus keeps the field from reopening the keyboard right away.
        input.clearFocus();
    }

    // Levenshtein distance; returns 3 early when the lengths differ by more than 2.
    private int distance(String left, String right) {
        // Callers only need to know whether the distance is at most 2, and a length gap over 2
        // already rules that out.
        if (Math.abs(left.length() - right.length()) > 2) return 3;
        // A single rolling row; row[j] starts as the cost of building right's first j characters
        // from nothing.
        int[] row = new int[right.length() + 1]; for (int j = 0; j <= right.length(); j++) row[j] = j;
        // prev holds the diagonal cell from the previous row before it is overwritten. For
        // example, "cat" against "cut" ends at 1, one substitution.
        for (int i = 1; i <= left.length(); i++) { int prev = row[0]; row[0] = i; for (int j = 1; j <= right.length(); j++) { int old = row[j]; row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), prev + (left.charAt(i - 1) == right.charAt(j - 1) ? 0 : 1)); prev = old; } }
        return row[right.length()];
    }
    /**
     * Truncates, so 18dp at density 2.75 gives 49 pixels, not 49.5.
     */
    private int dp(int value) { return (int) (value * getResources().getDisplayMetrics().density); }
    private GradientDrawable round(int radius, int color) { GradientDrawable shape = new GradientDrawable(); shape.setColor(color); shape.setCornerRadius(dp(radius)); return shape; }
    /**
     * A top-left to bottom-right gradient through the given colours, with rounded corners.
     */
    private GradientDrawable gradient(int radius, int... colors) { GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors); shape.setCornerRadius(dp(radius)); return shape; }
    /**
     * Translucent white rounded shape with a 1dp semi-transparent white border.
     */
    private GradientDrawable glass(int radius) { GradientDrawable shape = round(radius, Color.argb(175,255,255,255)); shape.setStroke(dp(1), Color.argb(120,255,255,255)); return shape; }
}
