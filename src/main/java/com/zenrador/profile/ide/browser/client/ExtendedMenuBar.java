/*
 * Keeps a menu bar as a short list of unique entries. addItem skips text that is already present
 * and, once the cap is reached, drops the oldest item before adding. contains, removeFirst and
 * removeLast walk the list from getItems to find the item to match or remove.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;

import java.util.Iterator;
import java.util.List;

public class ExtendedMenuBar extends MenuBar {
	
	 /**
	  * Cap checked by addItem: with 10 items, adding an eleventh new text removes the first one,
	  * so the count stays at 10.
	  */
	 private int maxSize = 10;
	
	public ExtendedMenuBar(boolean vertical){
		super(vertical);
	}
	
	public boolean contains(String text) {
		List menuItems = getItems();
		Iterator iterator = menuItems.iterator();
		MenuItem menuItem = null;
		while (iterator.hasNext()) {
			menuItem = (MenuItem) iterator.next();
			// Exact, case-sensitive match on each item's text.
			if (menuItem.getText().equals(text))
				return true;
		}
		return false;
	}

	public void removeLast() {
		List menuItems = getItems();
		Iterator iterator = menuItems.iterator();
		MenuItem menuItem = null;
		// Walks to the end so that menuItem holds the last item when the loop exits.
		while (iterator.hasNext()) {
			menuItem = (MenuItem) iterator.next();
		}
		removeItem(menuItem);
	}
	
	public void removeFirst() {
		List menuItems = getItems();
		Iterator iterator = menuItems.iterator();
		MenuItem menuItem = null;
		if (iterator.hasNext()) {
			menuItem = (MenuItem) iterator.next();
			removeItem(menuItem);
		}
	}
	
	/**
	 * Returns null instead of a new item when the text is already listed, and leaves the menu
	 * unchanged.
	 */
	public MenuItem addItem(String text, Command cmd) {
		if (contains(text))
			return null;
		if (getItems().size() >= maxSize)
			removeFirst();
		return super.addItem(text, cmd);
	}
}
