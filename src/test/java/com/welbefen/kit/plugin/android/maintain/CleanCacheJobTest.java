/*
 * Tests the clean-cache screen with Robolectric: it writes zero-filled files into the kit's cache
 * and download roots and into the app's cache directory, opens the screen, and waits for the size
 * it shows. The size is counted in the background, so the test alternates idling the main looper
 * with real sleeps. Then "clean all" and the sheet's confirm should delete every file, show "0B"
 * and disable the button. `later`, `kilobytes` and `write` are its helpers.
 */
package com.welbefen.kit.plugin.android.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 60: the clean-cache screen counts the cached and downloaded files, and "clean all" deletes them. */
public class CleanCacheJobTest extends SignedIn {
    @Test
    public void cleanAllDeletesTheCachedFiles() throws Exception {
        File cached = write(new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), "img/a.jpg"), 3000);
        File downloaded = write(new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), "b.pdf"), 2000);
        File appCache = write(new File(app.getCacheDir(), "c.tmp"), 120);

        CleanCacheActivity screen = Robolectric.buildActivity(CleanCacheActivity.class,
                new Intent(app, CleanCacheActivity.class)).setup().get();
        TextView total = screen.findViewById(R.id.allfile_size);
        // `later` only advances the main looper; it does not wait for background threads.
        later(Duration.ofMillis(600));
        // The cache figure counts the cache folder and the app's own cache; downloads come from the records.
        for (int i = 0; i < 50 && kilobytes(total) < 3.05; i++) {
            later(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // At least the 3,120 bytes written to the cache folder and the app's own cache (downloads are
        // counted from the download records, which hold none here).
        assertTrue(total.getText().toString(), kilobytes(total) >= 3.05 && kilobytes(total) < 4);

        Button cleanAll = screen.findViewById(R.id.btn_clean_all_cache);
        assertTrue(cleanAll.isEnabled());
        cleanAll.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_clean).performClick();
        // There are at most 100 rounds of 100 ms of idling and 100 ms of sleep, ending as soon as
        // the text reads "0B".
        for (int i = 0; i < 100 && !"0B".equals(total.getText().toString()); i++) {
            later(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        assertFalse(cached.exists());
        assertFalse(downloaded.exists());
        assertFalse(appCache.exists());
        assertEquals("0B", total.getText().toString());
        assertFalse(cleanAll.isEnabled());
        assertEquals(screen.getString(R.string.mx_cache_no_cache), cleanAll.getText().toString());
    }

    private static double kilobytes(TextView size) {
        String text = size.getText().toString();
        // Any text without a "KB" suffix counts as 0; for example "0B" gives 0, while "3.12KB"
        // gives 3.12.
        return text.endsWith("KB") ? Double.parseDouble(text.substring(0, text.length() - 2)) : 0;
    }

    private static void later(Duration time) {
        // `idleFor` moves the main looper's clock forward and runs every task that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static File write(File file, int bytes) throws Exception {
        // Parent folders may not exist yet in a fresh test sandbox.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        assertTrue(file.exists());
        return file;
    }
}
