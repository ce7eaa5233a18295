/*
 * Deletes the report folder before the job runs so no report can be found, then checks the error
 * subject, the review recipients, the missing zip attachment and the error text in the HTML part.
 */
package com.synenor;

import static org.junit.Assert.*;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** No report folder: the error mail goes to the review list without an attachment. */
public class SendMailClassMissingReportTest {

	@Test
	public void aMissingReportFolderSendsTheErrorMail() throws Exception {
		// A folder left behind by an earlier test would otherwise be found and zipped.
		ReportMailRun.deleteReport();
		MimeMessage message = ReportMailRun.send();

		assertEquals("Automation Report : Error", message.getSubject());
		assertArrayEquals(InternetAddress.parse(ReportMailRun.REVIEW_LIST), message.getRecipients(Message.RecipientType.TO));
		assertNull(ReportMailRun.part(message, "BuildSanityReport.zip"));
		assertTrue(((String) ReportMailRun.part(message, null).getContent()).contains("Error while attaching Automation Report file"));
	}
}
