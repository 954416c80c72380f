/*
 * Compresses one file into a single-entry zip beside it.
 */
package com.quadania.mobileappsdk.sdk.dm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把批量文件压缩成同目录下的 <文件名>.zip，供批量上传
 */
public class GAZip {

	/**
	 * On an IOException the error is only printed and the zip path is still returned, so that file
	 * may be absent or partial; an existing zip of the same name is overwritten.
	 */
	public static File zip(File file) {
		File zipFile = new File(file.getPath() + ".zip");
		try (FileInputStream in = new FileInputStream(file);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			out.putNextEntry(new ZipEntry(file.getName()));
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			out.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zipFile;
	}
}
