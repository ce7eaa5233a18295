package com.synenor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CreateZipFileDirectory {

	/**
	 * Returns the name (not the path) of a file in the directory that ends with the extension, or
	 * null when there is none or the directory is missing.
	 */
	public String getFileWithExtension(String directory, String extension) {
		// listFiles gives null for a missing path or a non-directory, so both cases end in null.
		// The listing order is not guaranteed, so with several matches any one of them may be
		// returned.
		File[] files = new File(directory).listFiles();
		if (files != null) {
			for (File file : files) {
				// The match is case-sensitive: ".HTML" does not match ".html".
				if (file.isFile() && file.getName().endsWith(extension)) {
					return file.getName();
				}
			}
		}
		return null;
	}

	/**
	 * Writes the directory's files, subfolders included, into directory + ".zip", replacing an
	 * earlier one. Returns false when the directory is missing or the zip cannot be written.
	 */
	public boolean convertToZip(String directory) {
		File folder = new File(directory);
		if (!folder.isDirectory()) {
			System.out.println("Directory not found : " + directory);
			return false;
		}
		// FileOutputStream truncates an existing zip. The zip sits beside the folder, not inside
		// it, so the listing never picks it up.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(directory + ".zip"))) {
			addToZip(zos, folder, "");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * prefix is "" at the top, so entry names are relative to the folder, e.g.
	 * "screenshots/login.png". Folders get no entry of their own.
	 */
	private void addToZip(ZipOutputStream zos, File folder, String prefix) throws IOException {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				addToZip(zos, file, prefix + file.getName() + "/");
			} else {
				zos.putNextEntry(new ZipEntry(prefix + file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					in.transferTo(zos);
				}
				zos.closeEntry();
			}
		}
	}
}
