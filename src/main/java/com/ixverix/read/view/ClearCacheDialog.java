package com.ixverix.read.view;

import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatra.base.manager.support.Constant;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.ToastTool;

import java.io.File;

/**
 * Asks before clearing the cache: the stored book text under Constant.PATH_DATA and the image
 * disk cache.
 */
public class ClearCacheDialog extends ConfirmDialog {

    public ClearCacheDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("info", "确定要清除缓存吗？");
        setArguments(bundle);
        setConfirmListener(new ConfirmListener() {
            @Override
            public void confirm() {
                FileUtils.deleteFile(new File(Constant.PATH_DATA));
                ImageLoader.getInstance().clearDiskCache();
                ToastTool.showToast("缓存已清除");
            }

            @Override
            public void cancel() {
            }
        });
    }
}
