/*
 * Callbacks a download reports through: start, progress changes, finish with a path, and failure.
 */
package com.teldetro.wwtpos.update;

public interface UpdateDownloadListener {
    void onStarted();

    void onFinished(int what, String path);

    void onProgressChanged(int what, String progress);

    void onFailure();
}
