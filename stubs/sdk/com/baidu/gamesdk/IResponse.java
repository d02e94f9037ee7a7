/*
 * Stand-in for the platform's sign-in and billing SDK (com.baidu.gamesdk), which is not served here:
 * the answer that each SDK call gives back.
 */
package com.baidu.gamesdk;

public interface IResponse<T> {

	void onResponse(int resultCode, String resultDesc, T extraData);
}
