/*
 * Lets the user choose, from the IIS websites in StaticVars.allWebsitesInIis, which ones to lock
 * down, using a multi-select list. setupUI copies $UPDABLE_INSTANCES$ into $INSTANCE_LIST$ when
 * the latter is empty. It then sets the prompt and title fields and runs BasePanel's setup before
 * building the list. Websites found in allWebsitesInIisWithConnectorConfigured start out selected;
 * otherwise the first row is selected. With no websites, it sets $QUIT_INSTALLER_NO_IIS_WEBSITES$
 * to "true" instead of building the list. okToContinue stores the selection in
 * StaticVars.IIS_WEBSITES_TO_LOCKDOWN, which the app pool and webroot panels iterate over.
 */
package com.adobe.ia.action;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * 
 * This class is used as custom code panel to display iis Websites and
 * select the websites on which lockdown needs to be performed.
 *
 */
public class IISWebsitePanel extends BasePanel implements ItemListener {

	BorderLayout gb;
	GridBagConstraints c;
	Panel bottompanel = null;
	CustomCodePanelProxy panelProxy = null;
	JCheckBox cfInstanceChkBx = null;

	ArrayList<String> iisWebsites;
	/**
	 * Set only when websites exist; it bounds the preselection loop.
	 */
	int iisWebsiteCount;

	String panelMessage = Constants.CHOOSE_WEBSITE_TO_LOCKDOWN;
	String panelTitle = Constants.IIS_PANEL_TITLE;
	GUIAccess gui = null;
	JList iisWebsitesList;
	
	
	@Override
	public boolean setupUI(CustomCodePanelProxy panelProxy) {

		// Kept so that okToContinue can write installer variables later.
		this.panelProxy = panelProxy;
		// retrieving the selected instances from the $UPDABLE_INSTANCES$ variable set
		// in the panel file
		String updatableInstances = this.panelProxy
				.substitute("$UPDABLE_INSTANCES$");

		// setting the $INSTANCE_LIST$ variable with the checked instances list from
		// panel
		String instFromPrewindow = this.panelProxy.substitute("$INSTANCE_LIST$");
		// $INSTANCE_LIST$ is filled only when it is empty, so a value set earlier is not
		// overwritten.
		if (instFromPrewindow.isEmpty()) {
			this.panelProxy.setVariable("$INSTANCE_LIST$", updatableInstances);
		}

		gui = (GUIAccess) panelProxy.getService(GUIAccess.class);
		// setting the panel title
		DefaultHeight = 100;
		// These must be set before super.setupUI, which reads them only on its first run and
		// copies GeneralTitle into sTitle.
		GeneralPrompt = panelMessage;
		GeneralTitle = panelTitle;
		super.sTitle = GeneralTitle;

		/* base panel setup */
		super.setupUI(panelProxy);
		gb = new BorderLayout();
		c = new GridBagConstraints();

		/* THIS SECTION CREATES A PANEL */

		Insets ins = new Insets(10, 5, 10, 5);
		c.weighty = 0.0;


		bottompanel = new Panel(gb);
		bottompanel.setBackground(new Color(240, 240, 240));
		bottompanel.setVisible(true);
		bottompanel.setLayout(new FlowLayout());
		add("Center", bottompanel);
		
		// retrieving the all iis websites created
		iisWebsites = StaticVars.allWebsitesInIis;
	
		if ((iisWebsites != null) && iisWebsites.size() != 0) {
			iisWebsiteCount = iisWebsites.size();
			// The list model is built from a snapshot array, so later changes to allWebsitesInIis
			// don't appear in the list.
			iisWebsitesList = new JList<>(iisWebsites.stream().toArray(String[]::new));
			iisWebsitesList.setFixedCellHeight(25);
			iisWebsitesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			iisWebsitesList.setVisibleRowCount(5);
			iisWebsitesList.removeSelectionInterval(0, iisWebsiteCount - 1);
			ListCellRenderer renderer = new FocusedTitleListCellRenderer();
			iisWebsitesList.setCellRenderer(renderer);
			iisWebsitesList.clearSelection();

			// preselecting the websites that already have the connector configured
			if (StaticVars.allWebsitesInIisWithConnectorConfigured != null
					&& StaticVars.allWebsitesInIisWithConnectorConfigured.size() != 0) {
				// There is one slot per configured name. Example: websites [A, B, C] and
				// configured [C, X] give a two-slot array, a match only at index 2, a count of 1,
				// and a selection of [2].
				int[] selectedIndices = new int[StaticVars.allWebsitesInIisWithConnectorConfigured
						.size()];
				int selectedIndicesCount = 0;
				for (int idx = 0; idx < iisWebsiteCount; idx++) {
					for (int connidx = 0; connidx < StaticVars.allWebsitesInIisWithConnectorConfigured
							.size(); connidx++) {
						if (iisWebsites.get(idx).equals(StaticVars.allWebsitesInIisWithConnectorConfigured
								.get(connidx))) {
							selectedIndices[selectedIndicesCount++] = idx;
						}
					}

				}

				// Arrays.copyOf trims the slots that were left unused by configured names missing
				// from the list.
				iisWebsitesList.setSelectedIndices(Arrays.copyOf(selectedIndices, selectedIndicesCount));

			} else {
				// highlighting first element.
				iisWebsitesList.setSelectedIndex(0);
			}

			// Leaves 50 pixels above the first row and 10 pixels on the other sides.
			iisWebsitesList.setBorder(new EmptyBorder(50, 10, 10, 10));

			JLabel label = new JLabel(Constants.AVAILABLE_WEBSITES);

			Font font = label.getFont();

			Font boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
			label.setFont(boldFont);

			bottompanel.add(BorderLayout.NORTH, label);

			bottompanel.add(BorderLayout.CENTER, iisWebsitesList);
			JScrollPane vertScroller = new JScrollPane(iisWebsitesList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			vertScroller.setBorder(null);
			vertScroller.getViewport().setBackground(Color.white);
			this.add(vertScroller);
			bottompanel.validate();
			topLabel.setText(Constants.CHOOSE_WEBSITE_TO_LOCKDOWN2);

		} else {
			// With a null or empty website list, no list is built and only this installer flag is
			// set.
			customCodePanelProxy.setVariable("$QUIT_INSTALLER_NO_IIS_WEBSITES$", "true");
		}

		return true;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
	}

	/*
	 * This method stores the selected websites in StaticVars and in the
	 * $WEBSITE_TO_LOCKDOWN$ variable.
	 */
	@Override
	public boolean okToContinue() {
		// A fresh list replaces the previous one, so passing through the panel again does not
		// append duplicates; the order follows list index order.
		StaticVars.IIS_WEBSITES_TO_LOCKDOWN = new ArrayList<>();
		StaticVars.IIS_WEBSITES_TO_LOCKDOWN.addAll(iisWebsitesList.
				getSelectedValuesList());
		// The variable receives the selected values as a List object, not as a joined string.
		panelProxy.setVariable("$WEBSITE_TO_LOCKDOWN$", iisWebsitesList.
				getSelectedValuesList());
		return true;
	}
}
