package net.pririrel.util.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.mail.MessagingException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MailSenderTest {

    /**
     * The servers are started once for the class. A second start returns at once.
     */
    @BeforeAll
    static void servers() throws Exception {
        LocalMail.start();
    }

    /** only mx.mailhost.example., the MX host of the lowest preference, resolves here: the mails pass through it */
    @Test
    void mainSendsWithTheDefaultOrTheGivenSender() throws Exception {
        // RECEIVED is shared with other tests. It is cleared so that indexes 0 and 1 are the two
        // mails below.
        LocalMail.RECEIVED.clear();
        MailSender.main(new String[] {"reports@mailhost.example", "First", "Body of the first mail"});
        MailSender.main(new String[] {"someone@mailhost.example", "Second", "Body of the second mail", "me@mail.example"});
        assertEquals(2, LocalMail.RECEIVED.size());
        String[] first = LocalMail.RECEIVED.get(0), second = LocalMail.RECEIVED.get(1);
        assertEquals("sender@mail.example", first[0]);
        assertEquals("reports@mailhost.example", first[1]);
        assertTrue(first[2].contains("Subject: First") && first[2].contains("Body of the first mail"), first[2]);
        assertEquals("me@mail.example", second[0]);
        assertEquals("someone@mailhost.example", second[1]);
        assertTrue(second[2].contains("From: me@mail.example") && second[2].contains("Body of the second mail"), second[2]);

        // a recipient of another domain gets the mail through the MX host of that domain
        LocalMail.RECEIVED.clear();
        MailSender.main(new String[] {"you@otherhost.example", "Third", "Body of the third mail"});
        assertEquals("127.0.0.2", LocalMail.RECEIVED.get(0)[3]);
        // a domain without MX host: no mail can be sent
        assertThrows(MessagingException.class, () -> MailSender.sendMail("you@nomx.example", "Fourth", "Body", null));
    }
}
