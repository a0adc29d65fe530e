/*
 * Builds the top area shared by the lockdown installer's custom code panels: a read-only, wrapping
 * text area inside a bordered scroll pane, placed at the panel's north. Subclasses set
 * GeneralPrompt, GeneralTitle, sTitle and DefaultHeight, then call setupUI, which reads those
 * fields. The doneInit flag makes the build run once per instance. Subclasses then add their own
 * content to the center and override okToContinue.
 */
package com.adobe.ia.action;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class BasePanel extends CustomCodePanel {

	String GeneralPrompt = "General.Base.Prompt";
	String GeneralTitle = "General.Base.Title";
	int DefaultHeight = 100;
	GUIAccess gui = null;
	String sTitle = "";
	boolean doneInit = false;
	float[] hsbvals;

	JTextArea topLabel = null;
	JScrollPane topScroller = null;

	/**
	 * Returns defaultValue whenever the proxy yields null or an empty string for the key.
	 */
	public String getValue(String ALookup, String defaultValue) {
		String translation = customCodePanelProxy.getValue(ALookup);

		if (translation == null || translation.equals(""))
			translation = defaultValue;

		return translation;
	}

	public boolean setupUI(CustomCodePanelProxy panelProxy) {
		String prompt;

		// On repeat calls the whole build is skipped, so components are not added twice and later
		// field changes are ignored here.
		if (!doneInit) {
			gui = (GUIAccess) panelProxy.getService(GUIAccess.class);
			gui.setNextButtonEnabled(false);
			String loc = (String) panelProxy.getVariable("$INSTALLER_LOCALE$");
			// With word wrap off for Japanese and Korean, lines break at any character instead of
			// only at spaces; loc must not be null.
			boolean DoWordWrap = !(loc.equalsIgnoreCase("ja") || loc.equalsIgnoreCase("ko"));

			doneInit = true;

			setLayout(new BorderLayout());

			// Project Title
			sTitle = GeneralTitle;

			if (sTitle != null && sTitle.equals("")) {
			}

			// Get Prompt String Value
			prompt = panelProxy.getValue(GeneralPrompt);
			// The prompt is first resolved as a lookup key, then installer variables inside it are
			// substituted.
			prompt = panelProxy.substitute(prompt);

			// Create scrolling textarea for the prompt
			// ---------------------------------------

			// Create line border
			hsbvals = Color.RGBtoHSB(103, 101, 98, null);
			EmptyBorder emptyB = new EmptyBorder(1, 1, 0, 0);
			LineBorder lineB = new LineBorder(Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]));
			CompoundBorder compoundBorder = new CompoundBorder(emptyB, lineB);

			topLabel = new JTextArea(prompt);
			topLabel.setLineWrap(true);
			topLabel.setWrapStyleWord(DoWordWrap);
			topLabel.setEditable(false);
			// The area is disabled so it can't be edited or focused, and its disabled text color
			// is set to black so it doesn't render grey.
			topLabel.setEnabled(false);
			topLabel.setDisabledTextColor(Color.black);
			topLabel.setFont(new Font("SansSerif", 0, 12));
			topLabel.setBackground(new Color(255, 255, 255));

			topScroller = new JScrollPane(topLabel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			// Add the label and align text to top
			// ----------------------------------
			topScroller.setBackground(Color.white);
			topScroller.setBorder(new CompoundBorder(compoundBorder, new EmptyBorder(4, 3, 4, 4)));
			topScroller.setBorder(new CompoundBorder(compoundBorder, null));
			// Width is fixed at 370, and height comes from DefaultHeight, which subclasses set
			// before calling setupUI.
			topScroller.setPreferredSize(new Dimension(370, DefaultHeight));
			add("North", topScroller);
		}
		return true;
	}

	public boolean okToContinue() {
		return true;
	}

	public String getTitle() {
		return sTitle;
	}
}
