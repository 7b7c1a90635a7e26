/*
 * Runs an ffmpeg executable shipped as libffmpeg_exe.so as a child process with the caller's
 * arguments, and feeds its combined stdout and stderr line by line to an OutputListener on a
 * background thread. start spawns the process and the reader thread. stop destroys the process.
 * When the output ends, the reader calls stop itself, and its finally block then calls onFinished.
 */
package com.cytaren.abilitybroadcastsdk.ThirdParty.FFmpeg;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FfmpegExecutor {
    private Context context = null;
    private Process process = null;
    /**
     * Volatile because it is written both by the caller's thread through start and stop, and by
     * the reader thread when it calls stop at end of output.
     */
    private volatile boolean running = false;
    private OutputListener listener = null;
    
    public interface OutputListener {
        void onOutputLine(String line);		
        void onFinished();
	}
    
  	public FfmpegExecutor(Context ctx, OutputListener listener) {
  		this.context = ctx;
  	    this.listener = listener;
  	}
  	    
	/**
	 * Only levels up to WARN are printed, all at error level; for example Log.DEBUG (3) ≤ Log.WARN
	 * (5) is printed, while Log.ERROR (6) is dropped.
	 */
	private void log(String message, int level) {
		if( level <= Log.WARN) {
			Log.e("FFmpegExe", message);
		}
	}

	public int start(ArrayList<String> cmdList) {
	    int ret = 0;
	    ArrayList<String> fullCmdList = new ArrayList<>();
		// The executable path is relative, so it resolves only because the working directory is
		// set to the lib folder below.
		fullCmdList.add(0, "./libffmpeg_exe.so");
		fullCmdList.addAll(cmdList);
		String cmdString[] = fullCmdList.toArray(new String[1]);
	    File workingDir = new File(context.getFilesDir().getParentFile(), "lib");	    
		ProcessBuilder pb = new ProcessBuilder(cmdString);
        pb.directory(workingDir);
        // Merging stderr into stdout lets one reader drain both pipes; ffmpeg writes its progress
        // lines to stderr, so without this they would never reach the listener.
        pb.redirectErrorStream(true);
        try {
            process = pb.start();
            OutputReader out = new OutputReader(process.getInputStream());
            // Set before the reader starts, so a quick end of output can still pass the running
            // check in stop.
            running = true;
            out.start();
        } catch (IOException e) {
                e.printStackTrace();
                // A return of -1 means the process could not be launched; 0 only means it started,
                // not that it succeeded.
                ret = -1;
        }
		return ret;
	}

	public void stop() {
		if( running ) {
			process.destroy();
		}
		running = false;
	}
	
	private class OutputReader extends Thread {
	    InputStream stream;
	    
	    OutputReader(InputStream in) {
	        stream = in;
	    }
	    
	    @Override
	    public void run() {
	        try {
	            InputStreamReader inputstreamreader = new InputStreamReader(stream);
	            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
	            String readString;
	            while ((readString = bufferedreader.readLine()) != null) {
	            	if( listener != null ) {
	            		listener.onOutputLine(readString);
	            	}
	            }
	            log("FFMpeg command finish!!", Log.DEBUG);
	            // Marks the executor as stopped once ffmpeg closes its output, so a later stop
	            // call does nothing.
	            stop();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        } finally {
	        	if( listener != null ) {
            		listener.onFinished();
            	}
	        }
	    }
	}
}
