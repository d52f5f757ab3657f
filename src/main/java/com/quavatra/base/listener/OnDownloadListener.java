package com.quavatra.base.listener;

import com.quavatra.base.util.DownLoadUtils;

/**
 * Download result; may be called on a worker thread.
 */
public interface OnDownloadListener {
    void onDownloadComplete(DownLoadUtils loader, Object result);

    void onDownloadError(DownLoadUtils loader, Exception e);
}
