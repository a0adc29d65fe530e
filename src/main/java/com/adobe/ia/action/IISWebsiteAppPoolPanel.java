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

/*
 * 
 * This custom panel shows the application pool name of each website
 * chosen for lockdown.
 * 
 */
public class IISWebsiteAppPoolPanel extends BasePanel implements ItemListener {

	GridBagLayout gb;
	GridBagConstraints c;
	Panel bottompanel = null;
	CustomCodePanelProxy panelProxy = null;

	// Arraylist of text box for Application Pool Name
	ArrayList<JTextField> appPoolNameInput;
	JScrollPane scrollPane;

	String panelMessage = Constants.APP_POOL_MESSAGE;
	String panelTitle = Constants.APP_POOL_MESSAGE;

	GUIAccess gui = null;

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
		// Copies $UPDABLE_INSTANCES$ into $INSTANCE_LIST$ only when nothing set it earlier, so an
		// earlier choice is kept.
		if (instFromPrewindow.isEmpty()) {
			this.panelProxy.setVariable("$INSTANCE_LIST$", updatableInstances);
		}

		gui = (GUIAccess) panelProxy.getService(GUIAccess.class);

		// setting the panel title
		DefaultHeight = 100;
		GeneralPrompt = panelMessage;
		super.GeneralTitle = panelTitle;
		// BasePanel's first setupUI overwrites sTitle with GeneralTitle, so the first display is
		// titled APP_POOL_DETAILS. On later calls the value set here stands.
		super.sTitle = GeneralTitle;
		super.GeneralTitle = Constants.APP_POOL_DETAILS;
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

		// On a return to this panel the rows built the first time are reused. Neither the rows nor
		// the field values are rebuilt.
		if (bottompanel != null) {
			bottompanel.setVisible(true);
			return true;
		}

		bottompanel = new Panel(gb);
		bottompanel.setVisible(true);
		bottompanel.setLayout(new GridBagLayout());
		add("Center", bottompanel);
		
		appPoolNameInput = new ArrayList<>();

		JPanel appPoolPanelOutside = new JPanel();
		appPoolPanelOutside.setLayout(new GridBagLayout());

		scrollPane = new JScrollPane(appPoolPanelOutside);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		JPanel appPoolPanel=null;
		JLabel label=null;
		GridBagConstraints gbc=null;
		JTextField textField=null;
		
		// One titled row per website in IIS_WEBSITES_TO_LOCKDOWN. appPoolNameInput keeps the same
		// order, and okToContinue relies on that order to pair each field with its website.
		for (int i = 0; i < StaticVars.IIS_WEBSITES_TO_LOCKDOWN.size(); i++) {
			appPoolPanel = new JPanel();
			appPoolPanel.setLayout(new GridBagLayout());
			appPoolPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(null, StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i),
							TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP,
							new Font(topLabel.getFont().getName(), Font.BOLD, 13)),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			appPoolPanel.setMinimumSize(new Dimension(200, 50));

			label = new JLabel(Constants.APP_POOL_NAME);
			gbc = createGbc(0, 0);
			appPoolPanel.add(label, gbc);

			// Shows the pool looked up by website name. A website with no entry gets an empty
			// field.
			textField = new JTextField(StaticVars.allApplicationPools.get(StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i)));
			textField.setSize(100, 25);
			// Disabled, so the value is for display only.
			textField.setEnabled(false);
			appPoolNameInput.add(textField);
			gbc = createGbc(1, 0);
			appPoolPanel.add(textField, gbc);

			appPoolPanel.setBackground(new Color(255, 255, 255));
			
			c.gridy = i;
			// Rows go at grid y 0, 2, 4 … because createGbc makes every cell two rows high.
			appPoolPanelOutside.add(appPoolPanel, createGbc(0, i * 2));

		}

		appPoolPanelOutside.setBorder(new EmptyBorder(10, 10, 10, 10));

		bottompanel.setBackground(new Color(255, 255, 255));

		scrollPane.setBackground(new Color(255, 255, 255));
		appPoolPanelOutside.setBackground(new Color(255, 255, 255));

		bottompanel.validate();
		bottompanel.add(scrollPane, createGbc(0, 1));
		topLabel.setText(Constants.APP_POOL_TEXTBOX);

		return true;
	}

	/**
	 * this method is used to create grid bag constraints for the panel elements
	 */
	private GridBagConstraints createGbc(int x, int y) {
		// Column 0 (label) gets weightx 0.1 and fills both ways. Any other column gets weightx
		// 1.0, fills horizontally and takes the spare width. Every cell spans two rows.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.anchor = (x == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
		gbc.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		gbc.insets = (x == 0) ? WEST_INSETS : EAST_INSETS;
		gbc.weightx = (x == 0) ? 0.1 : 1.0;
		gbc.weighty = 1.0;
		return gbc;
	}

	/**
	 * this method is used to disable the previous button on the installer when
	 * the panel is displayed
	 */
	public void panelIsDisplayed() {
		/* Get a handle to the gui access object */
		GUIAccess gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
		/* Disable the back button */
		gui.setPreviousButtonEnabled(false);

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

		// IIS_WEBSITES_TO_LOCKDOWN must match the list used when the rows were built. Otherwise
		// get(i) on appPoolNameInput can go out of range.
		HashMap<String, String> allApplicationPoolsSelected = new HashMap<>();

		for (int i = 0; i < StaticVars.IIS_WEBSITES_TO_LOCKDOWN.size(); i++) {

			allApplicationPoolsSelected.put(StaticVars.IIS_WEBSITES_TO_LOCKDOWN.get(i),
					(appPoolNameInput.get(i).getText()).trim());
			// Overwritten on each pass, so $APP_POOL_NAME$ ends up holding the last website's
			// trimmed pool name.
			panelProxy.setVariable("$APP_POOL_NAME$", (appPoolNameInput.get(i).getText()).trim());

		}

		// The old map is emptied before being replaced. Anyone still holding the old reference
		// sees an empty map.
		StaticVars.allApplicationPools.clear();
		StaticVars.allApplicationPools = new HashMap<>(allApplicationPoolsSelected);

		return true;
	}

}
