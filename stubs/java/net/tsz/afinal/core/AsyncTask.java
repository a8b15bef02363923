// Stand-in for afinal's AsyncTask copy (net.tsz.afinal): background work on a given Executor, results on the main thread.
package net.tsz.afinal.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class AsyncTask<Params, Progress, Result> {
	private final Handler main = new Handler(Looper.getMainLooper());

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	/** Delivers onProgressUpdate on the main thread, also after the task has finished. */
	protected final void publishProgress(final Progress... values) {
		main.post(new Runnable() {
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	/** Runs onPreExecute now, doInBackground on exec, then onPostExecute on the main thread. */
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		onPreExecute();
		exec.execute(new Runnable() {
			public void run() {
				final Result result = doInBackground(params);
				main.post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
