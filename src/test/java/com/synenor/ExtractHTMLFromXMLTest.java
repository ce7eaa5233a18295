/*
 * Feeds hand-written XML reports to ExtractHTMLFromXML through a temporary file, then checks the
 * counts, root attributes and HTML it produces. The checks cover a full report, one without
 * attributes, and one that cannot be parsed.
 */
package com.synenor;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractHTMLFromXMLTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final ExtractHTMLFromXML ehx = new ExtractHTMLFromXML();

	/**
	 * Each call overwrites report.xml in the same temporary folder and reads it with the shared
	 * instance, so the getters reflect the latest call.
	 */
	private String read(String xml) throws Exception {
		Files.writeString(temp.getRoot().toPath().resolve("report.xml"), xml);
		return ehx.readXml(temp.getRoot().getPath(), "report.xml");
	}

	@Test
	public void countsTheFailuresAndWritesTheSummary() throws Exception {
		// Login has 1 failed case and Claims has 2, one of them in upper case, so 2 features and 3
		// test cases fail. Of the 5 cases run, 2 pass, and Billing has no failure.
		String html = read("<BuildSanityReport environment='staging' subject='Sanity : staging'"
				+ " averageFailedFeatures='2' averageFailedTestCases='3'>"
				+ "<feature name='Login'><testcase name='Log in' status='passed'/><testcase name='Locked out' status='failed'/></feature>"
				+ "<feature name='Claims'><testcase name='Submit' status='FAILED'/><testcase name='Cancel' status='failed'/></feature>"
				+ "<feature name='Billing'><testcase name='Pay' status='passed'/></feature></BuildSanityReport>");

		assertEquals(2, ehx.getFailedFeatureCount());
		assertEquals(3, ehx.getFailedTestCaseCount());
		assertEquals(2, ehx.getAverageFailedFeatures());
		assertEquals(3, ehx.getAverageFailedTestCases());
		assertEquals("staging", ehx.getEnvironment());
		assertEquals("Sanity : staging", ehx.subject);
		for (String text : new String[] { "<th colspan=2 align=left>Billing</th>", "<td>Pay</td><td>passed</td>",
				"<td>Submit</td><td><font color=red><b>FAILED</b></font>", "<td>Features run</td><td>3</td>",
				"<td>Test cases run</td><td>5</td>", "<td>Test cases passed</td><td>2</td>" }) {
			assertTrue(text, html.contains(text));
		}
	}

	@Test
	public void missingAttributesReadBlankAndZero() throws Exception {
		// This feature has no testcase elements, so it still produces a heading row but adds
		// nothing to any count.
		read("<BuildSanityReport><feature name='Login'/></BuildSanityReport>");
		assertEquals("", ehx.getEnvironment());
		assertEquals("", ehx.subject);
		assertEquals(0, ehx.getAverageFailedFeatures());
		assertEquals(0, ehx.getAverageFailedTestCases());
	}

	@Test
	public void anUnparsableReportGivesNoBody() throws Exception {
		// The unclosed elements make the parser throw, so the body is empty. The subject keeps its
		// initial blank value because readXml never reaches the assignment.
		assertEquals("", read("<BuildSanityReport subject='never read'><feature>"));
		assertEquals("", ehx.subject);
	}
}
