/*
 * Unlike ML Kit, recognition depends on an external tesseract program on the PATH, and a nonzero
 * exit fails the task with IOException.
 */
package com.google.mlkit.vision.text;

import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's on-device text recognizer, which needs Android's native libraries. It
 * writes the frame's luminance to a PGM file and reads the words that `tesseract FILE stdout tsv`
 * finds there.
 */
public final class TextRecognizer {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    TextRecognizer() {}

    public Task<Text> process(InputImage image) { return Tasks.call(worker, () -> recognize(image.getMediaImage())); }

    public void close() { worker.shutdown(); }

    private static Text recognize(Image image) throws IOException, InterruptedException {
        File pgm = File.createTempFile("frame", ".pgm");
        try {
            // Only the first plane is read, so colour plays no part, unlike in ML Kit.
            Image.Plane luma = image.getPlanes()[0]; ByteBuffer buffer = luma.getBuffer(); byte[] row = new byte[image.getWidth()];
            try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(pgm.toPath()))) {
                out.write(("P5\n" + image.getWidth() + " " + image.getHeight() + "\n255\n").getBytes(StandardCharsets.US_ASCII));
                for (int y = 0; y < image.getHeight(); y++) { buffer.position(y * luma.getRowStride()); buffer.get(row); out.write(row); }
            }
            Process tesseract = new ProcessBuilder("tesseract", pgm.getPath(), "stdout", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) throw new IOException("tesseract failed");
            return parse(tsv);
        } finally { pgm.delete(); }
    }

    // Columns: level page block paragraph line word left top width height confidence text; level 5 is a word.
    private static Text parse(String tsv) {
        Text text = new Text(); Map<String, Text.TextBlock> blocks = new HashMap<>(); Map<String, Text.Line> lines = new HashMap<>();
        for (String row : tsv.split("\n")) {
            String[] f = row.split("\t"); if (f.length < 12 || !f[0].equals("5") || f[11].isBlank()) continue;
            Text.TextBlock block = blocks.computeIfAbsent(f[2], key -> { Text.TextBlock value = new Text.TextBlock(); text.getTextBlocks().add(value); return value; });
            Text.Line line = lines.computeIfAbsent(f[2] + " " + f[3] + " " + f[4], key -> { Text.Line value = new Text.Line(); block.getLines().add(value); return value; });
            int left = Integer.parseInt(f[6]), top = Integer.parseInt(f[7]);
            line.getElements().add(new Text.Element(f[11].trim(), new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9]))));
        }
        return text;
    }
}
