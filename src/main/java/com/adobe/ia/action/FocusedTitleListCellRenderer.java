/*
 * Renders list rows the way the default renderer does, and also sets each row's tooltip to its
 * value's text.
 */
package com.adobe.ia.action;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders each website name as a list row and gives the row the name as its tooltip, so a name
 * too long for the list can still be read.
 */
public class FocusedTitleListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The superclass call sets the text, colors and focus border on this same label, so this
		// is what is returned; String.valueOf turns a null value into "null".
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setToolTipText(String.valueOf(value));
		return this;
	}
}
