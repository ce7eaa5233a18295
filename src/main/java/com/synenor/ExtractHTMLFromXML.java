/*
 * Parses one XML report with the JDK DOM parser and walks each feature element and its testcase
 * elements. Along the way it counts runs, passes and failures and builds one HTML table row per
 * feature and per test case. It then stores the counts and the root attributes in fields that the
 * getters expose. Call readXml before using the getters; until then they return blank strings and
 * zeros.
 */
package com.synenor;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the run's XML report (format in README.md) into the mail's HTML summary, and keeps the
 * figures that SendMailClass uses to choose the recipients.
 */
public class ExtractHTMLFromXML {

	public String subject = "";
	private String environment = "";
	private int failedFeatureCount = 0;
	private int failedTestCaseCount = 0;
	private int averageFailedFeatures = 0;
	private int averageFailedTestCases = 0;

	/**
	 * Returns the execution summary and details as HTML, or "" when the report cannot be read.
	 */
	public String readXml(String directory, String xmlFileName) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(directory, xmlFileName)).getDocumentElement();
			// Absent or blank attributes read as 0. A non-numeric value throws, and the catch
			// returns an empty body, but any average read before that point has already been
			// stored.
			averageFailedFeatures = readNumber(root, "averageFailedFeatures");
			averageFailedTestCases = readNumber(root, "averageFailedTestCases");

			NodeList features = root.getElementsByTagName("feature");
			int testCaseCount = 0, passedCount = 0, failedTestCases = 0, failedFeatures = 0;
			String details = "";
			for (int i = 0; i < features.getLength(); i++) {
				Element feature = (Element) features.item(i);
				// getElementsByTagName searches all descendants, not only direct children, so
				// every testcase anywhere under this feature is counted.
				NodeList testcases = feature.getElementsByTagName("testcase");
				// A feature counts as failed only once, however many of its test cases fail. For
				// example, two failed cases under Claims add 2 to failedTestCases but only 1 to
				// failedFeatures.
				boolean featureFailed = false;
				details += "<tr><th colspan=2 align=left>" + feature.getAttribute("name") + "</th></tr>";
				for (int j = 0; j < testcases.getLength(); j++) {
					Element testcase = (Element) testcases.item(j);
					String status = testcase.getAttribute("status");
					testCaseCount++;
					// The status is compared ignoring case but shown as written, so FAILED appears
					// in red as FAILED. Any status other than passed or failed counts only as run,
					// so the run total can exceed passed plus failed.
					if (status.equalsIgnoreCase("failed")) {
						failedTestCases++;
						featureFailed = true;
						status = "<font color=red><b>" + status + "</b></font>";
					} else if (status.equalsIgnoreCase("passed")) {
						passedCount++;
					}
					details += "<tr><td>" + testcase.getAttribute("name") + "</td><td>" + status + "</td></tr>";
				}
				if (featureFailed) {
					failedFeatures++;
				}
			}

			// These fields are set only after the loop finishes. A report that fails to parse
			// therefore leaves the earlier environment, subject and counts in place.
			environment = root.getAttribute("environment");
			subject = root.getAttribute("subject");
			failedFeatureCount = failedFeatures;
			failedTestCaseCount = failedTestCases;
			return "<br><br><span><h3>Execution Summary</h3></span><table border=1 cellpadding=5>"
					+ "<tr><td>Environment</td><td>" + environment + "</td></tr>"
					+ "<tr><td>Features run</td><td>" + features.getLength() + "</td></tr>"
					+ "<tr><td>Features failed</td><td>" + failedFeatures + "</td></tr>"
					+ "<tr><td>Test cases run</td><td>" + testCaseCount + "</td></tr>"
					+ "<tr><td>Test cases passed</td><td>" + passedCount + "</td></tr>"
					+ "<tr><td>Test cases failed</td><td>" + failedTestCases + "</td></tr></table>"
					+ "<br><span><h3>Execution Details</h3></span><table border=1 cellpadding=5>" + details + "</table>";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static int readNumber(Element root, String attribute) {
		String value = root.getAttribute(attribute).trim();
		// The value is trimmed first, so whitespace around a number is accepted and an attribute
		// of only spaces reads as 0.
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	public int getFailedFeatureCount() {
		return failedFeatureCount;
	}

	public int getFailedTestCaseCount() {
		return failedTestCaseCount;
	}

	public int getAverageFailedFeatures() {
		return averageFailedFeatures;
	}

	public int getAverageFailedTestCases() {
		return averageFailedTestCases;
	}

	public String getEnvironment() {
		return environment;
	}
}
