/*
 * Shows a read-only block of text in a dialog with a single close button. The constructor builds
 * the layout, and the text area stays empty until setAboutText fills it. The close button and the
 * window's close box both go through closeDialog, which hides and then disposes the dialog.
 */
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** 關於對話方塊 */
public class AboutDialog extends JDialog {
    
    /** Creates new form AboutDialog */
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        textArea = new JTextArea();
        jPanel2 = new JPanel();
        cancelButton = new JButton();

        // Stacks the content vertically, with the text panel first and then the button row, in the
        // order they are added below.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        setTitle("關於");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Long lines wrap and editing is blocked. Because the area is not inside a scroll pane, 40
        // columns by 20 rows is the preferred size that pack() uses, and text beyond it is not
        // reachable.
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        textArea.setColumns(40);
        textArea.setRows(20);
        jPanel1.add(textArea);

        getContentPane().add(jPanel1);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        cancelButton.setToolTipText("關閉關於對話方塊");
        cancelButton.setText("關閉");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);

        getContentPane().add(jPanel2);

        // Sizes the dialog to the preferred sizes of its panels, so it must run after every
        // component has been added.
        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        closeDialog(null);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // Hides the dialog first, then releases its window resources. The event argument is never
        // read, so callers may pass null.
        setVisible(false);
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        new AboutDialog(new JFrame(), true).show();
    }

    public void setAboutText(String text) {
        textArea.setText(text);
    }
    
    // Variables declaration - do not modify
    private JButton cancelButton;
    private JTextArea textArea;
    private JPanel jPanel2;
    private JPanel jPanel1;
    // End of variables declaration
    
}
