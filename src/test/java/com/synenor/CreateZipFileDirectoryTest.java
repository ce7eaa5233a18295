/*
 * Checks report-file lookup and zipping against a real temporary folder and against a path that
 * does not exist. The TemporaryFolder rule gives each test a fresh directory and removes it
 * afterwards.
 */
package com.synenor;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateZipFileDirectoryTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final CreateZipFileDirectory cz = new CreateZipFileDirectory();

	@Test
	public void findsTheReportFilesAndZipsTheFolder() throws Exception {
		Path folder = temp.newFolder("BuildSanityReport").toPath();
		Files.createDirectories(folder.resolve("screenshots"));
		Files.writeString(folder.resolve("report.html"), "<html/>");
		Files.writeString(folder.resolve("report.xml"), "<BuildSanityReport/>");
		Files.writeString(folder.resolve("screenshots/login.png"), "png");
		// A stale zip sits beside the folder to show that convertToZip replaces it. Because it
		// lies outside the folder, it is never zipped into itself.
		Files.writeString(Path.of(folder + ".zip"), "left by an earlier run");

		assertEquals("report.html", cz.getFileWithExtension(folder.toString(), ".html"));
		assertEquals("report.xml", cz.getFileWithExtension(folder.toString(), ".xml"));
		// When no file ends with the extension, the lookup returns null rather than an empty name.
		assertNull(cz.getFileWithExtension(folder.toString(), ".pdf"));

		assertTrue(cz.convertToZip(folder.toString()));
		try (ZipFile zip = new ZipFile(folder + ".zip")) {
			// Three entries means the two top-level files plus the screenshot. The screenshots
			// directory adds no entry of its own; it only prefixes its file's name.
			assertEquals(3, zip.size());
			assertEquals("<BuildSanityReport/>", new String(zip.getInputStream(zip.getEntry("report.xml")).readAllBytes()));
			assertEquals("png", new String(zip.getInputStream(zip.getEntry("screenshots/login.png")).readAllBytes()));
		}
	}

	@Test
	public void aMissingFolderHasNoReportAndNoZip() {
		// This path is never created, so listFiles yields null and isDirectory is false.
		String folder = temp.getRoot() + "/missing";
		assertNull(cz.getFileWithExtension(folder, ".xml"));
		assertFalse(cz.convertToZip(folder));
	}
}
