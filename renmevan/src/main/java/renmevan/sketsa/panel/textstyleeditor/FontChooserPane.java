/*
 * Lets the user edit an ordered list of font sets, where each set is an ordered list of font
 * family names. The caller's list of lists is shown in the bottom list, one comma-joined string
 * per set. Selecting a row splits its string into the chosen-fonts list, and adding or removing a
 * font there writes the row string back. The available list holds installed families plus generic
 * keywords, and selecting one copies it into a text field that the add button reads.
 * generateFontSetList parses the rows back into lists, and showDialog wraps the panel in an
 * OK/Cancel dialog that can copy the result into the caller's list.
 */
package renmevan.sketsa.panel.textstyleeditor;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontChooserPane extends javax.swing.JPanel {
    /**
     * Loaded once, when the class is initialised. It supplies only the button tooltips, and
     * getString throws MissingResourceException for an absent key.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.panel.textstyleeditor.FontChooserPane");
    /**
     * Each element is cast to List in loadFontSetList; null means the panel starts with no font
     * sets. The panel only reads this list, and showDialog writes the result into the caller's
     * list separately.
     */
    private List fontSetListData;

    /** Creates new form FontChooserPane */
    public FontChooserPane() {
        this(null);
    }

    public FontChooserPane(List fontSetListData) {
        super();
        this.fontSetListData = fontSetListData;
        // initComponents must run first because it creates the lists and buttons that
        // initCustomComponents installs models and listeners on; the other order would dereference
        // null fields.
        initComponents();
        initCustomComponents();
    }
    
    private void initCustomComponents()
    {
        // Every other method casts getModel() back to DefaultListModel, so these three models must
        // stay DefaultListModel or those casts fail with ClassCastException.
        DefaultListModel model1 = new DefaultListModel();
        DefaultListModel model2 = new DefaultListModel();
        DefaultListModel model3 = new DefaultListModel();
        
        availableFontList.setModel(model1);
        choosenFontList.setModel(model2);
        fontSetList.setModel(model3);
        
        availableFontList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                availableFontListValueChanged(evt);
            }
        });
        
        choosenFontList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                choosenFontListValueChanged(evt);
            }
        });
        
        fontSetList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                fontSetListValueChanged(evt);
            }
        });
        
        
        addChoosenFontButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addChoosenFontButtonActionPerformed(evt);
            }
        });
        
        removeChoosenFontButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeChoosenFontButtonActionPerformed(evt);
            }
        });
        
        addFontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addFontSetButtonActionPerformed(evt);
            }
        });
        
        removeFontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeFontSetButtonActionPerformed(evt);
            }
        });
        
        moveUpFontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveUpFontSetButtonActionPerformed(evt);
            }
        });
        
        moveDownFontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveDownFontSetButtonActionPerformed(evt);
            }
        });
        
        // Rows are loaded before anything is selected, so the selection at the end of this method
        // has data to show.
        refreshAvailableFontList();
        loadFontSetList();
        
        // Neither top list has a selection yet, so both arrow buttons start disabled; the
        // selection listeners enable them later. The three font set buttons are set only in
        // fontSetListValueChanged, and their handlers return early when no row is selected.
        addChoosenFontButton.setEnabled(false);
        removeChoosenFontButton.setEnabled(false);
        
        if (model3.size() > 0) {
            // This fires fontSetListValueChanged, which fills the chosen list from row 0 and
            // enables the row buttons.
            fontSetList.setSelectedIndex(0);    // automatically select the first one
        }
    }
    
    
    /**
     * Each inner list becomes one row through listToString; for example [Arial, serif] becomes
     * "Arial, serif", and an empty inner list becomes a single space.
     */
    private void loadFontSetList()
    {
        DefaultListModel model = (DefaultListModel)fontSetList.getModel();
        model.clear();
        if (fontSetListData != null) {
            for (int i = 0; i < fontSetListData.size(); i++) {
                List list = (List)fontSetListData.get(i);
                String item = listToString(list);
                model.addElement(item);
            }
        }
    }

    /**
     * Public, so it can be re-run; it clears and refills the model each time. Installed families
     * come first, in the order the environment returns them, and the five generic names follow.
     */
    public void refreshAvailableFontList()
    {
        DefaultListModel model = (DefaultListModel)availableFontList.getModel();
        model.clear();
        
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fonts = environment.getAvailableFontFamilyNames();
        // The model was just cleared, so inserting at K, which equals the current size, simply
        // appends in array order.
        for(int K = 0; K < fonts.length; K++)
        model.add(K, fonts[K] );
        
        // The generic family keywords are listed even though they are not installed family names,
        // so they can be placed into a set, typically as a fallback at its end.
        model.addElement("serif");
        model.addElement("sans-serif");
        model.addElement("monospace");
        model.addElement("cursive");
        model.addElement("fantasy");
    }
    
    /**
     * Rewrites the selected row from the chosen list, which keeps the row string in step with the
     * list after every add or remove; for example chosen [Arial, Dialog] stores "Arial, Dialog".
     * It does nothing when no row is selected.
     */
    private void updateFontSetFromChoosenFontList()
    {
        int index = fontSetList.getSelectedIndex();
        if (index < 0) { 
            return;
        }
        
        ListModel model1 = choosenFontList.getModel();
        List list = new ArrayList();
        for (int i = 0; i < model1.getSize(); i++) {
            list.add(model1.getElementAt(i));
        }
        
        String text = listToString(list);
        DefaultListModel model2 = (DefaultListModel)fontSetList.getModel();
        model2.set(index, text);
    }
    
    /**
     * Splits on commas, trims each piece and drops empty pieces; for example " Arial , ,serif"
     * gives [Arial, serif] and " " gives an empty list. A font name that contains a comma would
     * therefore be split in two.
     */
    private List stringToList(String text)
    {
        List list = new ArrayList();
        StringTokenizer st = new StringTokenizer(text, ",");
        while(st.hasMoreTokens()) {
            String str = st.nextToken().trim();
            if (str.length() > 0) {
                list.add(str);
            }
        }
        return list;
    }
    
    /**
     * Inverse of stringToList. Each element is prefixed with ", " and the first two characters are
     * then deleted, so [A, B] builds ", A, B" and returns "A, B".
     */
    private String listToString(List list)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            // Elements are appended through their toString, so a non-String element is stored as
            // its text.
            text.append(new StringBuffer().append(", ").append(obj).toString());
        }
        
        if (text.length() > 0) {
            text.delete(0, 2);
        } else {
            // An empty list is encoded as a single space; stringToList turns that back into an
            // empty list, so empty sets survive the round trip.
            text.append(" ");
        }
        return text.toString();
    }
    
    /**
     * Parses each row back into a new list of names. Rows that parse to nothing, such as a freshly
     * added row that was never filled, are left out, so the result can hold fewer sets than there
     * are rows.
     */
    public List generateFontSetList()
    {
        List fontSetList = new ArrayList();
        ListModel model = this.fontSetList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            // The local variable fontSetList shadows the field, so the JList has to be reached
            // through this.
            List list = stringToList((String)this.fontSetList.getModel().getElementAt(i));
            if (list.size() > 0) {  // do not add empty font item
                fontSetList.add(list);
            }
        }
        return fontSetList;
    }
    
    /**
     * Returns the JOptionPane result: OK_OPTION, CANCEL_OPTION, or CLOSED_OPTION if the window is
     * closed. The caller's list is changed only on OK when updateFontSetList is true; in that case
     * it must support clear and add and must be non-null.
     */
    public static int showDialog(java.awt.Component parentComponent, List fontSetList, boolean updateFontSetList)
    {
        FontChooserPane fc = new FontChooserPane(fontSetList);
        int option = JOptionPane.showConfirmDialog(parentComponent, fc, "Font Chooser", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (option == JOptionPane.OK_OPTION) {
            if (updateFontSetList) {
                List list = fc.generateFontSetList();
                // Refilled in place rather than replaced, so any code holding a reference to the
                // caller's list sees the new sets.
                fontSetList.clear();
                for (int i = 0; i < list.size(); i++) {
                    fontSetList.add(list.get(i));
                }
            }
        }
        return option;
    }
    
    /**
     * Intermediate events while a selection is still changing are ignored. The selected name is
     * copied into the text field, which the add button reads. Add is enabled unless the chosen
     * list already holds the same name ignoring case; for example a chosen "Serif" keeps add
     * disabled when "serif" is selected.
     */
    private void availableFontListValueChanged(ListSelectionEvent evt)
    {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        
        int index = availableFontList.getSelectedIndex();
        if (index < 0) {
            addChoosenFontButton.setEnabled(false);
            return;
        }
        addChoosenFontButton.setEnabled(true);
        
        // The add button takes the field's text rather than the list selection, so any edit to the
        // field after selecting is what gets added.
        String name = (String)availableFontList.getModel().getElementAt(index);
        availableFontField.setText(name);
        
        ListModel model = choosenFontList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            String item = (String)model.getElementAt(i);
            if (name.equalsIgnoreCase(item)) {
                addChoosenFontButton.setEnabled(false);
                break;
            }
        }
    }
    
    /**
     * Enables remove exactly when a chosen font is selected, and disables it otherwise.
     */
    private void choosenFontListValueChanged(ListSelectionEvent evt)
    {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        
        int index = choosenFontList.getSelectedIndex();
        
        if (index < 0) {
            removeChoosenFontButton.setEnabled(false);
            return;
        }
        removeChoosenFontButton.setEnabled(true);
    }
    
    /**
     * The row buttons are enabled only while a row is selected, and the chosen list is then
     * rebuilt from that row's string. With no selection the chosen list is emptied, so it never
     * shows fonts that belong to no row.
     */
    private void fontSetListValueChanged(ListSelectionEvent evt)
    {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        
        DefaultListModel model = (DefaultListModel)choosenFontList.getModel();
        int index = fontSetList.getSelectedIndex();
        if (index < 0) {
            model.clear();
            removeFontSetButton.setEnabled(false);
            moveUpFontSetButton.setEnabled(false);
            moveDownFontSetButton.setEnabled(false);
            return;
        }
        removeFontSetButton.setEnabled(true);
        moveUpFontSetButton.setEnabled(true);
        moveDownFontSetButton.setEnabled(true);
        
        // Cleared before refilling so fonts from the previously selected row are not merged with
        // this row's fonts.
        model.clear();
        List list = stringToList((String)fontSetList.getModel().getElementAt(index));
        for (int i = 0; i < list.size(); i++) {
            model.addElement(list.get(i));
        }
    }

    /**
     * Appends the trimmed field text to the chosen list and stores it in the selected row. The
     * duplicate check is done in availableFontListValueChanged, not here. Add is then disabled
     * until the available list selection changes again, so one click cannot add the same name
     * twice.
     */
    private void addChoosenFontButtonActionPerformed(ActionEvent evt)
    {
        String text = availableFontField.getText().trim();
        if (text.length() <= 0) { // empty text of available value
            return;
        }
        
        // Without a selected row, updateFontSetFromChoosenFontList would return early, and the
        // font would appear in the chosen list without being stored in any set.
        if (fontSetList.getSelectedIndex() < 0) { // no font set row to store the font in
            return;
        }
        
        DefaultListModel model = (DefaultListModel)choosenFontList.getModel();
        model.addElement(text);
        updateFontSetFromChoosenFontList();
        addChoosenFontButton.setEnabled(false);
    }
    
    /**
     * Removes the selected chosen font and moves the selection to a neighbour. For example, with 3
     * items, removing index 2 leaves size 2, so index equals size and index 1 is selected;
     * removing index 0 selects the item that moved into position 0. Removing the only item leaves
     * nothing selected.
     */
    private void removeChoosenFontButtonActionPerformed(ActionEvent evt)
    {
        int index = choosenFontList.getSelectedIndex();
        if (index < 0) {
            return; // do nothing
        }
        
        DefaultListModel model = (DefaultListModel)choosenFontList.getModel();
        model.remove(index);
        int size = model.size();
        if ((index == size) && (size > 0)) {
            choosenFontList.setSelectedIndex(index - 1);
        } else if ((index < size) && (size > 0)) {
            choosenFontList.setSelectedIndex(index);
        }
        // Stores the shortened list in the selected row, so the change is not lost when another
        // row is selected.
        updateFontSetFromChoosenFontList();
    }
    
    /**
     * Appends a row holding the single-space encoding of an empty set and selects it. That
     * selection fires fontSetListValueChanged, which empties the chosen list so fonts can be added
     * to the new row.
     */
    private void addFontSetButtonActionPerformed(ActionEvent evt)
    {
        DefaultListModel model = (DefaultListModel)fontSetList.getModel();
        model.addElement(" ");
        int index = model.getSize() - 1;
        fontSetList.setSelectedIndex(index);
    }
    
    /**
     * Uses the same neighbour rule as removing a chosen font; for example rows [A, B, C] with C
     * removed select B. If no rows remain, nothing is selected.
     */
    private void removeFontSetButtonActionPerformed(ActionEvent evt)
    {
        int index = fontSetList.getSelectedIndex();
        if (index < 0) {
            return;     // empty selection, do nothing
        }
        DefaultListModel model = (DefaultListModel)fontSetList.getModel();
        model.remove(index);
        
        int size = model.size();
        // Selecting another row fires fontSetListValueChanged, which reloads the chosen list from
        // that row.
        if ((index == size) && (size > 0)) {
            fontSetList.setSelectedIndex(index - 1);
        } else if ((index < size) && (size > 0)) {
            fontSetList.setSelectedIndex(index);
        }
    }
    
    /**
     * Moves the selected row up by removing it and reinserting it one place earlier, then
     * reselects it; for example [A, B, C] with index 2 selected becomes [A, C, B] with index 1
     * selected.
     */
    private void moveUpFontSetButtonActionPerformed(ActionEvent evt)
    {
        int index = fontSetList.getSelectedIndex();
        if (index <= 0) {
            return;     // empty selection or already first item, do nothing
        }
        
        DefaultListModel model = (DefaultListModel)fontSetList.getModel();
        Object obj = model.remove(index);
        // The row is reinserted as the same object taken from remove, so its string is unchanged.
        model.add(index - 1, obj);
        fontSetList.setSelectedIndex(index - 1);
    }
    
    /**
     * The mirror of moving up; for example [A, B, C] with index 0 selected becomes [B, A, C] with
     * index 1 selected. The guard compares against size minus 1 so the last row, which has nowhere
     * to go, is skipped.
     */
    private void moveDownFontSetButtonActionPerformed(ActionEvent evt)
    {
        int index = fontSetList.getSelectedIndex();
        
        DefaultListModel model = (DefaultListModel)fontSetList.getModel();
        if ((index < 0) || (index >= model.size() - 1)) {
            return; // empty selection or already last item, do nothing
        }
        Object obj = model.remove(index);
        model.add(index + 1, obj);
        fontSetList.setSelectedIndex(index + 1);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds two halves inside jPanel1, each with vertical weight 0.5. The top grid has the
        // chosen list in column 0 spanning rows 1 and 2, the arrow toolbar in column 1, and the
        // field in row 1 above the available list in row 2 of column 2. The bottom holds the label
        // and row toolbar above the font set list.
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        choosenFontList = new javax.swing.JList();
        jScrollPane3 = new javax.swing.JScrollPane();
        availableFontList = new javax.swing.JList();
        availableFontField = new javax.swing.JTextField();
        jToolBar1 = new javax.swing.JToolBar();
        addChoosenFontButton = new javax.swing.JButton();
        removeChoosenFontButton = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        jToolBar2 = new javax.swing.JToolBar();
        addFontSetButton = new javax.swing.JButton();
        removeFontSetButton = new javax.swing.JButton();
        moveUpFontSetButton = new javax.swing.JButton();
        moveDownFontSetButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        fontSetList = new javax.swing.JList();

        setLayout(new java.awt.GridBagLayout());

        // The preferred size also sets the size of the dialog that showDialog opens.
        setPreferredSize(new java.awt.Dimension(400, 320));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel4.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Choosen Fonts");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        jPanel4.add(jLabel1, gridBagConstraints);

        jLabel2.setText("Available Fonts");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        jPanel4.add(jLabel2, gridBagConstraints);

        // Every handler relies on getSelectedIndex, which reports a single row, so all three lists
        // use single selection.
        choosenFontList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(choosenFontList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        jPanel4.add(jScrollPane2, gridBagConstraints);

        availableFontList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane3.setViewportView(availableFontList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel4.add(jScrollPane3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(availableFontField, gridBagConstraints);

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);
        // Icons and tooltips are loaded from the classpath and the resource bundle while the panel
        // is being built.
        addChoosenFontButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/textstyleeditor/add_left.png")));
        addChoosenFontButton.setToolTipText(RESOURCE_BUNDLE.getString("addChoosenFontList.tooltip"));
        addChoosenFontButton.setFocusPainted(false);
        addChoosenFontButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jToolBar1.add(addChoosenFontButton);

        // The left-arrow icon on add moves a name from the available list on the right to the
        // chosen list on the left; remove shows the right arrow.
        removeChoosenFontButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/textstyleeditor/add_right.png")));
        removeChoosenFontButton.setToolTipText(RESOURCE_BUNDLE.getString("removeChoosenFontList.tooltup"));
        removeChoosenFontButton.setFocusPainted(false);
        removeChoosenFontButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jToolBar1.add(removeChoosenFontButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        jPanel4.add(jToolBar1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        jPanel1.add(jPanel4, gridBagConstraints);

        jPanel6.setLayout(new java.awt.GridBagLayout());

        jPanel3.setLayout(new java.awt.GridBagLayout());

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel3.setText("Font Set List");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel3.add(jLabel3, gridBagConstraints);

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);
        addFontSetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/textstyleeditor/add.png")));
        addFontSetButton.setToolTipText(RESOURCE_BUNDLE.getString("addFontSet.tooltip"));
        addFontSetButton.setFocusPainted(false);
        addFontSetButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar2.add(addFontSetButton);

        removeFontSetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/textstyleeditor/remove.png")));
        removeFontSetButton.setToolTipText(RESOURCE_BUNDLE.getString("removeFontSet.tooltip"));
        removeFontSetButton.setFocusPainted(false);
        removeFontSetButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar2.add(removeFontSetButton);

        moveUpFontSetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/textstyleeditor/up.png")));
        moveUpFontSetButton.setToolTipText(RESOURCE_BUNDLE.getString("moveUpFontSet.tooltip"));
        moveUpFontSetButton.setFocusPainted(false);
        moveUpFontSetButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar2.add(moveUpFontSetButton);

        moveDownFontSetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/textstyleeditor/down.png")));
        moveDownFontSetButton.setToolTipText(RESOURCE_BUNDLE.getString("moveDownFontSet.tooltip"));
        moveDownFontSetButton.setFocusPainted(false);
        moveDownFontSetButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar2.add(moveDownFontSetButton);

        jPanel3.add(jToolBar2, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel6.add(jPanel3, gridBagConstraints);

        fontSetList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(fontSetList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel6.add(jScrollPane1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel1.add(jPanel6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);

    }//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addChoosenFontButton;
    private javax.swing.JButton addFontSetButton;
    /**
     * Holds the name the add button appends, filled by selecting in the available list.
     */
    private javax.swing.JTextField availableFontField;
    private javax.swing.JList availableFontList;
    /**
     * Always shows the contents of the selected font set row, one font per item.
     */
    private javax.swing.JList choosenFontList;
    /**
     * Each row is a comma-joined font set string, as produced by listToString.
     */
    private javax.swing.JList fontSetList;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToolBar jToolBar2;
    private javax.swing.JButton moveDownFontSetButton;
    private javax.swing.JButton moveUpFontSetButton;
    private javax.swing.JButton removeChoosenFontButton;
    private javax.swing.JButton removeFontSetButton;
    // End of variables declaration//GEN-END:variables
    
}
