/*
 * Installer panel that shows the available instances in a drop-down and any already locked-down
 * instances in a list. When the user continues, it writes the chosen instance to
 * $APP_SERVER_INSTANCE$, which PostInstallAction later reads. setupUI builds the widgets only
 * while bottompanel is null; later visits just show the panel again.
 * StaticVars.allColdFusionInstances must be filled before the panel is first shown. Widgets sit in
 * a two-column grid built by createGbc.
 */
package com.adobe.ia.action;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Choice;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JList;

public class ServerConfigPanel extends BasePanel implements ItemListener{
    GridBagLayout gb;
    Panel bottompanel = null;
    CustomCodePanelProxy panelProxy = null;
    String panelMessage = Constants.SERVER_CONFIG_HEADING;
    String panelTitle = Constants.SERVER_CONFIG_HEADING;
    GUIAccess gui = null;
    Choice appServerInstance;
    String selectedInstance;

    /**
     * The label column gets spacing only on its right and the value column only on its left,
     * leaving a 5-pixel gap between the two columns.
     */
    private static final Insets WEST_INSETS =
        new Insets(5, 0, 5, 5);

    private static final Insets EAST_INSETS =
        new Insets(5, 5, 5, 0);

    public boolean setupUI(CustomCodePanelProxy panelProxy){
        if (bottompanel==null) {
            gb = new GridBagLayout();
            bottompanel = new Panel(gb);
            this.panelProxy = panelProxy;
            gui = (GUIAccess)panelProxy.getService(GUIAccess.class);
            // The base panel fields are set before super.setupUI is called. sTitle takes the
            // heading, and then GeneralTitle is replaced with Constants.CF_CONFIG.
            this.DefaultHeight = 100;
            this.GeneralPrompt = panelMessage;
            this.GeneralTitle = panelTitle;
            this.sTitle = this.GeneralTitle;
            this.GeneralTitle = Constants.CF_CONFIG;
            super.setupUI(panelProxy);

            bottompanel.setLayout(new GridBagLayout());
            add("Center", bottompanel);

            JLabel label = new JLabel(Constants.AVAILABLE_INSTANCES);
            // topLabel is read only after super.setupUI, and the bold label font reuses its font
            // name and size.
            Font boldFont = new Font(topLabel.getFont().getName(), Font.BOLD, topLabel.getFont().getSize());
            label.setFont(boldFont);
            bottompanel.add(label, createGbc(0, 0));
            if(appServerInstance == null){
                appServerInstance = new Choice();
            }
            for(int i=0;i<StaticVars.allColdFusionInstances.size();i++){
                appServerInstance.add(StaticVars.allColdFusionInstances.get(i));
            }
            // Preselects the first instance; an empty list throws IndexOutOfBoundsException here.
            selectedInstance = StaticVars.allColdFusionInstances.get(0);
            bottompanel.add(appServerInstance, createGbc(1, 0));

            // The second row, holding the locked-down instances, is added only when that list is
            // non-null and non-empty.
            if(StaticVars.allLockedDownColdFusionInstances != null && StaticVars.allLockedDownColdFusionInstances.size() > 0){
                label = new JLabel(Constants.LOCKDOWN_INSTANCES);
                bottompanel.add(label, createGbc(0, 1));
                JList lockedDownInstances = new JList(StaticVars.allLockedDownColdFusionInstances.toArray());
                bottompanel.add(lockedDownInstances, createGbc(1, 1));
            }
            topLabel.setText(Constants.CHOOSE_TO_LOCKDOWN);
            bottompanel.setVisible(true);
            return true;
        }
        else {
            bottompanel.setVisible(true);
            return true;
        }
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        
    }
    /**
     * Column 0 is a label cell anchored west that fills both ways with weight 0.1. Any other
     * column anchors east and fills horizontally with weight 1.0, so the value column takes about
     * ten times as much extra width.
     */
    private GridBagConstraints createGbc(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;

        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        gbc.anchor =
            (x == 0) ?
            GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill =
             (x == 0) ?
             GridBagConstraints.BOTH :
             GridBagConstraints.HORIZONTAL;

        gbc.insets = (x == 0) ? WEST_INSETS : EAST_INSETS;
        gbc.weightx = (x == 0) ? 0.1 : 1.0;
        gbc.weighty = 1.0;
        return gbc;
    }

    public boolean okToContinue(){
        // The stored value is whatever the drop-down shows when the user continues, replacing the
        // first-item default. Because this method always returns true, the panel never blocks
        // moving on.
        selectedInstance = appServerInstance.getItem(appServerInstance.getSelectedIndex());
        panelProxy.setVariable("$APP_SERVER_INSTANCE$",selectedInstance);
        return true;
    }
}
