/*
 * Runs shell commands in the terminal window by typing into its input field and pressing Enter,
 * then reads the whole output view. Output accumulates across commands, so each check looks for
 * the echo line "Leena: <command>", the command's lines, and the closing working-directory line.
 * The last command, exit, closes the window.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.LauncherTestBase;

import org.junit.Test;

import java.io.File;

public class TerminalPanelTest extends LauncherTestBase {

    private String run(TerminalPanel terminal, String line) {
        terminal.inputView.requestFocus();
        terminal.inputView.setText(line);
        // Enter is sent through the activity's key dispatch like a hardware key, after focusing
        // the input; idle lets the command's output reach the output view.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        return text(terminal.outputView);
    }

    @Test
    public void lsListsTheRootAndUnknownCommandsShowTheErrorAndExitCloses() {
        TerminalPanel terminal = (TerminalPanel) AppManager.openApp(TerminalPanel.class);
        idle();

        String output = run(terminal, "ls");
        assertTrue(output.contains("\nLeena: ls"));
        // Every entry of / that does not start with a dot must appear as a line of its own.
        for (String name : new File("/").list())
            assertTrue(name, name.startsWith(".") || output.contains("\n" + name + "\n"));
        assertTrue(output.endsWith("\n Working directory is /"));
        assertTrue(text(terminal.inputView).isEmpty());

        // A program that cannot start shows the process start error instead of output.
        assertTrue(run(terminal, "nosuchcommand").contains("Cannot run program \"nosuchcommand\""));
        assertTrue(run(terminal, "ls -d /tmp").contains("\nLeena: ls -d /tmp\n/tmp\n"));
        // errors are shown, and output larger than a pipe holds does not stall the window
        assertTrue(run(terminal, "ls /nosuchdir").contains("\nls: cannot access"));
        // 100000 bytes of output still end with the working-directory line, so reading finished.
        assertTrue(run(terminal, "head -c 100000 /dev/zero").endsWith("\n Working directory is /"));

        run(terminal, "exit");
        // exit removes the window from the running apps and detaches it from its parent.
        assertFalse(AppManager.getRunningApps().contains(terminal));
        assertFalse(terminal.getParent() != null);
    }
}
