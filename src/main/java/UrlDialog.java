/*
 * Collects a URL, a user name and a password, and reports the outcome in two ways. Pressing OK
 * fires a property change named by propertyName, with the URL text as the new value, and then
 * records RET_OK. Cancel and the window's close box record RET_CANCEL without firing. After a
 * modal show returns, the caller can read getReturnStatus and getAuthentication. setPropertyName
 * must be called before OK is pressed to take effect, and setUrl replaces the prefilled address.
 */
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.PasswordAuthentication;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UrlDialog extends JDialog {
    
    /** Creates new form UrlDialog */
    public UrlDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        // Returns RET_CANCEL unless OK was pressed, because the field starts at RET_CANCEL and
        // only the OK path sets RET_OK.
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        urlTextField = new JTextField();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        userNameTextField = new JTextField();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        // A password field masks the typed characters, and its contents are read back as a char
        // array.
        passwordTextField = new JPasswordField();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        setTitle("輸入URL");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel3.setText("URL:");
        jPanel1.add(jLabel3);

        urlTextField.setColumns(30);
        // Prefilled address, which the user can edit or setUrl can replace.
        urlTextField.setText("http://www.service.example/data/servlet1?");
        jPanel1.add(urlTextField);

        getContentPane().add(jPanel1);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("使用者名稱:");
        jPanel2.add(jLabel1);

        userNameTextField.setColumns(20);
        jPanel2.add(userNameTextField);

        getContentPane().add(jPanel2);

        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel2.setText("使用者密碼:");
        jPanel3.add(jLabel2);

        passwordTextField.setColumns(20);
        jPanel3.add(passwordTextField);

        getContentPane().add(jPanel3);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        okButton.setText("確定");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("取消");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel);

        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // The event fires before the dialog closes, so listeners run while the dialog is still
        // visible. The old value is null, so it fires even when the text is unchanged.
        firePropertyChange(propertyName, null, urlTextField.getText());
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    /**
     * Sets the status before hiding, so code waiting on a modal show sees the final value when it
     * resumes.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        new UrlDialog(new JFrame(), true).show();
    }

    public void setPropertyName(String name) {
        this.propertyName = name;
    }

    public void setUrl(String url) {
        urlTextField.setText(url);
    }

    /**
     * Builds a new credential from the current field contents on each call, so it reflects
     * whatever the user typed last; an empty user name field gives an empty name.
     */
    public PasswordAuthentication getAuthentication() {
        return new PasswordAuthentication(
            userNameTextField.getText(),
            passwordTextField.getPassword());
    }

    /**
     * Starts as cancel so that closing without pressing any button reports RET_CANCEL.
     */
    private int returnStatus = RET_CANCEL;
    /**
     * Name of the property fired on OK. It defaults to "url", and listeners must register under
     * the same name to receive it.
     */
    private String propertyName = "url";
    
    // Variables declaration - do not modify
    private JPanel jPanel1;
    private JLabel jLabel3;
    private JTextField urlTextField;
    private JPanel jPanel2;
    private JLabel jLabel1;
    private JTextField userNameTextField;
    private JPanel jPanel3;
    private JLabel jLabel2;
    private JPasswordField passwordTextField;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    // End of variables declaration
    
    public static final int RET_CANCEL = 0;
    /**
     * Values returned by getReturnStatus: 1 after OK, 0 in every other case.
     */
    public static final int RET_OK = 1;
    
}
