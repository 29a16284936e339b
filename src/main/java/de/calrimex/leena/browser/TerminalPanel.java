/*
 * Runs one command at a time in a floating window. Text typed after a drawn prompt is split at
 * whitespace and started as a process in workingDir, and its output, merged with its errors, is
 * appended line by line to the output view. The hardware Enter key and the soft keyboard's Done
 * action both pass the input text to execute, which blocks until the process closes its output and
 * exits. Typing exit instead ends the last process and closes the window. The views that execute
 * and setScaleFactor use are created in buildSpacer.
 */
package de.calrimex.leena.browser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class TerminalPanel extends FloatingWindow {

    public static Drawable icon = AppManager.consoleIcon;
    public static String title = "Terminal";
    TextView outputView;
    EditText inputView;
    ScrollView scrollView;
    /**
     * Last process started; exit destroys it, and it stays null until the first command runs.
     */
    Process process;
    /**
     * Painted in front of the input line and echoed before each command in the output.
     */
    String prompt = "Leena: ";
    /**
     * Directory each command is started in, beginning at the file system root.
     */
    File workingDir = new File("/");
    String workingDirPath = "/";

    /**
     * Streams of the latest process, replaced on each command; stdin is closed before reading, the
     * other two after the output ends.
     */
    BufferedReader stdout = null;
    BufferedReader stderr = null;
    BufferedWriter stdin = null;

    public void execute(String command) {
        Log.d(TerminalPanel.class.getSimpleName(), "execute(): Will execute '" + command + "'");

        // Matched after trimming and ignoring case, so " Exit " closes the window too; the word is
        // neither echoed nor run.
        if (command.trim().equalsIgnoreCase("exit")) {

            // The catch also covers exit typed before any command has run, while process is still
            // null.
            try {
                process.destroy();
            } catch (Exception e) {
                // Nothing to do			
            }

            AppManager.closeApp(this);
            return;
        }

        // Echo command to output textView
        outputView.append("\n" + prompt + command);

        // Clear input
        inputView.getText().clear();

        // Execute current command
        try {
            // The line is split at whitespace into the program and its arguments, with no shell
            // quoting, so "ls -l" runs "ls" with the argument "-l".
            ProcessBuilder processBuilder = new ProcessBuilder(command.trim().split("\\s+"));

            processBuilder.directory(workingDir);
            // Errors join the output, so neither pipe fills up while the other is read
            processBuilder.redirectErrorStream(true);
            // start throws IOException when the program can't be found; the catch below then
            // prints it into the output.
            process = processBuilder.start();

            stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            stdin = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            // The command gets no input, so one that reads it ends instead of waiting
            stdin.close();

            // Read the output from the command
            String line;
            // Loops until the process closes its output, blocking the caller; after each line the
            // view scrolls to the bottom so the newest line stays visible.
            while ((line = stdout.readLine()) != null) {
                outputView.append("\n" + line);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
            // stderr is closed unread, as redirectErrorStream leaves it empty.
            stdout.close();
            stderr.close();

            // Wait for command to finish, once its output is read
            process.waitFor();

            // Update current working directory
            workingDir = processBuilder.directory();

            // Display working directory
            outputView.append("\n Working directory is " + workingDir.getAbsolutePath());

            // Clear input
            inputView.getText().clear();

        } catch (Exception e) {
            // Any failure, from starting the process to waiting for it, is shown as the exception
            // text in the output and the window stays open.
            e.printStackTrace();
            outputView.append("\n" + e.toString());
        }
    }

    @Override
    public void buildSpacer(int index) {
        setWindowTitle(title);

        LinearLayout linearLayout = new LinearLayout(MainActivity.instance);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        this.outputView = new TextView(MainActivity.instance);
        outputView.setTextColor(Color.WHITE);
        outputView.setBackgroundColor(Color.BLACK);
        outputView.setScrollContainer(false);
        outputView.setGravity(Gravity.TOP);
        outputView.setText("Welcome to the Leena Terminal App!\nType 'exit' to quit");

        // Input line with the prompt painted inside its left padding rather than in its text, so
        // getText holds only the command.
        this.inputView = new EditText(MainActivity.instance) {
            // The x position of the prompt, i.e. the original left padding
            float promptX = -1;

            // If the padding has not yet been computed, increase it so Text doesn't go under the prompt
            private void updatePadding() {
                // -1 marks the padding as not yet adjusted; onMeasure calls this on every pass,
                // but only the first one widens the padding.
                if (promptX == -1) {
                    String prompt = TerminalPanel.this.prompt;
                    // Sums the width of each prompt character in the input's paint; for the
                    // seven-character prompt, seven widths are added.
                    float[] widths = new float[prompt.length()];
                    this.getPaint().getTextWidths(prompt, widths);
                    float promptWidth = 0;
                    for (float f: widths) {
                        promptWidth += f;
                    }

                    // The prompt is drawn at the old left padding, and text now starts the
                    // prompt's width further right.
                    this.promptX = this.getCompoundPaddingLeft();
                    this.setPadding((int) (this.promptX + promptWidth), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.drawText(TerminalPanel.this.prompt, promptX, this.getLineBounds(0, null), this.getPaint());
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                Log.d(TerminalPanel.class.getSimpleName(), "onKeyDown(): keyCode=" + keyCode);
                // Enter runs the command and is consumed, so no newline is added to the multi-line
                // input.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    execute(inputView.getText().toString());
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                updatePadding();
            }
        };

        // Keeps the soft keyboard from opening its separate full-screen editor in landscape.
        inputView.setImeOptions(inputView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only Done from the soft keyboard runs the command; other actions are left
                // unhandled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TerminalPanel.class.getSimpleName(), "onEditorAction(): received softkeyboard 'ok' key");

                    execute(inputView.getText().toString());

                    handled = true;
                }
                return handled;
            }
        });

        inputView.setSingleLine(false);
        inputView.setTextColor(Color.WHITE);
        inputView.setBackgroundColor(Color.BLACK);

        inputView.setScrollContainer(false);
        inputView.setHorizontallyScrolling(false);
        inputView.setGravity(Gravity.TOP);

        // Add output and input views to the linear layout
        linearLayout.addView(outputView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        linearLayout.addView(inputView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // Fully scrollable with the text view beneath the command output
        scrollView = new ScrollView(MainActivity.instance) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Measures with a height of at most zero, so the scroll view asks for no height of
                // its own and its size comes from the FILL gravity of its grid cell.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
            }
        };
        // Stretches the output and input to the viewport while the output is still short.
        scrollView.setFillViewport(true);
        scrollView.addView(linearLayout);
        scrollView.setClipChildren(true);

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.setMargins(1, 0, 1, 0);
        // FILL lets the grid stretch the scroll view over the window's free area, and
        // CLIP_VERTICAL clips it to that height.
        params.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);

        setBackgroundColor(Color.DKGRAY);
        scrollView.setBackgroundColor(Color.YELLOW);

        // Add scroll view to the window
        addView(scrollView, index, params);
    }

    @Override
    public void setScaleFactor(float newScaleFactor) {
        super.setScaleFactor(newScaleFactor);

        // Text size and side padding are the resource values times the factor, with top and bottom
        // padding set to zero; for example, a factor of 2 doubles both.
        outputView.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * newScaleFactor);
        outputView.setPadding((int) (MainActivity.instance.getResources().getDimension(R.dimen.leena_default_spacing) * newScaleFactor), 0,
                (int) (MainActivity.instance.getResources().getDimension(R.dimen.leena_default_spacing) * newScaleFactor), 0);
        
        inputView.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * newScaleFactor);
       
        inputView.setPadding((int) (MainActivity.instance.getResources().getDimension(R.dimen.leena_default_spacing) * newScaleFactor), 0,
                (int) (MainActivity.instance.getResources().getDimension(R.dimen.leena_default_spacing) * newScaleFactor), 0);
    }
}
