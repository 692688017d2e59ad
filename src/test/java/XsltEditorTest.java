/*
 * Drives the editor end to end through its real Swing window: each test launches it through
 * XsltEditor.main, answers the licence dialog, then works its menus, buttons, file choosers and
 * URL dialog as a user would. Results are read back from the tab panes, the system clipboard,
 * files on disk and the settings properties file. Every component access runs on the event
 * dispatch thread through onEdt, and anything that appears later is polled with await for up to
 * ten seconds. A class-wide security manager turns System.exit into an exception that records the
 * status, and setUp points user.home at a fresh temporary folder so no settings carry over between
 * tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

/** Drives the window that XsltEditor.main builds, as a user would. Needs a display (Xvfb). */
public class XsltEditorTest {
	/**
	 * Two-book sample; both stylesheets below list or count these two titles, so the assertions
	 * expect "Swing", "XSLT" and "2 books".
	 */
	static final String XML = "<?xml version=\"1.0\"?>\n<books><book title=\"Swing\"/><book title=\"XSLT\"/></books>\n";
	/**
	 * Has no xsl:output, so the result is XML; the four-space indentation that transformToXml
	 * expects is not in this text and comes from the editor's serialisation.
	 */
	static final String TO_XML = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\"><titles><xsl:for-each select=\"books/book\"><t><xsl:value-of select=\"@title\"/></t>"
			+ "</xsl:for-each></titles></xsl:template></xsl:stylesheet>\n";
	/**
	 * HTML output; the HTML test reads the rendered document text, where the h1 tag must be gone
	 * and count(books/book) must read 2.
	 */
	static final String TO_HTML = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"html\"/><xsl:template match=\"/\"><html><body><h1>Book report</h1>"
			+ "<xsl:value-of select=\"count(books/book)\"/> books</body></html></xsl:template></xsl:stylesheet>\n";
	/**
	 * Null means no exit was attempted; volatile because checkExit can run on the event dispatch
	 * thread during a click while the test thread reads it.
	 */
	static volatile Integer exitStatus;
	/**
	 * Replaces user.home for one test, so the settings file lands here.
	 */
	File home;
	File dir;
	XsltEditor editor;

	@BeforeClass
	public static void trapExit() {
		// Both checkPermission overloads allow everything, so the only refused operation is exit;
		// a bare SecurityManager would also reject ordinary calls such as System.setProperty.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			// Records the status, then throws so the JVM keeps running; the exception surfaces on
			// whichever thread called exit, often the event dispatch thread inside a click.
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	@AfterClass
	public static void releaseExit() {
		// Removed so later test classes in the same JVM are not affected.
		System.setSecurityManager(null);
	}

	@Before
	public void setUp() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		dir = Files.createTempDirectory("files").toFile();
		// Must be set before main runs so the editor reads and writes settings in this empty
		// folder, which is why the licence dialog reappears in each test.
		System.setProperty("user.home", home.getPath());
		exitStatus = null;
	}

	@After
	public void tearDown() throws Exception {
		// Disposes every window, including dialogs and choosers left open, so window() in the next
		// test cannot find a stale showing component.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	@Test
	public void startAsksForTheLicenceOnceAndShowsTheWindow() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Captures anything startup prints; the next assertion fails if that output contains
		// "getIcon".
		System.setOut(new PrintStream(console, true));
		try {
			onEdt(() -> { XsltEditor.main(new String[0]); return null; });
		} finally {
			System.setOut(out);
		}
		assertFalse(console.toString(), console.toString().contains("getIcon"));
		LicenseDialog licence = window(LicenseDialog.class);
		assertTrue(find(licence, JTextArea.class, null).getText().startsWith("XsltEditor License Agreement\n"));
		press(licence, "接受");
		editor = window(XsltEditor.class);
		assertEquals("XsltEditor中文精簡版", editor.getTitle());
		JTabbedPane tabs = find(editor, JTabbedPane.class, null);
		String[] titles = { "XML檔案", "XSLT檔案", "轉換結果", "輸出記錄" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], tabs.getTitleAt(i));
		JMenuBar bar = editor.getJMenuBar();
		assertEquals("檔案編輯幫助", bar.getMenu(0).getText() + bar.getMenu(1).getText() + bar.getMenu(2).getText());
		for (String label : new String[] { "執行 XSLT 轉換成 HTML", "HTML", "XML", "清除" })
			find(editor, AbstractButton.class, label);
		// Accepting must persist licenseAccepted=yes in the settings file under home.
		assertEquals("yes", settings().getProperty("licenseAccepted"));

		// Restarts in the same JVM with the same home; the saved flag must suppress the dialog,
		// and waiting for the editor first makes the null check meaningful.
		onEdt(() -> { editor.dispose(); XsltEditor.main(new String[0]); return null; });
		window(XsltEditor.class);
		assertNull(onEdt(() -> showing(LicenseDialog.class)));
	}

	@Test
	public void decliningTheLicenceEndsTheProgram() throws Exception {
		onEdt(() -> { XsltEditor.main(new String[0]); return null; });
		press(window(LicenseDialog.class), "不接受");
		assertEquals(Integer.valueOf(0), exitStatus);
		// Declining exits with 0 before any settings are written.
		assertFalse(settingsFile().exists());
	}

	@Test
	public void openXmlShowsTheFileAndLogsAParseError() throws Exception {
		start();
		open("開啟 XML 檔案", write("data.xml", XML));
		assertEquals(XML, pane(0).getText());
		assertEquals(0, tabs().getSelectedIndex());
		open("開啟 XML 檔案", write("bad.xml", "<a><b></a>\n"));
		// An ill-formed file selects the log tab (index 3), and the logged message must name the
		// unmatched tag.
		assertEquals(3, tabs().getSelectedIndex());
		assertTrue(pane(3).getText(), pane(3).getText().contains("</b>"));
	}

	@Test
	public void openXsltShowsTheFileAndLogsAParseError() throws Exception {
		start();
		open("開啟 XSLT 檔案", write("list.xslt", TO_XML));
		assertEquals(TO_XML, pane(1).getText());
		assertEquals(1, tabs().getSelectedIndex());
		open("開啟 XSLT 檔案", write("bad.xslt", "<xsl:stylesheet>\n"));
		assertTrue(pane(3).getText(), pane(3).getText().contains("剖析檔案錯誤"));
	}

	@Test
	public void transformToXml() throws Exception {
		start();
		// After this press a button with the XML transform label must exist, or find fails.
		press(editor, "XML");
		press(editor, "執行 XSLT 轉換成 XML");
		assertEquals(3, tabs().getSelectedIndex());
		assertTrue(pane(3).getText().contains("轉換錯誤"));
		open("開啟 XML 檔案", write("data.xml", XML));
		open("開啟 XSLT 檔案", write("list.xslt", TO_XML));
		press(editor, "執行 XSLT 轉換成 XML");
		assertEquals(2, tabs().getSelectedIndex());
		// The nested t elements must appear indented four spaces inside titles.
		assertTrue(pane(2).getText(), pane(2).getText().contains("<titles>\n    <t>Swing</t>\n    <t>XSLT</t>\n</titles>"));
	}

	@Test
	public void transformToHtmlWritesBesideTheStylesheet() throws Exception {
		start();
		press(editor, "執行 XSLT 轉換成 HTML");
		assertEquals(3, tabs().getSelectedIndex());
		assertTrue(pane(3).getText().contains("轉換錯誤: 沒有載入XML或XSLT文件"));
		open("開啟 XML 檔案", write("data.xml", XML));
		new File(dir, "styles").mkdir();
		open("開啟 XSLT 檔案", write("styles/report.xslt", TO_HTML));
		press(editor, "執行 XSLT 轉換成 HTML");
		// Output goes beside the stylesheet with .htm in place of .xslt: styles/report.xslt gives
		// styles/report.htm.
		assertTrue(new File(dir, "styles/report.htm").isFile());
		assertEquals(2, tabs().getSelectedIndex());
		// Polls the document text rather than getText: for HTML content it holds the rendered text
		// without tags, and rendering may finish later.
		String shown = await(() -> {
			javax.swing.text.Document page = pane(2).getDocument();
			String text = page.getText(0, page.getLength());
			return text.contains("2 books") ? text : null;
		});
		assertTrue(shown, shown.contains("Book report") && !shown.contains("<h1>"));
	}

	@Test
	public void openFromUrlAnswersTheAuthChallenge() throws Exception {
		write("data.xml", XML.replace("<book title=\"XSLT\"/>", "<book title=\"&quot;XSLT&quot;\">a &lt; b &amp; c</book>"));
		write("list.xslt", TO_XML);
		// Port 0 lets the system pick a free port; the real one is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path maps into dir, so /data.xml serves dir/data.xml.
			byte[] body = Files.readAllBytes(new File(dir, exchange.getRequestURI().getPath()).toPath());
			exchange.sendResponseHeaders(200, body.length);
			// Headers are flushed and the body follows 200 ms later, so the editor must keep
			// reading until the whole body has arrived.
			exchange.getResponseBody().flush();
			try {
				Thread.sleep(200); // a slow server: the body comes after the headers
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write(body);
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("files") {
			public boolean checkCredentials(String user, String password) {
				return user.equals("alice") && password.equals("secret");
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			start();
			url("開啟 XML URL", base + "data.xml");
			// URL loading can finish after the dialog closes, so the pane is polled.
			await(() -> pane(0).getText().contains("<book title=\"&quot;XSLT&quot;\">a &lt; b &amp; c</book>"));
			assertEquals(base + "data.xml", settings().getProperty("lastXmlUrl"));
			url("開啟 XSLT URL", base + "list.xslt");
			await(() -> pane(1).getText().contains("<xsl:for-each select=\"books/book\">"));
			assertEquals(base + "list.xslt", settings().getProperty("lastXsltUrl"));
		} finally {
			server.stop(0);
		}
		// The server is stopped, so the same URL must now fail with the URL in the logged error
		// and the log tab selected.
		url("開啟 XML URL", base + "data.xml");
		await(() -> pane(3).getText().contains("錯誤: 無法開啟URL網址 " + base + "data.xml"));
		assertEquals(3, tabs().getSelectedIndex());
	}

	@Test
	public void saveReparsesTheTextAndRefusesIllFormedText() throws Exception {
		start();
		File xml = new File(dir, "out.xml");
		save("儲存 XML 檔案", 0, "<a><b>x</b></a>", xml);
		// The saved file is reparsed and rewritten with an XML declaration and possibly different
		// whitespace, so the pattern allows whitespace between elements.
		assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8").matches("<\\?xml[^>]*\\?>\\s*<a>\\s*<b>x</b>\\s*</a>\\s*"));
		File bad = new File(dir, "bad.xml");
		save("儲存 XML 檔案", 0, "<a>", bad);
		assertFalse(bad.exists());
		assertEquals(3, tabs().getSelectedIndex());

		// A stylesheet typed but never saved has no folder, and the HTML transform refuses to run
		// without one.
		type(1, TO_HTML);
		press(editor, "執行 XSLT 轉換成 HTML");
		assertTrue(pane(3).getText().contains("轉換錯誤: 請先開啟或儲存XSLT檔案"));
		new File(dir, "styles").mkdir();
		save("儲存 XSLT 檔案", 1, TO_HTML, new File(dir, "styles/saved.xslt"));
		// With both texts saved, the transform writes saved.htm beside the saved stylesheet.
		save("儲存 XML 檔案", 0, XML, xml);
		press(editor, "執行 XSLT 轉換成 HTML");
		assertTrue(new File(dir, "styles/saved.htm").isFile());
		// Ill-formed stylesheet text is refused the same way: no file, log tab selected.
		save("儲存 XSLT 檔案", 1, "<xsl:stylesheet>", bad);
		assertFalse(bad.exists());
		assertEquals(3, tabs().getSelectedIndex());
	}

	@Test
	public void undoAndRedoKeepAHistoryPerTab() throws Exception {
		start();
		type(0, "<a/>");
		// History is kept per tab: undo with tab 1 selected logs that nothing can be undone and
		// leaves tab 0's edit in place.
		onEdt(() -> { tabs().setSelectedIndex(1); return null; });
		menu("復原");
		assertTrue(pane(3).getText().contains("無法復原"));
		assertEquals("<a/>", pane(0).getText());
		onEdt(() -> { tabs().setSelectedIndex(0); return null; });
		menu("復原");
		assertEquals("", pane(0).getText());
		menu("重複");
		assertEquals("<a/>", pane(0).getText());
	}

	@Test
	public void cutCopyPasteAndDeleteGoThroughTheClipboard() throws Exception {
		start();
		type(0, "abcdef");
		// Tab 0 is still selected from type(), so the edit menu acts on pane 0; select(0, 3)
		// covers "abc".
		select(0, 3);
		menu("剪下");
		assertEquals("def", pane(0).getText());
		assertEquals("abc", clipboard());
		menu("貼上");
		assertEquals("abcdef", pane(0).getText());
		select(3, 5);
		menu("複製");
		assertEquals("de", clipboard());
		select(0, 1);
		// Delete also copies the removed text to the clipboard, here "a".
		menu("刪除");
		assertEquals("bcdef", pane(0).getText());
		assertEquals("a", clipboard());
	}

	@Test
	public void clearEmptiesTheTabAndRestartsTheLog() throws Exception {
		start();
		type(0, "<a/>");
		press(editor, "清除");
		assertEquals("", pane(0).getText());
		press(editor, "執行 XSLT 轉換成 HTML");
		// The failed transform selected the log tab, so this clears the log; the next error then
		// leaves exactly one line, showing the log starts afresh.
		press(editor, "清除");
		assertEquals("", pane(3).getText());
		press(editor, "執行 XSLT 轉換成 HTML");
		assertEquals("轉換錯誤: 沒有載入XML或XSLT文件\n", pane(3).getText());
	}

	@Test
	public void helpAndAboutShowTheirTexts() throws Exception {
		start();
		menu("內容");
		AboutDialog help = window(AboutDialog.class);
		String text = find(help, JTextArea.class, null).getText();
		// Both help menu items open an AboutDialog, each with its own text.
		assertTrue(text, text.startsWith("XSLT Editor $Revision") && text.contains("Help is not yet available"));
		press(help, "關閉");
		menu("關於");
		text = find(window(AboutDialog.class), JTextArea.class, null).getText();
		assertTrue(text, text.startsWith("XsltEditor中文精簡版$Revision") && text.contains("Copyright"));
	}

	@Test
	public void exitAsksToSaveChangedXmlFirst() throws Exception {
		start();
		// With no changes, exit happens at once with status 0.
		menu("離開");
		assertEquals(Integer.valueOf(0), exitStatus);
		exitStatus = null;
		type(0, "<a/>");
		menu("離開");
		// After an edit, exit first shows a question and has not exited yet.
		JOptionPane question = window(JOptionPane.class);
		assertTrue(String.valueOf(question.getMessage()).contains("是否需要儲存更改"));
		assertNull(exitStatus);
		// Setting the value answers the option pane as a click would; a save chooser follows, and
		// exit comes after the save.
		onEdt(() -> { question.setValue(JOptionPane.YES_OPTION); return null; });
		File saved = new File(dir, "exit.xml");
		choose(saved);
		assertTrue(saved.isFile());
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void settingsRememberTheFolderForTheNextStart() throws Exception {
		start();
		open("開啟 XML 檔案", write("data.xml", XML));
		// Opening a file stores its folder as lastXmlDir.
		assertEquals(dir.getAbsolutePath(), settings().getProperty("lastXmlDir"));
		onEdt(() -> { editor.dispose(); XsltEditor.main(new String[0]); return null; });
		editor = window(XsltEditor.class);
		menu("開啟 XML 檔案");
		JFileChooser chooser = window(JFileChooser.class);
		// After a restart the open chooser must start in the remembered folder.
		assertEquals(dir.getAbsoluteFile(), chooser.getCurrentDirectory().getAbsoluteFile());
		onEdt(() -> { chooser.cancelSelection(); return null; });
	}

	@Test
	public void eachDialogOpensFromItsOwnMain() throws Exception {
		// Each main runs on its own thread so a dialog that blocks while showing cannot stall the
		// test; window() then polls for it.
		new Thread(() -> LicenseDialog.main(null)).start();
		assertTrue(find(window(LicenseDialog.class), JTextArea.class, null).getText().startsWith("XsltEditor License"));
		new Thread(() -> AboutDialog.main(null)).start();
		find(window(AboutDialog.class), AbstractButton.class, "關閉");
		new Thread(() -> UrlDialog.main(null)).start();
		find(window(UrlDialog.class), AbstractButton.class, "確定");
	}

	// ---- helpers: everything goes through the window's own components ----

	void start() throws Exception {
		// Launches, accepts the licence and keeps the editor for the helpers below.
		onEdt(() -> { XsltEditor.main(new String[0]); return null; });
		press(window(LicenseDialog.class), "接受");
		editor = window(XsltEditor.class);
	}

	File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	File settingsFile() {
		// Name the editor must give its settings file in user.home.
		return new File(home, "XsltEditor中文精簡版.properties");
	}

	Properties settings() throws Exception {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(settingsFile())) {
			props.load(in);
		}
		return props;
	}

	JTabbedPane tabs() throws Exception {
		return find(editor, JTabbedPane.class, null);
	}

	JEditorPane pane(int tab) throws Exception {
		// Each tab must hold a JScrollPane whose view is a JEditorPane; these casts fail if that
		// layout changes.
		return (JEditorPane) ((JScrollPane) tabs().getComponentAt(tab)).getViewport().getView();
	}

	void type(int tab, String text) throws Exception {
		// Selects the tab first so menu and button actions target it; in an empty pane
		// replaceSelection inserts exactly the given text.
		onEdt(() -> { tabs().setSelectedIndex(tab); pane(tab).replaceSelection(text); return null; });
	}

	void select(int start, int end) throws Exception {
		// Always selects in tab 0.
		onEdt(() -> { pane(0).select(start, end); return null; });
	}

	String clipboard() throws Exception {
		// Throws if the clipboard holds no string.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	void open(String item, File file) throws Exception {
		menu(item);
		choose(file);
	}

	void save(String item, int tab, String text, File file) throws Exception {
		// Replaces the whole pane text before the save chooser opens.
		onEdt(() -> { pane(tab).setText(text); return null; });
		menu(item);
		choose(file);
	}

	void url(String item, String url) throws Exception {
		menu(item);
		UrlDialog dialog = window(UrlDialog.class);
		onEdt(() -> {
			// Text fields are taken in component-tree order as URL, user and password; reordering
			// fields in UrlDialog breaks this.
			List<JTextField> fields = new ArrayList<>();
			for (Component c : all(dialog))
				if (c instanceof JTextField)
					fields.add((JTextField) c);
			fields.get(0).setText(url);
			fields.get(1).setText("alice");
			fields.get(2).setText("secret");
			return null;
		});
		press(dialog, "確定");
	}

	void choose(File file) throws Exception {
		JFileChooser chooser = window(JFileChooser.class);
		onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
		// An empty round trip on the event dispatch thread, so work queued by the approval runs
		// before the test checks results.
		onEdt(() -> null);
	}

	void menu(String label) throws Exception {
		JMenuBar bar = editor.getJMenuBar();
		// Searches only items placed directly in each top-level menu.
		for (int m = 0; m < bar.getMenuCount(); m++)
			for (Component c : bar.getMenu(m).getMenuComponents())
				if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
					click((JMenuItem) c);
					return;
				}
		throw new AssertionError("no menu item " + label);
	}

	static void press(Container root, String label) throws Exception {
		// A non-null label is matched by casting to AbstractButton, so find must be given a button
		// type whenever a label is passed.
		click(find(root, AbstractButton.class, label));
	}

	/** Clicks later, so that a modal dialog that the click opens does not block the test. */
	static void click(AbstractButton button) throws Exception {
		// The click is queued, and the empty task returns after it; if the click opens a modal
		// dialog, that task runs in the dialog's nested event loop and the test still continues.
		SwingUtilities.invokeLater(button::doClick);
		onEdt(() -> null);
	}

	/** The showing window of that type, or the showing component of that type in any window. */
	static <T extends Component> T window(Class<T> type) throws Exception {
		// Polls at most 200 times 50 ms, about ten seconds.
		return await(() -> showing(type));
	}

	/**
	 * Depth-first over every showing window; the first component of the type wins, or null if none
	 * is showing.
	 */
	static <T extends Component> T showing(Class<T> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing())
				for (Component c : all(w))
					if (type.isInstance(c))
						return type.cast(c);
		return null;
	}

	static <T extends Component> T find(Container root, Class<T> type, String label) {
		for (Component c : all(root))
			if (type.isInstance(c) && (label == null || label.equals(((AbstractButton) c).getText())))
				return type.cast(c);
		throw new AssertionError("no " + type.getSimpleName() + " " + label);
	}

	static List<Component> all(Component root) {
		List<Component> list = new ArrayList<>();
		// Includes root itself, then its children depth-first.
		list.add(root);
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				list.addAll(all(c));
		return list;
	}

	static <T> T await(Callable<T> probe) throws Exception {
		for (int i = 0; i < 200; i++) {
			T value = onEdt(probe);
			// Accepts any non-null value except Boolean.FALSE, so a Boolean probe waits for true
			// and an object probe waits for non-null.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		// The task's exception is caught inside and rethrown below unwrapped; invokeAndWait throws
		// if called on the event dispatch thread, so this runs only from the test thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
