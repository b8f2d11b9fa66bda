/*
 * Download callbacks: the saved path on success, the error on failure and a percentage for
 * progress.
 */
package com.sydelix.sajiao.http;

public interface HttpResponseInterface
{
	public abstract void onsuccess(Object obj);

	public abstract void onfailed(Object obj);
	
	public abstract void onPro(int value);
}
