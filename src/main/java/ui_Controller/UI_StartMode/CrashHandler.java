/*
 * Replaces the default uncaught-exception handler for all threads. On any uncaught throwable it
 * logs the crash and prints the stack trace. If an AutoDump was given, it marks it as crashed and
 * dumps it. It then kills the process.
 */
package ui_Controller.UI_StartMode;

import GeneralFunction.dump.AutoDump;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context = null;
	private AutoDump fw = null;
	private CrashHandler(Context context, AutoDump fw) {
		this.fw = fw;
		this.context = context;
	}
	
	public static void install(Context context, AutoDump fw) {
		Thread.setDefaultUncaughtExceptionHandler(
				new CrashHandler(context, fw));
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		GeneralFunction.Logger.log("UI_UncaughtException", "FATAL uncaughtException!",
                0);
		throwable.printStackTrace();

		if(fw != null) {
			fw.setCrashed(true);
			fw.dump();

		}

		android.os.Process.killProcess(android.os.Process.myPid());
		// Stop the whole app
		System.exit(10);
	}
}
