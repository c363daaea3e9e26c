/*
 * Copies the so file out of the host's assets in 4096-byte chunks on a worker thread, then reports
 * back through a Handler on the main looper. The shared LetvPay.writing flag spans the whole copy:
 * start sets it before the thread exists, and run clears it once copy has returned. A success goes
 * to SdkInitHandler as a MSG_WHAT_COPY_SO_FILE message; a failure is a posted Runnable that calls
 * the listener.
 */
package com.letv.tvos.paysdk;

import android.os.Handler;
import android.os.Message;

import com.letv.tvos.paysdk.application.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the host's asset libchecktime.so to AppConfig.soFilePath while LetvPay.writing is set.
 * After a copy initSDK runs again on the main thread and tells the listener; a failed copy tells
 * the listener false there, once.
 */
final class SoFileCopyThread extends Thread {

	private final SdkReadyListener listener;

	SoFileCopyThread(SdkReadyListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets LetvPay.writing before the thread runs, so an initSDK call right after this one waits
	 * for the copy instead of starting another.
	 */
	@Override
	public synchronized void start() {
		LetvPay.writing = true;
		super.start();
	}

	@Override
	public void run() {
		boolean copied = copy();
		// Cleared after success and failure alike, and before anything is posted, so nothing run
		// on the main thread sees the copy still marked in progress.
		LetvPay.writing = false;
		Handler handler = new SdkInitHandler(LetvPay.letvPaycontext.getMainLooper());
		if (copied) {
			Message msg = new Message();
			msg.what = LetvPay.MSG_WHAT_COPY_SO_FILE;
			msg.obj = listener;
			handler.sendMessage(msg);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSdkReady(false);
				}
			});
		}
	}

	private boolean copy() {
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(AppConfig.soFilePath);
			File dir = file.getParentFile();
			// A plain file where the directory belongs, or a failed mkdirs, returns false before
			// any stream opens, leaving the finally block nothing to close.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return false;
			}
			in = LetvPay.letvPaycontext.getAssets().open("libchecktime.so");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 only at end of stream; only count bytes are written because the last
			// chunk is usually shorter than the buffer.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			Logger.e("SoFileCopyThread", "copy libchecktime.so failed", e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
