/*
 * Runs the camera word picker inside Robolectric. Setup points the stub camera at a test picture
 * and builds MainActivity. It then finds the camera panel as the parent of the selection overlay
 * and the result line by its first prompt. The tests cover choosing a recognized word, the
 * permission flow with its close and failure messages, and dragging the overlay's edges.
 */
package kr.mivotra.engdict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private ActivityController<MainActivity> controller;
    private View screen;
    private View frame;
    private TextView result;

    @Before public void start() {
        // What the stand-in camera sees
        System.setProperty("camera.image", "src/test/resources/words.png");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        screen = controller.get().getWindow().getDecorView();
        // The panel's visibility shows whether the camera is open: VISIBLE while picking, GONE
        // otherwise.
        frame = (View) MainActivityTest.find(screen, v -> v instanceof OcrSelectionOverlay).getParent();
        result = text("단어를 입력해 검색해줘.");
    }

    /**
     * The property is cleared after destroy so that no later test inherits a camera.
     */
    @After public void stop() { controller.destroy(); System.clearProperty("camera.image"); }

    private TextView text(String value) { return MainActivityTest.text(screen, value); }

    @Test public void offersWordsInTheBandAndSearchesTheChosenOne() throws Exception {
        // The permission is granted before the click, so the click opens the camera directly and
        // no request is made.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        text("▣  카메라에서 단어 선택").performClick();
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Recognition runs on other threads; its result reaches the screen through the main looper.
        for (int i = 0; i < 600 && !MainActivityTest.texts(screen).contains("추천 검색"); i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
        // The picture reads "apple dog cat book water"; apple and water lie outside the band.
        assertEquals(List.of("추천 검색", "dog", "cat", "book"), MainActivityTest.texts((View) text("추천 검색").getParent()));
        // Choosing a suggestion closes the panel and searches that word in one step.
        text("cat").performClick();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals("cat", result.getText().toString());
    }

    @Test public void asksForTheCameraClosesAndFails() {
        TextView camera = text("▣  카메라에서 단어 선택");
        camera.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The test answers the request itself with this same code 7.
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The panel stays hidden while the permission request is pending.
        assertEquals(View.GONE, frame.getVisibility());
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.get().onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, frame.getVisibility());
        text("닫기").performClick();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals("카메라를 닫았어.", result.getText().toString());
        // With the property gone, the stub provider throws on bind, so reopening ends in the
        // failure message once the looper runs.
        System.clearProperty("camera.image");
        camera.performClick(); shadowOf(Looper.getMainLooper()).idle();
        assertEquals("카메라를 시작할 수 없어.", result.getText().toString());
    }

    /**
     * Each event uses x as given, y 1000 (inside the band's 900–1100), and zero times.
     */
    private static void touch(View view, int action, float x) { view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 1000, 0)); }

    @Test public void draggingAHandleMovesThatEdge() {
        // For this 1000 by 2000 size, resetToCenter gives a band from x 300 to 700 and y 900 to
        // 1100.
        OcrSelectionOverlay overlay = new OcrSelectionOverlay(controller.get()); overlay.layout(0, 0, 1000, 2000);
        RectF[] reported = new RectF[1]; overlay.setListener(area -> reported[0] = area);
        assertEquals(new RectF(300, 900, 700, 1100), overlay.resetToCenter());
        // A press at 310 takes the left edge near 300. A move to 900 would pass the right edge,
        // but the left edge stops at 660, 40 short of 700.
        touch(overlay, MotionEvent.ACTION_DOWN, 310); touch(overlay, MotionEvent.ACTION_MOVE, 900);
        // Moves alone report nothing; the listener is called on release.
        assertNull(reported[0]);
        touch(overlay, MotionEvent.ACTION_UP, 900);
        assertEquals(new RectF(660, 900, 700, 1100), reported[0]);
        // A press at 720 takes the right edge at 700. A release at 5000 is held to the view's
        // width, 1000.
        touch(overlay, MotionEvent.ACTION_DOWN, 720); touch(overlay, MotionEvent.ACTION_UP, 5000);
        assertEquals(new RectF(660, 900, 1000, 1100), reported[0]);
    }
}
