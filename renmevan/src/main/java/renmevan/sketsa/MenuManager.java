package renmevan.sketsa;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import renmevan.sketsa.event.DocumentAdapter;
import renmevan.sketsa.event.DocumentEvent;
import renmevan.sketsa.prefs.MRUFilesPreferences;

import org.w3c.dom.svg.SVGDocument;

/**
 * The <code>MenuManager</code> class manages menu component
 *
 */
public class MenuManager {
    
    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static MenuManager instance;
    
    private static final String DOCUMENTS_MENU = "documents";    
    private static final String MRUFILES_MENU = "MRUFiles";
    
    private JMenu documentsMenu = null;
    private JMenu mruFilesMenu = null;
    
    /**
     * Retrives the single instance of the <code>MenuManager</code>
     * @return MenuManager the single instance of the object
     */
    public static synchronized MenuManager getInstance() {
        if (instance == null){
            instance = new MenuManager();
        }
         
        return instance;
    }
    
    /**
     * Constructs a new MenuManager object
     */
    private MenuManager(){
        // Document events update the MRU menu only after getInstance has been called at least
        // once, because this listener is registered here.
        DocumentHandler docHandler = new DocumentHandler();
        DocumentManager.getInstance().addDocumentListener(docHandler);
    }    
    
    /**
     * Retrieves the main menu bar
     * @return JMenuBar
     */
    public JMenuBar getMainMenuBar(){
        return WindowManager.getInstance().getApplicationFrame().getJMenuBar();
    }   
        
    /**
     * Retrieves the MRU file list menu
     * @return JMenu
     */
    public JMenu getMRUFilesMenu(){        
        // The lookup result is cached only when found. A missing menu yields null and is searched
        // again on the next call. A match that is not a JMenu throws ClassCastException.
        if (mruFilesMenu == null){
            mruFilesMenu = (JMenu) getMenuItem(this.MRUFILES_MENU);
        }        
        return mruFilesMenu;
    }    
    
    /**
     * Retrieves the documents menu
     * @return JMenu
     */
    public JMenu getDocumentsMenu() {
        if (documentsMenu == null) {
            documentsMenu = (JMenu) getMenuItem(this.DOCUMENTS_MENU);
        }
        return documentsMenu;
    }    
    
    /**
     * Returns JMenuItem of the documents menu description
     * of the given SVGDocument
     * @param document for the menu
     * @return JMenuItem, null if the menu description not found
     */
    public JMenuItem getDocumentMenuItem(SVGDocument document){
        JMenuItem menuItem = null;
        JMenu menu = this.getDocumentsMenu();
        // Each item's action must hold the document under "document_key". Documents are matched by
        // reference, not equals, and the first match wins.
        MenuElement[] elements = menu.getPopupMenu().getSubElements();
        
        // search for matching document
        SVGDocument documentFromMenu = null;
        for(int i = 0; i < elements.length; i++) {    
            if ((elements[i] instanceof JMenuItem) == false) {
                continue;                
            }
                        
            JMenuItem _menuItem = (JMenuItem) elements[i];
            // get the document associated with this _menuItem
            documentFromMenu = (SVGDocument)_menuItem.getAction().getValue("document_key");
            
            if (documentFromMenu == document) {
                menuItem = _menuItem;
                break;
            }
        }
        
        return menuItem;
    }
    
    /**
     * Retieves menu item from the main menubar.
     * This method takes the "actionCommand" property of the menu.
     * @param actionCommand of the menu item
     * @return JMenuItem or null if menu item not found
     */
    public JMenuItem getMenuItem(String actionCommand) {        
        return searchMenuItem(getMainMenuBar().getSubElements(), actionCommand);        
    }
    
    /** Recursively search menu item from the given menu element
     */
    private JMenuItem searchMenuItem(MenuElement[] menuElements, String actionCommand) {
        JMenuItem menu = null;

        for(int i = 0; i < menuElements.length; i++) {    
            MenuElement element = menuElements[i];

            // Depth-first search where the first match wins. A JMenu can match itself before its
            // children are searched. A JPopupMenu is not a JMenuItem, so only its children are
            // checked.
            if ((element instanceof JMenu) || (element instanceof JPopupMenu)) {               
                if (element instanceof JMenuItem) {
                    JMenuItem _menu = (JMenuItem) element;
                    if (actionCommand.equals(_menu.getActionCommand())) {
                        return _menu;
                    }
                }

                JMenuItem _menu = searchMenuItem(element.getSubElements(), actionCommand);
                if (_menu != null) {
                    return _menu;
                }
            } else if (element instanceof JMenuItem){
                JMenuItem _menu = (JMenuItem) element;
                if (actionCommand.equals(_menu.getActionCommand())) {
                    return _menu;
                }
            }
        }
        return menu;
    }


    /**
     * Inner class the document listener
     */
    private class DocumentHandler extends DocumentAdapter {

        public void documentOpened(DocumentEvent documentEvent) {            
            DocumentManager dm = DocumentManager.getInstance();
            String filename = dm.getDocumentFilename(documentEvent.getSVGDocument());
            
            // Documents without a file name (never saved) are not added to the MRU list.
            if (filename == null) {
                return;
            }                        
            
            ActionManager am = ActionManager.getInstance();
            // The action key combines the MRU menu name with the file name, so the same file
            // always maps to the same key.
            Action action = am.createAction(MRUFILES_MENU + filename);              
            action.putValue(Action.NAME, filename);
            
            Icon icon = null;
            MenuManager menuManager = MenuManager.getInstance();

            // find the menu
            JMenu mruFileMenu = menuManager.getMRUFilesMenu();
            
            // search for matching mru menu item
            JMenuItem mruMenuItem = null;            
            String actionCommand = MRUFILES_MENU + filename;
            JMenuItem menuItem = menuManager.searchMenuItem(mruFileMenu.getPopupMenu().getSubElements(), actionCommand);

            // An existing entry for the file is removed first, so reopening a file moves it to the
            // top instead of duplicating it.
            if (menuItem != null) {
                mruFileMenu.remove(menuItem);
            }
            
            // add the new menu item  
            mruFileMenu.add(new JMenuItem(action), 0);
            
            // make sure that the menu isn't too large
            int maxMruFiles = 9;
            // At most 9 entries are kept, trimmed from the bottom (oldest). For example, 10 items
            // lose the one at index 9.
            while (mruFileMenu.getMenuComponentCount() > maxMruFiles) {
                mruFileMenu.remove(maxMruFiles);
            }
            
            // now save the mru files to the preferences
            List mruFileList = new ArrayList(maxMruFiles);
            // Entries are stored newest first, in menu order. Every component in the menu must be
            // a JMenuItem with an action, or this loop throws.
            for (int i = 0; i < mruFileMenu.getMenuComponentCount(); i++) {
                JMenuItem item = (JMenuItem) mruFileMenu.getMenuComponent(i);
                mruFileList.add(item.getAction().getValue(Action.NAME));
            }

            MRUFilesPreferences mruFilesPrefs = MRUFilesPreferences.getInstance();
            mruFilesPrefs.setMRUFileList(mruFileList);
            mruFilesPrefs.save();            
        }
        
        /**
         * Saving also moves the file to the top of the MRU list, and a save under a new name adds
         * that name.
         */
        public void documentSaved(DocumentEvent documentEvent) {
            // handle like file has just been opened
            documentOpened(documentEvent);
        }
    }
}
