/*
 * Generic callback offering a no-argument trigger and a typed success result.
 */
package com.calmezo.wmb.interfaces;

public interface Callback<T> {
	void call();

	void Success(T result);
}
