/*
 * Shows an error dialog for a throwable and, if the user agrees, emails a report made of its
 * message and stack trace through the mail-sending helper. The report can carry an optional
 * contact address, and the bytes of a file that failed to parse can be appended to the body. A
 * failure to send is shown to the user and not rethrown.
 */
package ujap.bibi;

import java.awt.Component;

import javax.swing.JOptionPane;

import net.pririrel.util.mail.MailSender;

public class ExceptionHandler {
    
    /**
     * Passes no attachment, so the prompt to attach a file is never shown.
     */
    public static void handleException(Throwable t, Component parentComponent){
        handleException(t, parentComponent, null);
    }

    /**
     * String.valueOf turns a null message into "null". Each stack frame then follows on its own
     * line.
     */
    public static String getStackTrace(Throwable t){
    	StringBuffer body = new StringBuffer(String.valueOf(t.getMessage()));
        for (int i=0; i<t.getStackTrace().length;i++){
		    body.append("\n"+t.getStackTrace()[i]);    	
        }
        return body.toString();
    }
    
    
    public static void handleException(Throwable t, Component parentComponent, byte[] attachment){
    	t.printStackTrace();
        String message = "An error occured:\n"+t.getMessage()+"\n Do you want to send an exception report to the author?";
        int choice = JOptionPane.showConfirmDialog(parentComponent, message, "Exception", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
        if (choice == JOptionPane.OK_OPTION){
            String body = getStackTrace(t);	    
            // The address is null if the user cancels, and it is passed on unchanged.
            String email = JOptionPane.showInputDialog(parentComponent, "Would you like to specify your email address\nso Bibi's author can contact you?", "Email", JOptionPane.QUESTION_MESSAGE);
                        
            // The attach prompt appears only for a non-null, non-empty attachment.
            if ((attachment!=null)&&(attachment.length!=0)){
            choice = JOptionPane.showConfirmDialog(parentComponent, "Would you like to attach the bibtex file which could not be parsed? This will help me improve the parser.", "Attach File", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (choice == JOptionPane.YES_OPTION){
                // The file text is appended right after the last stack frame with no separator.
                // The bytes are decoded with the platform default charset.
                body = body+new String(attachment);                
            }
            }
            try{
                MailSender.sendMail("reports@mailhost.example", "Bibi Exception", body, email);
            }catch(Exception e){
		    	e.printStackTrace();
		    	JOptionPane.showMessageDialog(parentComponent, "An error occured while sending exception report. please try manually. ", "Exception", JOptionPane.ERROR_MESSAGE);                        
            }
        }
        
    }
}
