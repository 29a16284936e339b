/*
 * Records a crash report for an uncaught exception and then hands the exception on. The
 * constructor stores whichever default handler is in place at that moment. uncaughtException shows
 * a toast on the UI thread and builds a text report from the exception, its direct cause and a
 * logcat dump. It writes the report to a fixed file in the public Downloads folder and finally
 * calls the stored handler.
 */
package de.calrimex.leena;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	private Activity activity = null;
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	/**
	 * Report target; each crash overwrites the same file rather than adding a new one.
	 */
	private static File downloadDir = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DOWNLOADS);
	private static String logFileName = "leena__error_log.txt";
	
	public static void install() {
	}

	public CrashReportHandler( Activity activity ) {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.activity = activity;
		Log.d(CrashReportHandler.class.getSimpleName(),
				" Initialized Crash Handler for " + downloadDir.toString() + "/" + logFileName);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The handler may run on any thread, so the toast is posted to the UI thread.
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "The application crashed\n\n WRITING A DUMP FILE",
						Toast.LENGTH_LONG).show();
			}
		});
		System.err.println( "Writing dump: " + e );
		StackTraceElement[] stackTrace = e.getStackTrace();
		String report = e.toString() + "\n\n";
		report += "--------- stack trace ---------\n\n";
		for( int i = 0; i < stackTrace.length; i++ ) {
			report += "    " + stackTrace[i].toString() + "\n";
		}
		report += "-------------------------------\n\n";

		// The underlying exception, if any, is found with getCause
		report += "------------ cause ------------\n\n";
		// Only one level of cause is reported; a cause's own cause is left out.
		Throwable cause = e.getCause();
		if( cause != null ) {
			report += cause.toString() + "\n\n";
			stackTrace = cause.getStackTrace();
			for( int i = 0; i < stackTrace.length; i++ ) {
				report += "    " + stackTrace[i].toString() + "\n";
			}
		}
		report += "------------ log cat ----------\n\n";

		try {
			// With -d, logcat prints the buffered log and exits, so the read loop ends at end of
			// stream; if the command fails, the report is written without the log.
			Process process = Runtime.getRuntime().exec( "logcat -d" );
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			String line;
			String NL = "\n";
			while( (line = bufferedReader.readLine()) != null ) {
				report += line + NL;
			}
		} catch( IOException ex ) {
			
		}
		
		try {
			File dumpFile = new File(downloadDir, logFileName);
			FileOutputStream trace = new FileOutputStream(dumpFile);
			trace.write(report.getBytes());
			trace.close();
			System.err.println( "Wrote dump: " + e );
		} catch( FileNotFoundException ex ) {
			ex.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		} catch( Exception ex) {
			ex.printStackTrace();
		}
		// Delegation comes last, after the file is written, and runs even if writing failed, since
		// the previous handler may end the process.
		defaultHandler.uncaughtException( t, e );
	}
}
