/*
 * Sends plain-text mail through the SMTP host and sender address read from resource settings. A
 * MailSetting holds the recipient, title and body. setTemplate splits a template into title and
 * body, and replace fills @key@ placeholders in the body. send then builds a MIME message from the
 * setting, logs it to the AmmMail logger and reports success as a boolean.
 */
package jp.co.ralletia.amm.common;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSendMail {
	private static Logger loggerSlfMail = LoggerFactory.getLogger( "AmmMail" );
	
	public static void loggingTest( String msg ) {
		loggerSlfMail.info(msg);
	}
	
	public static class MailSetting {
		private String mailTo;

		private String title;
		private String body;

		public void setMailTo( String mailTo ) {
			this.mailTo = mailTo;
		}

		/**
		 * The first line becomes the title and every later line is appended to the body with a
		 * trailing newline, so "Subj\nHi\nBye" gives title "Subj" and body "Hi\nBye\n". A second
		 * call appends all of its lines to the body, because the title is already set.
		 */
		public void setTemplate( String text ) {
			List<String> lines = Arrays.asList(text.split("\n"));
		
			for(String line : lines) {
				if ( title == null ) {
					title = line;
				} else {
					if ( body == null ) {
						body = "";
					}
					body += line + "\n";
				}
			}
			
		}

		public void replace( String key, String value ) {
			body = body.replace( "@" + key + "@", value );
		}

		@Override
		public String toString() {
			return "MailSetting [title=" + title + ", body=" + body + "]";
		}	
	}

	/**
	 * メール送信処理核
	 *
	 * @param mailSetting
	 * @return
	 */
	public static boolean send( MailSetting mailSetting ) {

		Properties objPrp = new Properties();

		//SMTPサーバーの情報
		objPrp.put("mail.smtp.host", ResourceReader.getStringQuick("Smtp"));
		objPrp.put("mail.host", ResourceReader.getStringQuick("Smtp"));
		objPrp.put("mail.from", ResourceReader.getStringQuick("MailFrom"));

		//SMTPサーバーの情報を渡してセッション
		Session mailSes = Session.getDefaultInstance(objPrp, null);
		MimeMessage objMsg = new MimeMessage(mailSes);

		try {
			
			// To		
			List<Address> lstAddress = new ArrayList<Address>();
			
			Address to1 = new InternetAddress( mailSetting.mailTo );
			lstAddress.add( to1 );
			
			Address[] to = lstAddress.toArray( new Address[0]);
			
			objMsg.setRecipients(Message.RecipientType.TO, to );

			//From
			InternetAddress objFrm = new InternetAddress(ResourceReader.getStringQuick("MailFrom"));
			objMsg.setFrom(objFrm);

			// 件名
			objMsg.setSubject(mailSetting.title, "ISO-2022-JP");

			//本文
			String honbun = AppStringUtils.utf8ToSjis( mailSetting.body );
			// The body passes through AppStringUtils.utf8ToSjis and an ISO-2022-JP byte round trip
			// before being set as text in that charset, the same charset used for the subject.
			objMsg.setText(new String(honbun.getBytes("ISO-2022-JP")) , "ISO-2022-JP");

			//送信日時
			objMsg.setSentDate(new Date());

			//ログ出力
			loggerSlfMail.info("-----------------------------------------------------------");
			// Recipient, subject and text are logged before sending, so a failed attempt still
			// leaves them in the mail log, followed by a failure line.
			loggerSlfMail.info("Recipients:" + mailSetting.mailTo );
			loggerSlfMail.info("Subject:" + mailSetting.title );
			loggerSlfMail.info("Text:" + mailSetting.body );

	   		Transport.send(objMsg);

	   		loggerSlfMail.info("Result:Success");

			return true;
		}
		catch (MessagingException e) {
			// Failures are not thrown to the caller: both exception types are logged to the mail
			// log and the application log, and send returns false.
			loggerSlfMail.info("Result:Failure!!(see application log...)");

			AppLogger.error(e);

			return false;
		} catch (UnsupportedEncodingException e) {
			loggerSlfMail.info("Result:Failure!!(see application log...)");

			AppLogger.error(e);

			return false;
		}
	}

	/**
	 * 動作確認を行う
	 * @param args
	 */
	public static void main(String[] args) {

		AppSendMail.MailSetting setting = new AppSendMail.MailSetting();

		setting.setTemplate( ResourceReader.getText("message/mail.orgentry") );

		setting.mailTo = ResourceReader.getStringQuick("mailto.olgentry");

		setting.replace( "申請画面URL", "http://localhost:8080/AMM/orgentrydetail?orgid=3"  );

		AppSendMail.send( setting );

		System.out.println( setting.toString() );
	}

}
