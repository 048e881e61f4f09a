/*
 * Drives the running program end to end against a source editor opened on a small SVG. Before each
 * test the document is opened from a temporary file, its rect is selected on the canvas, and
 * Window > Source editor is run through the action map. The tests then check the editor's text,
 * colouring, apply, find, replace, go to line, undo, window bounds and saving. The code format
 * preferences are set once to a tab width of 3 and CR LF breaks, and restored after all tests.
 * Swing calls go to the event thread through onEDT or invokeLater, and modal dialogs are found and
 * driven from the test thread by driveModal.
 */
package renmevan.sketsa.xmleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmevan.sketsa.ProgramFixture.button;
import static renmevan.sketsa.ProgramFixture.collect;
import static renmevan.sketsa.ProgramFixture.find;
import static renmevan.sketsa.ProgramFixture.onEDT;
import static renmevan.sketsa.ProgramFixture.waitForDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

import renmevan.sketsa.ActionManager;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.ProgramFixture;
import renmevan.sketsa.SourceEditorWindow;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.io.SVGWriter;
import renmevan.sketsa.prefs.CodeColoringPreferences;
import renmevan.sketsa.prefs.CodeFormatPreferences;

/**
 * The source editor jobs, run in the program as it joins them: a document opened through the
 * DocumentManager, its canvas window, Window &gt; Source editor, and the editor's own toolbar,
 * find and replace dialogs.
 */
public class SourceEditorJobsTest {

    /**
     * The sample holds each markup kind the colouring test looks for: declaration, doctype,
     * comment, elements with attributes, text and a CDATA section; "Hello hello" gives find and
     * replace two words that differ only in case.
     */
    private static final String SVG =
        "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.0//EN\" "
        + "\"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd\">\n"
        + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"200\">"
        + "<!--a comment-->"
        + "<rect id=\"r\" x=\"10\" y=\"10\" width=\"20\" height=\"20\" fill=\"red\"/>"
        + "<text id=\"t\" x=\"20\" y=\"150\">Hello hello</text>"
        + "<style type=\"text/css\"><![CDATA[ rect { } ]]></style>"
        + "</svg>";

    private SVGDocument document;
    private SourceEditorWindow window;
    private XMLTextEditor editor;

    /**
     * The user's tab width and line break, kept so restorePreferences can put them back after the
     * forced values.
     */
    private static int tabWidth;
    private static String lineBreak;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.startMainWindow();
        tabWidth = CodeFormatPreferences.getInstance().getTabWidth();
        lineBreak = CodeFormatPreferences.getInstance().getLineBreak();
        // indent by 3 and CR LF, so the editor text shows that the preferences format it
        CodeFormatPreferences.getInstance().setTabWidth(3);
        CodeFormatPreferences.getInstance().setLineBreak("\r\n");
    }

    @AfterAll
    static void restorePreferences() {
        CodeFormatPreferences.getInstance().setTabWidth(tabWidth);
        CodeFormatPreferences.getInstance().setLineBreak(lineBreak);
    }

    @BeforeEach
    void openDocument() throws Exception {
        // The SVG is written to a temporary file and opened through DocumentManager, as a user's
        // file would be.
        File file = ProgramFixture.tempSvgFile("source", SVG);
        document = onEDT(() -> DocumentManager.getInstance().openDocument(file));
        onEDT(() -> {
            // The canvas window is selected and the rect put into the canvas selection, so the
            // source editor opens on this document with the rect selected in its text.
            WindowManager.getInstance().getCanvasWindow(document).setSelected(true);
            List list = new ArrayList();
            list.add(document.getElementById("r"));
            WindowManager.getInstance().getCanvas(document).getCanvasSelection()
                    .setSelectionList(list);
            return null;
        });
        // Called outside onEDT, since it waits on the test thread for the modal window to show.
        openSourceEditor();
    }

    @AfterEach
    void closeDocument() throws Exception {
        onEDT(() -> {
            // Any dialog still showing, such as one a failing test left open, is disposed before
            // the documents close.
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                    windows[i].dispose();
                }
            }
            SVGDocument active = DocumentManager.getInstance().getActiveDocument();
            // The active document is cleared, then the test's document is closed and, when apply
            // replaced it with a new one, that active document too.
            DocumentManager.getInstance().setActiveDocument(null);
            DocumentManager.getInstance().closeDocument(document);
            if (active != null && active != document) {
                DocumentManager.getInstance().closeDocument(active);
            }
            return null;
        });
    }

    @Test
    void sourceEditorShowsTheFormattedColouredTextWithTheSelectionSelected() throws Exception {
        // The expected text is SVGWriter's output for the loaded document, so the editor must show
        // exactly what the writer produces under the current format preferences.
        StringWriter expected = new StringWriter();
        SVGWriter.write(document, expected);
        assertEquals(expected.toString(), editor.getText());
        // With a tab width of 3, a child of the svg element starts three spaces in.
        assertTrue(editor.getText().contains("\n   <rect"), "indented by the tab width");
        // the rect selected on the canvas is selected in the text, CR LF breaks and all
        String selected = editor.getSelectedText().trim();
        assertTrue(selected.startsWith("<rect ") && selected.endsWith("/>"), selected);
        assertTrue(selected.contains(" id=\"r\""), selected);

        // every kind of markup is painted in its code colouring colour
        BufferedImage image = onEDT(() -> {
            // The selection is cleared before painting, so no selection highlight covers the
            // coloured text.
            editor.select(0, 0);
            // TYPE_INT_RGB has no alpha, so pixels read back opaque and compare equal to the
            // getRGB value of an opaque colour.
            BufferedImage img = new BufferedImage(editor.getWidth(), editor.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            editor.paint(img.getGraphics());
            return img;
        });
        CodeColoringPreferences colours = CodeColoringPreferences.getInstance();
        String[] syntaxes = { XMLContext.XML_DECLARATION_SYNTAX, XMLContext.COMMENT_SYNTAX,
            XMLContext.ELEMENT_SYNTAX, XMLContext.ATTRIBUTE_NAME_SYNTAX,
            XMLContext.ATTRIBUTE_VALUE_SYNTAX, XMLContext.CDATA_SYNTAX };
        for (int i = 0; i < syntaxes.length; i++) {
            assertTrue(contains(image, colours.getSyntaxForeground(syntaxes[i])), syntaxes[i]);
        }
    }

    @Test
    void appliedTextReplacesTheDocumentAndUnparsableTextLeavesIt() throws Exception {
        // text that doesn't parse: the parser's message, and the document stays
        onEDT(() -> { editor.setText(editor.getText().replace("</svg>", "</sv>")); return null; });
        // The apply click opens a modal "Syntax Error" message; driveModal closes it and returns
        // its text, and the active document staying the same object shows nothing was replaced.
        String message = driveModal(() -> toolbarButton("apply").doClick(), "Syntax Error",
                d -> closeOption(d));
        assertTrue(message.length() > 0);
        assertSame(document, DocumentManager.getInstance().getActiveDocument());

        // Restoring </svg> and widening the rect to 70 gives text that parses, so apply builds a
        // new document.
        onEDT(() -> {
            editor.setText(editor.getText().replace("</sv>", "</svg>")
                    .replace("width=\"20\"", "width=\"70\""));
            toolbarButton("apply").doClick();
            return null;
        });
        SVGDocument applied = DocumentManager.getInstance().getActiveDocument();
        // Apply installs a new SVGDocument rather than changing the old one, and the active canvas
        // window shows it.
        assertNotSame(document, applied);
        assertEquals("70", applied.getElementById("r").getAttribute("width"));
        assertSame(applied, WindowManager.getInstance().getActiveCanvasWindow().getCanvas()
                .getSVGDocument());
        // After a successful apply the pane no longer counts its text as modified.
        assertFalse(onEDT(() -> Boolean.valueOf(pane().isModified())).booleanValue());
    }

    @Test
    void findMatchesCaseOrNotWrapsAndTellsOfMissingText() throws Exception {
        // offsets in the editor's model, where a CR LF is one character
        int hello = editor.getDocument().getText(0, editor.getDocument().getLength())
                .indexOf("Hello");
        // From hello + 1, the first case-insensitive match of "hello" is the word after "Hello ",
        // which starts at hello + 6.
        onEDT(() -> { editor.setCaretPosition(hello + 1); return null; });
        JDialog find = openDialog("find", "Find");
        onEDT(() -> {
            field(find, 0).setText("hello");
            button(find, "Find Next").doClick();
            return null;
        });
        // not case sensitive: "Hello" is passed by, as the search starts after its H
        assertEquals(hello + 6, editor.getSelectionStart());

        onEDT(() -> {
            ((JCheckBox) find(find, JCheckBox.class)).setSelected(true);
            field(find, 0).setText("Hello");
            button(find, "Find Next").doClick();
            return null;
        });
        // case sensitive, wrapping to the start
        assertEquals(hello, editor.getSelectionStart());
        assertEquals("Hello", editor.getSelectedText());

        // No case-sensitive HELLO exists, so Find Next shows a "Find" message naming the text,
        // which driveModal closes.
        onEDT(() -> { field(find, 0).setText("HELLO"); return null; });
        String message = driveModal(() -> button(find, "Find Next").doClick(), "Find",
                d -> closeOption(d));
        assertTrue(message.contains("HELLO"), message);
    }

    @Test
    void replaceReplacesTheFoundTextAndReplaceAllEveryMatch() throws Exception {
        onEDT(() -> { editor.setCaretPosition(0); return null; });
        JDialog replace = openDialog("replace", "Replace");
        // From offset 0 the first match of "hello", case ignored, is the capitalised Hello in the
        // text element, so Replace turns it into bye.
        onEDT(() -> {
            field(replace, 0).setText("hello");
            field(replace, 1).setText("bye");
            button(replace, "Find Next").doClick();
            button(replace, "Replace").doClick();
            return null;
        });
        assertTrue(editor.getText().contains(">bye hello<"), editor.getText());
        // the next match is selected after the replacement
        assertEquals("hello", editor.getSelectedText());

        String before = editor.getText();
        onEDT(() -> {
            // "10" with its quotes occurs only as the rect's x and y values, so Replace All makes
            // both "5" and leaves "200" alone.
            field(replace, 0).setText("\"10\"");
            field(replace, 1).setText("\"5\"");
            button(replace, "Replace All").doClick();
            return null;
        });
        assertTrue(editor.getText().contains(" x=\"5\""));
        assertTrue(editor.getText().contains(" y=\"5\""));
        assertFalse(editor.getText().contains("\"10\""));
        // one undo takes back the whole Replace All
        onEDT(() -> { toolbarButton("undo").doClick(); return null; });
        assertEquals(before, editor.getText());

        // both texts are taken as they stand, not as a pattern and its replacement
        onEDT(() -> {
            // Braces and $1 have special meaning in regular expressions, so finding this text in
            // the style's CDATA and inserting it unchanged shows plain text matching.
            field(replace, 0).setText("rect { }");
            field(replace, 1).setText("rect { $1 }");
            button(replace, "Replace All").doClick();
            return null;
        });
        assertTrue(editor.getText().contains("rect { $1 }"), editor.getText());
    }

    @Test
    void goToLineThenUndoAndRedoAnEdit() throws Exception {
        // The Go to Line dialog is modal, so driveModal types 4 and clicks OK while it is shown.
        driveModal(() -> toolbarButton("goto").doClick(), "Go to Line", d -> {
            field(d, 0).setText("4");
            button(d, "OK").doClick();
        });
        javax.swing.text.Element root = editor.getDocument().getDefaultRootElement();
        assertEquals(root.getElement(3).getStartOffset(), editor.getCaretPosition());

        String before = editor.getText();
        // the loaded text is no edit that undo takes back
        onEDT(() -> { toolbarButton("undo").doClick(); return null; });
        assertEquals(before, editor.getText());
        assertFalse(pane().isModified());
        // Inserting <g/> at the caret is a real edit, so the pane turns modified and undo and redo
        // act on it.
        onEDT(() -> { editor.replaceSelection("<g/>"); return null; });
        assertTrue(pane().isModified());
        onEDT(() -> { toolbarButton("undo").doClick(); return null; });
        assertEquals(before, editor.getText());
        onEDT(() -> { toolbarButton("redo").doClick(); return null; });
        assertTrue(editor.getText().contains("<g/>"));
    }

    @Test
    void theWindowKeepsItsSizeAndPlaceAcrossOpenings() throws Exception {
        Rectangle bounds = new Rectangle(40, 50, 520, 410);
        onEDT(() -> {
            window.setBounds(bounds);
            // A WINDOW_CLOSING event takes the window through its own close handling, as the title
            // bar's close button would.
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertFalse(window.isShowing());
        openSourceEditor();
        assertEquals(bounds, window.getBounds());
    }

    @Test
    void saveWritesTheSourceEditorFormattingAndReopensUnchanged() throws Exception {
        File file = File.createTempFile("saved", ".svg");
        file.deleteOnExit();
        // Saving goes through DocumentManager under the same format preferences, so the file must
        // equal the editor text character for character.
        onEDT(() -> { DocumentManager.getInstance().saveDocument(document, file.getPath()); return null; });
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        onEDT(() -> { editor.select(0, 0); return null; });
        assertEquals(editor.getText(), saved);

        // Attributes come back in the DOM's own order, which is not the written one, so the
        // documents are compared with sorted attributes.
        SVGDocument reopened = onEDT(() -> DocumentManager.getInstance().openDocument(file));
        try {
            assertEquals(canonical(document.getDocumentElement()),
                    canonical(reopened.getDocumentElement()));
        } finally {
            onEDT(() -> { DocumentManager.getInstance().closeDocument(reopened); return null; });
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Window &gt; Source editor on the active document; the modal window stays open. */
    private void openSourceEditor() throws Exception {
        // invokeLater rather than onEDT, because the action shows a modal window and does not
        // return until it closes; the loop below polls for it from the test thread.
        SwingUtilities.invokeLater(() -> ((javax.swing.Action) ActionManager.getInstance().getActionMap().get("source_editor"))
                .actionPerformed(new ActionEvent(this, 0, "source_editor")));
        // Polls every 50 ms for up to ten seconds for a showing SourceEditorWindow; if several
        // show, the last one in a pass is kept.
        long end = System.currentTimeMillis() + 10000;
        window = null;
        while (window == null && System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof SourceEditorWindow && windows[i].isShowing()) {
                    window = (SourceEditorWindow) windows[i];
                }
            }
            Thread.sleep(50);
        }
        // If none shows in time the test fails here rather than later on a null editor.
        assertTrue(window != null, "source editor not shown");
        editor = (XMLTextEditor) find(window, XMLTextEditor.class);
    }

    private SourceEditorPane pane() {
        return (SourceEditorPane) find(window, SourceEditorPane.class);
    }

    /**
     * The button is matched by action command, taking the first JButton in the window that carries
     * it; a missing one fails the test naming the command.
     */
    private JButton toolbarButton(String command) {
        List all = new ArrayList();
        collect(window, JButton.class, all);
        for (int i = 0; i < all.size(); i++) {
            JButton b = (JButton) all.get(i);
            if (command.equals(b.getActionCommand())) {
                return b;
            }
        }
        throw new AssertionError("no button " + command);
    }

    /** Clicks a toolbar button that opens a find or replace dialog and returns it. */
    private JDialog openDialog(String command, String title) throws Exception {
        onEDT(() -> { toolbarButton(command).doClick(); return null; });
        return waitForDialog(title);
    }

    /**
     * Fields are indexed in the order collect lists them; the tests use 0 as the search text and 1
     * as the replacement in the find and replace dialogs.
     */
    private static JTextField field(Container c, int index) {
        List all = new ArrayList();
        collect(c, JTextField.class, all);
        return (JTextField) all.get(index);
    }

    /**
     * A node as text with its attributes sorted by name. The writer pads a comment with a space on
     * each side, so comment text is compared trimmed.
     */
    private static String canonical(Node node) {
        // For the sample rect this gives "<rect{fill=red, height=20, id=r, width=20, x=10, y=10}>"
        // then its children and "</>", since TreeMap orders the names and prints itself that way.
        StringBuffer sb = new StringBuffer();
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            sb.append('<').append(node.getNodeName());
            NamedNodeMap attributes = node.getAttributes();
            Map sorted = new TreeMap();
            for (int i = 0; i < attributes.getLength(); i++) {
                sorted.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
            sb.append(sorted).append('>');
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                sb.append(canonical(child));
            }
            // A bare closing marker is enough, as nesting already shows in where each child's text
            // falls.
            sb.append("</>");
        } else if (node.getNodeType() == Node.COMMENT_NODE) {
            sb.append("<!--").append(node.getNodeValue().trim()).append("-->");
        } else {
            // Other nodes, such as text and CDATA, are written as their DOM node type number, a
            // colon and their untrimmed value, so whitespace between elements is compared exactly.
            sb.append(node.getNodeType()).append(':').append(node.getNodeValue());
        }
        return sb.toString();
    }

    private static boolean contains(BufferedImage image, Color colour) {
        // Color.getRGB includes alpha, and TYPE_INT_RGB pixels read back with full alpha, so only
        // an opaque colour can ever match.
        int rgb = colour.getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Returns at the first exact match; a colour painted nowhere costs a scan of every
                // pixel.
                if (image.getRGB(x, y) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Closes a JOptionPane dialog and hands back its message. */
    private static String closeOption(JDialog d) {
        // The first JOptionPane inside the dialog holds the message; String.valueOf turns a
        // non-string message into its text.
        JOptionPane option = (JOptionPane) find(d, JOptionPane.class);
        String message = String.valueOf(option.getMessage());
        // The message is kept as the dialog's name, where driveModal reads it back after the
        // dialog is gone.
        d.setName(message);
        d.dispose();
        return message;
    }

    /**
     * Runs the trigger on the event thread, where it opens a modal dialog, drives the dialog once
     * it shows, and returns the dialog's name (set by closeOption to the message shown).
     */
    private static String driveModal(Runnable trigger, String title, Consumer<JDialog> driver)
            throws Exception {
        // The latch counts down when the trigger returns, which for a modal dialog is only after
        // the dialog closes.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        List before = java.util.Arrays.asList(Window.getWindows());
        SwingUtilities.invokeLater(() -> {
            try {
                trigger.run();
            } finally {
                done.countDown();
            }
        });
        JDialog dialog = waitForDialog(title, before);
        // The driver runs on the event thread; invokeAndWait gets through because a modal dialog
        // keeps dispatching events while shown.
        SwingUtilities.invokeAndWait(() -> driver.accept(dialog));
        // A driver that leaves the dialog open lets the trigger hang, and the test fails here
        // after ten seconds.
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS), "dialog not closed");
        // An empty invokeAndWait lets events queued by the closing dialog run before the result is
        // read.
        SwingUtilities.invokeAndWait(() -> { });
        return dialog.getName();
    }
}
