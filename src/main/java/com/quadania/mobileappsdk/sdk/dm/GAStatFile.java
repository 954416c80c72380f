/*
 * Stores event records as lines in files under a per-package folder in app storage, and uploads
 * the batch file as a zip. A static lock flag is set when an upload starts and cleared from its
 * response callback. While it is set, writes go to a "temp_" file, and the next write with the
 * lock clear merges that file back into the main file. After each normal write the file is trimmed
 * when above 15 MB and uploaded once it reaches 40 KB.
 */
package com.quadania.mobileappsdk.sdk.dm;

import android.content.Context;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * File routine, cache data if failed
 */
public class GAStatFile {

	/**
	 * 15 MB, that is 15 × 1024 × 1024 = 15,728,640 bytes; above this, write drops the oldest third
	 * of the lines.
	 */
	public static final long MAX_DEL_SIZE = 1024 * 1024 * 15;

	/**
	 * 40 KB, that is 40,960 bytes; a normal write that leaves the file at or above this size
	 * starts a batch upload.
	 */
	public static final int MAX_BATCH_SIZE = 1024 * 40;
	public static final int MAX_BATCH_NUM = 10;

	public static final String FILE_BATCH = "batch.txt";
	public static final String FILE_APP_CREATE = "app_create.txt";
	public static final String FILE_APP_TERM = "app_term.txt";
	public static final String FILE_IMM_FIALED = "imm_failed.txt";

	/**
	 * True from the start of batchFileUpload until its response handler calls finish; while true,
	 * write appends to the temp file and pureUpload does nothing.
	 */
	public static boolean lock = false;

	/**
	 * Returns the folder named after the package inside the app's files directory, creating it if
	 * missing; every other method here resolves file names against it.
	 */
	private static synchronized File baseFile(Context context) {
		File baseFile = context.getFilesDir();

		File appFile = new File(baseFile,
				context.getPackageName());

		if (!appFile.exists()) {
			appFile.mkdirs();
		}
		return appFile;
	}

	public static synchronized void write(Context context, String location,
			String data) throws IOException {

			ZTLog.d("GAStatFile", "write");

			// While an upload is running the main file must stay unchanged, because a successful
			// upload deletes it; new data goes to "temp_" + location instead.
			if (lock) { // cache the data
				File tempCache = new File(baseFile(context), "temp_" + location);
				if (!tempCache.exists()) {
					tempCache.createNewFile();
				}

				FileWriter tempFileWriter = null;
				try {
					tempFileWriter = new FileWriter(tempCache, true);
					tempFileWriter.write(data + "\n");
					} catch (IOException e) {
						ZTLog.e("DMAgent", "write into temp file error");
					} finally {
						if (tempFileWriter != null) {
							try {
								tempFileWriter.close();
							} catch (IOException e) {
						}
					}
				}
			} else {
				
				File cache = new File(baseFile(context), location);
				if (!cache.exists()) {
					cache.createNewFile();
				}
	
				// Opened in append mode before the temp merge, so lines buffered during the upload
				// land ahead of the new record and order is kept.
				FileWriter fw = new FileWriter(cache, true);
				
				File tempCache = new File(baseFile(context), "temp_" + location);
				if (tempCache.exists()) {
					BufferedReader bufferedReader = new BufferedReader(
							new FileReader(tempCache));
					String line = null;
					try {
						while ((line = bufferedReader.readLine()) != null) {
							fw.write(line + "\n");
						}
					} catch (IOException e) {
						fw.close();
						throw e;
					} finally {
						bufferedReader.close();
					}
				}
				// Runs even when no temp file exists; File.delete then just returns false.
				delete(tempCache);
	
				try {
					fw.write(data + "\n");
				} catch (IOException e) {
					ZTLog.e("DMAgent", "write into file error");
				} finally {
					try {
						fw.close();
					} catch (IOException e) {
					}
				}
	
				// if the file size >15M, delete 1/3 lines from the beginning
				if (cache.length() > MAX_DEL_SIZE) {
					int lines = countLines(context, location);
					int recnt = 0;
					int delLines = lines / 3;
	
					File targetFile = new File(baseFile(context), "target_"
							+ location);
					if (!targetFile.exists()) {
						targetFile.createNewFile();
					}
					FileWriter targetWriter = new FileWriter(targetFile, true);
	
					BufferedReader bufferedReader = new BufferedReader(new FileReader(cache));
					String lineStr = null;
					try {
						while ((lineStr = bufferedReader.readLine()) != null) {
							recnt++;
							if (recnt > delLines) {
								lineStr += "\n";
								targetWriter.write(lineStr);
							}
						}
					} catch (Exception err) {
	
					} finally {
						bufferedReader.close();
						targetWriter.close();
					}
					delete(cache);
					boolean rename = targetFile.renameTo(cache);
					ZTLog.d("file rename :" + rename);
				}
	
				// if the file size>=40K, upload it
				if (cache != null && cache.exists() && cache.length()>=MAX_BATCH_SIZE) {
					batchFileUpload(cache); 
				}
		}
		
	}

	/**
	 * Uploads the named file only if it exists and no upload is running; otherwise it returns
	 * without doing anything.
	 */
	public static synchronized void pureUpload(Context context, String location) {
		ZTLog.d("GAStatFile", "pureUpload");

		if (!lock) {
			File cache = new File(baseFile(context), location);

			if (!cache.exists()){
				lock = false; // no file to upload
			} else {
				batchFileUpload(cache);
			}
		}
	}

	/**
	 * Zips the file and posts it as the "beaconfile" part to the batch endpoint with a 60-second
	 * timeout. The file and its zip are deleted only when the JSON response has code 0. Any other
	 * response, a parse error or a network failure leaves both files in place for the next
	 * attempt, and both response callbacks clear lock.
	 */
	private static void batchFileUpload(final File cache) {

		lock = true;

		File zipFile = GAZip.zip(cache);

		// set params
		RequestParams mRequestParams = new RequestParams();
		try {
			mRequestParams.put("beaconfile", zipFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// set timeout
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.setTimeout(1000 * 60);

		// upoad
		ZTLog.d(DMConsts.BASE_URL + DMConsts.Stat.BATCH_UPLAOD);
		mAsyncHttpClient.post(DMConsts.BASE_URL + DMConsts.Stat.BATCH_UPLAOD,
				mRequestParams, new DMAsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject result = new JSONObject(content);
							if (result.has("code")
									&& result.getInt("code") == 0) {
								delete(cache);
								delete(zipFile);
								ZTLog.d("批量上传成功");
							} else {
								ZTLog.d("批量上传失败" + content);
							}
						} catch (Exception e) {
						} finally {
							finish();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (error != null) {
							error.printStackTrace();
						}
						finish();
						
						ZTLog.d("批量上传失败" + content);
					}

					public void finish() {
						lock = false;
					}

				});

	}

	// read the whole file, return its content
	public static synchronized String read(Context context, String location)
			throws IOException {

		// Reads the whole file as bytes and decodes them with the platform default charset; a
		// missing file gives an empty string.
		File cache = new File(baseFile(context), location);

		if (!cache.exists())
			return "";

		FileInputStream fin = new FileInputStream(cache);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		while (true) {
			int len = fin.read(buff);
			if (len == -1) {
				break;
			}
			bos.write(buff, 0, len);
		}
		bos.close();
		fin.close();
		return bos.toString();
	}

	public static synchronized void delete(File cache) {
		cache.delete();
	}

	public static synchronized boolean isExist(Context context, String location) {

		File cache = new File(baseFile(context), location);
		if (!cache.exists()){
			return false;
		}else{
			return true;
		}
	}

	// count the number of lines
	public static synchronized int countLines(Context context, String location) {

		// The count is the last line number LineNumberReader reports after reading to the end; a
		// missing file gives 0.
		File cache = new File(baseFile(context), location);

		LineNumberReader rf = null;
		int recnt = 0;
		try {
			rf = new LineNumberReader(new FileReader(cache));
			String lineStr = null;
			while ((lineStr = rf.readLine()) != null) {
				recnt = rf.getLineNumber();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rf != null) {
				try {
					rf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return recnt;
	}

	/**
	 * Formats a size with two decimals in 1024-based units, so 1,536 bytes gives "1.50KB". A
	 * directory gives "" and a missing file gives "0BT".
	 */
	public static String GetFileSize(java.io.File f) {
		String FileSizeString = "";
		long filesize = 0;
		if (f.exists() && f.isFile()) {
			filesize = f.length();
			DecimalFormat df = new DecimalFormat("#.00");
			if (filesize < 1024) {
				FileSizeString = df.format((double) filesize) + "BT";
			} else if (filesize < 1048576) {
				FileSizeString = df.format((double) filesize / 1024) + "KB";
			} else if (filesize < 1073741824) {
				FileSizeString = df.format((double) filesize / 1048576) + "MB";
			} else {
				FileSizeString = df.format((double) filesize / 1073741824)
						+ "GB";
			}
		} else if (f.exists() && f.isDirectory()) {
			FileSizeString = "";
		} else {
			FileSizeString = "0BT";
		}
		return FileSizeString;
	}

}
