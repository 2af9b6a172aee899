package com.ralvabex.jiwei.http;

/**
 * Callers may receive progress on the main thread, as ProgressRequestBody posts it there.
 */
public interface ProgressListener {
	/*
	* Notify progress
	* @param fileName name of the file being uploaded
	* @param processedBytes already processed bytes
	* @param totalBytes upload file length
	*/
	void onProgress(String fileName, long processedBytes, long totalBytes);
}
