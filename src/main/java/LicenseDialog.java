/*
 * Presents license text loaded from the classpath and asks the user to accept or decline it. The
 * constructor builds the form and fills the text area by calling getLicenseStr, which reads the
 * LICENSE.txt resource. Each button sets the accept flag and then closes the dialog. Every close
 * path fires a LICENSE_RESPONSE property change carrying "true" or "false", so listeners learn the
 * choice without polling. Closing the window's close box reports the flag's current value, which
 * is false when no button was pressed.
 */
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicenseDialog extends JDialog {
    
    /** Creates new form LicenseDialog */
    public LicenseDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        licenseTextArea = new JTextArea();
        jPanel2 = new JPanel();
        acceptButton = new JButton();
        declineButton = new JButton();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        setTitle("XsltEditor授權同意書");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // The text area sits inside a scroll pane, so 55 columns by 15 rows only sets the visible
        // size; longer license text scrolls.
        licenseTextArea.setColumns(55);
        licenseTextArea.setRows(15);
        licenseTextArea.setText(getLicenseStr());
        jScrollPane1.setViewportView(licenseTextArea);

        getContentPane().add(jScrollPane1);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Mnemonics let the A and D keys trigger accept and decline from the keyboard.
        acceptButton.setMnemonic('A');
        acceptButton.setText("接受");
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        jPanel2.add(acceptButton);

        declineButton.setMnemonic('D');
        declineButton.setText("不接受");
        declineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                declineButtonActionPerformed(evt);
            }
        });

        jPanel2.add(declineButton);

        getContentPane().add(jPanel2);

        pack();
    }

    private void declineButtonActionPerformed(ActionEvent evt) {
        accept = false;
        closeDialog(null);
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        accept = true;
        closeDialog(null);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // The old value is null, so the event fires on every close. The new value is the string
        // form of accept, for example "true" after the accept button.
        firePropertyChange(LICENSE_RESPONSE, null, String.valueOf(accept));
        setVisible(false);
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        new LicenseDialog(new JFrame(), true).show();
    }
    
    /** reading license string */
    public String getLicenseStr() {
        StringBuffer retBuf = new StringBuffer();
        BufferedReader reader = null;
        InputStream inStream = null;
        try {
            // The leading slash resolves the name from the classpath root rather than from this
            // class's package. A missing resource gives null here, and the method then returns an
            // empty string.
            inStream = this.getClass().getResourceAsStream("/LICENSE.txt");
            if (inStream != null) {
                reader = new BufferedReader(new InputStreamReader(inStream));
                // Each line is given back a newline because readLine strips line endings.
                while (reader.ready()) {
                    retBuf.append(reader.readLine());
                    retBuf.append("\n");
                }
            }
        } catch (IOException ioe) {
            // Read errors are printed and swallowed, so the caller gets whatever text was read
            // before the failure.
            System.out.println("錯誤: 讀取授權書錯誤..." + ioe);
        } finally {
            // Closing the reader also closes the stream it wraps. The second close covers the case
            // where the stream opened but the reader was never created.
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException ioe1) {
            }
        }
        return retBuf.toString();
    }
    
    /**
     * Property name under which the accept or decline choice is published; listeners register for
     * this name.
     */
    public static final String LICENSE_RESPONSE = "LICENSE_RESPONSE";
    
    private boolean accept = false;
    
    // Variables declaration - do not modify
    private JButton declineButton;
    private JScrollPane jScrollPane1;
    private JPanel jPanel2;
    private JTextArea licenseTextArea;
    private JButton acceptButton;
    // End of variables declaration
    
}
