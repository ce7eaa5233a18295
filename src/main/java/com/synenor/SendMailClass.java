/*
 * Builds and sends an HTML email that reports on an automation run. main opens an authenticated
 * SMTP session, and createMessage then zips the report folder as an attachment, reads the report
 * XML through ExtractHTMLFromXML for the body and subject, and settles the recipients. Recipients
 * are held in the shared static _TO. Each error path in createMessage overwrites _TO and sets
 * _is_TO_set, which keeps set_To from replacing those recipients later.
 */
package com.synenor;

import com.sun.mail.util.MailSSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMailClass {
	
	/**
	 * The report folder BuildSanityReport and its zip BuildSanityReport.zip are both resolved
	 * under this root.
	 */
	private static String SOURCEDIRECTORY = "E:/AutomationReports";
	/**
	 * A comma-separated list that InternetAddress.parse splits at send time. It is used unchanged
	 * when config.properties can't be loaded or the environment value is blank.
	 */
	private static String _TO  = "qa_lead@company.example,reviewer1@company.example,reviewer2@company.example,reviewer3@company.example";
	/**
	 * The flag is static and is never reset, so once an error branch sets it, it stays true for
	 * the rest of the JVM run.
	 */
	private static boolean _is_TO_set = false;
	private static final String _FROM = "qa_lead@company.example";
	private static final String _USERNAME = "DOMAIN\\USERNAME";
	private static final String _PASSWORD = "PASSWORD_PLACEHOLDER";
	private static final String _HOST = "smtp.mailhost.example";

	/**
	 * Any exception from building or sending the message, including the RuntimeException that
	 * wraps a MessagingException, is caught here and printed.
	 */
	public static void main(String[] args) {

		try {
			Session session = establishSMTPConnectionWithHost();
			Message message = createMessage(session);
			if(message == null){
				System.out.println("Couldn't Send mail ....");
			}else {
				Transport.send(message);
				System.out.println("Sent mail successfully ....");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The session uses SMTP with authentication and STARTTLS on port 25, and trusts the TLS
	 * certificate of the configured host.
	 */
	private static Session establishSMTPConnectionWithHost() {
		System.out.println("Establish SMTP Connection With Host ........");
		Properties props = new Properties();
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", _HOST);
		props.put("mail.smtp.port", "25");
		try {
			// If this constructor throws GeneralSecurityException, both trust properties are
			// skipped and the session is still created without them.
			MailSSLSocketFactory ssf = new MailSSLSocketFactory();
			// only the configured mail host is trusted, not every host
			ssf.setTrustedHosts(new String[] { _HOST });
			props.put("mail.smtp.ssl.trust", _HOST);
			props.put("mail.smtp.ssl.socketFactory", ssf);
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
		}

		// Because mail.smtp.auth is true, the transport asks this Authenticator for the fixed
		// username and password.
		return Session.getInstance(props,
				new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(_USERNAME, _PASSWORD);
					}
				});
	}




	/**
	 * Picks recipients from the classpath file config.properties and writes them into _TO. It
	 * returns msgBody, with a review notice appended in the high-failure case. If the file is
	 * missing, both _TO and the body stay unchanged.
	 */
	private static String set_To(ExtractHTMLFromXML ehx, String msgBody) throws IOException {
		Properties prop = new Properties();
		InputStream fin = SendMailClass.class.getClassLoader().getResourceAsStream(
				"resources/Properties/config.properties");
		if (fin != null) {
			try (fin) {
				prop.load(fin);
			}
			// If the forTesting key is absent, getProperty returns null and trim throws a
			// NullPointerException.
			String forTesting = prop.getProperty("forTesting").trim();
			// Only the value "false", in any letter case, selects the production routing; every
			// other value takes the testing list.
			if (forTesting.equalsIgnoreCase("false")) {
				int failedfeaturecount = ehx.getFailedFeatureCount();
				int failedtestcasecount = ehx.getFailedTestCaseCount();
				int averagefailedfeaurecount = ehx.getAverageFailedFeatures();
				int averagefailedtestcasecount = ehx.getAverageFailedTestCases();
				System.out.println("failedfeaturecount : " + failedfeaturecount + "\nfailedtestcasecount : " + failedtestcasecount );
				System.out.println("averagefailedfeaurecount : " + averagefailedfeaurecount + "\naveragefailedtestcasecount : " + averagefailedtestcasecount);
				// Both counts must be strictly below their averages. For example, 1 failed feature
				// against an average of 2, with 3 failed test cases against an average of 3, fails
				// because 3 < 3 is false, so the fixed list and the notice are used.
				if(failedfeaturecount < averagefailedfeaurecount && failedtestcasecount < averagefailedtestcasecount) {
					String env = ehx.getEnvironment().trim();
					// A blank environment leaves _TO at whatever value it already had.
					if (env.isEmpty()) {
						System.out.println("Environment value is blank");
					} else if (env.equalsIgnoreCase("onlifehealth")) {
						_TO = prop.getProperty("prodEnvironment").trim();
					} else {
						_TO = prop.getProperty("otherEnvironment").trim();
					}
				} else {
					_TO = "qa_lead@company.example,reviewer2@company.example,qanotify@company.example";
					msgBody += "<br><br><span>Since No. of failed testcases is greater than 2, automation-team@vendor.example will review it for the reasons, fix it if needed, re-execute it and get back to you.</span>";
				}
			} else {
				System.out.println("For Testing .............. ");
				_TO = "qa_lead@company.example,reviewer1@company.example,reviewer2@company.example,reviewer3@company.example,reviewer4@company.example";
			}
		} else {
			System.out.println("config.properties file not found or fin is null");
		}
	    return msgBody;
	}

	

	private static Message createMessage(Session session) throws IOException {
		
		CreateZipFileDirectory cz = new CreateZipFileDirectory();
		ExtractHTMLFromXML ehx = new ExtractHTMLFromXML();
	
		Message message = null;
		try {
			String msgBody = "<html><body><center><font color=#3b73af><b><u><span style='font-size:38px;'>Automation Execution Report</span></b></u></font>";
			String emailSub = "";
			String text = "";
			String regards = "";

			message = new MimeMessage(session);
			message.setFrom(new InternetAddress(_FROM));

			Multipart multipart = new MimeMultipart();

			BodyPart htmlPart = new MimeBodyPart();
			BodyPart attachmentPart = new MimeBodyPart();
			
			boolean attachmentMessage = false;
			
			String htmlFileName = cz.getFileWithExtension(SOURCEDIRECTORY + "/BuildSanityReport", ".html");
			System.out.println("Html FILE NAME : "+ htmlFileName);
			
			String xmlFileName = cz.getFileWithExtension(SOURCEDIRECTORY + "/BuildSanityReport", ".xml");
			System.out.println("XML FILE NAME : "+ xmlFileName);
			
			// When the zip succeeds, the attachment is read from
			// SOURCEDIRECTORY/BuildSanityReport.zip.
			boolean zipcreated = cz.convertToZip(SOURCEDIRECTORY + "/BuildSanityReport");
			
			if (zipcreated) {
				String filename = SOURCEDIRECTORY + "/BuildSanityReport.zip";
				DataSource source = new FileDataSource(filename);
				attachmentPart.setDataHandler(new DataHandler(source));
				attachmentPart.setFileName("BuildSanityReport.zip");
				multipart.addBodyPart(attachmentPart);
                System.out.println("Attachement is ready ....");
				// attachmentMessage records a failed attachment so the XML error branches can swap
				// in the matching text.
				attachmentMessage = false;
				regards = "Regards,<br>QA Team";
				text = "View attachment for more details.";
			} else {
				System.out.println("Attachement is not ready ....");
				_TO = "qa_lead@company.example,reviewer2@company.example,qanotify@company.example";
				_is_TO_set = true;
				regards = "Regards,<br>QA Team";
				text = "Something went wrong while attaching Automation Report file, please contact 'Delhi QA Team'.";
				attachmentMessage = true;
			}
			
			// A null name means no XML file was found. The subject then stays at the error
			// subject, and the recipients are fixed.
			if (xmlFileName == null) {
				emailSub = "Automation Report : Error";
				_TO = "qa_lead@company.example,reviewer2@company.example,qanotify@company.example";
				_is_TO_set = true;
				msgBody += "<br><br><span><h3>No Execution summary and details.</h3><font color=red size=4>Something went wrong, please contact 'Delhi QA Team'.</font></span>";
				if(attachmentMessage){
					text = "Error while attaching Automation Report file ......";
				}
			} else {
				String messageBody = ehx.readXml(SOURCEDIRECTORY + "/BuildSanityReport", xmlFileName);
				// An empty result from readXml is handled like a missing XML file: fixed
				// recipients and an error notice in the body.
				if(messageBody.equals("")){
					System.out.println("Getting blank message body ......");
					_TO = "qa_lead@company.example,reviewer2@company.example,qanotify@company.example";
					_is_TO_set = true;
					msgBody += "<br><br><span><h3>No Execution summary and details.</h3><font color=red size=4>Something went wrong, please contact 'Delhi QA Team'.</font></span>";
					if(attachmentMessage){
						text = "Error while attaching Automation Report file ......";
					}
				}else {
					msgBody += messageBody;
				}
				
				// The subject is read only after readXml, which fills ehx.subject; when
				// the XML file is missing, emailSub stays at the error subject.
				emailSub = ehx.subject;
				// If readXml left the subject empty, a generic subject is used instead.
				if (emailSub.equals("")){
					System.out.println("Getting Blank email subject ......");
					emailSub = "Automation Execution Report";
				}
			}
			
			
			msgBody += "</center>";
			// set_To runs only when no earlier branch chose the recipients. It gets the body after
			// </center>, so any notice it adds lands outside the centred block.
			if(!_is_TO_set){
			    msgBody = set_To(ehx, msgBody);
			}
			
			// Recipients are set only after set_To, because set_To may still change _TO.
			message.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(_TO));
			
			// The closing text and sign-off are added after the recipient step, so they follow any
			// notice that set_To appended.
			msgBody += "<br><br>" + text + "<br><br>" + regards + "</body></html>";
			System.out.println(msgBody);
			System.out.println("Subject : " + emailSub);
			message.setSubject(emailSub);
			// The HTML part is added after the attachment, so when a zip exists it is the first
			// part and the HTML is the second.
			multipart.addBodyPart(htmlPart);
			message.setContent(multipart);
			htmlPart.setContent(msgBody, "text/html");
		
			return message;
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}


}
