/*
 * Downloads zipped book chapters and stores them on local storage. Results go back through
 * IHttpCallback as string codes: "0" when the work finished, "1" when a chapter text file is
 * already present, "-1" on any exception, or the failure message relayed by
 * BookListServer.okHttpGet. getChapter keeps the zip as is. Both getUnzipChapter overloads stream
 * the zip and extract its file entries into a per-book text file named by chapter index. The work
 * runs on ThreadPool, so callbacks arrive off the calling thread.
 */
package com.book.novel.net;

import com.book.novel.model.ChapterModel;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.BytesEncodingDetect;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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
	 * Compares canonical paths, so "..", "." and symlinks are resolved first. The separator is
	 * appended before the prefix test so that base "/data/book" does not accept "/data/bookmarks".
	 */
	private static boolean isInsideDirectory(String baseDir, File target) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * An existing zip at ALBUM_PATH/bookName/chapterUrl.zip returns "0" at once on the caller's
	 * thread, without looking at its contents.
	 */
	public static void getChapter(final String bookName, final String chapterUrl, final IHttpCallback callback) {
		File file = new File(CommonData.ALBUM_PATH, bookName + "/" + chapterUrl
				+ ".zip");
		if (file.exists()) {
			callback.onResponse("0");
			return;
		}
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Assumes bookName has at least six characters and chapterUrl starts with bookName
				// plus one separator: bookName "novel_42" and chapterUrl "novel_42/105" give
				// .../book/42/105.zip.
				String url = "http://book.reader-cdn.example/book/"
						+ bookName.substring(6)
						+ "/"
						+ chapterUrl.substring(bookName.length() + 1) + ".zip";
				BookListServer.okHttpGet(url, new IHttpCallback() {

					@Override
					public void onResponse(Object response) {
						// A String here is the failure message from okHttpGet, passed on unchanged
						// instead of "0".
						if (response instanceof String) {
							callback.onResponse(response.toString());
							return;
						}
						Response res = (Response) response;
						InputStream inputStream = res.body().byteStream();
						FileUtils.writeToSDfromInput(CommonData.ALBUM_PATH,
								bookName + "/" + chapterUrl + ".zip",
								inputStream);
						callback.onResponse("0");
					}
				});
			}
		});
	}

	/**
	 * Returns "1" when BookUtil already finds a file for this index; otherwise downloads and
	 * extracts the bytes without touching their text encoding.
	 */
	public static void getUnzipChapter(final String bookName,
			final String chapterUrl, final int index,
			final IHttpCallback callback) {
		File file = BookUtil.getChapterFile(bookName, index);
		if (file != null) {
			callback.onResponse("1");
			return;
		}
		ThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				int size;
				/* 设置读取的缓冲区为1024 */
				byte[] buffer = new byte[1024];
				try {
					// The path segment is the part of bookName after the first underscore, so a
					// name without "_" throws and reports "-1".
					String url = "http://book.reader-cdn.example/book/"
							+ bookName.split("_")[1]
							+ "/"
							+ chapterUrl.substring(bookName.length() + 1)
							+ ".zip";
					URL url1 = new URL(url);
					URLConnection urLConnection = url1.openConnection();
					InputStream is = urLConnection.getInputStream();
					// 以压缩格式读取流
					ZipInputStream zis = new ZipInputStream(is);
					ZipEntry mZipEntry = null;
					while ((mZipEntry = zis.getNextEntry()) != null) {
						String fileName = mZipEntry.getName();
						// Directory entry names end with "/", which is stripped before the folder
						// is created under ALBUM_PATH; folders that resolve outside it are
						// skipped.
						if (mZipEntry.isDirectory()) {
							// 获取文件名
							fileName = fileName
									.substring(0, fileName.length() - 1);
							File unzipFile = new File(
									CommonData.ALBUM_PATH + fileName);
							if (isInsideDirectory(CommonData.ALBUM_PATH, unzipFile)) {
								unzipFile.mkdirs();
							}
						} else {
							// Every file entry is written to the same index-named path, and
							// FileOutputStream truncates, so only the last file entry's bytes
							// remain.
							String filePath = CommonData.PATH_TXT + bookName
									+ "/" + index + ".txt";
							File desDirectory = new File(filePath);
							desDirectory.createNewFile();
							FileOutputStream fos = new FileOutputStream(
									desDirectory);
							while ((size = zis.read(buffer)) > 0) {
								fos.write(buffer, 0, size);
							}
							fos.close();
						}
						// 结束本次循环条目处理，进入下一次循环
						zis.closeEntry();
					}
					// 输入流关闭
					zis.close();
					callback.onResponse("0");

				} catch (Exception e) {
					e.printStackTrace();
					callback.onResponse("-1");
				}
			}
		});
	}
	
	
	/**
	 * Same flow as the name-based overload, but the URL comes straight from contentUrl and the
	 * extracted text is rewritten line by line.
	 */
	public static void getUnzipChapter(final ChapterModel chapter,
			 final int index, final IHttpCallback callback) {
		File file = BookUtil.getChapterFile(chapter.articleid, index);
		if (file != null) {
			callback.onResponse("1");
			return;
		}
		ThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				InputStream inputStream;
				int size;
				/* 设置读取的缓冲区为1024 */
				byte[] buffer = new byte[1024];
				try {
					URL url = new URL(chapter.contentUrl);
					URLConnection connection = url.openConnection();
					connection.connect();
					inputStream = connection.getInputStream();

					// 以压缩格式读取流
					ZipInputStream zipInputStream = new ZipInputStream(
							inputStream);
					ZipEntry zipEntry;
					while ((zipEntry = zipInputStream.getNextEntry()) != null) {
						String fileName = zipEntry.getName();
						if (zipEntry.isDirectory()) {
							// 获取文件名
							fileName = fileName
									.substring(0, fileName.length() - 1);
							File unzipFile = new File(
									CommonData.ALBUM_PATH + fileName);
							if (isInsideDirectory(CommonData.ALBUM_PATH, unzipFile)) {
								unzipFile.mkdirs();
							}
						} else {
							// Raw bytes go to a _temp file first, deleted beforehand so no stale
							// content mixes in.
							String filePath = CommonData.PATH_TXT
									+ chapter.articleid + "/"
									+ index + "_temp.txt";
							File desDirectory = new File(filePath);
							if (desDirectory.exists()) {
								desDirectory.delete();
							}
							desDirectory.createNewFile();
							FileOutputStream fileOutputStream = new FileOutputStream(
									desDirectory);
							while ((size = zipInputStream.read(buffer)) > 0) {
								fileOutputStream.write(buffer, 0, size);
							}
							fileOutputStream.close();
							String filePath2 = CommonData.PATH_TXT
									+ chapter.articleid + "/" + index + ".txt";
							File desDirectory2 = new File(filePath2);
							if (!desDirectory.exists()) {
								desDirectory2.createNewFile();
							}

							// Only files longer than 10 bytes are rewritten; for smaller ones
							// index.txt is not written and the _temp file stays.
							if (desDirectory.length() > 10) {
								/**
								 * 文件编码自动检测，并转换成统一相应格式
								 */
								BytesEncodingDetect s = new BytesEncodingDetect();
								int i = s.detectEncoding(desDirectory);
								// The detected charset is used for both reader and writer, so the
								// output keeps the source encoding.
								String filenCode = BytesEncodingDetect.javaname[i];
								// 原文件直接读取
								BufferedReader br = new BufferedReader(
										new InputStreamReader(
												new FileInputStream(
														desDirectory),
												filenCode));
								// 目标文件，写入
								BufferedWriter bw = new BufferedWriter(
										new OutputStreamWriter(
												new FileOutputStream(
														desDirectory2),
												filenCode));
								String line;
								// 读取到最后一行
								while ((line = br.readLine()) != null) {
									line = line.replaceAll("\r\n", "");
									line = line.replaceAll("\n", "");
									// Lines are trimmed and blank ones dropped; each remaining
									// line gets two ideographic spaces as an indent and a single
									// "\n" ending.
									line = line.trim();
									// 不是空行的话写入目标文件
									if ("".equals(line)) {
										continue;
									}

									bw.write("　　" + line + "\n");
								}

								br.close();
								bw.close();
								desDirectory.delete();
							}

						}
						// 结束本次循环条目处理，进入下一次循环
						zipInputStream.closeEntry();
					}
					zipInputStream.close();
					callback.onResponse("0");
				} catch (Exception e) {
					e.printStackTrace();
					callback.onResponse("-1");
				}
			}
		});

	}

}
