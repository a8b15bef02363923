// Stand-in for afinal's AjaxCallBack (net.tsz.afinal): callbacks of a FinalHttp request, run on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	/** count is the total size in bytes (0 if unknown), current the bytes written so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status of a refused request, else 0. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
