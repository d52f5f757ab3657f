/*
 * Fetches chapter archives from the book server on ThreadPool threads and reports the outcome
 * through IHttpCallback as short string codes. getChapter saves the raw zip under ALBUM_PATH. The
 * two getUnzipChapter overloads stream the zip and extract each file entry to
 * PATH_TXT/<articleid>/<order>.txt, and the ChapterModel overload also reindents the text. In both
 * unzip methods "0" means extracted, "1" means the chapter file already existed and "-1" means an
 * exception occurred.
 */
package com.ixverix.read.net;

import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.BytesEncodingDetect;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;
import com.ixverix.read.model.ChapterModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;

public class BookServer {


    /**
     * If the zip is already at ALBUM_PATH/<articleid>/<chapterId>.zip, "0" is reported at once on
     * the caller's thread; otherwise it is downloaded on a pool thread first.
     */
    public static void getChapter(String articleid, String chapterId, IHttpCallback callback) {
        if (!new File(CommonData.ALBUM_PATH, articleid + "/" + chapterId + ".zip").exists()) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // articleid.substring(6) drops its first six characters, and chapterId must
                    // start with articleid plus one separator character. For example, articleid
                    // "abcdef123" and chapterId "abcdef123_45" give .../book/123/45.zip. Shorter
                    // strings throw StringIndexOutOfBoundsException inside the pool task, and the
                    // callback is then never called.
                    BookListServer.okHttpGet("http://book.reader.example/book/" + articleid.substring(6) + "/" + chapterId.substring(articleid.length() + 1) + ".zip", new IHttpCallback() {
                        @Override
                        public void onResponse(Object response) {
                            // okHttpGet can hand back either a String, which is forwarded
                            // unchanged, or an okhttp Response whose body stream is saved.
                            if (response instanceof String) {
                                callback.onResponse(response.toString());
                            } else {
                                Response response1 = (Response) response;
                                InputStream inputStream = response1.body().byteStream();
                                // The file is saved to the same relative path tested above, so a
                                // later call finds it and answers "0" without the network.
                                FileUtils.writeToSDfromInput(CommonData.ALBUM_PATH, articleid + "/" + chapterId + ".zip", inputStream);
                                callback.onResponse("0");
                            }
                        }
                    });
                }
            });
        } else {
            callback.onResponse("0");
        }
    }

    /**
     * When BookUtil.getChapterFile returns non-null, "1" is reported synchronously on the caller's
     * thread; the other codes arrive from the pool thread.
     */
    public static void getUnzipChapter(String articleid, String chapterId, int chapterOrder, IHttpCallback callback) {


        if (BookUtil.getChapterFile(articleid, chapterOrder) == null) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    byte buffer[] = new byte[1024];
                    try {
                        // split("_")[1] takes the part after the first underscore, so "x_123"
                        // gives "123". An id with no underscore throws
                        // ArrayIndexOutOfBoundsException, which is caught and reported as "-1".
                        String zipUrl = "http://book.reader.example/book/" + articleid.split("_")[1] + "/" + chapterId.substring(articleid.length() + 1) + ".zip";
                        URLConnection conn = new URL(zipUrl).openConnection();
                        ZipInputStream zis = new ZipInputStream(conn.getInputStream());
                        ZipEntry entry;
                        while ((entry = zis.getNextEntry()) != null) {
                            String entryName = entry.getName();
                            if (!entry.isDirectory()) {
                                // Every file entry targets the same path, so with several file
                                // entries each one overwrites the previous one.
                                String fileextractPath = CommonData.PATH_TXT + articleid + "/" + chapterOrder + ".txt";
                                //这里就是读取每个文件的代码了
                                File leftfile = new File(fileextractPath);
                                // createNewFile throws IOException when the PATH_TXT/<articleid>
                                // directory does not exist, which ends in "-1".
                                leftfile.createNewFile();
                                FileOutputStream fos = new FileOutputStream(leftfile);
                                int len;
                                // ZipInputStream.read returns data only from the current entry and
                                // returns -1 at that entry's end, so the loop copies exactly one
                                // entry.
                                while ((len = zis.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.close();
                            } else {
                                //压缩包里是目录
                                String subfileName = entryName.substring(0, entryName.length() - 1);
                                File subfile = new File(CommonData.ALBUM_PATH + subfileName);
                                //创建目录
                                subfile.mkdirs();
                            }
                            zis.closeEntry();
                        }
                        zis.close();
                        callback.onResponse("0");

                    } catch (Exception e2) {
                        e2.printStackTrace();
                        callback.onResponse("-1");
                    }
                }
            });

        } else {
            callback.onResponse("1");
        }
    }


    /**
     * The existence check runs inside the pool task here, so all three codes ("0", "1", "-1")
     * arrive on the pool thread. The download URL comes straight from chapterurl.contentUrl.
     */
    public static void getUnzipChapter(final ChapterModel chapterurl, final int order, IHttpCallback callback) {


        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (BookUtil.getChapterFile(chapterurl.articleid, order) == null) {
                    byte buffer[] = new byte[1024];
                    try {
                        String zipUrl = chapterurl.contentUrl;
                        URLConnection conn = new URL(zipUrl).openConnection();
                        conn.connect();
                        InputStream inputStream = conn.getInputStream();
                        ZipInputStream zis = new ZipInputStream(inputStream);
                        ZipEntry entry;
                        while ((entry = zis.getNextEntry()) != null) {
                            String entryName = entry.getName();
                            if (!entry.isDirectory()) {
                                // Raw entry bytes go to <order>_temp.txt first, replacing any
                                // leftover from an earlier run, and are converted into <order>.txt
                                // afterwards.
                                String fileextractPath = CommonData.PATH_TXT + chapterurl.articleid + "/" + order + "_temp.txt";
                                //这里就是读取每个文件的代码了
                                File tempFile = new File(fileextractPath);
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                                tempFile.createNewFile();
                                FileOutputStream fos = new FileOutputStream(tempFile);
                                int len;
                                while ((len = zis.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.close();

                                String newleftpath2 = CommonData.PATH_TXT + chapterurl.articleid + "/" + order + ".txt";
                                final File newleftfile2 = new File(newleftpath2);
                                if (!tempFile.exists()) {
                                    newleftfile2.createNewFile();
                                }
                                // Only temp files longer than 10 bytes are converted; a shorter
                                // one is deleted without writing <order>.txt, and "0" is still
                                // reported.
                                if (tempFile.length() > 10) {

                                    BytesEncodingDetect s = new BytesEncodingDetect();

                                    // detectEncoding returns an index into javaname. The same
                                    // charset is used for reading and writing, so the output keeps
                                    // the source's encoding.
                                    String javaname = s.javaname[s.detectEncoding(tempFile)];


                                    BufferedReader bufRead = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile), javaname));
                                    BufferedWriter bufWrite = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newleftfile2), javaname));
                                    String lineTXT = null;
                                    while ((lineTXT = bufRead.readLine()) != null) {
                                        lineTXT = lineTXT.replaceAll("\r\n", "").replaceAll("\n", "").trim();
                                        if (!"".equals(lineTXT)) {
                                            bufWrite.write("　　" + lineTXT + "\n");
                                        }
                                    }
                                    bufRead.close();
                                    bufWrite.close();

                                }
                                // The temp file is deleted after each file entry whether or not it
                                // was converted.
                                tempFile.delete();
                            } else {
                                //压缩包里是目录
                                String subfileName = entryName.substring(0, entryName.length() - 1);
                                File subfile = new File(CommonData.ALBUM_PATH + subfileName);
                                //创建目录
                                subfile.mkdirs();
                            }
                            zis.closeEntry();
                        }
                        zis.close();
                        callback.onResponse("0");

                    } catch (Exception e2) {
                        e2.printStackTrace();
                        callback.onResponse("-1");
                    }
                } else {
                    callback.onResponse("1");
                }
            }
        });

    }


}
