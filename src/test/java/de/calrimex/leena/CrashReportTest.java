/*
 * Installs a recording default handler, then starts a launcher in developer mode so it adds its
 * crash handler. Feeds that handler an exception with a cause, then checks the text file written
 * to Downloads and that the exception still reached the recording handler.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReportTest extends LauncherTestBase {

    @Test
    public void uncaughtExceptionInDeveloperModeIsWrittenToDownloadsAndPassedOn() throws Exception {
        // Restored in finally because the default handler is shared by every test in the JVM.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            MainActivity.prefs.edit().putBoolean("DEVELOPER_MODE", true).commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloads.mkdirs();
            // the handler keeps the folder of the first test in this sandbox
            ReflectionHelpers.setStaticField(CrashReportHandler.class, "downloadDir", downloads);
            Exception crash = new IllegalStateException("boom", new IOException("disk gone"));

            // Called directly; no thread has to die for the handler to run.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String report = new String(Files.readAllBytes(new File(downloads, "leena__error_log.txt").toPath()));
            assertTrue(report.startsWith("java.lang.IllegalStateException: boom"));
            // Frames are written as four spaces and class.method, so the frame of this test
            // method, CrashReportTest.uncaughtExceptionInDeveloperMode..., matches this prefix.
            assertTrue(report.contains("    " + getClass().getName() + ".uncaughtException"));
            assertTrue(report.contains("java.io.IOException: disk gone"));
            assertEquals(Collections.singletonList(crash), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
