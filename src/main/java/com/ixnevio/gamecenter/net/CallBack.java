/*
 * Receives the response text from HttpConnect.post, on that call's worker thread.
 */
package com.ixnevio.gamecenter.net;

public interface CallBack {

	void callBack(String str);
}
