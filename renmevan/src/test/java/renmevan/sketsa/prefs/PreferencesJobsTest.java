/*
 * Tests the Preferences window as its action opens it in the running program: its four pages, what
 * OK stores and where the stored values show up, that Cancel stores nothing, and that one refused
 * field stops its whole page. One document, built once with a single rect, serves the grid and
 * save tests. The window is modal, so each open and each button press is posted later to the event
 * thread, and the test thread polls until the window or a message dialog shows or hides. Stored
 * values are checked through the shared instances, through fresh instances that read only the
 * store, and through the parts of the program that read them. Private fields of the window and its
 * panes are reached by name through reflection.
 */
package renmevan.sketsa.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmevan.sketsa.ProgramFixture.call;
import static renmevan.sketsa.ProgramFixture.waitUntilHidden;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

import renmevan.sketsa.ActionManager;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.PreferencesWindow;
import renmevan.sketsa.ProgramFixture;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.CanvasGrid;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.command.NewDocumentPane;
import renmevan.sketsa.xmleditor.XMLContext;
import renmevan.swing.colorchooser.ColorChooserButton;

/**
 * Jobs of the Preferences window, driven from File > Preferences of the running program. Needs
 * -Djava.util.prefs.userRoot pointing at a temporary directory.
 */
public class PreferencesJobsTest {

    /**
     * Built on the event thread, 100 by 100 with one rect child, so a saved file has a nested
     * element whose indentation shows the tab width.
     */
    private static SVGDocument document;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.startSketsaWithoutNotice();
        SwingUtilities.invokeAndWait(() -> {
            document = DocumentManager.getInstance().newDocument(null, "100", "100");
            Element rect = document.createElementNS("http://www.w3.org/2000/svg", "rect");
            rect.setAttributeNS(null, "width", "10");
            rect.setAttributeNS(null, "height", "10");
            document.getDocumentElement().appendChild(rect);
        });
    }

    // ---- jobs -----------------------------------------------------------------------------

    @Test
    void preferencesOpensWithItsFourPagesShowingTheStoredValues() throws Exception {
        PreferencesWindow window = openPreferencesWindow();
        try {
            JList list = (JList) field(window, "preferencesList");
            assertEquals(4, list.getModel().getSize());
            JPanel cards = (JPanel) field(window, "preferencesPane");
            String[] pages = {"General", "Code Format", "Code Coloring", "Font Set"};
            Class[] types = {GeneralPreferencesPane.class, CodeFormatPreferencesPane.class,
                CodeColoringPreferencesPane.class, FontSetPreferencesPane.class};
            // Selecting each entry must bring up the card of the matching pane type, in the order
            // the page names are listed.
            for (int i = 0; i < pages.length; i++) {
                final int index = i;
                SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
                assertEquals(pages[i], list.getSelectedValue());
                assertTrue(types[i].isInstance(visibleCard(cards)), pages[i]);
            }

            // Each page opens with the stored values, compared in the text form its field uses,
            // such as Float.toString for the document width.
            Object general = field(window, "generalPreferencesPane");
            assertEquals(Integer.toString(CanvasPreferences.getInstance().getGridSize()),
                    text(general, "gridSizeField"));
            assertEquals(Float.toString(GeneralPreferences.getInstance().getNewDocumentWidth()),
                    text(general, "widthField"));
            assertEquals(Integer.toString(CodeFormatPreferences.getInstance().getTabWidth()),
                    text(field(window, "codeFormatPreferencesPane"), "tabWidthField"));
            Object coloring = field(window, "codeColoringPreferencesPane");
            assertEquals(CodeColoringPreferences.getInstance().getSyntaxForeground("default"),
                    ((ColorChooserButton) field(coloring, "colorButton")).getBackground());
            Object fontChooser = field(field(window, "fontSetPreferencesPane"), "fontChooserPane");
            assertEquals(FontSetPreferences.getInstance().getFontSetList().size(),
                    ((JList) field(fontChooser, "fontSetList")).getModel().getSize());
        } finally {
            // Cancel in finally so a failed assertion does not leave the modal window open over
            // the next test.
            press(window, "cancelButton");
        }
    }

    @Test
    void okOnGeneralPageStoresValuesThatCanvasGridAndNewDocumentRead() throws Exception {
        PreferencesWindow window = openPreferencesWindow();
        Object general = field(window, "generalPreferencesPane");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) field(general, "gridSizeField")).setText("7");
            ((JTextField) field(general, "gridDashField")).setText("");
            ((ColorChooserButton) field(general, "gridColorButton")).setBackground(Color.RED);
            ((JTextField) field(general, "widthField")).setText("321");
        });
        // press only posts the click, so the test waits for the window to hide before reading
        // anything it stored.
        press(window, "okButton");
        waitUntilHidden(window);

        // Read straight from the preference node, so the value is known to be stored and not only
        // held in memory.
        assertEquals(7, Preferences.userRoot().node("/renmevan/sketsa/prefs/Canvas").getInt("grid_size", -1));
        VectorCanvas canvas = WindowManager.getInstance().getCanvas(document);
        // A new grid on the document's canvas paints into a 30 by 30 image: with size 7, pixel
        // (7,3) lies on the line x=7 and (3,14) on the line y=14, two cells down, while (3,3)
        // falls between lines and keeps the black of a fresh TYPE_INT_RGB image.
        CanvasGrid grid = new CanvasGrid();
        grid.setCanvas(canvas);
        grid.setVisible(true);
        BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setClip(0, 0, 30, 30);
        grid.paint(g);
        g.dispose();
        assertEquals(Color.RED.getRGB(), image.getRGB(7, 3));
        assertEquals(Color.RED.getRGB(), image.getRGB(3, 14));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(3, 3));

        // A newly built new-document pane reads the stored width, which a float 321 shows as
        // "321.0".
        assertEquals("321.0", text(new NewDocumentPane(), "widthField"));
    }

    @Test
    void okOnCodeFormatPageChangesTheFormatOfSavedSvgText() throws Exception {
        // Picks a value unlike the current one, 3 unless that is already set, else 5, so the saved
        // file shows the change.
        int tabWidth = CodeFormatPreferences.getInstance().getTabWidth() == 3 ? 5 : 3;
        PreferencesWindow window = openPreferencesWindow();
        Object codeFormat = field(window, "codeFormatPreferencesPane");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) field(codeFormat, "tabWidthField")).setText(Integer.toString(tabWidth));
            ((JComboBox) field(codeFormat, "lineBreakCombo")).setSelectedIndex(2); // LF
        });
        press(window, "okButton");
        waitUntilHidden(window);

        File file = File.createTempFile("format", ".svg");
        file.deleteOnExit();
        DocumentManager.getInstance().saveDocument(document, file.toString());
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // With LF breaks no carriage return may appear anywhere in the file.
        assertFalse(text.contains("\r"));
        // The ten-space string is cut to tabWidth spaces, so for 3 the text must hold a newline,
        // three spaces and "<rect", the rect sitting one level under the root.
        String indent = "\n" + "          ".substring(0, tabWidth) + "<rect";
        assertTrue(text.contains(indent), text);
    }

    @Test
    void okOnCodeColoringPageChangesTheSourceEditorColoursAndFonts() throws Exception {
        PreferencesWindow window = openPreferencesWindow();
        Object coloring = field(window, "codeColoringPreferencesPane");
        // The Element edits are made while Element is selected; OK must still store them after the
        // selection has moved to entry 0.
        SwingUtilities.invokeAndWait(() -> {
            ((JList) field(coloring, "syntaxList")).setSelectedIndex(4); // Element
            ((ColorChooserButton) field(coloring, "colorButton")).setBackground(new Color(1, 2, 3));
            ((JComboBox) field(coloring, "fontStyleCombo")).setSelectedIndex(2); // italic
            ((JTextField) field(coloring, "fontSizeField")).setText("17");
            ((JList) field(coloring, "syntaxList")).setSelectedIndex(0); // element values are kept
        });
        press(window, "okButton");
        waitUntilHidden(window);

        // A new context reads colours and fonts from the stored coloring, as the source editor
        // would.
        XMLContext context = new XMLContext();
        int element = 2; // scanner context of an element name
        assertEquals(XMLContext.ELEMENT_SYNTAX, context.getSyntaxName(element));
        assertEquals(new Color(1, 2, 3), context.getSyntaxForeground(element));
        Font font = context.getSyntaxFont(element);
        assertEquals(Font.ITALIC, font.getStyle());
        assertEquals(17, font.getSize());
    }

    @Test
    void okOnFontSetPageChangesTheFontSetsOfTheTextPanel() throws Exception {
        int size = FontSetPreferences.getInstance().getFontSetList().size();
        PreferencesWindow window = openPreferencesWindow();
        Object fontChooser = field(field(window, "fontSetPreferencesPane"), "fontChooserPane");
        // A new font set is added, then the last available font is added to it, giving a set of
        // one font at the end of the list.
        SwingUtilities.invokeAndWait(() -> {
            ((JButton) field(fontChooser, "addFontSetButton")).doClick();
            JList available = (JList) field(fontChooser, "availableFontList");
            available.setSelectedIndex(available.getModel().getSize() - 1); // "fantasy"
            ((JButton) field(fontChooser, "addChoosenFontButton")).doClick();
        });
        press(window, "okButton");
        waitUntilHidden(window);

        List fontSets = FontSetPreferences.getInstance().getFontSetList();
        assertEquals(size + 1, fontSets.size());
        assertEquals(java.util.Arrays.asList(new String[] {"fantasy"}), fontSets.get(size));
        // refreshProperty is called reflectively on the event thread so the panel rereads the font
        // sets before its family combo is checked.
        Object textPanel = field(WindowManager.getInstance(), "textStyleEditor");
        SwingUtilities.invokeAndWait(() -> call(textPanel, "refreshProperty"));
        JComboBox family = (JComboBox) field(textPanel, "familyCombo");
        assertEquals(size + 1, family.getItemCount());
        assertEquals("fantasy", family.getItemAt(size));
    }

    @Test
    void cancelLeavesEveryValueAsItWas() throws Exception {
        int gridSize = CanvasPreferences.getInstance().getGridSize();
        int tabWidth = CodeFormatPreferences.getInstance().getTabWidth();
        Color foreground = CodeColoringPreferences.getInstance().getSyntaxForeground("default");
        int fontSets = FontSetPreferences.getInstance().getFontSetList().size();

        PreferencesWindow window = openPreferencesWindow();
        Object fontChooser = field(field(window, "fontSetPreferencesPane"), "fontChooserPane");
        // Each of the four pages is changed, the first font set removed too, before Cancel.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) field(field(window, "generalPreferencesPane"), "gridSizeField")).setText("99");
            ((JTextField) field(field(window, "codeFormatPreferencesPane"), "tabWidthField")).setText("9");
            ((ColorChooserButton) field(field(window, "codeColoringPreferencesPane"), "colorButton"))
                    .setBackground(Color.MAGENTA);
            ((JList) field(fontChooser, "fontSetList")).setSelectedIndex(0);
            ((JButton) field(fontChooser, "removeFontSetButton")).doClick();
        });
        press(window, "cancelButton");
        waitUntilHidden(window);

        assertEquals(gridSize, CanvasPreferences.getInstance().getGridSize());
        assertEquals(tabWidth, CodeFormatPreferences.getInstance().getTabWidth());
        assertEquals(foreground, CodeColoringPreferences.getInstance().getSyntaxForeground("default"));
        assertEquals(fontSets, FontSetPreferences.getInstance().getFontSetList().size());
        // A fresh instance reads the store, which shows nothing was written, not only that the
        // shared instance was left alone.
        assertEquals(gridSize, new CanvasPreferences().getGridSize());
    }

    @Test
    void storedValuesSurviveARestart() throws Exception {
        PreferencesWindow window = openPreferencesWindow();
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) field(field(window, "generalPreferencesPane"), "undoLimitField")).setText("42");
            ((JTextField) field(field(window, "codeFormatPreferencesPane"), "lineWidthField")).setText("77");
            Object coloring = field(window, "codeColoringPreferencesPane");
            ((JList) field(coloring, "syntaxList")).setSelectedIndex(3); // Comment
            ((JComboBox) field(coloring, "fontStyleCombo")).setSelectedIndex(1); // bold
            ((JTextField) field(coloring, "fontSizeField")).setText("15");
        });
        press(window, "okButton");
        waitUntilHidden(window);

        // fresh instances read only what was stored, as at the next start
        assertEquals(42, new GeneralPreferences().getUndoLimit());
        assertEquals(77, new CodeFormatPreferences().getLineWidth());
        // The fresh instance must give back the bold size 15 entered for the syntax stored under
        // "COMMENT_SYNTAX".
        Font comment = new CodeColoringPreferences().getSyntaxFont("COMMENT_SYNTAX");
        assertEquals(Font.BOLD, comment.getStyle());
        assertEquals(15, comment.getSize());
        // The font sets held in memory must match what a fresh instance reads from the store.
        assertEquals(FontSetPreferences.getInstance().getFontSetList(), new FontSetPreferences().getFontSetList());
    }

    @Test
    void refusedGridSizeGivesItsMessageAndStoresNothingOfThePage() throws Exception {
        // The width edit is valid and grid size 0 is not, both on the General page, so the test
        // shows the refusal drops the whole page, width included.
        float width = GeneralPreferences.getInstance().getNewDocumentWidth();
        int gridSize = CanvasPreferences.getInstance().getGridSize();
        PreferencesWindow window = openPreferencesWindow();
        Object general = field(window, "generalPreferencesPane");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) field(general, "widthField")).setText(Float.toString(width + 1));
            ((JTextField) field(general, "gridSizeField")).setText("0");
        });
        press(window, "okButton");
        // The message dialog is read and closed before waiting, since it stays up until closed;
        // the window then hides without storing.
        assertEquals("The grid size must be a whole number greater than 0.", closeMessage());
        waitUntilHidden(window);

        assertEquals(width, GeneralPreferences.getInstance().getNewDocumentWidth());
        assertEquals(gridSize, CanvasPreferences.getInstance().getGridSize());
        assertEquals(width, new GeneralPreferences().getNewDocumentWidth());
    }

    // ---- rules ----------------------------------------------------------------------------

    @Test
    void negativeUndoLimitIsRefusedBecauseTheUndoManagerCannotBeSizedWithIt() throws Exception {
        // -1 brings its own message, and the undo limit stays as stored.
        int undoLimit = GeneralPreferences.getInstance().getUndoLimit();
        PreferencesWindow window = openPreferencesWindow();
        SwingUtilities.invokeAndWait(() ->
            ((JTextField) field(field(window, "generalPreferencesPane"), "undoLimitField")).setText("-1"));
        press(window, "okButton");
        assertEquals("The undo limit must be a whole number of 0 or more.", closeMessage());
        waitUntilHidden(window);
        assertEquals(undoLimit, GeneralPreferences.getInstance().getUndoLimit());
    }

    @Test
    void refusedFontSizeOnAnyCodeColoringSyntaxStoresNoColour() throws Exception {
        // A colour change on entry 0 and an unreadable size on entry 8: the message ends by naming
        // that syntax, and the entry 0 colour is not stored either, so one bad field blocks every
        // syntax.
        Color before = CodeColoringPreferences.getInstance().getSyntaxForeground("default");
        PreferencesWindow window = openPreferencesWindow();
        Object coloring = field(window, "codeColoringPreferencesPane");
        SwingUtilities.invokeAndWait(() -> {
            ((JList) field(coloring, "syntaxList")).setSelectedIndex(0);
            ((ColorChooserButton) field(coloring, "colorButton")).setBackground(Color.ORANGE);
            ((JList) field(coloring, "syntaxList")).setSelectedIndex(8); // CDATA
            ((JTextField) field(coloring, "fontSizeField")).setText("big");
        });
        press(window, "okButton");
        assertTrue(closeMessage().endsWith("(CDATA)"));
        waitUntilHidden(window);
        assertEquals(before, CodeColoringPreferences.getInstance().getSyntaxForeground("default"));
    }

    @Test
    void storedFontThatIsNoFontFallsBackToTheDefaultFont() {
        // The string written here is expected to fall back to Monospaced plain 12 when a fresh
        // instance reads it; the finally block removes the key or puts back the old value so later
        // runs see what was there.
        Preferences node = Preferences.userRoot().node("/renmevan/sketsa/prefs/CodeColoring");
        String old = node.get("CDATA_SYNTAX_font", null);
        node.put("CDATA_SYNTAX_font", "Monospaced,bold");
        try {
            Font font = new CodeColoringPreferences().getSyntaxFont("CDATA_SYNTAX");
            assertEquals(new Font("Monospaced", Font.PLAIN, 12), font);
        } finally {
            if (old == null) {
                node.remove("CDATA_SYNTAX_font");
            } else {
                node.put("CDATA_SYNTAX_font", old);
            }
        }
    }

    // ---- helpers --------------------------------------------------------------------------

    /** File > Preferences, as the menu item fires it; returns the modal window once shown */
    private static PreferencesWindow openPreferencesWindow() throws Exception {
        // Posted with invokeLater because showing a modal window blocks its caller until it
        // closes; the loop polls every 50 ms for about 10 seconds, and the empty invokeAndWait
        // lets events queued while showing run before the window is returned.
        final Action action = (Action) ActionManager.getInstance().getActionMap()
                .get(ActionManager.PREFERENCES_ACTION_COMMAND);
        SwingUtilities.invokeLater(() -> action.actionPerformed(
                new ActionEvent(WindowManager.getInstance().getApplicationFrame(),
                        ActionEvent.ACTION_PERFORMED, ActionManager.PREFERENCES_ACTION_COMMAND)));
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof PreferencesWindow && w.isShowing()) {
                    SwingUtilities.invokeAndWait(() -> { });
                    return (PreferencesWindow) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Preferences window not shown");
    }

    /** Presses a button of the window later on the event thread, as a click would */
    private static void press(Object owner, String button) {
        // Posted later because OK can open a modal message dialog, which would block a call that
        // waits for the click.
        final JButton b = (JButton) field(owner, button);
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    /** Waits for a message dialog, closes it and returns its message */
    private static String closeMessage() throws Exception {
        // Polls about 10 seconds for a showing dialog whose first content component is a
        // JOptionPane; setting its value to OK closes it as the OK button would, and
        // String.valueOf turns any message object into text.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    String message = String.valueOf(pane.getMessage());
                    SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
                    return message;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    /**
     * Only the shown card is visible, so the first visible child is the current page; null when
     * none is.
     */
    private static Component visibleCard(JPanel cards) {
        for (Component c : cards.getComponents()) {
            if (c.isVisible()) {
                return c;
            }
        }
        return null;
    }

    private static String text(Object owner, String name) {
        return ((JTextField) field(owner, name)).getText();
    }

    /** The value of the field, which must be set. */
    static Object field(Object owner, String name) {
        // Fails with the field name when the reflective read gives null, so the assertion names
        // the field that was missing.
        Object value = ProgramFixture.field(owner, name);
        assertNotNull(value, name);
        return value;
    }
}
