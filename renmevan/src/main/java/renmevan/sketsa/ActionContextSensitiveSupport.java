/*
 * Turns a fixed set of actions from ActionManager on or off depending on whether any document is
 * open. init disables all of them and then registers a listener with DocumentManager. Each map key
 * must already be present, because a missing key adds null and the cast-and-setEnabled loop would
 * then throw a NullPointerException. An opened document enables every action, and a close disables
 * them only when no documents remain. Activation, modification, replacement and saving change
 * nothing.
 */
package renmevan.sketsa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import renmevan.sketsa.event.DocumentAdapter;
import renmevan.sketsa.event.DocumentEvent;

/**
 *  This class used for updating GUI component state in response to action
 *  changes
 */
public class ActionContextSensitiveSupport {
	
	/**
	 * Stays null until init runs; init and the listener both walk it in the order the actions were
	 * added.
	 */
	List documentContextList;

	public void init() {
		initActionContextSensitive();
		
		DocumentHandler documentHandler = new DocumentHandler(); 
		DocumentManager documentManager = DocumentManager.getInstance();
		// The listener is added only after every action has been disabled, so the initial state is
		// always all off.
		documentManager.addDocumentListener(documentHandler);
	}
	
	private void initActionContextSensitive() {
		ActionManager actionManager = ActionManager.getInstance();
		Map actionMap = actionManager.getActionMap();
		
		documentContextList = new ArrayList();
		documentContextList.add(actionMap.get("save"));
		documentContextList.add(actionMap.get("save_as"));
		documentContextList.add(actionMap.get("close"));
		documentContextList.add(actionMap.get("export"));
		
		documentContextList.add(actionMap.get("undo"));
		documentContextList.add(actionMap.get("redo"));
		documentContextList.add(actionMap.get("cut"));
		documentContextList.add(actionMap.get("copy"));
		documentContextList.add(actionMap.get("paste"));
		documentContextList.add(actionMap.get("delete"));
		
		documentContextList.add(actionMap.get("show_grid"));
		documentContextList.add(actionMap.get("show_ruler"));
		documentContextList.add(actionMap.get("refresh"));
		documentContextList.add(actionMap.get("zoom_in"));
		documentContextList.add(actionMap.get("zoom_out"));
		documentContextList.add(actionMap.get("zoom"));
		
		documentContextList.add(actionMap.get("insert_image"));
		documentContextList.add(actionMap.get("transform"));
		documentContextList.add(actionMap.get("arrange"));
		documentContextList.add(actionMap.get("group"));
		documentContextList.add(actionMap.get("ungroup"));
		documentContextList.add(actionMap.get("convert_to_path"));
		
		documentContextList.add(actionMap.get("preview"));
		documentContextList.add(actionMap.get("duplicate_id_finder"));
		documentContextList.add(actionMap.get("dom_editor"));
		documentContextList.add(actionMap.get("source_editor"));
		
		for (int i=0; i< documentContextList.size(); i++) {
			Action action = (Action)documentContextList.get(i);
			action.setEnabled(false);
		}
	}

	private class DocumentHandler extends DocumentAdapter {
		
		public void documentActivated(DocumentEvent e) {
		}
		
		public void documentClosed(DocumentEvent e) {
			
			DocumentManager documentManager = DocumentManager.getInstance();
			int docCount = documentManager.getOpenedDocumentCount();
			// Closing one of several open documents leaves every action enabled.
			if (docCount < 1) {
				for (int i = 0; i < documentContextList.size(); i++) {
					Action action = (Action) documentContextList.get(i);
					action.setEnabled(false);
				}
			}
		}

		public void documentModified(DocumentEvent e) {
		}

		public void documentOpened(DocumentEvent e) {
			// Enables all actions on every open, whatever the current document count.
			for (int i=0; i< documentContextList.size(); i++) {
				Action action = (Action)documentContextList.get(i);
				action.setEnabled(true);
			}
		}

		public void documentReplaced(DocumentEvent e) {
		}

		public void documentSaved(DocumentEvent e) {
		}
	}

}
