/*
 * Shows one titled box for each website in StaticVars.IIS_WEBSITES_TO_LOCKDOWN, with a disabled
 * text field holding that website's webroot from StaticVars.allWebroots, stacked in a scrollable
 * column. setupUI fills $INSTANCE_LIST$ if it is empty, sets the prompt and title, runs
 * BasePanel's setup, and builds the rows only on the first call. It keeps one text field per
 * website, in the same order as the website list. okToContinue reads the fields back by index into
 * a new map that replaces allWebroots, and sets $WEBROOT_NAME$ for each website in turn.
 */
package com.adobe.ia.action;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class IISWebsiteWebrootPanel extends BasePanel implements ItemListener {

	GridBagLayout gb;
	GridBagConstraints c;
	Panel bottompanel = null;
	CustomCodePanelProxy panelProxy = null;

	// Arraylist of text box for the webroot of each website
	ArrayList<JTextField> webrootNameInput;
	/**
	 * The scroll pane wraps the column of website boxes and shows a vertical bar only when the
	 * boxes overflow.
	 */
	JScrollPane scrollPane;

	String panelMessage = Constants.WEBROOT_MESSAGE;
	String panelTitle = Constants.WEBROOT_MESSAGE;

	GUIAccess gui = null;

	/**
	 * The left column gets no left inset and the right column gets no right inset; both have 5
	 * pixels on every other side.
	 */
	private static final Insets WEST_INSETS = new Insets(5, 0, 5, 5);
	private static final Insets EAST_INSETS = new Insets(5, 5, 5, 0);

	@Override
	public boolean setupUI(CustomCodePanelProxy panelProxy) {

		this.panelProxy = panelProxy;
		// retrieving the selected instances from the $UPDABLE_INSTANCES$ variable set
		// in the panel file
		String updatableInstances = this.panelProxy.substitute("$UPDABLE_INSTANCES$");

		// setting the $INSTANCE_LIST$ variable with the checked instances list from
		// panel
		String instFromPrewindow = this.panelProxy.substitute("$INSTANCE_LIST$");
		if (instFromPrewindow.isEmpty()) {
			this.panelProxy.setVariable("$INSTANCE_LIST$", updatableInstances);
		}

		gui = (GUIAccess) panelProxy.getService(GUIAccess.class);

		// setting the panel title
		DefaultHeight = 100;
		GeneralPrompt = panelMessage;
		super.GeneralTitle = panelTitle;
		// BasePanel.setupUI copies GeneralTitle into sTitle on its first run, so the title becomes
		// WEBSERVER_WEBROOT then; this assignment lasts only on later calls, when the base build
		// is skipped.
		super.sTitle = GeneralTitle;
		super.GeneralTitle = Constants.WEBSERVER_WEBROOT;
		/* base panel setup */
		super.setupUI(panelProxy);
		gb = new GridBagLayout();
		c = new GridBagConstraints();

		/* THIS SECTION CREATES A PANEL */

		c.anchor = GridBagConstraints.WEST;

		c.gridheight = -1;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.2;
		c.weightx = 0.3;

		// A repeat call only shows the existing rows again; they are not rebuilt from the current
		// website list.
		if (bottompanel != null) {
			bottompanel.setVisible(true);
			return true;
		}

		bottompanel = new Panel(gb);
		bottompanel.setVisible(true);
		bottompanel.setLayout(new GridBagLayout());
		add("Center", bottompanel);
		// Index i of this list matches index i of IIS_WEBSITES_TO_LOCKDOWN, and okToContinue
		// relies on that pairing.
		webrootNameInput = new ArrayList<>();

		JPanel webrootPanelOutside = new JPanel();
		webrootPanelOutside.setLayout(new GridBagLayout());

		scrollPane = new JScrollPane(webrootPanelOutside);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel webrotPanel = null;
		JLabel label = null;
		GridBagConstraints gbc = null;
		JTextField textField = null;
		for (int i = 0; i < StaticVars.IIS_WEBSITES_TO_LOCKDOWN.size(); i++) {
			webrotPanel = new JPanel();
			webrotPanel.setLayout(new GridBagLayout());
			// The font comes from topLabel, which BasePanel creates, so this must run after
			// super.setupUI.
			webrotPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(null, StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i),
							TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP,
							new Font(topLabel.getFont().getName(), Font.BOLD, 13)),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			webrotPanel.setMinimumSize(new Dimension(200, 50));

			label = new JLabel(Constants.WEBROOT_FOR);
			gbc = createGbc(0, 0);
			webrotPanel.add(label, gbc);

			// A website missing from allWebroots yields null, which JTextField shows as an empty
			// field.
			textField = new JTextField(StaticVars.allWebroots.get(StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i)));
			textField.setSize(100, 25);
			// The field is disabled, so the value okToContinue reads back is the one loaded here.
			textField.setEnabled(false);
			webrootNameInput.add(textField);
			gbc = createGbc(1, 0);
			webrotPanel.add(textField, gbc);

			c.gridy = i;
			webrotPanel.setBackground(new Color(255, 255, 255));
			// The i-th box goes to grid row i*2; for example, three websites land at rows 0, 2 and
			// 4, stacked top to bottom.
			webrootPanelOutside.add(webrotPanel, createGbc(0, i * 2));

		}

		webrootPanelOutside.setBorder(new EmptyBorder(10, 10, 10, 10));

		bottompanel.setBackground(new Color(255, 255, 255));
		scrollPane.setBackground(new Color(255, 255, 255));
		webrootPanelOutside.setBackground(new Color(255, 255, 255));

		bottompanel.validate();
		bottompanel.add(scrollPane, createGbc(0, 1));
		// Replaces the base prompt with WEBROOT_TEXTBOX once the rows are built.
		topLabel.setText(Constants.WEBROOT_TEXTBOX);

		return true;
	}

	/**
	 * Column 0 anchors west, fills both ways and weighs 0.1; other columns anchor east, fill
	 * horizontally and weigh 1.0. For example, 110 spare pixels split about 10 to the label and
	 * 100 to the field.
	 */
	private GridBagConstraints createGbc(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = (x == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
		gbc.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		gbc.insets = (x == 0) ? WEST_INSETS : EAST_INSETS;
		gbc.weightx = (x == 0) ? 0.1 : 1.0;
		gbc.weighty = 1.0;
		return gbc;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
	}

	/**
	 * This method is used on next click of the customer panel.It sets the value of
	 * the text box to respective variables
	 */
	@Override
	public boolean okToContinue() {

		// Only the websites currently chosen are kept; any other allWebroots entries are dropped
		// when this map replaces it.
		HashMap<String, String> allWebrootsSelected = new HashMap<>();

		for (int i = 0; i < StaticVars.IIS_WEBSITES_TO_LOCKDOWN.size(); i++) {

			allWebrootsSelected.put(StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i), webrootNameInput.get(i).getText());
			// The variable is overwritten on each pass, so after the loop it holds the last
			// website's webroot, or keeps its earlier value if the list is empty.
			panelProxy.setVariable("$WEBROOT_NAME$", webrootNameInput.get(i).getText());

		}

		// Clearing first also empties the old map for any code that still holds a reference to it.
		StaticVars.allWebroots.clear();
		StaticVars.allWebroots = new HashMap<>(allWebrootsSelected);

		return true;
	}

}
