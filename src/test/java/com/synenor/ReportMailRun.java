/*
 * Holds the shared steps for the SendMailClass tests. writeReport creates the report folder with
 * an HTML file and a one-feature XML report whose averages the caller chooses, and deleteReport
 * removes that folder. send runs the job once against an in-process SMTP server and returns the
 * first message received, and part picks one body part out of that message.
 */
package com.synenor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs SendMailClass.main once against GreenMail on 127.0.0.1:25 (stubs/hosts points the mail host
 * there), with the report folder under the working directory.
 */
class ReportMailRun {

	/**
	 * This is the expected TO list for mail sent to the review list; tests compare it after
	 * parsing both sides into addresses.
	 */
	static final String REVIEW_LIST = "qa_lead@company.example,reviewer2@company.example,qanotify@company.example";
	static final File REPORT_FOLDER = new File("E:/AutomationReports/BuildSanityReport");

	static void writeReport(String averages) throws Exception {
		REPORT_FOLDER.mkdirs();
		Files.writeString(new File(REPORT_FOLDER, "report.html").toPath(), "<html/>");
		// The report always has one feature with one failed test case, giving counts of 1 and 1
		// for each test's chosen averages to be measured against.
		Files.writeString(new File(REPORT_FOLDER, "report.xml").toPath(), "<BuildSanityReport environment='onlifehealth'"
				+ " subject='Build Sanity Report : onlifehealth' " + averages + "><feature name='Login'>"
				+ "<testcase name='Log in' status='passed'/><testcase name='Locked out' status='failed'/></feature></BuildSanityReport>");
	}

	/**
	 * Only direct children are deleted before the folder itself. A subfolder left inside would
	 * stay, and the folder's own delete would then fail.
	 */
	static void deleteReport() {
		File[] files = REPORT_FOLDER.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		REPORT_FOLDER.delete();
	}

	static MimeMessage send() throws Exception {
		GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		greenMail.start();
		try {
			SendMailClass.main(new String[0]);
			// This waits up to 5000 ms for one message and fails the test if none arrives.
			assertTrue("no mail received", greenMail.waitForIncomingEmail(5000, 1));
			return greenMail.getReceivedMessages()[0];
		} finally {
			// Stopping in finally releases port 25 even when main or the assertion throws, so the
			// next test can start its own server.
			greenMail.stop();
		}
	}

	/** The attachment with that file name, or the HTML part for null. */
	static BodyPart part(MimeMessage message, String fileName) throws Exception {
		Multipart multipart = (Multipart) message.getContent();
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
			// A null name selects the first text/html part; otherwise the part's attachment file
			// name must match exactly.
			if (fileName == null ? part.isMimeType("text/html") : fileName.equals(part.getFileName())) {
				return part;
			}
		}
		// Returning null when no part matches lets tests assert that an attachment is absent.
		return null;
	}
}
