package com.synenor;

import static org.junit.Assert.*;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** Failed features equal to their average: the review list gets the mail with the review notice. */
public class SendMailClassReviewListTest {

	@Test
	public void failuresReachingAnAverageGoToTheReviewList() throws Exception {
		// 1 failed feature reaches the average of 1, while 1 failed test case stays below 3.
		// Reaching one average is enough.
		ReportMailRun.writeReport("averageFailedFeatures='1' averageFailedTestCases='3'");
		MimeMessage message = ReportMailRun.send();

		assertArrayEquals(InternetAddress.parse(ReportMailRun.REVIEW_LIST), message.getRecipients(Message.RecipientType.TO));
		assertTrue(((String) ReportMailRun.part(message, null).getContent()).contains("will review it"));
	}
}
