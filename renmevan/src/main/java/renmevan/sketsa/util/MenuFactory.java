package renmevan.sketsa.util;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Builds the menu bar from a resource bundle and a map of actions keyed by action command.
 * <p>
 * The bundle describes the menus by action command:</p>
 * <ul>
 * <li><code>menubar</code>: the commands of the top level menus, separated by spaces;</li>
 * <li><code>&lt;command&gt;.items</code>: the commands of a menu's items, separated by spaces,
 * with <code>-</code> for a separator. A command that has an <code>.items</code> key is a menu
 * (an empty value makes an empty menu, filled at run time); any other is a menu item;</li>
 * <li><code>&lt;command&gt;.text</code>: the label;</li>
 * <li><code>&lt;command&gt;.mnemonic</code>: the mnemonic letter (optional);</li>
 * <li><code>&lt;command&gt;.accelerator</code>: the accelerator in
 * {@link KeyStroke#getKeyStroke(String)} form, e.g. <code>ctrl S</code> (optional);</li>
 * <li><code>&lt;command&gt;.checkbox</code>: <code>true</code> for a check box item
 * (optional).</li>
 * </ul>
 * <p>
 * Each menu and item is made from the action that the map holds for its command, so it takes the
 * action's command and enabled state; the label, mnemonic and accelerator are put into the
 * action. A command that the map lacks gets a new action that does nothing.</p>
 */
public class MenuFactory {

    /** The key of the top level menu list */
    public static final String MENUBAR_KEY = "menubar";
    /** The suffix of a menu's item list */
    public static final String ITEMS_SUFFIX = ".items";
    /** The suffix of a label */
    public static final String TEXT_SUFFIX = ".text";
    /** The suffix of a mnemonic */
    public static final String MNEMONIC_SUFFIX = ".mnemonic";
    /** The suffix of an accelerator */
    public static final String ACCELERATOR_SUFFIX = ".accelerator";
    /** The suffix of the check box flag */
    public static final String CHECKBOX_SUFFIX = ".checkbox";
    /** The separator token in an item list */
    public static final String SEPARATOR = "-";

    /**
     * No instances; every method is static.
     */
    private MenuFactory() {
    }

    /**
     * Creates the menu bar that the bundle describes.
     *
     * @param bundle the menu bundle
     * @param actionMap the actions, keyed by action command
     * @return the menu bar
     */
    public static JMenuBar createMenuBar(ResourceBundle bundle, Map actionMap) {
        JMenuBar menuBar = new JMenuBar();

        StringTokenizer st = new StringTokenizer(bundle.getString(MENUBAR_KEY));
        while (st.hasMoreTokens()) {
            menuBar.add(createMenu(bundle, actionMap, st.nextToken()));
        }

        return menuBar;
    }

    /**
     * Creates a menu and, recursively, its items and sub menus.
     *
     * @param bundle the menu bundle
     * @param actionMap the actions, keyed by action command
     * @param command the action command of the menu
     * @return the menu
     */
    public static JMenu createMenu(ResourceBundle bundle, Map actionMap, String command) {
        JMenu menu = new JMenu(getAction(bundle, actionMap, command));

        StringTokenizer st = new StringTokenizer(bundle.getString(command + ITEMS_SUFFIX));
        while (st.hasMoreTokens()) {
            String itemCommand = st.nextToken();
            if (itemCommand.equals(SEPARATOR)) {
                menu.addSeparator();
            } else if (getString(bundle, itemCommand + ITEMS_SUFFIX) != null) {
                menu.add(createMenu(bundle, actionMap, itemCommand));
            } else {
                menu.add(createMenuItem(bundle, actionMap, itemCommand));
            }
        }

        return menu;
    }

    /**
     * Creates a menu item, a check box item when the bundle says so.
     *
     * @param bundle the menu bundle
     * @param actionMap the actions, keyed by action command
     * @param command the action command of the item
     * @return the menu item
     */
    public static JMenuItem createMenuItem(ResourceBundle bundle, Map actionMap, String command) {
        Action action = getAction(bundle, actionMap, command);

        if ("true".equalsIgnoreCase(getString(bundle, command + CHECKBOX_SUFFIX))) {
            return new JCheckBoxMenuItem(action);
        }
        return new JMenuItem(action);
    }

    /**
     * Gets the action for the command and puts the bundle's label, mnemonic and accelerator into
     * it.
     */
    private static Action getAction(ResourceBundle bundle, Map actionMap, String command) {
        Action action = (Action) actionMap.get(command);
        if (action == null) {
            action = new AbstractAction() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // no op
                }
            };
            action.putValue(Action.ACTION_COMMAND_KEY, command);
        }

        String text = getString(bundle, command + TEXT_SUFFIX);
        action.putValue(Action.NAME, (text != null) ? text : command);

        String mnemonic = getString(bundle, command + MNEMONIC_SUFFIX);
        if (mnemonic != null && mnemonic.length() > 0) {
            // the key codes of letters and digits are their upper case characters
            action.putValue(Action.MNEMONIC_KEY, new Integer(Character.toUpperCase(mnemonic.charAt(0))));
        }

        String accelerator = getString(bundle, command + ACCELERATOR_SUFFIX);
        if (accelerator != null) {
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
        }

        return action;
    }

    /**
     * Returns the bundle's value for the key, or null when the bundle has no such key.
     */
    private static String getString(ResourceBundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
