package net.pririrel.util.mail;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;

/**
 * Simplest class to send mails.
 * 
 * This is a simple mail sender using JAVAMAIL.<br>
 * <br>
 * The methode to send email is the following: <br>
 * <b>sendMail(String to, String subject, String body, String from);</b> <br>
 * </br>
 * 
 * Example: <pre>
 * 
 *  MailSender.sendMail( &quot;recipient@mail.example&quot;, // empfaenger
 *                       &quot;Betreff der Mail&quot;, // Betreff
 *                       &quot;Text der Mail&quot;, // Text 
 *                       &quot;sender@mail.example&quot;); // Absender Email
 *  </pre>
 * <br>
 */
public class MailSender {
    private static final Logger LOG = Logger.getLogger( MailSender.class );

    /**
     * This Methode sends a mail. The SMTP host is the best MX host of the
     * recipient's domain.
     * 
     * @param to
     *           - the Email, who shall recieve this email
     * @param subject
     *           - the subject of the email
     * @param body
     *           - the body
     * @param from
     *           - the sender address, a default sender is used if null
     * 
     * @throws AddressException
     *            - in case the to is not valid
     * @throws MessagingException
     *            - in case the mail could not be sent
     * @throws UnknownHostException
     *            - in case the local host name could not be resolved
     * 
     */

    public static void sendMail( String to, String subject, String body, String from )
            throws AddressException, MessagingException, UnknownHostException {
        // Only the text between the first and second "@" is used as the domain, so "a@b@c" looks
        // up "b".
        String[] parts = to.split( "@" );
        if ( parts.length < 2 ) {
            throw new AddressException( "Missing domain", to );
        }
        String hostpart = parts[ 1 ];

        // Mail goes straight to the recipient domain's MX host, not through a local relay.
        String smtpHost = getBestMxRecord( hostpart );
        if ( smtpHost == null ) {
            throw new MessagingException( "No MX host found for " + hostpart );
        }
        Properties props = new Properties();
        LOG.debug( "hostpart =" + hostpart );
        LOG.debug( "smtphost =" + smtpHost );

        props.setProperty( "mail.smtp.host", smtpHost );
        // The local host name is sent in the SMTP greeting. A failed lookup here aborts the send
        // with UnknownHostException.
        String localhost = InetAddress.getLocalHost().getHostName();
        LOG.debug( "localhost =" + localhost );
        props.setProperty( "mail.smtp.localhost", localhost );
        Session session = Session.getInstance( props, null ); // the default session would keep the first host

        MimeMessage eMailMessage = new MimeMessage( session );

        // The default sender applies only to null; an empty string is passed on to InternetAddress
        // as is.
        if ( from == null ) {
            from = "sender@mail.example";
        }
        eMailMessage.setFrom( new InternetAddress( from ) );
        eMailMessage.setContent( eMailMessage, "text/plain" );

        eMailMessage.addRecipient( Message.RecipientType.TO, new InternetAddress( to ) );
        eMailMessage.setSubject( subject );
        eMailMessage.setText( body );

        Transport.send( eMailMessage );

    }

    /**
     * This Method returns for a given domain the MX host with the best metric.
     * 
     * @param hostpart -
     *             The domain part of an email address
     * 
     * @return String - best hosts to send an email (return null if non found)
     *  
     */

    public static String getBestMxRecord( String hostpart ) {

        // These hold the best host so far. The first record always seeds them, so any priority
        // value can win.
        String oneHost = "";
        int metrik = 0;
        int alteMetrik = 0;
        try {
            Lookup lookup = new Lookup( hostpart, org.xbill.DNS.Type.MX );
            // A null result, when nothing is found, reaches the NullPointerException handler below
            // and yields null.
            Record[] records = lookup.run( );
            for ( int i = 0; i < records.length; i++ ) {
                MXRecord mx = ( MXRecord ) records[ i ];
                metrik = mx.getPriority( );
                if ( i == 0 ) {
                    alteMetrik = metrik;
                    oneHost = mx.getTarget( ).toString( );
                } else {
                    // On equal priorities the earlier record keeps its place. For priorities 20,
                    // 10, 10 the first of the two 10s wins.
                    if ( metrik < alteMetrik ) {
                        alteMetrik = metrik;
                        oneHost = mx.getTarget( ).toString( );
                    }
                }
            }
        } catch ( NullPointerException npe ) {
            return null;
        } catch ( Exception e ) {
            e.printStackTrace( );
            return null;
        }
        return oneHost;
    }

    /**
     * call with args in the order: email, subject, body, [from]
     * 
     * @param args
     * @throws Exception
     */
    public static void main( String[] args ) throws Exception {
        // With exactly three arguments the default sender is used; a fourth argument overrides it.
        if ( args.length < 4 ) {
            MailSender.sendMail( args[ 0 ], args[ 1 ], args[ 2 ], null );
        } else {
            MailSender.sendMail( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ] );
        }

    }

}
