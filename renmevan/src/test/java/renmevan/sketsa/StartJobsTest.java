/*
 * Drives one running instance of the program through its menus and dialogs, with JUnit running the
 * tests in the order their Order values give. The first test to call ensureStarted starts the
 * program on its own thread and answers the registration notice, and every later test reuses that
 * instance and the shared static state it leaves behind: the temporary directory and the seeded
 * recent file. Menu items and buttons are clicked through invokeLater, so a modal dialog they open
 * runs on the event thread while the test thread finds it with waitFor and answers it. The test
 * with Order 99 runs last because it exits the program, with System.exit intercepted by a
 * temporary SecurityManager, and then reads back what the exit stored.
 */
package renmevan.sketsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmevan.sketsa.ProgramFixture.all;
import static renmevan.sketsa.ProgramFixture.button;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;

import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.batik.util.gui.MemoryMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.svg.SVGDocument;

import renmevan.sketsa.command.NewDocumentPane;
import renmevan.sketsa.io.SVGFileFilter;
import renmevan.sketsa.panel.propertyeditor.PropertyEditor;
import renmevan.sketsa.panel.resourceeditor.ResourceEditor;
import renmevan.sketsa.panel.textstyleeditor.TextStyleEditor;
import renmevan.sketsa.panel.toolbox.Toolbox;
import renmevan.sketsa.prefs.MRUFilesPreferences;
import renmevan.sketsa.prefs.MainWindowPreferences;
import renmevan.sketsa.prefs.PanelPreferences;
import renmevan.sketsa.register.RegisterWindow;
import renmevan.sketsa.register.RegistrationManager;
import renmevan.sketsa.register.RegistrationNoticeWindow;
import renmevan.swing.docking.DockablePane;
import renmevan.swing.docking.TitlePane;

/**
 * The start jobs, run on one started program (its parts are singletons): the program
 * is started once through Sketsa.run, and each job is driven through its menu item. Modal dialogs
 * are answered from the test thread while the event thread runs them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartJobsTest {

    /**
     * Milliseconds that waitFor keeps polling before it fails, and how long ensureStarted waits
     * for the start thread to finish.
     */
    private static final long TIMEOUT = 15000;
    /**
     * Used to compare the title of the open-error dialog with the program's own text rather than
     * with a literal.
     */
    private static final ResourceBundle GLOBAL = ResourceBundle.getBundle("renmevan.sketsa.Global");
    /**
     * The content writeSvg puts in every test drawing: a 120 by 80 canvas with one rectangle. The
     * tests look for the "<svg" tag and for changed attribute values in the files the program
     * writes from it.
     */
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"80\">"
            + "<rect x=\"10\" y=\"10\" width=\"50\" height=\"30\"/></svg>";

    /**
     * Static, so the one start made by the first test is shared with every later test. noticeShown
     * and stampShown record what was seen during the start, because the notice is already closed
     * by the time the first test checks.
     */
    private static boolean started;
    private static boolean noticeShown;
    private static boolean stampShown;
    /**
     * Set by ensureStarted, so writeSvg and anything else that builds files in it works only after
     * the program has been started.
     */
    private static File dir;
    /**
     * The file put in the recent-files preferences before the start; the first test expects it as
     * the only recent-files entry.
     */
    private static File seededRecentFile;

    static {
        // keep the user's own preferences (and registration) out of the tests
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            // Runs when the class is initialized, before any code here reads Preferences. A
            // userRoot already set on the command line is kept.
            try {
                System.setProperty("java.util.prefs.userRoot",
                        Files.createTempDirectory("start-prefs").toString());
            } catch (Exception e) {
                // Turns the checked IOException into a failure of class initialization, so the
                // tests do not go on with the default preferences location.
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the program once, with a recent file stored by an earlier run. */
    static synchronized void ensureStarted() throws Exception {
        // Synchronized with this flag, so only the first call does the work; every test calls this
        // first.
        if (started) {
            return;
        }
        // The program's managers are singletons that cannot be reset, so a WindowManager that
        // already exists means some other start in this JVM has made the state these tests expect
        // unreachable.
        assertNull(WindowManager.getInstance(), "the program was started before in this JVM;"
                + " StartJobsTest needs a JVM of its own");
        // The directory must exist before writeSvg can put the seeded file in it.
        dir = Files.createTempDirectory("start-jobs").toFile();
        seededRecentFile = writeSvg("earlier.svg");
        // Clearing the node first makes the seeded file the only stored entry, which the first
        // test checks as exactly one item in the recent-files menu.
        Preferences mru = Preferences.userRoot().node(MRUFilesPreferences.PREFERENCES_NODE);
        mru.clear();
        // FILE_KEY_PREFIX + 0 is the key of the first entry in the list.
        mru.put(MRUFilesPreferences.FILE_KEY_PREFIX + 0, seededRecentFile.toString());
        // With no stored panel layout, the start uses its default docking layout, which the first
        // test checks: toolbox west, the editors east.
        Preferences.userRoot().node(PanelPreferences.PREFERENCES_NODE).clear();

        // Sketsa.run does not return while the modal registration notice is open, so it runs on a
        // thread of its own and the test thread is left free to answer the notice.
        Thread main = new Thread(new Runnable() {
            public void run() {
                new Sketsa().run();
            }
        }, "program-main");
        // Started before the polling below, which waits up to TIMEOUT for the notice to appear.
        main.start();

        // the registration notice is modal; the user closes it to go on
        RegistrationNoticeWindow notice = waitFor(new Callable<RegistrationNoticeWindow>() {
            public RegistrationNoticeWindow call() {
                return showing(RegistrationNoticeWindow.class);
            }
        });
        // Reaching this line means the notice was found showing.
        noticeShown = true;
        // Checked while the notice is still open: the workspace must hold exactly one component in
        // layer 500, and that component must be a JLabel.
        stampShown = onEdt(new Callable<Boolean>() {
            public Boolean call() {
                JDesktopPane workspace = mainWindow().getWorkspace();
                // getComponentsInLayer returns only the components placed in that layer of the
                // desktop pane.
                Component[] stamps = workspace.getComponentsInLayer(500);
                return Boolean.valueOf(stamps.length == 1 && stamps[0] instanceof JLabel);
            }
        }).booleanValue();
        // Posted with invokeLater; closing the notice lets Sketsa.run go on and return, which is
        // what join waits for.
        click(button(notice, "Evaluate Software"));
        // join returns after TIMEOUT even when the thread is still running; the next assertion
        // turns that case into a failure.
        main.join(TIMEOUT);
        assertFalse(main.isAlive(), "start did not finish");
        started = true;
    }

    /** Leaves no recent files, window bounds or panel layout behind for later starts. */
    @AfterAll
    static void forgetStoredSession() throws Exception {
        // Clears the three nodes the tests write, and flushes each one so the cleared state
        // reaches the backing store before the JVM ends.
        String[] nodes = {MRUFilesPreferences.PREFERENCES_NODE, MainWindowPreferences.PREFERENCES_NODE,
            PanelPreferences.PREFERENCES_NODE};
        for (int i = 0; i < nodes.length; i++) {
            Preferences node = Preferences.userRoot().node(nodes[i]);
            node.clear();
            // Without flush the clear might not be persisted, and the next start would read these
            // tests' recent files, bounds and layout.
            node.flush();
        }
    }

    /**
     * Checks the state right after the start: the eight menus in order, a menu item for every
     * action, where the nested items sit, the seeded recent file, the docked panels, and which
     * commands are enabled with no document open.
     */
    @Test
    @Order(1)
    void startShowsMenusPanelsStampAndNotice() throws Exception {
        ensureStarted();
        assertTrue(noticeShown);
        assertTrue(stampShown);
        assertFalse(RegistrationManager.getInstance().isRegistered());

        // Every Swing read here runs inside one onEdt call, so an assertion failing on the event
        // thread is rethrown on the test thread.
        onEdt(new Callable<Object>() {
            public Object call() {
                MainWindow frame = mainWindow();
                JMenuBar bar = frame.getJMenuBar();
                // Menus are matched by their action command, not by their visible label, in the
                // order they appear in the bar.
                String[] menus = {"file", "edit", "view", "insert", "modify", "tools", "window", "help"};
                assertEquals(menus.length, bar.getMenuCount());
                for (int i = 0; i < menus.length; i++) {
                    assertEquals(menus[i], bar.getMenu(i).getActionCommand());
                }
                // every command of ActionManager has its menu or menu item
                MenuManager mm = MenuManager.getInstance();
                // A raw iterator, so each key is cast to String before it is used.
                Iterator it = ActionManager.getInstance().getActionMap().keySet().iterator();
                while (it.hasNext()) {
                    String command = (String) it.next();
                    // Skips only the per-entry recent-file actions: "MRUFiles0" is skipped because
                    // it is longer than the prefix, while "MRUFiles" itself is still required to
                    // have a menu item.
                    if (command.startsWith("MRUFiles") && command.length() > "MRUFiles".length()) {
                        continue; // a recent file's own action
                    }
                    JMenuItem item = mm.getMenuItem(command);
                    assertNotNull(item, command);
                    assertNotNull(item.getText(), command);
                }
                // The grid command must be a check-box item, which keeps its own on and off state.
                assertTrue(mm.getMenuItem("show_grid") instanceof JCheckBoxMenuItem);
                // Pairs of {command, action command of the menu that holds it}; nested entries are
                // listed level by level, for example zoom_25% in zoom, and zoom in view.
                String[][] placed = {{"new_document", "file"}, {"MRUFiles", "file"}, {"undo", "edit"},
                    {"zoom_25%", "zoom"}, {"zoom", "view"}, {"insert_image", "insert"},
                    {"transform", "modify"}, {"flip_vertical", "transform"}, {"arrange", "modify"},
                    {"move_up", "arrange"}, {"group", "modify"}, {"convert_to_path", "modify"},
                    {"preview", "tools"}, {"documents", "window"}, {"text_style", "window"},
                    {"about", "help"}};
                for (int i = 0; i < placed.length; i++) {
                    // An item inside a JMenu sits in that menu's JPopupMenu, whose invoker is the
                    // JMenu, so this reaches the enclosing menu even for submenus.
                    JPopupMenu popup = (JPopupMenu) mm.getMenuItem(placed[i][0]).getParent();
                    assertEquals(placed[i][1], ((JMenu) popup.getInvoker()).getActionCommand(), placed[i][0]);
                }

                // the recent files of the earlier run
                JMenu recent = mm.getMRUFilesMenu();
                // One entry, because ensureStarted cleared the node and stored a single file.
                assertEquals(1, recent.getMenuComponentCount());
                assertEquals(seededRecentFile.toString(), recent.getItem(0).getText());

                // the panels: toolbox west, property, text and resources east
                assertNotNull(find(frame.getWestDockingPane(), Toolbox.class));
                // isShowing is true only when the panel and all its ancestors are visible inside a
                // displayed window, not merely added to the docking pane.
                assertTrue(find(frame.getWestDockingPane(), Toolbox.class).isShowing());
                assertTrue(find(frame.getEastDockingPane(), PropertyEditor.class).isShowing());
                assertTrue(find(frame.getEastDockingPane(), TextStyleEditor.class).isShowing());
                assertTrue(find(frame.getEastDockingPane(), ResourceEditor.class).isShowing());

                // no document open: document commands off
                assertFalse(mm.getMenuItem("save").isEnabled());
                // With no document open, document commands are off, while new_document and open
                // stay on.
                assertFalse(mm.getMenuItem("close").isEnabled());
                assertFalse(mm.getMenuItem("transform").isEnabled());
                assertTrue(mm.getMenuItem("new_document").isEnabled());
                assertTrue(mm.getMenuItem("open").isEnabled());
                return null;
            }
        });
    }

    /**
     * Creates a 300 by 200 document through the new-document dialog, checks the empty canvas and
     * its window, then saves it through the file chooser (a new document has no file yet) and
     * opens that file again.
     */
    @Test
    @Order(2)
    void newDocumentOpensCanvasOfEnteredSize() throws Exception {
        ensureStarted();
        // The count before the click lets the wait below tell the new document from any already
        // open.
        int count = DocumentManager.getInstance().getOpenedDocumentCount();
        clickMenu("new_document");
        JOptionPane pane = optionPane();
        NewDocumentPane newPane = find(pane, NewDocumentPane.class);
        // all comes from ProgramFixture and lists the components of the type under the root; the
        // first field is taken as the width and the second as the height.
        List fields = all(newPane, JTextField.class);
        setText((JTextField) fields.get(0), "300");
        setText((JTextField) fields.get(1), "200");
        // Setting the pane's value closes its dialog the way the OK button would.
        answer(pane, JOptionPane.OK_OPTION);

        // Polls until the count has grown, and only then takes the active document.
        final SVGDocument doc = waitFor(new Callable<SVGDocument>() {
            public SVGDocument call() {
                DocumentManager dm = DocumentManager.getInstance();
                return dm.getOpenedDocumentCount() > count ? dm.getActiveDocument() : null;
            }
        });
        // The entered "300" comes back as "300.0", a number formatted with a fraction, not the
        // string as typed.
        assertEquals("300.0", doc.getRootElement().getAttribute("width"));
        assertEquals("200.0", doc.getRootElement().getAttribute("height"));
        assertEquals(0, doc.getRootElement().getChildNodes().getLength());
        onEdt(new Callable<Object>() {
            public Object call() {
                CanvasWindow window = WindowManager.getInstance().getCanvasWindow(doc);
                assertTrue(window.isShowing());
                assertSame(doc, window.getCanvas().getSVGDocument());
                assertTrue(MenuManager.getInstance().getMenuItem("save").isEnabled());
                return null;
            }
        });
        // a fresh new document starts unmodified, and the file it is saved to opens again
        assertFalse(DocumentManager.getInstance().isModifiedDocument(doc));
        File saved = new File(dir, "new.svg");
        // With no filename yet, Save opens the file chooser instead of writing straight away.
        clickMenu("save");
        approve(fileChooser(), saved);
        // Waits until the document carries the new filename and the file on disk is not empty.
        savedAs(doc, saved);
        closeAllDocuments();
        // Reopening the saved file shows that what was written can be read back as a document.
        openThroughMenu(saved);
        closeAllDocuments();
    }

    /**
     * A width of "wide" is refused with the pane's own error message. After OK the new-document
     * pane returns with the text kept; cancelling it leaves the number of open documents
     * unchanged.
     */
    @Test
    @Order(3)
    void newDocumentRefusesNonNumericWidth() throws Exception {
        ensureStarted();
        // Compared at the end to show that the refused entry opened nothing.
        int count = DocumentManager.getInstance().getOpenedDocumentCount();
        clickMenu("new_document");
        JOptionPane pane = optionPane();
        final NewDocumentPane newPane = find(pane, NewDocumentPane.class);
        List fields = all(newPane, JTextField.class);
        // Only the width is changed; the height keeps whatever the pane put in it.
        setText((JTextField) fields.get(0), "wide");
        answer(pane, JOptionPane.OK_OPTION);

        // The new-document pane can still count as showing while the error is up, so optionPane
        // could return it; this waits for a different pane.
        JOptionPane error = otherOptionPane(pane);
        assertEquals(ResourceBundle.getBundle("renmevan.sketsa.command.NewDocumentPane")
                .getString("message.invalidWidth.text"), error.getMessage());
        // Pressing OK on the error should bring the new-document pane back.
        answer(error, JOptionPane.OK_OPTION);
        // the pane comes back with the entry kept; the user cancels
        waitForHidden(error);
        // The pane is found again through the panel, since the panel that holds the fields may sit
        // in a different JOptionPane after the error.
        JOptionPane again = waitFor(new Callable<JOptionPane>() {
            public JOptionPane call() {
                return newPane.isShowing()
                        ? (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, newPane) : null;
            }
        });
        // The field object found before the error still holds the entry, so the same panel is
        // shown again.
        assertEquals("wide", ((JTextField) fields.get(0)).getText());
        answer(again, JOptionPane.CANCEL_OPTION);
        waitForHidden(again);
        // Cancel must not open a document.
        assertEquals(count, DocumentManager.getInstance().getOpenedDocumentCount());
    }

    /**
     * Opens a file through the chooser, saves a change back to it, saves it under a new name, then
     * closes it answering No, and checks that the unsaved change never reaches the file.
     */
    @Test
    @Order(4)
    void openSaveSaveAsAndCloseThroughFileMenu() throws Exception {
        ensureStarted();
        final File file = writeSvg("drawing.svg");
        clickMenu("open");
        JFileChooser chooser = fileChooser();
        // The chooser opened by open starts with an SVGFileFilter selected.
        assertTrue(chooser.getFileFilter() instanceof SVGFileFilter);
        approve(chooser, file);
        final SVGDocument doc = openedDocument(file.toString());

        // Save writes the change back to the file
        onEdt(new Callable<Object>() {
            public Object call() {
                // Changed on the event thread, where the document is used; the change must mark
                // the document modified.
                doc.getRootElement().setAttribute("width", "321");
                return null;
            }
        });
        assertTrue(DocumentManager.getInstance().isModifiedDocument(doc));
        clickMenu("save");
        // Save is done once the modified flag has cleared; the file is read only after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DocumentManager.getInstance().isModifiedDocument(doc) ? null : Boolean.TRUE;
            }
        });
        // "321" appears in the file only through the change, since SVG holds no such number.
        assertTrue(read(file).contains("321"));

        // Save As under a new name
        final File copy = new File(dir, "copy.svg");
        clickMenu("save_as");
        approve(fileChooser(), copy);
        // Save As has finished once the document is known under the copy's name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return copy.toString().equals(DocumentManager.getInstance().getDocumentFilename(doc)) ? Boolean.TRUE : null;
            }
        });
        assertTrue(read(copy).contains("321"));

        // Close asks about unsaved changes; No closes without saving
        onEdt(new Callable<Object>() {
            public Object call() {
                doc.getRootElement().setAttribute("height", "99");
                return null;
            }
        });
        // Close acts on the active document, which is the copy here.
        clickMenu("close");
        JOptionPane confirm = optionPane();
        // The question names the file by its short name, copy.svg, not the full path.
        assertTrue(((String) confirm.getMessage()).startsWith("Save the changes to copy.svg"));
        answer(confirm, JOptionPane.NO_OPTION);
        // A null filename means the document manager no longer knows the document, so it has been
        // closed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DocumentManager.getInstance().getDocumentFilename(doc) == null ? Boolean.TRUE : null;
            }
        });
        // The closing quote makes this match only an attribute value of 99, so the height change
        // made before closing was not written.
        assertFalse(read(copy).contains("99\""));
        onEdt(new Callable<Object>() {
            public Object call() {
                assertNull(WindowManager.getInstance().getCanvasWindow(doc));
                // The closed document's item has left the documents menu, and with nothing open
                // Save is disabled again.
                assertEquals(0, MenuManager.getInstance().getDocumentsMenu().getMenuComponentCount());
                assertFalse(MenuManager.getInstance().getMenuItem("save").isEnabled());
                return null;
            }
        });
    }

    /**
     * A file with an SVG name but text content is refused: an error dialog with the program's
     * open-error title and a non-empty message appears, and no document is added.
     */
    @Test
    @Order(5)
    void openingNonSvgFileShowsError() throws Exception {
        ensureStarted();
        File file = new File(dir, "notes.svg");
        // Overwrites nothing from other tests: notes.svg is used only here.
        Files.write(file.toPath(), "these are notes, not a drawing".getBytes(StandardCharsets.UTF_8));
        int count = DocumentManager.getInstance().getOpenedDocumentCount();
        clickMenu("open");
        approve(fileChooser(), file);
        JOptionPane error = optionPane();
        // The pane's dialog is found as its window ancestor; its title is compared with the GLOBAL
        // bundle text.
        assertEquals(GLOBAL.getString("message.openDocumentError.title"),
                ((JDialog) SwingUtilities.getWindowAncestor(error)).getTitle());
        assertTrue(error.getMessage() instanceof String && ((String) error.getMessage()).length() > 0);
        answer(error, JOptionPane.OK_OPTION);
        waitForHidden(error);
        assertEquals(count, DocumentManager.getInstance().getOpenedDocumentCount());
    }

    /**
     * Save As to a name without a suffix writes a file with ".svg" added, and a name ending in
     * ".svgz" writes gzip-compressed SVG.
     */
    @Test
    @Order(6)
    void saveAsAddsSuffixAndWritesSvgzGzipped() throws Exception {
        ensureStarted();
        final SVGDocument doc = openThroughMenu(writeSvg("source.svg"));

        // The chooser gets "bare", but the document must end up under "bare.svg".
        File bare = new File(dir, "bare");
        clickMenu("save_as");
        approve(fileChooser(), bare);
        savedAs(doc, new File(dir, "bare.svg"));
        // No file without a suffix is written beside the one with it.
        assertFalse(bare.exists());

        File zipped = new File(dir, "zipped.svgz");
        clickMenu("save_as");
        approve(fileChooser(), zipped);
        savedAs(doc, zipped);
        // Reading through GZIPInputStream fails unless the file holds gzip data, so finding "<svg"
        // after it shows compression was applied.
        InputStream in = new GZIPInputStream(new FileInputStream(zipped));
        try {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("<svg"), text);
        } finally {
            in.close();
        }
        closeAllDocuments();
    }

    /**
     * Opens ten files, then recent3 again, and expects the recent-files list newest first, without
     * duplicates and cut to nine, both in the menu and in stored preferences; the last entry then
     * reopens its file.
     */
    @Test
    @Order(7)
    void recentFilesNewestFirstAtMostNineAndReopen() throws Exception {
        ensureStarted();
        final List files = new ArrayList();
        // recent0 to recent9, written in that order.
        for (int i = 0; i < 10; i++) {
            files.add(writeSvg("recent" + i + ".svg").toString());
        }
        // Opened straight through the document manager on the event thread, skipping the chooser;
        // call may throw, and onEdt passes the exception on.
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                for (int i = 0; i < files.size(); i++) {
                    DocumentManager.getInstance().openDocument(new File((String) files.get(i)));
                }
                // opening recent3 again moves it to the top instead of adding it twice
                DocumentManager.getInstance().openDocument(new File((String) files.get(3)));
                return null;
            }
        });

        // Built as recent3 first, then recent9 downward skipping 3 until nine entries: 3, 9, 8, 7,
        // 6, 5, 4, 2, 1. So recent0 and the seeded file fall off the end.
        List expected = new ArrayList();
        expected.add(files.get(3));
        // The loop stops on the list size rather than on i; it ends with i at 1, after nine
        // entries.
        for (int i = 9; expected.size() < 9; i--) {
            if (i != 3) {
                expected.add(files.get(i));
            }
        }
        // The item texts are collected on the event thread and compared on the test thread.
        final List shown = new ArrayList();
        onEdt(new Callable<Object>() {
            public Object call() {
                JMenu recent = MenuManager.getInstance().getMRUFilesMenu();
                for (int i = 0; i < recent.getMenuComponentCount(); i++) {
                    shown.add(recent.getItem(i).getText());
                }
                return null;
            }
        });
        // Item texts are full path strings, as the entries were stored.
        assertEquals(expected, shown);
        // kept across restarts: what the next start reads
        MRUFilesPreferences prefs = MRUFilesPreferences.getInstance();
        // Reloading reads the stored preferences again, which is what a new start would read.
        prefs.load();
        assertEquals(expected, prefs.getMRUFileList());
        closeAllDocuments();

        // each entry reopens its file
        final String last = (String) expected.get(8);
        // Clicking the ninth item, recent1, must open that file after all documents were closed.
        onEdt(new Callable<Object>() {
            public Object call() {
                JMenu recent = MenuManager.getInstance().getMRUFilesMenu();
                // doClick(0) fires the action with no pressed-button delay.
                recent.getItem(8).doClick(0);
                return null;
            }
        });
        // Passes once the active document carries recent1's filename.
        openedDocument(last);
        closeAllDocuments();
    }

    /**
     * Opens two files and brings the first one forward through the documents menu. Closing it then
     * leaves one document open with the document commands still on.
     */
    @Test
    @Order(8)
    void documentsMenuBringsChosenDocumentForward() throws Exception {
        ensureStarted();
        final SVGDocument first = openThroughMenu(writeSvg("first.svg"));
        final SVGDocument second = openThroughMenu(writeSvg("second.svg"));
        // The last opened document becomes the active one.
        assertSame(second, DocumentManager.getInstance().getActiveDocument());

        onEdt(new Callable<Object>() {
            public Object call() {
                JMenu documents = MenuManager.getInstance().getDocumentsMenu();
                // Items are listed in opening order under each file's short name.
                assertEquals(2, documents.getMenuComponentCount());
                assertEquals("first.svg", documents.getItem(0).getText());
                assertEquals("second.svg", documents.getItem(1).getText());
                // getDocumentMenuItem returns the item of that document, so clicking it activates
                // the first file.
                MenuManager.getInstance().getDocumentMenuItem(first).doClick(0);
                return null;
            }
        });
        // Read after onEdt returns, so the click's action has already run on the event thread.
        assertSame(first, DocumentManager.getInstance().getActiveDocument());
        onEdt(new Callable<Object>() {
            public Object call() {
                // Activation also selects the document's internal frame and deselects the other
                // one.
                assertTrue(WindowManager.getInstance().getCanvasWindow(first).isSelected());
                assertFalse(WindowManager.getInstance().getCanvasWindow(second).isSelected());
                return null;
            }
        });

        // closing one of two leaves the document commands on
        clickMenu("close");
        // Close acts on the active document (first.svg), which has no unsaved changes, so no
        // question is asked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DocumentManager.getInstance().getOpenedDocumentCount() == 1 ? Boolean.TRUE : null;
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() {
                // With one document still open, the documents menu has one item and Save stays on.
                assertEquals(1, MenuManager.getInstance().getDocumentsMenu().getMenuComponentCount());
                assertTrue(MenuManager.getInstance().getMenuItem("save").isEnabled());
                return null;
            }
        });
        closeAllDocuments();
    }

    /**
     * For each panel, closes it with the button in its title bar, reopens it through its Window
     * menu command and checks it lands in its own side. Last, checks that the east pane's minimum
     * width equals that of the property panel's dockable.
     */
    @Test
    @Order(9)
    void windowMenuBringsBackPanelsClosedWithTitleBarButton() throws Exception {
        ensureStarted();
        // Rows of {command, panel class, true when the panel docks east}.
        Object[][] panels = {
            {"toolbox", Toolbox.class, Boolean.FALSE},
            {"property_editor", PropertyEditor.class, Boolean.TRUE},
            {"resource_editor", ResourceEditor.class, Boolean.TRUE},
            {"text_style", TextStyleEditor.class, Boolean.TRUE},
        };
        for (int i = 0; i < panels.length; i++) {
            final String command = (String) panels[i][0];
            // The row's class is looked up inside the content pane, wherever the panel currently
            // sits.
            final Class type = (Class) panels[i][1];
            final boolean east = ((Boolean) panels[i][2]).booleanValue();
            // Found on the event thread, since the component tree is read while the program may be
            // changing it.
            final JComponent panel = onEdt(new Callable<JComponent>() {
                public JComponent call() {
                    return (JComponent) find(mainWindow().getContentPane(), type);
                }
            });
            // The panel's dockable wrapper holds the title bar with the close button.
            DockablePane dockable = (DockablePane) SwingUtilities.getAncestorOfClass(DockablePane.class, panel);
            // The first JButton found in the title bar is the one pressed; the test expects it to
            // hide the panel.
            click((AbstractButton) find(find(dockable, TitlePane.class), JButton.class));
            // Waits for the panel to leave the screen before asking for it back, so the later
            // check sees the menu's effect.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return panel.isShowing() ? null : Boolean.TRUE;
                }
            });

            // The Window menu command for this panel shows it again.
            clickMenu(command);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return panel.isShowing() ? Boolean.TRUE : null;
                }
            });
            // The same panel object must be back inside the side given by the row.
            Container pane = (Container) (east ? mainWindow().getEastDockingPane() : mainWindow().getWestDockingPane());
            assertTrue(SwingUtilities.isDescendingFrom(panel, pane), command);
        }
        // the docked panels take no more of the workspace than the property panel needs
        onEdt(new Callable<Object>() {
            public Object call() {
                // The east pane's minimum width must equal that of the property panel's dockable,
                // not the sum of all the docked panels.
                Component east = (Component) mainWindow().getEastDockingPane();
                Component property = SwingUtilities.getAncestorOfClass(DockablePane.class,
                        find(mainWindow().getContentPane(), PropertyEditor.class));
                // The property panel is compared through its DockablePane, the part that sits in
                // the east pane.
                assertEquals(property.getMinimumSize().width, east.getMinimumSize().width);
                return null;
            }
        });
    }

    /**
     * Help contents opens the help viewer on the guide's help set at its introduction page; the
     * viewer's window is then disposed.
     */
    @Test
    @Order(10)
    void helpContentsOpensHelpSet() throws Exception {
        ensureStarted();
        clickMenu("help_content");
        // A JHelp that is showing in any window shows that the help window has opened.
        JHelp help = waitFor(new Callable<JHelp>() {
            public JHelp call() {
                return showing(JHelp.class);
            }
        });
        // The title, the current ID and the page URL all come from the help set the viewer loaded.
        assertEquals("Sketsa User Guide", help.getModel().getHelpSet().getTitle());
        assertEquals("introduction", help.getModel().getCurrentID().id);
        assertTrue(help.getModel().getCurrentURL().toString().endsWith("introduction.html"));
        // Disposed on the event thread so the later tests start with it gone.
        dispose(SwingUtilities.getWindowAncestor(help));
    }

    /**
     * The system information dialog lists the running Java version, and its Memory button opens a
     * memory monitor window; both are then closed.
     */
    @Test
    @Order(11)
    void systemInfoShowsInformationAndOpensMemoryMonitor() throws Exception {
        ensureStarted();
        clickMenu("system_info");
        // The pane is found wherever it shows, since the dialog that holds it is not known here.
        SystemInfoPane info = waitFor(new Callable<SystemInfoPane>() {
            public SystemInfoPane call() {
                return showing(SystemInfoPane.class);
            }
        });
        // The first text area in the pane holds the information text.
        String text = onEdt(new Callable<String>() {
            public String call() {
                return find(info, javax.swing.JTextArea.class).getText();
            }
        });
        // The label is padded to a fixed width, so the check includes the spaces before the colon.
        assertTrue(text.contains("Java Version     : " + System.getProperty("java.version")), text);

        // button comes from ProgramFixture and finds the pane's button by its text.
        click(button(info, "Memory"));
        // The monitor is itself a window, so the windows are checked directly instead of searching
        // inside them.
        MemoryMonitor monitor = waitFor(new Callable<MemoryMonitor>() {
            public MemoryMonitor call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof MemoryMonitor && windows[i].isShowing()) {
                        return (MemoryMonitor) windows[i];
                    }
                }
                return null;
            }
        });
        // Only hidden; the information dialog is disposed after it.
        monitor.setVisible(false);
        dispose(SwingUtilities.getWindowAncestor(info));
    }

    /**
     * Registering from the About window with a serial number that fails the check is refused. The
     * register window stays open for a new try, and after Cancel the program is still unregistered
     * with no serial stored.
     */
    @Test
    @Order(12)
    void aboutRegisterRefusesSerialNumberThatFailsTheCheck() throws Exception {
        ensureStarted();
        clickMenu("about");
        AboutWindow about = waitFor(new Callable<AboutWindow>() {
            public AboutWindow call() {
                return showing(AboutWindow.class);
            }
        });
        // The About window marks an unregistered copy with a label whose exact text is
        // "*unregistered*".
        assertNotNull(findLabel(about, "*unregistered*"));
        click(button(about, "Register"));
        // Register on the About window opens the register window.
        RegisterWindow register = waitFor(new Callable<RegisterWindow>() {
            public RegisterWindow call() {
                return showing(RegisterWindow.class);
            }
        });
        // The first field takes the name and the second the serial number.
        List fields = all(register, JTextField.class);
        setText((JTextField) fields.get(0), "Test User");
        // A serial number the program's check refuses.
        setText((JTextField) fields.get(1), "1234-ABCDE-FGHIJ-KLMNO-PQRSTU");
        click(button(register, "Register"));

        // The refusal message is the register window's own bundle text.
        JOptionPane refusal = optionPane();
        assertEquals(ResourceBundle.getBundle("renmevan.sketsa.register.RegisterWindow")
                .getString("message.invalidSerialNo.text"), refusal.getMessage());
        answer(refusal, JOptionPane.OK_OPTION);
        waitForHidden(refusal);
        // After the refusal the register window stays open for another try.
        assertTrue(register.isShowing());
        click(button(register, "Cancel"));
        waitForHidden(register);

        // Cancelling leaves the About window still showing the unregistered label.
        assertNotNull(findLabel(about, "*unregistered*"));
        click(button(about, "Close"));
        waitForHidden(about);
        assertFalse(RegistrationManager.getInstance().isRegistered());
        // No serial number was written to the registration preferences node.
        assertNull(Preferences.userRoot().node("/renmevan/sketsa/registration").get("serial_no", null));
    }

    /**
     * Runs last because it exits. Sets the window bounds, closes the Text panel and exits through
     * the menu with System.exit intercepted. It checks the stored bounds, then the restored layout
     * after initSession, then that a newly built main window takes the stored bounds.
     */
    @Test
    @Order(99)
    void exitStoresWindowAndLayoutThatNextStartRestores() throws Exception {
        ensureStarted();
        final MainWindow frame = mainWindow();
        onEdt(new Callable<Object>() {
            public Object call() {
                // Bounds that can be recognized when read back from preferences and from the new
                // window.
                frame.setBounds(40, 30, 900, 700);
                return null;
            }
        });
        // the Text panel is closed before exit, so the stored layout lacks it
        final JComponent text = onEdt(new Callable<JComponent>() {
            public JComponent call() {
                return (JComponent) find(frame.getEastDockingPane(), TextStyleEditor.class);
            }
        });
        // Closing the Text panel before exit means the stored layout must leave it out.
        DockablePane textDockable = (DockablePane) SwingUtilities.getAncestorOfClass(DockablePane.class, text);
        // The first button in the title bar closes the panel, as in the Window menu test.
        click((AbstractButton) find(find(textDockable, TitlePane.class), JButton.class));

        // Exit must call System.exit with status 0; the intercepted call lets the JVM keep running
        // for the checks below.
        assertEquals(Integer.valueOf(0), exitBlocked(new Runnable() {
            public void run() {
                clickMenu("exit");
            }
        }));

        // -1 as the default makes a missing key fail the comparison instead of passing by chance.
        Preferences stored = Preferences.userRoot().node(MainWindowPreferences.PREFERENCES_NODE);
        assertEquals(40, stored.getInt(MainWindowPreferences.X_KEY, -1));
        assertEquals(30, stored.getInt(MainWindowPreferences.Y_KEY, -1));
        assertEquals(900, stored.getInt(MainWindowPreferences.WIDTH_KEY, -1));
        assertEquals(700, stored.getInt(MainWindowPreferences.HEIGHT_KEY, -1));
        // A normal state is stored, since the window was neither maximized nor iconified.
        assertEquals(Frame.NORMAL, stored.getInt(MainWindowPreferences.EXTENDED_STATE_KEY, -1));

        // the next start: the session start lays the panels out as stored; Text stays closed
        PanelPreferences.getInstance().load();
        // The layout stored at exit is there to read, as a new start would.
        assertNotNull(PanelPreferences.getInstance().getDockingLayout());
        onEdt(new Callable<Object>() {
            public Object call() {
                // The exit hid the frame; it is shown again before initSession lays the panels
                // out.
                frame.setVisible(true);
                return null;
            }
        });
        // Called from the test thread, as a start would call it after the preferences are loaded.
        WindowManager.getInstance().initSession();
        onEdt(new Callable<Object>() {
            public Object call() {
                // The Text panel may be missing or present but hidden; either way it is not
                // showing.
                assertFalse(find(frame.getContentPane(), TextStyleEditor.class) != null
                        && find(frame.getContentPane(), TextStyleEditor.class).isShowing());
                assertTrue(find(frame.getEastDockingPane(), PropertyEditor.class).isShowing());
                assertTrue(find(frame.getEastDockingPane(), ResourceEditor.class).isShowing());
                assertTrue(find(frame.getWestDockingPane(), Toolbox.class).isShowing());
                return null;
            }
        });
        // hide it again, with the exit it causes blocked
        exitBlocked(new Runnable() {
            // Hiding the frame leads to System.exit, so it runs with exit intercepted; the status
            // it gives is not checked.
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        frame.setVisible(false);
                    }
                });
            }
        });
        // the next start: a main window takes the stored bounds (it registers its own
        // docking panes, so this comes last)
        MainWindowPreferences.getInstance().load();
        // A new MainWindow is built, read and disposed on the event thread, after the window
        // preferences were reloaded.
        Rectangle bounds = onEdt(new Callable<Rectangle>() {
            public Rectangle call() {
                // Built last because a new main window registers its own docking panes, which
                // would disturb the checks made before.
                MainWindow next = new MainWindow();
                Rectangle r = next.getBounds();
                next.dispose();
                return r;
            }
        });
        // The bounds stored at exit are the ones a new main window takes.
        assertEquals(new Rectangle(40, 30, 900, 700), bounds);
    }

    // ---------------------------------------------------------------- helpers

    /** Runs the job with System.exit blocked; returns the status exit was called with. */
    private static Integer exitBlocked(Runnable job) throws Exception {
        // Holds the exit status set from whatever thread calls System.exit, and read by the
        // polling below.
        final AtomicReference<Integer> status = new AtomicReference<Integer>();
        // Kept so the finally block can put it back.
        SecurityManager previous = System.getSecurityManager();
        // The empty checkPermission lets every other permission through, including putting the
        // previous manager back in finally.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            // System.exit calls checkExit; recording the status and throwing stops the exit, so
            // the JVM goes on running.
            public void checkExit(int code) {
                status.set(Integer.valueOf(code));
                // Thrown into the code that called exit, on whichever thread that was.
                throw new SecurityException("exit blocked by the test");
            }
        });
        // The job may post the exit on the event thread, so the status is polled for rather than
        // read right after job.run.
        try {
            job.run();
            return waitFor(new Callable<Integer>() {
                public Integer call() {
                    return status.get();
                }
            });
        } finally {
            // Restored even when the wait times out, so the program's later exits are not
            // intercepted.
            System.setSecurityManager(previous);
        }
    }

    /**
     * The application frame is known to be a MainWindow.
     */
    private static MainWindow mainWindow() {
        return (MainWindow) WindowManager.getInstance().getApplicationFrame();
    }

    /**
     * Writes the fixed SVG under the name in dir, overwriting a file already there.
     */
    private static File writeSvg(String name) throws Exception {
        File f = new File(dir, name);
        // Needs dir, so it is valid only after ensureStarted.
        Files.write(f.toPath(), SVG.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Opens a file through the menu and the chooser, and returns the document once it is active
     * under that file's path.
     */
    private static SVGDocument openThroughMenu(File file) throws Exception {
        clickMenu("open");
        approve(fileChooser(), file);
        return openedDocument(file.toString());
    }

    /** Waits for the active document to be the one opened from the file. */
    private static SVGDocument openedDocument(final String filename) throws Exception {
        // The filename is compared as a string, so it must match the File's toString form given to
        // the chooser.
        return waitFor(new Callable<SVGDocument>() {
            public SVGDocument call() {
                DocumentManager dm = DocumentManager.getInstance();
                SVGDocument doc = dm.getActiveDocument();
                return (doc != null && filename.equals(dm.getDocumentFilename(doc))) ? doc : null;
            }
        });
    }

    /**
     * Waits until the document carries the file's name and the file has some bytes, so the write
     * has happened before the caller reads it.
     */
    private static void savedAs(final SVGDocument doc, final File file) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // length is 0 for a missing file, so this also waits for the file to exist.
                return file.toString().equals(DocumentManager.getInstance().getDocumentFilename(doc))
                        && file.length() > 0 ? Boolean.TRUE : null;
            }
        });
    }

    /** Closes every canvas window through its close action, answering No to any save question. */
    private static void closeAllDocuments() throws Exception {
        // Repeats until no document is open, closing one window per pass.
        while (DocumentManager.getInstance().getOpenedDocumentCount() > 0) {
            final CanvasWindow window = onEdt(new Callable<CanvasWindow>() {
                public CanvasWindow call() {
                    // Takes the first canvas frame in the workspace's default layer.
                    JInternalFrame[] frames = mainWindow().getWorkspace().getAllFramesInLayer(JLayeredPane.DEFAULT_LAYER);
                    return frames.length > 0 ? (CanvasWindow) frames[0] : null;
                }
            });
            final SVGDocument doc = window.getCanvas().getSVGDocument();
            // Read before the close, since a modified document will raise a question that must be
            // answered.
            final boolean modified = DocumentManager.getInstance().isModifiedDocument(doc);
            // Posted with invokeLater because a modal question would block onEdt and with it the
            // test thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    window.doDefaultCloseAction();
                }
            });
            // Answers No, so unsaved changes are dropped and nothing is written.
            if (modified) {
                answer(optionPane(), JOptionPane.NO_OPTION);
            }
            // The pass is done when the document manager has dropped the document and no window is
            // left for it.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return DocumentManager.getInstance().getDocumentFilename(doc) == null
                            && WindowManager.getInstance().getCanvasWindow(doc) == null ? Boolean.TRUE : null;
                }
            });
        }
    }

    /** Clicks the main menu item of the command, later on the event thread. */
    private static void clickMenu(final String command) {
        // Posted, not waited for, so a modal dialog opened by the action does not block the test
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JMenuItem item = MenuManager.getInstance().getMenuItem(command);
                // The enabled check runs on the event thread together with the click.
                assertTrue(item.isEnabled(), command);
                item.doClick(0);
            }
        });
    }

    /**
     * Posted like clickMenu, so a modal window the button opens does not hold up the caller.
     */
    private static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick(0);
            }
        });
    }

    /**
     * Waits for the text to be set, so it is in the field before the next step.
     */
    private static void setText(final JTextField field, final String text) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                field.setText(text);
                return null;
            }
        });
    }

    /**
     * Waits until the window has been disposed.
     */
    private static void dispose(final Window window) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                window.dispose();
                return null;
            }
        });
    }

    /**
     * Waits for a showing file chooser.
     */
    private static JFileChooser fileChooser() throws Exception {
        return waitFor(new Callable<JFileChooser>() {
            public JFileChooser call() {
                return showing(JFileChooser.class);
            }
        });
    }

    /**
     * Selects the file and approves it, which closes the chooser and returns its approve result to
     * the code that opened it. It then waits until the chooser has gone.
     */
    private static void approve(final JFileChooser chooser, final File file) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                // The file need not exist; for Save As it names the file to write.
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return null;
            }
        });
        // Without this wait the next step could find the same chooser still showing.
        waitForHidden(chooser);
    }

    /**
     * Returns the first showing JOptionPane in any window, waiting up to TIMEOUT.
     */
    private static JOptionPane optionPane() throws Exception {
        return waitFor(new Callable<JOptionPane>() {
            public JOptionPane call() {
                return showing(JOptionPane.class);
            }
        });
    }

    /** Waits for an option pane other than the given one. */
    private static JOptionPane otherOptionPane(final JOptionPane not) throws Exception {
        // Searches all showing windows and returns the first showing pane that is not the given
        // one, compared by identity.
        return waitFor(new Callable<JOptionPane>() {
            public JOptionPane call() {
                // Raw list, so entries are cast to JOptionPane where used.
                List panes = new ArrayList();
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i].isShowing()) {
                        panes.addAll(all(windows[i], JOptionPane.class));
                    }
                }
                for (int i = 0; i < panes.size(); i++) {
                    // Skips the given pane and any that is present but hidden.
                    if (panes.get(i) != not && ((JOptionPane) panes.get(i)).isShowing()) {
                        return (JOptionPane) panes.get(i);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Sets the pane's value, which closes the dialog it sits in and makes the waiting show call
     * return that option.
     */
    private static void answer(final JOptionPane pane, final int option) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                // The option is boxed as an Integer, the form JOptionPane uses for the standard
                // options.
                pane.setValue(Integer.valueOf(option));
                return null;
            }
        });
    }

    /**
     * Polls until the component is no longer showing.
     */
    private static void waitForHidden(final Component c) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return c.isShowing() ? null : Boolean.TRUE;
            }
        });
    }

    /** Returns the first showing component of the type in any window. */
    private static <T> T showing(Class<T> type) {
        // Window.getWindows includes owned dialogs, so modal dialogs are searched as well.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].isShowing()) {
                T found = find(windows[i], type);
                // Checked again because find returns the first match in a window, which may itself
                // be hidden; only that first match of each window is tried.
                if (found != null && ((Component) found).isShowing()) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first component of the type under the root, or null when there is none.
     */
    private static <T> T find(Component root, Class<T> type) {
        List found = all(root, type);
        // type.cast keeps the result typed as the requested class.
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    /**
     * Returns the first label whose text equals the given text exactly, or null.
     */
    private static JLabel findLabel(Component root, String text) {
        List labels = all(root, JLabel.class);
        for (int i = 0; i < labels.size(); i++) {
            if (text.equals(((JLabel) labels.get(i)).getText())) {
                return (JLabel) labels.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the callable on the event thread, waits for it and rethrows what it threw on the
     * calling thread. It must not be called from the event thread.
     */
    private static <T> T onEdt(final Callable<T> c) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        final AtomicReference<Error> error = new AtomicReference<Error>();
        // invokeAndWait blocks until the callable has run, so result, failure and error are set
        // before they are read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    failure.set(e);
                } catch (Error e) {
                    // Errors are captured as well, so an assertion failing inside the callable
                    // fails the calling test.
                    error.set(e);
                }
            }
        });
        // A checked or runtime exception is rethrown as it came, before any Error is checked.
        if (failure.get() != null) {
            throw failure.get();
        }
        if (error.get() != null) {
            throw error.get();
        }
        // Null when the callable returned null, which waitFor reads as not yet ready.
        return result.get();
    }

    /** Polls the condition on the event thread until it gives a value. */
    private static <T> T waitFor(Callable<T> c) throws Exception {
        // Polls every 50 ms until the callable gives a non-null value; after TIMEOUT (15000 ms,
        // about 300 polls) it fails with an AssertionError.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            // Each poll runs on the event thread, and an exception from the callable ends the wait
            // at once.
            T value = onEdt(c);
            if (value != null) {
                return value;
            }
            // Checked after the poll, so a value ready in the last poll is still returned.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The pause leaves the event thread free to run the program's work between polls.
            Thread.sleep(50);
        }
    }
}
