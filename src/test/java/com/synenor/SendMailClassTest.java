/*
 * Runs the whole job with averages above the report's failure counts. It checks the environment
 * recipients, the report's subject, the red failed row in the HTML, the absence of the review
 * notice, and a zip attachment with at least one entry.
 */
package com.synenor;

import static org.junit.Assert.*;

import java.util.zip.ZipInputStream;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** The job: failures below the averages mail the zipped report to the environment's list. */
public class SendMailClassTest {

	@Test
	public void mailsTheZippedReportWithItsSummaryToTheEnvironmentList() throws Exception {
		// Averages of 2 and 3 exceed the report's 1 failed feature and 1 failed test case, so both
		// counts stay below their averages.
		ReportMailRun.writeReport("averageFailedFeatures='2' averageFailedTestCases='3'");
		MimeMessage message = ReportMailRun.send();

		assertArrayEquals(InternetAddress.parse("prod_lead@company.example,prod_reviewer@company.example"),
				message.getRecipients(Message.RecipientType.TO));
		assertEquals("Build Sanity Report : onlifehealth", message.getSubject());
		String html = (String) ReportMailRun.part(message, null).getContent();
		assertTrue(html.contains("<td>Locked out</td><td><font color=red><b>failed</b></font>"));
		assertTrue(html.contains("View attachment for more details."));
		assertFalse(html.contains("will review it"));
		// The attachment is read back as a zip stream. A non-null first entry shows that it holds
		// at least one file.
		try (ZipInputStream zip = new ZipInputStream(ReportMailRun.part(message, "BuildSanityReport.zip").getInputStream())) {
			assertNotNull(zip.getNextEntry());
		}
	}
}
