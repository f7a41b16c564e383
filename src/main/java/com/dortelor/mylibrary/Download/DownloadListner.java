/*
 * Callback contract through which a download reports progress, finishing, pausing and
 * cancellation.
 */
package com.dortelor.mylibrary.Download;

public interface DownloadListner {

    void onProgress(float progress);

    void onFinished();

    void onPause();

    void onCancel();
}
