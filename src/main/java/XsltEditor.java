/*
 * Provides a Swing window for editing an XML document and an XSLT stylesheet side by side, running
 * the stylesheet over the document, and showing the result. The tabs hold XML, XSLT, result and
 * log panes in that order, and log messages collect in the last one. Documents are opened from
 * files through choosers, or from URLs through modeless dialogs that report back via
 * property-change events, and one shared DocumentBuilder with external entities turned off checks
 * or parses each one. Radio buttons pick the transform mode: either an HTML file written beside
 * the stylesheet file and loaded into the result pane, or a DOM-to-DOM transform printed as
 * indented XML. Each editable pane feeds its own UndoManager, whose canUndo doubles as the
 * "modified" flag checked before opening or exiting. Last-used directories, URLs and the licence
 * answer are kept in a properties file under the user's home directory.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The frame is its own listener for the two radio buttons (itemStateChanged) and for the URL and
 * licence dialogs, whose answers arrive through propertyChange.
 */
public class XsltEditor extends JFrame implements PropertyChangeListener,
		ItemListener {

	/**
	 * Appended to the help and about text.
	 */
	private static final String VERSION = "$Revision: 1.1 $ $Date: 2003/10/15 13:53:29 $";

	/**
	 * The order of steps matters here. The panes must exist before the undo listeners are attached
	 * and before any log call writes to the log pane. The undo actions must exist before the first
	 * edit event reaches a listener. loadProps must run before the licence check because it fills
	 * licenseAccepted.
	 */
	public XsltEditor() {
		initComponents();
		// Renames the four tabs that initComponents created with placeholder titles, so it has to
		// run after that method.
		initTabbedPane(); // 初始化Tab式編輯控制項
		// xml editor pane
		xmlUndoAction = new XmlUndoAction();
		xmlRedoAction = new XmlRedoAction();
		// This is set before the undo listener is attached because changing the content type
		// installs a new editor kit with a fresh document, and a listener added to the old
		// document would be lost.
		xmlEditorPane.setContentType("text/xml");
		xmlEditorPane.getDocument().addUndoableEditListener(
				new XmlUndoableEditListener());
		// xslt editor pane
		xsltUndoAction = new XsltUndoAction();
		xsltRedoAction = new XsltRedoAction();
		xsltEditorPane.getDocument().addUndoableEditListener(
				new XsltUndoableEditListener());
		// Loads saved directories, URLs and the licence answer. If no properties file exists yet,
		// the field defaults stay in place.
		loadProps();
		// setup XML parser
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Entity references are left in the DOM as nodes rather than expanded. nodeToString writes
		// them back as &name;, so they survive a URL load.
		documentBuilderFactory.setExpandEntityReferences(false);
		documentBuilderFactory.setNamespaceAware(true);
		// do not resolve external entities
		try {
			// A parser that does not recognise these features throws from setFeature. The
			// exception is only logged, so construction carries on with the parser's own defaults.
			documentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			log(e.getMessage());
		}
		try {
			// If this fails, documentBuilder stays null and the log tab is brought to the front to
			// show why.
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			log(e.getMessage());
			tabbedPane.setSelectedIndex(3);
		}
		// Shows the licence dialog until a "yes" has been stored. Its answer comes back later
		// through propertyChange as LICENSE_RESPONSE.
		if (!"yes".equals(licenseAccepted)) {
			showLicenseDialog();
		}
	}

	/**
	 * Creates every widget, then wires the menus and buttons to their handlers. The tabs are added
	 * in a fixed order: XML at index 0, XSLT at 1, result at 2 and log at 3.
	 * getSelectedEditorPane, the undo and redo dispatch, and every setSelectedIndex call rely on
	 * those indices, so reordering or inserting a tab changes what all of them act on.
	 */
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		xmlScrollPane = new JScrollPane();
		xmlEditorPane = new JEditorPane();
		xsltScrollPane = new JScrollPane();
		xsltEditorPane = new JEditorPane();
		resultScrollPane = new JScrollPane();
		resultEditorPane = new JEditorPane();
		// Only the result pane is read-only, so cut and paste do nothing there. The XML, XSLT and
		// log panes can be edited.
		resultEditorPane.setEditable(false);
		outputScrollPane = new JScrollPane();
		outputEditorPane = new JEditorPane();
		controlPanel = new JPanel();
		transformButton = new JButton();
		clearButton = new JButton();
		menuBar = new JMenuBar();
		fileMenu = new JMenu();
		openXmlFileMenuItem = new JMenuItem();
		openXmlUrlMenuItem = new JMenuItem();
		saveXmlMenuItem = new JMenuItem();
		jSeparator1 = new JSeparator();
		openXsltFileMenuItem = new JMenuItem();
		openXsltUrlMenuItem = new JMenuItem();
		saveXsltFileMenuItem = new JMenuItem();
		jSeparator2 = new JSeparator();
		exitMenuItem = new JMenuItem();
		editMenu = new JMenu();
		undoMenuItem = new JMenuItem();
		redoMenuItem = new JMenuItem();
		jSeparator3 = new JSeparator();
		cutMenuItem = new JMenuItem();
		copyMenuItem = new JMenuItem();
		pasteMenuItem = new JMenuItem();
		deleteMenuItem = new JMenuItem();
		helpMenu = new JMenu();
		contentsMenuItem = new JMenuItem();
		aboutMenuItem = new JMenuItem();

		// A vertical box stacks the tabbed pane above the control panel.
		getContentPane().setLayout(
				new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		setTitle(getApplicationName());
		// getIcon falls back to a blank 16×16 image, so getImage is never called on null.
		setIconImage(getIcon(ICON_URL, ICON_DESCRIPTION).getImage());

		// Closing the window goes through exitForm, which may offer to save before it ends the
		// process.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		tabbedPane.setPreferredSize(new Dimension(640, 500));
		xmlEditorPane.setPreferredSize(new Dimension(106, 400));
		xmlScrollPane.setViewportView(xmlEditorPane);

		// These placeholder titles are replaced by initTabbedPane.
		tabbedPane.addTab("jScrollPane4", null, xmlScrollPane, "");
		xsltScrollPane.setViewportView(xsltEditorPane);

		tabbedPane.addTab("jScrollPane1", null, xsltScrollPane, "");
		resultScrollPane.setViewportView(resultEditorPane);

		tabbedPane.addTab("jScrollPane2", null, resultScrollPane, "");
		outputScrollPane.setViewportView(outputEditorPane);

		tabbedPane.addTab("jScrollPane3", null, outputScrollPane, "");

		getContentPane().add(tabbedPane);

		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		controlPanel.setMinimumSize(new Dimension(20, 20));
		controlPanel.setPreferredSize(new Dimension(30, 50));
		// This text matches the HTML mode selected below. itemStateChanged keeps the label and the
		// mode in step afterwards.
		transformButton.setMnemonic('T');
		transformButton.setText("執行 XSLT 轉換成 HTML");
		transformButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				transformButtonActionPerformed(evt);
			}
		});
		controlPanel.add(transformButton);
		// 按鈕群組
		ButtonGroup group = new ButtonGroup();
		HTMLButton = new JRadioButton("HTML");
		HTMLButton.setSelected(true);
		HTMLButton.addItemListener(this);
		group.add(HTMLButton);
		XMLButton = new JRadioButton("XML");
		XMLButton.addItemListener(this);
		group.add(XMLButton);
		controlPanel.add(HTMLButton);
		controlPanel.add(XMLButton);
		clearButton.setText("清除");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearButtonActionPerformed(evt);
			}
		});
		controlPanel.add(clearButton);

		getContentPane().add(controlPanel);

		fileMenu.setText("檔案");

		openXmlFileMenuItem.setText("開啟 XML 檔案");
		openXmlFileMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openXmlFileMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(openXmlFileMenuItem);

		openXmlUrlMenuItem.setText("開啟 XML URL");
		openXmlUrlMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openXmlUrlMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(openXmlUrlMenuItem);

		saveXmlMenuItem.setText("儲存 XML 檔案");
		saveXmlMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveXmlMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(saveXmlMenuItem);

		fileMenu.add(jSeparator1);

		openXsltFileMenuItem.setText("開啟 XSLT 檔案");
		openXsltFileMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openXsltFileMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(openXsltFileMenuItem);

		openXsltUrlMenuItem.setText("開啟 XSLT URL");
		openXsltUrlMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openXsltUrlMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(openXsltUrlMenuItem);

		saveXsltFileMenuItem.setText("儲存 XSLT 檔案");
		saveXsltFileMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveXsltFileMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(saveXsltFileMenuItem);

		fileMenu.add(jSeparator2);

		exitMenuItem.setText("離開");
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(exitMenuItem);

		menuBar.add(fileMenu);

		editMenu.setText("編輯");

		// Undo is bound to Ctrl+Z and redo to Ctrl+R.
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				InputEvent.CTRL_MASK));
		undoMenuItem.setMnemonic('U');
		undoMenuItem.setText("復原");
		undoMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				undoMenuItemActionPerformed(evt);
			}
		});

		editMenu.add(undoMenuItem);

		redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				InputEvent.CTRL_MASK));
		redoMenuItem.setMnemonic('R');
		redoMenuItem.setText("重複");
		redoMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				redoMenuItemActionPerformed(evt);
			}
		});

		editMenu.add(redoMenuItem);

		editMenu.add(jSeparator3);

		cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				InputEvent.CTRL_MASK));
		cutMenuItem.setText("剪下");
		cutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cutMenuItemActionPerformed(evt);
			}
		});

		editMenu.add(cutMenuItem);

		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				InputEvent.CTRL_MASK));
		copyMenuItem.setText("複製");
		copyMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				copyMenuItemActionPerformed(evt);
			}
		});

		editMenu.add(copyMenuItem);

		pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				InputEvent.CTRL_MASK));
		pasteMenuItem.setText("貼上");
		pasteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pasteMenuItemActionPerformed(evt);
			}
		});

		editMenu.add(pasteMenuItem);

		deleteMenuItem.setText("刪除");
		deleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteMenuItemActionPerformed(evt);
			}
		});

		editMenu.add(deleteMenuItem);

		menuBar.add(editMenu);

		helpMenu.setText("幫助");

		contentsMenuItem.setText("內容");
		contentsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				contentsMenuItemActionPerformed(evt);
			}
		});

		helpMenu.add(contentsMenuItem);

		aboutMenuItem.setText("關於");
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				aboutMenuItemActionPerformed(evt);
			}
		});

		helpMenu.add(aboutMenuItem);

		menuBar.add(helpMenu);

		setJMenuBar(menuBar);

		pack();
	}

	/**
	 * The event's selected or deselected state is not checked, so a deselection also sets the
	 * flag. The final value is still right because ButtonGroup deselects the old button before it
	 * selects the new one, so the new button's event comes last.
	 */
	public void itemStateChanged(ItemEvent e) {
		// When transformToHtml is true, the transform goes through an HTML file beside the
		// stylesheet. When false, it transforms DOM to DOM and shows serialized XML.
		if (e.getSource() == HTMLButton) {
			transformToHtml = true;
			transformButton.setText("執行 XSLT 轉換成 HTML");
		}
		if (e.getSource() == XMLButton) {
			transformToHtml = false;
			transformButton.setText("執行 XSLT 轉換成 XML");
		}
	}

	/**
	 * Dispatches by tab index. Only the XML and XSLT panes have undo managers, so on the result
	 * and log tabs this does nothing. The action is invoked directly whatever its enabled state,
	 * so with nothing to redo the manager throws and the action logs the error and beeps.
	 */
	private void redoMenuItemActionPerformed(ActionEvent evt) {
		int selected = tabbedPane.getSelectedIndex();
		switch (selected) {
		case 0:
			xmlRedoAction.actionPerformed(evt);
			break;
		case 1:
			xsltRedoAction.actionPerformed(evt);
			break;
		case 2:
			break;
		case 3:
			break;
		}
	}

	/**
	 * Same dispatch as redo. With nothing to undo, the chosen action catches CannotUndoException,
	 * logs it and beeps.
	 */
	private void undoMenuItemActionPerformed(ActionEvent evt) {
		int selected = tabbedPane.getSelectedIndex();
		switch (selected) {
		case 0:
			xmlUndoAction.actionPerformed(evt);
			break;
		case 1:
			xsltUndoAction.actionPerformed(evt);
			break;
		case 2:
			break;
		case 3:
			break;
		}
	}

	/**
	 * The dialog is built and placed once, then reused. It is centred horizontally and its bottom
	 * edge lines up with the frame's bottom. For example, a frame at (100, 50) sized 640×600 with
	 * a 300×200 dialog gives x = (640−300)/2+100 = 270 and y = 600−200+50 = 450. Later moves of
	 * the frame do not move it.
	 */
	private void contentsMenuItemActionPerformed(ActionEvent evt) {
		if (helpDialog == null) {
			helpDialog = new AboutDialog(this, false);
			Dimension dialogSize = helpDialog.getPreferredSize();
			Dimension frameSize = getSize();
			Point loc = getLocation();
			helpDialog.setLocation((frameSize.width - dialogSize.width) / 2 + loc.x, frameSize.height
					- dialogSize.height + loc.y);
			StringBuffer buffer = new StringBuffer("XSLT Editor ");
			buffer.append(VERSION);
			buffer.append("\n");
			buffer.append("Help is not yet available\n");
			helpDialog.setAboutText(buffer.toString());
		}
		helpDialog.show();
		helpDialog.setVisible(true);
	}

	/**
	 * This is built and placed once, the same way as the help dialog. The application name and
	 * VERSION are joined with no separator between them.
	 */
	private void aboutMenuItemActionPerformed(ActionEvent event) {
		if (aboutDialog == null) {
			aboutDialog = new AboutDialog(this, false);
			Dimension dialogSize = aboutDialog.getPreferredSize();
			Dimension frameSize = getSize();
			Point loc = getLocation();
			aboutDialog.setLocation((frameSize.width - dialogSize.width) / 2 + loc.x, frameSize.height
					- dialogSize.height + loc.y);
			StringBuffer buffer = new StringBuffer(getApplicationName());
			buffer.append(VERSION);
			buffer.append("\n");
			buffer.append("(c) Copyright Example Soft Co., 2002, 2003\n");
			buffer.append("All rights reserved.\n");
			aboutDialog.setAboutText(buffer.toString());
		}
		aboutDialog.show();
		aboutDialog.setVisible(true);
	}

	/**
	 * Removes the selection through the pane's cut, so the removed text also lands on the system
	 * clipboard.
	 */
	private void deleteMenuItemActionPerformed(ActionEvent evt) {
		getSelectedEditorPane().cut();
	}

	/**
	 * Inserts clipboard text at the caret, or over the selection when there is one. An empty
	 * clipboard (null contents) does nothing, and contents with no string flavour are only logged.
	 */
	private void pasteMenuItemActionPerformed(ActionEvent evt) {
		Transferable clipData = clipboard.getContents(clipboard);
		JEditorPane selected = getSelectedEditorPane();
		if (clipData != null) {
			try {
				selected.replaceSelection((String) clipData.getTransferData(DataFlavor.stringFlavor));

			} catch (UnsupportedFlavorException ufe) {
				log("不支援flavor: " + ufe);
			} catch (IOException ioe) {
				log("無法取得資料: " + ioe);
			}
		}
	}

	/**
	 * The same StringSelection serves as both contents and owner, so it is the one told when
	 * another program takes the clipboard.
	 */
	private void copyMenuItemActionPerformed(ActionEvent evt) {
		JEditorPane selected = getSelectedEditorPane();
		String selection = selected.getSelectedText();
		StringSelection stringSelection = new StringSelection(selection);
		clipboard.setContents(stringSelection, stringSelection);
	}

	/**
	 * The selected text goes onto the system clipboard, and then the pane's cut removes it from
	 * the document.
	 */
	private void cutMenuItemActionPerformed(ActionEvent evt) {

		JEditorPane selected = getSelectedEditorPane();
		String selection = selected.getSelectedText();
		StringSelection stringSelection = new StringSelection(selection);
		clipboard.setContents(stringSelection, stringSelection);
		selected.cut();
	}

	/**
	 * canUndo serves as the "unsaved" test. Answering no, or cancelling the save chooser, still
	 * goes on to the URL dialog. The dialog is created once, with this frame as its only listener,
	 * and centred on both axes. It is modeless, so this method returns at once and the chosen URL
	 * arrives later through propertyChange under XML_URL_CHANGED.
	 */
	private void openXmlUrlMenuItemActionPerformed(ActionEvent evt) {
		if (xmlUndo.canUndo())
			if (JOptionPane.showConfirmDialog(this, "XML文件已經修改, 是否需要儲存更改?", "儲存更改",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
				saveXmlMenuItemActionPerformed(null);
		if (xmlUrlDialog == null) {
			xmlUrlDialog = new UrlDialog(this, false);
			xmlUrlDialog.setPropertyName(XML_URL_CHANGED);
			xmlUrlDialog.addPropertyChangeListener(XML_URL_CHANGED, this);
			Dimension dialogSize = xmlUrlDialog.getPreferredSize();
			Dimension frameSize = getSize();
			Point parentCorner = getLocation();
			xmlUrlDialog.setLocation((frameSize.width - dialogSize.width) / 2 + parentCorner.x, (frameSize.height - dialogSize.height)
					/ 2 + parentCorner.y);
		}
		// Prefills the last URL that loaded successfully. This is empty at first, and null if the
		// properties file lacked the key.
		xmlUrlDialog.setUrl(lastXmlUrl);
		xmlUrlDialog.show();
		xmlUrlDialog.setVisible(true);
	}

	/**
	 * The pane text is parsed first, so malformed XML is reported in the log and nothing is
	 * written. What gets written is the DOM re-serialised with indentation, not the raw text.
	 * After a write, the edit history is cleared and the directory is remembered in memory only,
	 * until the next saveProps.
	 */
	private void saveXmlMenuItemActionPerformed(ActionEvent evt) {
		JFileChooser selector = new JFileChooser();
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.setExtension(".xml");
		filter.setDescription("XML Files");
		selector.setFileFilter(filter);

		// The chooser opens in the last XML directory, or else in the last XSLT directory.
		if (lastXmlDir != null) {
			selector.setCurrentDirectory(lastXmlDir);
		} else if (lastXsltDir != null) {
			selector.setCurrentDirectory(lastXsltDir);
		}

		int returnVal = selector.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File xmlFile = selector.getSelectedFile();
			try {
				Document document = getDocumentFromEditorPane(xmlEditorPane);
				saveDocument(document, xmlFile);
				xmlUndo.discardAllEdits();
				// Keeps the path up to the last separator. For example, "/data/in/a.xml" gives
				// "/data/in".
				int i = xmlFile.getAbsolutePath().lastIndexOf(File.separator);
				String dir = xmlFile.getAbsolutePath().substring(0, i);
				lastXmlDir = new File(dir);
				tabbedPane.setSelectedIndex(0);
			} catch (IOException ioe) {
				log(ioe.getMessage());
				tabbedPane.setSelectedIndex(3);
			} catch (SAXException sax) {
				log(sax.getMessage());
				tabbedPane.setSelectedIndex(3);
			} catch (TransformerException format) {
				log(format.getMessage());
				tabbedPane.setSelectedIndex(3);
			}
		}

	}

	/**
	 * This works like the XML save, but it also records lastXsltName. Together with lastXsltDir,
	 * that is what HTML mode needs to name its output file.
	 */
	private void saveXsltFileMenuItemActionPerformed(ActionEvent evt) {
		// selector for XSLT style sheet file
		JFileChooser selector = new JFileChooser();
		ExtensionFileFilter filter = new ExtensionFileFilter();

		// The filter matches only names ending in ".xslt", so ".xsl" files are not listed. A name
		// typed without that extension is saved exactly as typed.
		filter.setExtension(".xslt");
		filter.setDescription("XSLT");
		selector.setFileFilter(filter);
		if (lastXsltDir != null) {
			selector.setCurrentDirectory(lastXsltDir);
		} else if (lastXmlDir != null) {
			selector.setCurrentDirectory(lastXmlDir);
		}
		int returnVal = selector.showSaveDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File styleSheetFile = selector.getSelectedFile();
			String styleSheetName = styleSheetFile.getAbsolutePath();
			try {
				Document document = getDocumentFromEditorPane(xsltEditorPane);
				saveDocument(document, styleSheetFile);
				xsltUndo.discardAllEdits();
				int i = styleSheetName.lastIndexOf(File.separator);
				String dir = styleSheetFile.getAbsolutePath().substring(0, i);
				lastXsltDir = new File(dir);
				lastXsltName = styleSheetFile.getName();
				tabbedPane.setSelectedIndex(1);
			} catch (IOException ioe) {
				log(ioe.getMessage());
				tabbedPane.setSelectedIndex(3);
			} catch (SAXException sax) {
				log(sax.getMessage());
				tabbedPane.setSelectedIndex(3);
			} catch (TransformerException te) {
				log(te.getMessage());
				tabbedPane.setSelectedIndex(3);
			}
		}

	}

	/**
	 * This mirrors the XML URL flow through the stylesheet's own dialog and XSLT_URL_CHANGED. A
	 * stylesheet loaded this way sets neither lastXsltName nor lastXsltDir.
	 */
	private void openXsltUrlMenuItemActionPerformed(ActionEvent evt) {
		if (xsltUndo.canUndo())
			if (JOptionPane.showConfirmDialog(this, "XSLT文件已經修改, 是否需要儲存更改?", "儲存更改",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
				saveXsltFileMenuItemActionPerformed(null);
		if (xsltUrlDialog == null) {
			xsltUrlDialog = new UrlDialog(this, false);
			xsltUrlDialog.setPropertyName(XSLT_URL_CHANGED);
			xsltUrlDialog.addPropertyChangeListener(XSLT_URL_CHANGED, this);
			Dimension dialogSize = xsltUrlDialog.getPreferredSize();
			Dimension frameSize = getSize();
			Point loc = getLocation();
			xsltUrlDialog.setLocation((frameSize.width - dialogSize.width) / 2 + loc.x, (frameSize.height - dialogSize.height)
					/ 2 + loc.y);
		}
		xsltUrlDialog.setUrl(lastXsltUrl);
		xsltUrlDialog.show();
		xsltUrlDialog.setVisible(true);
	}

	/**
	 * Clearing the XML or XSLT pane is an ordinary document edit, so it is undoable and counts as
	 * a modification. On the log tab the buffer is reset as well. Otherwise the next log call
	 * would rewrite the pane with every earlier message.
	 */
	private void clearButtonActionPerformed(ActionEvent evt) {
		getSelectedEditorPane().setText("");
		if (tabbedPane.getSelectedIndex() == 3)
			errBuf = new StringBuffer();
	}

	/**
	 * Runs the stylesheet in the mode chosen by the radio buttons. Any exception from parsing,
	 * transforming or file access is logged with a transform-error prefix and the log tab is
	 * shown.
	 */
	private void transformButtonActionPerformed(ActionEvent evt) {
		try {
			// 先清楚舊檔，否則文件會被快取起來
			resultEditorPane.getDocument().putProperty("stream", null);
			if (transformToHtml) {
				if (xmlEditorPane.getText().length() == 0
						|| xsltEditorPane.getText().length() == 0) {
					log("轉換錯誤: 沒有載入XML或XSLT文件");
					tabbedPane.setSelectedIndex(3);
				} else if (lastXsltDir == null || lastXsltName == null) {
					log("轉換錯誤: 請先開啟或儲存XSLT檔案");
					tabbedPane.setSelectedIndex(3);
				} else {
					// The output file sits beside the stylesheet and takes its base name. Example:
					// lastXsltDir "/data/styles" and lastXsltName "report.xslt" give i = 6,
					// htmlName "report." and the path "/data/styles/report.htm". A name with no
					// dot gives i = -1 and the path "/data/styles/htm". Both fields are set by
					// opening or saving a stylesheet file; loadProps restores only the directory,
					// so a stylesheet from a URL or typed in needs a file first.
					String directory = lastXsltDir.getAbsolutePath();
					int i = lastXsltName.lastIndexOf('.');
					String htmlName = lastXsltName.substring(0, i + 1);
					htmlName = directory + File.separator + htmlName + "htm";
					File htmlFile = new File(htmlName);
					// The old output is removed before writing. If buildHTML then writes nothing,
					// setPage throws an IOException and control goes to the log tab.
					if (htmlFile.exists()) {
						htmlFile.delete();
					}
					// buildHTML reports its own failures to the log and returns normally, so
					// control reaches setPage either way.
					buildHTML(xmlEditorPane.getText(), htmlName, xsltEditorPane
							.getText());
					resultEditorPane.setContentType("text/html");
					resultEditorPane.setPage(htmlFile.toURI().toURL());
					tabbedPane.setSelectedIndex(2);
				}
			} else {
				// Both panes are parsed to DOMs first, so malformed text in either one stops here
				// with a SAXException.
				Document xmlDocument = getDocumentFromEditorPane(xmlEditorPane);
				Document xsltDocument = getDocumentFromEditorPane(xsltEditorPane);
				// The stylesheet is written to a temporary file in its last directory, or in the
				// system temp directory when that is null. A file source gives relative URIs
				// inside the stylesheet a base to resolve against. deleteOnExit removes the file
				// when the JVM ends.
				File xsltFile = File.createTempFile(".xslt", "XsltEditor",
						lastXsltDir);
				xsltFile.deleteOnExit();
				saveDocument(xsltDocument, xsltFile);
				Templates template = getStyleSheet(xsltFile);
				// transformDocument logs its own error before rethrowing it as an IOException, so
				// one failure appears twice in the log.
				outputDoc = transformDocument(xmlDocument, template);
				String out = documentToString(outputDoc);
				// Content type is set before the text, because setting it replaces the document.
				resultEditorPane.setContentType("text/xml");
				resultEditorPane.setText(out);
				tabbedPane.setSelectedIndex(2);
			}
		} catch (SAXException sax) {
			log("轉換錯誤: " + sax.getMessage());
			tabbedPane.setSelectedIndex(3);
		} catch (TransformerException format) {
			log("轉換錯誤: " + " " + format.getMessage());
			tabbedPane.setSelectedIndex(3);
		} catch (IOException ioe) {
			log("轉換錯誤: " + " " + ioe.getMessage());
			tabbedPane.setSelectedIndex(3);
		}
	}

	/**
	 * The file is parsed only as a well-formedness check. The pane then shows the raw text from
	 * readFile, not a re-serialised copy. On a parse error the message is logged, the log tab is
	 * not selected, and the pane stays empty. The clearing stays in the undo history because
	 * discardAllEdits runs only on success.
	 */
	private void openXsltFileMenuItemActionPerformed(ActionEvent evt) {
		{
			if (xsltUndo.canUndo())
				if (JOptionPane.showConfirmDialog(this, "XSLT文件已經修改, 是否需要儲存更改?",
						"儲存更改", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
					saveXsltFileMenuItemActionPerformed(null);
			JFileChooser chooser = new JFileChooser();
			ExtensionFileFilter filter = new ExtensionFileFilter();
			filter.setExtension(".xslt");
			filter.setDescription("XSLT Files");
			chooser.setFileFilter(filter);
			if (lastXsltDir != null) {
				chooser.setCurrentDirectory(lastXsltDir);
			} else if (lastXmlDir != null) {
				chooser.setCurrentDirectory(lastXmlDir);
			}
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File previewFile = chooser.getSelectedFile();
				String previewName = previewFile.getAbsolutePath();
				lastXsltName = previewFile.getName();
				xsltEditorPane.setText("");
				try {
					// 測試剖析是否正確
					documentBuilder.parse(previewFile);
					log("已經開啟XSLT檔案 " + previewName);
					xsltEditorPane.setText(readFile(previewName));
					int i = previewName.lastIndexOf(File.separator);
					String dir = previewFile.getAbsolutePath().substring(0, i);
					lastXsltDir = new File(dir);
					xsltUndo.discardAllEdits();
					saveProps();
					tabbedPane.setSelectedIndex(1);
				} catch (SAXException se) {
					log("剖析檔案錯誤 " + se.getMessage());
				} catch (IOException ioe) {
					log(ioe.getMessage());
					tabbedPane.setSelectedIndex(3);
				}
			}
		}
	}

	/**
	 * The parsed DOM is kept in inputDoc while the pane shows the file's raw text. The "opened"
	 * message is logged before parsing, so it appears even when parsing then fails. Success clears
	 * the undo history, remembers the directory and saves the properties.
	 */
	private void openXmlFileMenuItemActionPerformed(ActionEvent evt) {
		{
			if (xmlUndo.canUndo())
				if (JOptionPane.showConfirmDialog(this, "XML文件已經修改, 是否需要儲存更改?",
						"儲存更改", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
					saveXmlMenuItemActionPerformed(null);
			JFileChooser chooser = new JFileChooser();
			ExtensionFileFilter filter = new ExtensionFileFilter();
			filter.setExtension(".xml");
			filter.setDescription("XML Files");
			chooser.setFileFilter(filter);
			if (lastXmlDir != null) {
				chooser.setCurrentDirectory(lastXmlDir);
			} else if (lastXsltDir != null) {
				chooser.setCurrentDirectory(lastXsltDir);
			}
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File previewFile = chooser.getSelectedFile();
				String previewName = previewFile.getAbsolutePath();
				log("已經開啟XML檔案: " + previewName);
				try {
					xmlEditorPane.setText("");
					inputDoc = documentBuilder.parse(previewFile);
					xmlEditorPane.setText(readFile(previewName));
					xmlUndo.discardAllEdits();
					tabbedPane.setSelectedIndex(0);
					int i = previewFile.getAbsolutePath().lastIndexOf(
							File.separator);
					String dir = previewFile.getAbsolutePath().substring(0, i);
					lastXmlDir = new File(dir);
					saveProps();
				} catch (IOException ioe) {
					log(ioe.getMessage());
					tabbedPane.setSelectedIndex(3);
				} catch (SAXException se) {
					log(se.getMessage());
					tabbedPane.setSelectedIndex(3);
				}
			}
		}
	}

	private void exitMenuItemActionPerformed(ActionEvent evt) {
		exitForm(null);
	}

	/**
	 * Asks about unsaved XML first, then unsaved XSLT, and exits whatever the answers or the save
	 * outcomes were. The licence refusal path also ends here.
	 */
	private void exitForm(WindowEvent evt) {
		if (xmlUndo.canUndo())
			if (JOptionPane.showConfirmDialog(this, "XML文件已經修改, 是否需要儲存更改?", "儲存更改",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
				saveXmlMenuItemActionPerformed(null);
		if (xsltUndo.canUndo())
			if (JOptionPane.showConfirmDialog(this, "XSLT文件已經修改, 是否需要儲存更改?",
					"儲存更改", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
				saveXsltFileMenuItemActionPerformed(null);
		System.exit(0);
	}

	/**
	 * The Windows look and feel class is not present everywhere. Any failure is ignored and the
	 * default look and feel stays.
	 */
	public static void main(String args[]) {
		try {
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception exc) {
		}
		new XsltEditor().show();
	}

	/**
	 * Directories are always accepted so the user can still navigate. Files match by a
	 * case-sensitive suffix, so "A.XML" is hidden by ".xml". The ".txt" default applies only if
	 * setExtension is never called.
	 */
	class ExtensionFileFilter extends FileFilter {
		private String ext = ".txt";
		private String description = "";

		public void setExtension(String ext) {
			this.ext = ext;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			} else {
				return (file.getName().endsWith(ext));
			}
		}

		public String getDescription() {
			return description;
		}
	};

	/**
	 * Compiles the stylesheet file into reusable Templates, using a new factory on every call.
	 */
	private Templates getStyleSheet(File styleSheetFile)
			throws IOException, TransformerConfigurationException, SAXException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		return tFactory.newTemplates(new StreamSource(styleSheetFile));
	}

	/**
	 * Rebuilds the whole log pane from errBuf on every call. Anything typed into the log pane by
	 * hand is replaced at the next message.
	 */
	private void log(String str) {
		errBuf.append(str);
		errBuf.append("\n");
		outputEditorPane.setText(errBuf.toString());
	}

	/**
	 * Transforms DOM to DOM. A DOMResult given no node creates its own Document, which is why the
	 * cast holds. The stylesheet's declared output method is recorded in transformMethod.
	 * Configuration errors, transform errors and a null input are each logged, then rethrown as
	 * IOException so callers handle one type.
	 */
	private Document transformDocument(Document input, Templates stylesheet)
			throws IOException {
		Document result = null;
		Transformer transformer = null;
		try {
			DOMSource domSource = new DOMSource(input);
			DOMResult domResult = new DOMResult();
			transformer = stylesheet.newTransformer();
			transformer.transform(domSource, domResult);
			Properties properties = transformer.getOutputProperties();
			transformMethod = properties.getProperty(OutputKeys.METHOD);
			result = (Document) domResult.getNode();
			domSource = null;
			domResult = null;
			properties = null;
			transformer = null;
		} catch (javax.xml.transform.TransformerConfigurationException tce) {
			log("錯誤載入XSLT文件 " + tce.getMessage());
			throw new IOException("transformDocument():" + tce.getMessage());
		} catch (javax.xml.transform.TransformerException te) {
			log("錯誤處理XSLT轉換 " + te.getMessage());
			throw new IOException("transformDocument():" + te.getMessage());
		} catch (NullPointerException npe) {
			log("錯誤: 文件是空的....");
			throw new IOException(npe.getMessage());
		}
		return result;
	}

	/**
	 * Uses one name per existing tab, so the array must hold at least as many names as the tabbed
	 * pane has tabs.
	 */
	private void initTabbedPane() {
		String[] tabName = { "XML檔案", "XSLT檔案", "轉換結果", "輸出記錄" };
		for (int i = 0; i < tabbedPane.getComponentCount(); i++)
			tabbedPane.setTitleAt(i, tabName[i]);
	}

	/**
	 * Handles XML_URL_CHANGED, XSLT_URL_CHANGED and LICENSE_RESPONSE, and logs any other name. The
	 * cast requires each of these events to carry a String new value.
	 */
	public void propertyChange(PropertyChangeEvent propChangeEvt) {
		String propName = propChangeEvt.getPropertyName();
		String newValue = (String) propChangeEvt.getNewValue();
		if (XML_URL_CHANGED.equals(propName)) {
			try {
				// Installs a JVM-wide default authenticator. Credentials come from the XML dialog,
				// and only when a server asks for them.
				Authenticator.setDefault(new XmlUrlAuthenticator());
				URLConnection urlConnection = new URL(newValue)
						.openConnection();
				InputStream inputStream = urlConnection.getInputStream();
				// Reading through a Reader with the platform's default charset means any encoding
				// declared in the XML is not used.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				// Waits for the first character, so a body that arrives after the headers is read
				// too; only an empty body is logged as unreadable.
				reader.mark(1);
				if (reader.read() != -1) {
					reader.reset();
					InputSource input = new InputSource(reader);
					inputDoc = documentBuilder.parse(input);
					// Unlike a file open, the pane gets a re-serialised copy of the DOM rather
					// than the bytes as received.
					xmlEditorPane.setText(nodeToString(inputDoc, ""));
					input = null;
					tabbedPane.setSelectedIndex(0);
					xmlUndo.discardAllEdits();
					reader.close();
					log("取得的URL網址 " + newValue);
					// The URL is remembered and persisted only after a successful parse.
					lastXmlUrl = newValue;
					saveProps();
				} else {
					log("錯誤: 無法讀取URL網址 " + newValue);
					tabbedPane.setSelectedIndex(3);
				}
				inputStream.close();
				inputStream = null;
				reader = null;
				urlConnection = null;
			} catch (java.io.IOException ioe) {
				log("錯誤: 無法開啟URL網址 " + newValue + " (" + ioe.getMessage() + ")");
				tabbedPane.setSelectedIndex(3);
			} catch (org.xml.sax.SAXException se) {
				log(se.getMessage());
				tabbedPane.setSelectedIndex(3);
			}
		} else if (XSLT_URL_CHANGED.equals(propName)) {
			try {
				// Same flow as the XML branch, but credentials come from the XSLT dialog and the
				// DOM is dropped once it is rendered.
				Authenticator.setDefault(new XsltUrlAuthenticator());
				URLConnection urlConnection = new URL(newValue)
						.openConnection();
				InputStream inputStream = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				reader.mark(1);
				if (reader.read() != -1) {
					reader.reset();
					InputSource input = new InputSource(reader);
					Document document = documentBuilder.parse(input);
					xsltEditorPane.setText(nodeToString(document, ""));
					tabbedPane.setSelectedIndex(1);
					document = null;
					xsltUndo.discardAllEdits();
					reader.close();
					log("取得的URL網址 " + newValue);
					lastXsltUrl = newValue;
					saveProps();
				} else {
					log("錯誤: 無法讀取URL網址 " + newValue);
					tabbedPane.setSelectedIndex(3);
				}
				inputStream.close();
				inputStream = null;
				reader = null;
				urlConnection = null;
			} catch (java.io.IOException ioe) {
				log("讀取URL網址錯誤 " + newValue + " (" + ioe.getMessage() + ")");
				tabbedPane.setSelectedIndex(3);
			} catch (org.xml.sax.SAXException se) {
				log(se.getMessage());
				tabbedPane.setSelectedIndex(3);
			}
		} else if ("LICENSE_RESPONSE".equals(propName)) {
			// Only the string "true" counts as acceptance and is persisted. Any other answer leads
			// to exitForm and the process ends.
			if ("true".equals(newValue)) {
				licenseAccepted = "yes";
				saveProps();
			} else {
				exitForm(null);
			}
		} else {
			log("propName無法識別: " + propName);
			tabbedPane.setSelectedIndex(3);
		}
	}

	/**
	 * Called only during a URL load started from the XML dialog, so xmlUrlDialog already exists by
	 * then.
	 */
	class XmlUrlAuthenticator extends Authenticator {
		protected PasswordAuthentication getPasswordAuthentication() {
			return (xmlUrlDialog.getAuthentication());
		}
	}

	class XsltUrlAuthenticator extends Authenticator {
		protected PasswordAuthentication getPasswordAuthentication() {
			return (xsltUrlDialog.getAuthentication());
		}
	}

	/**
	 * Maps tab indices to panes. The log pane is the fallback for index −1 (no tab selected) or
	 * any unexpected index.
	 */
	private JEditorPane getSelectedEditorPane() {
		JEditorPane component = outputEditorPane;
		int selected = tabbedPane.getSelectedIndex();
		switch (selected) {
		case 0:
			component = xmlEditorPane;
			break;
		case 1:
			component = xsltEditorPane;
			break;
		case 2:
			component = resultEditorPane;
			break;
		case 3:
			component = outputEditorPane;
			break;
		}
		return component;
	}

	// 儲存文件
	public void saveDocument(Document doc, File outputFile)
			throws TransformerException {
		// Writes the DOM to the file through an identity transform with indentation, creating or
		// overwriting the file. The closing log line reads the root element, so the document must
		// have one.
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(outputFile);
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(source, result);
		log("儲存文件 " + doc.getDocumentElement().getTagName() + " 至檔案 "
				+ outputFile.getAbsolutePath());
	}

	/**
	 * Writes only usable values. Directories that no longer exist, and empty or null URLs, are
	 * left out. The file is rewritten as a whole under user.home. Its name comes from
	 * getApplicationName, just as in loadProps, so changing applicationName moves where settings
	 * are kept.
	 */
	public void saveProps() {
		Properties props = new Properties();
		if (lastXmlDir != null && lastXmlDir.exists()) {
			props.setProperty("lastXmlDir", lastXmlDir.getAbsolutePath());
		}
		if (lastXsltDir != null && lastXsltDir.exists()) {
			props.setProperty("lastXsltDir", lastXsltDir.getAbsolutePath());
		}
		if (lastXmlUrl != null && lastXmlUrl.length() > 0) {
			props.setProperty("lastXmlUrl", lastXmlUrl);
		}
		if (lastXsltUrl != null && lastXsltUrl.length() > 0) {
			props.setProperty("lastXsltUrl", lastXsltUrl);
		}
		if (licenseAccepted != null && licenseAccepted.length() > 0) {
			props.setProperty("licenseAccepted", licenseAccepted);
		}
		String outName = System.getProperties().getProperty("user.home")
				+ File.separator + getApplicationName() + ".properties";
		FileOutputStream propsFile;
		try {
			propsFile = new FileOutputStream(outName);
			props.store(propsFile, getApplicationName());
			propsFile.close();
			propsFile = null;
		} catch (java.io.IOException ioe) {
			log("錯誤: 無法儲存參數設定 " + outName + " error=" + ioe.getMessage());
			tabbedPane.setSelectedIndex(3);
		}
		props = null;
		outName = null;
	}

	/**
	 * A missing or unreadable file ends in the silent catch, and the field defaults stay. An
	 * absent URL key leaves the field null, which saveProps treats the same as empty.
	 * licenseAccepted falls back to "no".
	 */
	public void loadProps() {
		Properties props = new Properties();
		String inName = System.getProperties().getProperty("user.home")
				+ File.separator + getApplicationName() + ".properties";
		FileInputStream propsFile;
		try {
			propsFile = new FileInputStream(inName);
			log("載入參數設定從 " + inName);
			props.load(propsFile);
			propsFile.close();
			propsFile = null;

			String lastDir = props.getProperty("lastXmlDir");
			if (lastDir != null && lastDir.length() > 0) {
				lastXmlDir = new File(lastDir);
			}
			lastDir = props.getProperty("lastXsltDir");
			if (lastDir != null && lastDir.length() > 0) {
				lastXsltDir = new File(lastDir);
			}
			lastXmlUrl = props.getProperty("lastXmlUrl");
			lastXsltUrl = props.getProperty("lastXsltUrl");
			licenseAccepted = props.getProperty("licenseAccepted", "no");
		} catch (java.io.IOException ioe) {
		}
		props = null;
		inName = null;
	}

	/**
	 * Parses the pane's current text. An empty pane fails as malformed XML with a SAXException.
	 */
	private Document getDocumentFromEditorPane(JEditorPane editorPane)
			throws SAXException, java.io.IOException {
		return documentBuilder.parse(new InputSource(new StringReader(editorPane.getText())));
	}

	/**
	 * Starts disabled, and updateUndoState keeps its enabled state and name in step with the
	 * manager. The menu items call actionPerformed directly instead of being built from this
	 * action, so that state does not change the menus.
	 */
	class XmlUndoAction extends AbstractAction {

		public XmlUndoAction() {
			super("復原");
			setEnabled(false);
		}

		/**
		 * A successful undo makes a redo possible, so both actions refresh afterwards.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				xmlUndo.undo();
			} catch (CannotUndoException ex) {
				log("無法復原: " + ex);
				getToolkit().beep();
			}
			updateUndoState();
			xmlRedoAction.updateRedoState();
		}

		protected void updateUndoState() {
			if (xmlUndo.canUndo()) {
				setEnabled(true);
				putValue(Action.NAME, xmlUndo.getUndoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, "Undo");
			}
		}
	}

	class XmlRedoAction extends AbstractAction {
		public XmlRedoAction() {
			super("重複");
			setEnabled(false);
		}

		/**
		 * A successful redo makes an undo possible again, so both actions refresh.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				xmlUndo.redo();
			} catch (CannotRedoException ex) {
				log("無法重複: " + ex);
				getToolkit().beep();
			}
			updateRedoState();
			xmlUndoAction.updateUndoState();
		}

		protected void updateRedoState() {
			if (xmlUndo.canRedo()) {
				setEnabled(true);
				putValue(Action.NAME, xmlUndo.getRedoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, "Redo");
			}
		}
	}

	/**
	 * Every change to the XML document is recorded, including text set by file and URL loads.
	 * Those loads call discardAllEdits afterwards so they do not count as modifications. Any new
	 * code that sets this pane's text must do the same, or the save prompts will fire.
	 */
	class XmlUndoableEditListener implements UndoableEditListener {

		public void undoableEditHappened(UndoableEditEvent e) {
			xmlUndo.addEdit(e.getEdit());
			xmlUndoAction.updateUndoState();
			xmlRedoAction.updateRedoState();
		}
	}

	/**
	 * Mirrors the XML undo action, using the XSLT manager.
	 */
	class XsltUndoAction extends AbstractAction {

		public XsltUndoAction() {
			super("復原");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				xsltUndo.undo();
			} catch (CannotUndoException ex) {
				log("無法復原: " + ex);
				getToolkit().beep();
			}
			updateUndoState();
			xsltRedoAction.updateRedoState();
		}

		protected void updateUndoState() {
			if (xsltUndo.canUndo()) {
				setEnabled(true);
				putValue(Action.NAME, xsltUndo.getUndoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, "Undo");
			}
		}
	}

	/**
	 * Mirrors the XML redo action, using the XSLT manager.
	 */
	class XsltRedoAction extends AbstractAction {
		public XsltRedoAction() {
			super("重複");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				xsltUndo.redo();
			} catch (CannotRedoException ex) {
				log("無法重複: " + ex);
				getToolkit().beep();
			}
			updateRedoState();
			xsltUndoAction.updateUndoState();
		}

		protected void updateRedoState() {
			if (xsltUndo.canRedo()) {
				setEnabled(true);
				putValue(Action.NAME, xsltUndo.getRedoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, "Redo");
			}
		}
	}

	/**
	 * Records XSLT edits the same way. Loads clear them with discardAllEdits.
	 */
	class XsltUndoableEditListener implements UndoableEditListener {
		public void undoableEditHappened(UndoableEditEvent e) {
			xsltUndo.addEdit(e.getEdit());
			xsltUndoAction.updateUndoState();
			xsltRedoAction.updateRedoState();
		}
	}

	private Action getActionByName(String name) {
		return (Action) (actions.get(name));
	}

	/**
	 * Switching the content type gives the pane a fresh HTML document, and the editor kit then
	 * parses the string into it from offset 0. Read errors are ignored, so the pane may end up
	 * partly filled.
	 */
	private void putHtmlInEditorPane(String string, JEditorPane editorPane) {
		editorPane.setContentType("text/html");
		editorPane.setText("");
		EditorKit kit = editorPane.getEditorKitForContentType("text/html");
		javax.swing.text.Document doc = editorPane.getDocument();
		StringReader sr = new StringReader(string);
		try {
			kit.read(sr, doc, 0);
		} catch (IOException ioe) {
		} catch (BadLocationException ble) {
		}
	}

	private void putTextInEditorPane(String string, JEditorPane editorPane) {
		editorPane.setContentType("text/plain");
		editorPane.setText(string);
	}

	/**
	 * A new dialog is created on each call. From the constructor, the frame has been packed but
	 * not yet moved, so its location is (0,0) and the position depends only on the two sizes. The
	 * dialog is modeless, so the answer arrives later as LICENSE_RESPONSE.
	 */
	private void showLicenseDialog() {
		LicenseDialog licenseDialog = new LicenseDialog(this, false);
		licenseDialog.addPropertyChangeListener("LICENSE_RESPONSE",
				this);
		Dimension dialogSize = licenseDialog.getPreferredSize();
		Dimension frameSize = getSize();
		Point loc = getLocation();
		licenseDialog.setLocation(
				(frameSize.width - dialogSize.width) / 2 + loc.x,
				frameSize.height - dialogSize.height + loc.y);
		licenseDialog.show();
		licenseDialog.setVisible(true);
	}

	/**
	 * A leading "/" resolves the path from the classpath root. When the resource is missing, the
	 * shared blank icon is used, and its description is overwritten.
	 */
	private ImageIcon getIcon(String url, String description) {
		URL imageURL = this.getClass().getResource(url);
		ImageIcon imageIcon = null;
		if (imageURL != null) {
			imageIcon = new ImageIcon(imageURL);
		}
		if (imageIcon == null) {
			imageIcon = EMPTY_ICON16;
			System.out.println("getIcon無法載入圖示=" + url);
		}
		imageIcon.setDescription(description);
		return imageIcon;
	} // End of getIcon() method

	/**
	 * Serialises the DOM to a string through an identity transform with indentation, for the
	 * result pane in XML mode.
	 */
	private String documentToString(Document document)
			throws TransformerException {
		DOMSource source = new DOMSource(document);
		StringWriter stringWriter = new StringWriter();
		StreamResult result = new StreamResult(stringWriter);
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(source, result);
		return stringWriter.toString();
	}

	/**
	 * Used for the window title, the about text and the properties file name.
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Builds indented text from a DOM node. Non-text children of an element start on a new line,
	 * indented two more spaces. Text nodes are appended inline with no indent. & and < in text,
	 * and also " in attribute values, are written as entities so the text parses again. Example:
	 * <a><b>x</b></a> gives "<a>\n  <b>x</b>\n</a>\n". Whitespace text from the source is kept, so
	 * already indented input gains extra lines.
	 */
	private String nodeToString(Node node, String indent) {
		if (node == null) {
			return ("");
		}
		StringBuffer strBuf = new StringBuffer();
		short type = node.getNodeType();
		switch (type) {
		case Node.CDATA_SECTION_NODE: {
			strBuf.append("\n");
			strBuf.append(indent);
			strBuf.append("<![CDATA[");
			strBuf.append(node.getNodeValue());
			strBuf.append("]]>\n");
			break;
		}
		case Node.COMMENT_NODE: {
			strBuf.append("\n");
			strBuf.append(indent);
			strBuf.append("<!--");
			strBuf.append(node.getNodeValue());
			strBuf.append("-->\n");
			break;
		}
		case Node.DOCUMENT_NODE: {
			// The declaration is always version 1.0 with no encoding.
			strBuf.append("<?xml version=\"1.0\"?>\n");
			NodeList list = node.getChildNodes();
			if (list != null) {
				int length = list.getLength();
				for (int i = 0; i < length; i++) {
					strBuf.append(nodeToString(list.item(i), ""));
				}
			}
			break;
		}
		case Node.DOCUMENT_TYPE_NODE: {
			// A DOCTYPE produces no text, so it is dropped from the output and only logged.
			log("無法處理DOCUMENT TYPE節點");
			break;

		}
		case Node.ELEMENT_NODE: {
			strBuf.append(indent);
			strBuf.append('<' + node.getNodeName());
			NamedNodeMap nodeMap = node.getAttributes();
			// A namespace-aware DOM lists namespace declarations among the attributes, so they are
			// written back here as well.
			int len = nodeMap != null ? nodeMap.getLength() : 0;
			for (int i = 0; i < len; i++) {
				Attr att = (Attr) nodeMap.item(i);
				strBuf.append(' ' + att.getNodeName() + "=\""
						+ att.getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
						+ '"');
			}
			strBuf.append(">");
			nodeMap = null;
			NodeList list = node.getChildNodes();
			if (list != null) {
				int length = list.getLength();
				String nextIndent = indent + "  ";
				for (int i = 0; i < length; i++) {
					// Text stays inline. Any other child starts on a new line, one step deeper.
					// Because such a child's output ends in "\n", appending the parent's indent
					// lines up the closing tag. For example, <a></a> with no children gives
					// "<a></a>\n".
					if (list.item(i).getNodeType() == Node.TEXT_NODE) {
						strBuf.append(nodeToString(list.item(i), ""));
					} else {
						strBuf.append("\n");
						strBuf.append(nodeToString(list.item(i), nextIndent));
						// 對齊終端標籤
						strBuf.append(indent);
					}
				}
				nextIndent = null;
			}
			strBuf.append("</");
			strBuf.append(node.getNodeName());
			strBuf.append(">\n");
			list = null;
			break;
		}
		// These nodes exist only because expansion is switched off in the factory. Their children
		// are not visited, so the reference is written back as it was.
		case Node.ENTITY_REFERENCE_NODE: {
			strBuf.append('&');
			strBuf.append(node.getNodeName());
			strBuf.append(';');
			break;
		}
		case Node.PROCESSING_INSTRUCTION_NODE: {
			strBuf.append("<?");
			strBuf.append(node.getNodeName());
			String data = node.getNodeValue();
			if (data != null && data.length() > 0) {
				strBuf.append(' ');
				strBuf.append(data);
			}
			strBuf.append("?>\n");
			break;
		}
		case Node.TEXT_NODE: {
			// Only & and < are escaped in text.
			strBuf.append(node.getNodeValue().replace("&", "&amp;").replace("<", "&lt;"));
			break;
		}
		// An unknown node type is logged and adds nothing to the output.
		default: { // 如果是不明的節點顯示文字
			log("type=" + type + "無法識別");
		}
		}
		return (strBuf.toString());

	}

	/**
	 * Joins lines with '\n', so CRLF endings become LF and a non-empty file always ends with a
	 * newline. FileReader uses the platform charset. An error is logged and returns whatever was
	 * read before it, or "" if it failed at once.
	 */
	private String readFile(String filename) {
		File inputFile;
		String text = "";
		try {
			inputFile = new File(filename); // 從檔案讀入
			BufferedReader file;
			String content = "";
			file = new BufferedReader(new FileReader(inputFile));
			String line;
			while ((line = file.readLine()) != null)
				content += line + '\n';
			file.close();
			text = content;
		} catch (IOException e) {
			log(e.getMessage());
		}
		return text;
	}

	/**
	 * Compiles the stylesheet straight from the pane text and writes the transform output into the
	 * named file, which the finally block closes even when the transform fails. Every exception,
	 * including a compile error, is only logged, so callers never see a failure.
	 */
	public void buildHTML(String xmlText, String outputName, String xsltText) {
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer(new StreamSource(new StringReader(xsltText)));
			// Do the X S L T transformation
			FileOutputStream out = new FileOutputStream(outputName);
			try {
				transformer.transform(new StreamSource(new StringReader(xmlText)), new StreamResult(out));
			} finally {
				out.close();
			}
		} catch (Exception ee) {
			log(ee.getMessage());
		}
	} // end buildHTML

	/**
	 * Both dialogs are created on first use and reused after that.
	 */
	private AboutDialog aboutDialog;
	private AboutDialog helpDialog;
	private static final String ICON_URL = "/images/solarIcon16.png";
	private static final String ICON_DESCRIPTION = "Example Soft Logo";
	private JEditorPane outputEditorPane;
	private JScrollPane outputScrollPane;
	private JButton transformButton;
	private JMenu editMenu;
	/**
	 * Default to "" so saveProps skips them until a URL loads. loadProps may set them to null.
	 */
	private String lastXmlUrl = "";
	private String lastXsltUrl = "";
	/**
	 * Set only by opening or saving an XSLT file. HTML mode refuses to run while it is null.
	 */
	private String lastXsltName;
	/**
	 * Mirrors the selected radio button.
	 */
	private boolean transformToHtml = true;
	private TreeMap styleSheetMap = new TreeMap();
	private TreeMap styleSheetLastModifiedMap = new TreeMap();
	/**
	 * Holds the entire log text. Only the clear button on the log tab resets it.
	 */
	private StringBuffer errBuf = new StringBuffer();
	/**
	 * Set by XML file and URL loads.
	 */
	private Document inputDoc; // source document (input)
	private Document outputDoc; // Result document (result)
	private DocumentBuilder documentBuilder; // xml doc read/write
	private DocumentBuilderFactory documentBuilderFactory;
	private UrlDialog xmlUrlDialog;
	private UrlDialog xsltUrlDialog;
	/**
	 * These names are passed to the dialogs with setPropertyName and are what propertyChange
	 * compares against, so each pair must match.
	 */
	private static final String XML_URL_CHANGED = "XML_URL_CHANGED";
	private static final String XSLT_URL_CHANGED = "XSLT_URL_CHANGED";
	private static final String ACCEPT_LICENSE = "ACCEPT_LICENSE";
	private final Clipboard clipboard = Toolkit.getDefaultToolkit()
			.getSystemClipboard();
	/**
	 * A black 16×16 placeholder shared by every failed icon lookup.
	 */
	private static ImageIcon EMPTY_ICON16 = new ImageIcon(
			new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
	private File lastXmlDir;
	private File lastXsltDir;
	private String licenseAccepted = "no";
	/**
	 * canUndo on these managers decides whether the save prompts appear. Saving or loading clears
	 * them.
	 */
	private UndoManager xmlUndo = new UndoManager();
	private UndoManager xsltUndo = new UndoManager();
	private XmlUndoAction xmlUndoAction;
	private XmlRedoAction xmlRedoAction;
	private XsltRedoAction xsltRedoAction;
	private XsltUndoAction xsltUndoAction;
	private Hashtable actions;
	/**
	 * Holds the output method reported by the last DOM-to-DOM transform.
	 */
	private String transformMethod = "xml";
	/**
	 * Also forms the properties file name, so changing it at runtime moves where settings are
	 * loaded and saved.
	 */
	public String applicationName = "XsltEditor中文精簡版";
	private javax.swing.JMenuItem aboutMenuItem;
	private javax.swing.JButton clearButton;
	private javax.swing.JMenuItem contentsMenuItem;
	private javax.swing.JPanel controlPanel;
	private javax.swing.JMenuItem copyMenuItem;
	private javax.swing.JMenuItem cutMenuItem;
	private javax.swing.JMenuItem deleteMenuItem;
	private javax.swing.JMenuItem exitMenuItem;
	private javax.swing.JMenu fileMenu;
	private javax.swing.JMenu helpMenu;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JSeparator jSeparator3;
	private javax.swing.JMenuBar menuBar;
	private javax.swing.JMenuItem openXmlFileMenuItem;
	private javax.swing.JMenuItem openXmlUrlMenuItem;
	private javax.swing.JMenuItem openXsltFileMenuItem;
	private javax.swing.JMenuItem openXsltUrlMenuItem;
	private javax.swing.JMenuItem pasteMenuItem;
	private javax.swing.JMenuItem redoMenuItem;
	private javax.swing.JEditorPane resultEditorPane;
	private javax.swing.JScrollPane resultScrollPane;
	private javax.swing.JMenuItem saveXmlMenuItem;
	private javax.swing.JMenuItem saveXsltFileMenuItem;
	private javax.swing.JTabbedPane tabbedPane;
	private javax.swing.JMenuItem undoMenuItem;
	private javax.swing.JEditorPane xmlEditorPane;
	private javax.swing.JScrollPane xmlScrollPane;
	private javax.swing.JEditorPane xsltEditorPane;
	private javax.swing.JScrollPane xsltScrollPane;
	private JRadioButton HTMLButton;
	private JRadioButton XMLButton;
}
