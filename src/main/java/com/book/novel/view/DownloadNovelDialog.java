/*
 * Downloads a book's chapters into local files while showing progress in a dialog. The arguments
 * supply the book id, a mode, a start order and a serialized book model. downChapterList pages
 * through the chapter list, then downloadNovel fetches one chapter per request, and each reply
 * starts the next one. At the end, finishDownload saves a library row marked as downloaded and
 * stores the chapter list. The `download` flag is shared by all of these steps: cancel, the end of
 * the run and a five-second timeout check clear it, and each step reads it before going on.
 */
package com.book.novel.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.db.CommDao;
import com.book.novel.model.ChapterModel;
import com.book.novel.model.NovLibModel;
import com.book.novel.model.NovelModel;
import com.book.novel.net.BookServer;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.LogUtils;
import com.book.novel.utils.MiSettManager;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.CommonData;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadNovelDialog extends DialogFragment {
    public static String TAG = DownloadNovelDialog.class.getSimpleName();
    private String articleId;
    /**
     * Zero fetches the whole list from the first chapter. Any other value starts at index
     * startCharpterOrder - 1, and the value 1 also caps the run at startCharpterOrder + 50.
     */
    private int type = 0;
    private int startCharpterOrder;
    private View rootView;
    private Button finish;
    private Button cancel;
    /**
     * Percent done, raised by 100 / list size for each chapter whose reply is not "-1".
     */
    private double schedule = 0;
    private TextView scheduleText;
    private List<ChapterModel> list_chap = new ArrayList<>();
    /**
     * Read before each request and in each reply, so clearing it stops the chain of requests.
     */
    private boolean download = true;
    private boolean isGetAll = false;
    /**
     * Offset passed to the chapter-list request, raised by 100 while replies come back full.
     */
    private int pageNum = 0;
    private List<Integer> downloadChapterOrder = new ArrayList<>();//用户记录已经下载的章节序号
    private ProgressBar downloadProgBar;
    /**
     * Index into list_chap of the chapter being fetched. The reply callback reads and advances it,
     * and each request starts only from the previous reply.
     */
    private int chapterNum = 0;
    /**
     * Book model from the arguments, either a NovLibModel or a NovelModel, used to fill a new
     * library row.
     */
    private BaseOrmModel obj;
    private LinearLayout llDownloading, llFinishDownload;
    private TextView mTtDownloadInfo;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Fetches the chapter list, 100 chapters further each time until a reply ends short, then
     * starts the download. A null articleId closes the dialog at once.
     */
    public void downChapterList() {
        if (articleId == null) {
            dismiss();
            return;
        }
        KouActionUtils.getAllChapters(articleId, pageNum, 100, new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                // list_chap is replaced, not appended, so each reply is taken as the full list so
                // far.
                List<ChapterModel> data = new ArrayList<>();
                if (list.size() > 0) {
                    data.addAll((Collection<? extends ChapterModel>) list);
                    list_chap.clear();
                    list_chap.addAll(data);
                }
                // Example: with pageNum 0, a reply of 100 items moves on to offset 100, and a
                // later reply of 150 is below 200, so downloading starts. An empty reply keeps the
                // old list and also starts downloading.
                if (list.size() >= pageNum + 100) {
                    pageNum += 100;
                    downChapterList();
                    return;
                }
                downloadNovel();
            }
        });
    }

    //通过循环取得章节id，调取接口，并将文件写入内部存储
    public void downloadNovel() {
        if (!download) return;
        // The chapterNum == 0 test lets this set the start only before the first chapter. With
        // startCharpterOrder 10, the loop begins at index 9.
        if (type != 0 && chapterNum == 0) chapterNum = startCharpterOrder - 1;
        // Ends at the end of the list, or for type 1 at index startCharpterOrder + 50. With
        // startCharpterOrder 10, that fetches indices 9 through 59.
        if (chapterNum >= list_chap.size() || (type == 1 && chapterNum >= startCharpterOrder + 50)) {
            download = false;
            finishDownload();
        } else {
            BookServer.getUnzipChapter(list_chap.get(chapterNum), chapterNum, new IHttpCallback() {
                @Override
                public void onResponse(Object response) {
                    // A reply arriving after cancel or timeout does nothing and does not request
                    // the next chapter.
                    if (!download) return;
                    // "0" marks a chapter as newly written, so cancel knows which file to delete.
                    if ("0".equals(response.toString()))
                        downloadChapterOrder.add(chapterNum);
                    // "-1" leaves progress alone. With 200 chapters, every other reply adds 0.5,
                    // and the bar shows the truncated integer.
                    if (!"-1".equals(response.toString())) {
                        schedule += (100.0 / (double) list_chap.size());
                        downloadProgBar.setProgress((int) schedule);
                        // "#.0" gives one decimal with no leading zero, so 12.5 shows as 12.5 and
                        // 0.5 as .5.
                        final String progressText = new DecimalFormat("#.0").format(schedule);
                        BaseApplication.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scheduleText.setText(progressText);
                            }
                        });
                    }
                    // Advances after "-1" too, so that chapter is skipped and the run goes on
                    // through the recursive call.
                    chapterNum++;
                    downloadNovel();
                }
            });
        }
    }

    public void finishDownload() {
        // The lookup and the upsert below both key on this articleid filter.
        Map<String, Object> where = new HashMap<>();
        where.put("articleid", articleId);
        List<NovLibModel> localBooks = CommDao.query(where, NovLibModel.class);
        NovLibModel novLibModel = new NovLibModel();
        try {
            // A NovLibModel argument is used as is; otherwise the cover, name and field1 to field5
            // are copied from a NovelModel.
            if (obj instanceof NovLibModel) {
                novLibModel = (NovLibModel) obj;
            } else {
                novLibModel.cover = ((NovelModel) obj).cover;
                novLibModel.articleName = ((NovelModel) obj).articlename;
                novLibModel.field1 = ((NovelModel) obj).field1;
                novLibModel.field2 = ((NovelModel) obj).field2;
                novLibModel.field3 = ((NovelModel) obj).field3;
                novLibModel.field4 = ((NovelModel) obj).field4;
                novLibModel.field5 = ((NovelModel) obj).field5;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // An existing row replaces the model built above, so obj only shapes a new row. Both paths
        // take bookmarks from the first entry of the saved read progress and stamp lastTime with
        // the current time.
        if (localBooks != null && localBooks.size() != 0) {
            novLibModel = localBooks.get(0);
            int[] ints = MiSettManager.getInstance().getReadProgress(articleId);
            novLibModel.lastTime = System.currentTimeMillis();
            novLibModel.articleId = articleId;
            novLibModel.bookMarks = ints[0];
        } else {
            int[] ints = MiSettManager.getInstance().getReadProgress(articleId);
            novLibModel.lastTime = System.currentTimeMillis();
            novLibModel.articleId = articleId;
            novLibModel.bookMarks = ints[0];
            // A new row starts with the first chapter of the list, if any, as its last-read chapter.
            if (list_chap.size() > 0) {
                novLibModel.lastReadChapter = list_chap.get(0).chapterName;
                novLibModel.lastReadChapterId = list_chap.get(0).chapterId;
            }
        }
        // Set on both paths before saving.
        novLibModel.isDownLoad = true;
        CommDao.createOrUpdateByKeys(novLibModel, where);
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llDownloading.setVisibility(View.GONE);
                llFinishDownload.setVisibility(View.VISIBLE);
            }
        });
        LogUtils.d("下载完成");
        MiSettManager.getInstance().getBookChapters(articleId);
        MiSettManager.getInstance().addBookChapters(articleId, list_chap);
        MiSettManager.getInstance().getBookChapters(articleId);
    }


    public void initListener() {
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadNovelDialog.this.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before deleting, so replies still in flight stop at the flag check
                // instead of requesting more.
                download = false;
                // Deletes only chapters whose reply was "0", each at CommonData.PATH_TXT +
                // articleId + "/" + order + ".txt". A failed delete is logged and the loop
                // continues.
                for (Integer order : downloadChapterOrder)
                    try {
                        FileUtils.deleteFile(new File(CommonData.PATH_TXT + articleId + "/" + order + ".txt"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                DownloadNovelDialog.this.dismiss();

            }
        });

    }

    public void initView() {
        finish = (Button) rootView.findViewById(R.id.btnFinishDownload);
        cancel = (Button) rootView.findViewById(R.id.btCancelDownload);
        downloadProgBar = (ProgressBar) rootView.findViewById(R.id.progressBarHorizontal);
        scheduleText = (TextView) rootView.findViewById(R.id.ttSchedule);
        llDownloading = (LinearLayout) rootView.findViewById(R.id.llDownloading);
        llFinishDownload = (LinearLayout) rootView.findViewById(R.id.llFinishDownload);
        mTtDownloadInfo = (TextView) rootView.findViewById(R.id.ttDownloadInfo);
        // Starts on the progress panel; the finished panel replaces it on completion or on
        // timeout.
        llDownloading.setVisibility(View.VISIBLE);
        llFinishDownload.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close it, so only the finish and cancel buttons do.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_download, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Requires an arguments bundle holding articleId, type, startCharpterOrder and the
        // serialized book under "novel".
        Bundle bundle = getArguments();
        articleId = bundle.getString("articleId");
        type = bundle.getInt("type");
        startCharpterOrder = bundle.getInt("startCharpterOrder");
        obj = (BaseOrmModel) bundle.getSerializable("novel");
        initView();
        initListener();
        // Starts the fetch chain; everything after this runs from network callbacks.
        downChapterList();
        // After five seconds, if the flag is still set and no chapter list has arrived, the run
        // stops and the failure text shows on the finished panel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (download && list_chap.size() == 0) {
                                download = false;
                                mTtDownloadInfo.setText("下载失败，请检查网络后重试！");
                                llDownloading.setVisibility(View.GONE);
                                llFinishDownload.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 70% of screen width, e.g. 756 px on a 1080 px screen, with the height wrapping the
        // content.
        int width = (int) (metrics.widthPixels * 0.7);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
