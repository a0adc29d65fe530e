/*
 * Stand-in for the installer framework's own run: the part the host program does, and no more.
 * Installer variables come from a properties file; each named class is created in order and
 * called as the framework calls it (an action's install, or uninstall with -u; a rule's
 * evaluateRule; a panel shown in a window with Previous and Next, skipped with -s). Progress goes
 * to stdout; at the end the variables are printed and, with -o, written for the next run.
 * $INSTALLER_LOCALE$ is the JVM's language unless the file sets it.
 *
 * java -cp "target/classes:target/lib/*" com.zerog.ia.api.pub.Runner [-u] [-s] -f vars.properties
 *      [-o out.properties] <class>...
 */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Runner implements InstallerProxy, UninstallerProxy, CustomCodePanelProxy, GUIAccess {

	private static final Pattern TOKEN = Pattern.compile("\\$([A-Za-z0-9_]+)\\$");

	private final Map<String, Object> variables = new TreeMap<String, Object>();

	private final JButton previous = new JButton("Previous");

	private final JButton next = new JButton("Next");

	private String lastStatus = null;

	private int lastPercentage = -1;

	private boolean forward;

	public Runner() {
		variables.put("INSTALLER_LOCALE", Locale.getDefault().getLanguage());
	}

	private static String name(String variable) {
		return variable.replaceAll("^\\$|\\$$", "");
	}

	public String substitute(String text) {
		if (text == null)
			return "";
		Matcher m = TOKEN.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			Object value = variables.get(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
		}
		m.appendTail(out);
		return out.toString();
	}

	public Object getVariable(String variable) {
		return variables.get(name(variable));
	}

	public void setVariable(String variable, Object value) {
		variables.put(name(variable), value);
	}

	public String getValue(String key) {
		return null;
	}

	/**
	 * Any other service gives null in this stub, unlike the installer framework, which also hands
	 * out services such as FileService.
	 */
	public Object getService(Class<?> service) {
		return service == GUIAccess.class ? this : null;
	}

	public void setNextButtonEnabled(boolean enabled) {
		next.setEnabled(enabled);
	}

	public void setPreviousButtonEnabled(boolean enabled) {
		previous.setEnabled(enabled);
	}

	public void setProgressPercentage(float percentage) {
		if ((int) percentage != lastPercentage)
			System.out.println("progress: " + (int) percentage + "%");
		lastPercentage = (int) percentage;
	}

	public void setProgressStatusText(String text) {
		if (text != null && !text.equals(lastStatus))
			System.out.println("status: " + text);
		lastStatus = text;
	}

	/**
	 * Builds the panel's modal window: setupUI, then both buttons enabled as for any new panel
	 * (the panel may change them in panelIsDisplayed). Next (also Enter) closes the window when
	 * okToContinue agrees; Previous closes it.
	 */
	public JDialog window(final CustomCodePanel panel) {
		final JDialog window = new JDialog((JDialog) null, true);
		panel.customCodePanelProxy = this;
		panel.setupUI(this);
		next.setEnabled(true);
		previous.setEnabled(true);
		window.setTitle(panel.getTitle());
		JPanel buttons = new JPanel();
		buttons.add(previous);
		buttons.add(next);
		for (java.awt.event.ActionListener l : next.getActionListeners())
			next.removeActionListener(l);
		for (java.awt.event.ActionListener l : previous.getActionListeners())
			previous.removeActionListener(l);
		forward = false;
		next.addActionListener(e -> {
			if (panel.okToContinue()) {
				forward = true;
				window.dispose();
			}
		});
		previous.addActionListener(e -> window.dispose());
		window.getContentPane().add(panel, BorderLayout.CENTER);
		window.getContentPane().add(buttons, BorderLayout.SOUTH);
		window.getRootPane().setDefaultButton(next);
		window.pack();
		panel.panelIsDisplayed();
		return window;
	}

	/** Shows the panel until Next is accepted (true) or Previous is pressed (false). */
	private boolean showPanel(final CustomCodePanel panel) throws Exception {
		final JDialog[] window = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> window[0] = window(panel));
		SwingUtilities.invokeAndWait(() -> window[0].setVisible(true));
		return forward;
	}

	/** Creates each named class in order and calls it as the framework does; 1 after an InstallException. */
	public int run(List<String> classes, boolean uninstall, boolean silent) throws Exception {
		int status = 0;
		for (int i = 0; i < classes.size(); i++) {
			Object step = Class.forName(classes.get(i)).getDeclaredConstructor().newInstance();
			System.out.println("== " + classes.get(i));
			try {
				if (step instanceof CustomCodeAction) {
					CustomCodeAction action = (CustomCodeAction) step;
					action.installerProxy = this;
					action.uninstallerProxy = this;
					if (uninstall)
						action.uninstall(this);
					else
						action.install(this);
				} else if (step instanceof CustomCodeRule) {
					((CustomCodeRule) step).ruleProxy = this;
					// The rule's result is only printed, and nothing is skipped on false. In the
					// installer framework, a rule that evaluates false keeps the item it is
					// attached to from running or showing.
					System.out.println(((CustomCodeRule) step).evaluateRule());
				} else if (step instanceof CustomCodePanel && !silent) {
					if (!showPanel((CustomCodePanel) step))
						i = Math.max(i - 2, -1);
				}
			} catch (NonfatalInstallException e) {
				System.out.println("NonfatalInstallException: " + e.getMessage());
			} catch (InstallException e) {
				System.out.println("InstallException: " + e.getMessage());
				status = 1;
				break;
			}
		}
		return status;
	}

	public static void main(String[] args) throws Exception {
		Runner host = new Runner();
		boolean uninstall = false, silent = false;
		String in = null, out = null;
		List<String> classes = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-u"))
				uninstall = true;
			else if (args[i].equals("-s"))
				silent = true;
			else if (args[i].equals("-f"))
				in = args[++i];
			else if (args[i].equals("-o"))
				out = args[++i];
			else
				classes.add(args[i]);
		}
		if (in != null) {
			Properties vars = new Properties();
			try (InputStream s = new FileInputStream(in)) {
				vars.load(s);
			}
			for (String key : vars.stringPropertyNames())
				host.setVariable(key, vars.getProperty(key));
		}
		int status = host.run(classes, uninstall, silent);
		Properties result = new Properties();
		for (Map.Entry<String, Object> e : host.variables.entrySet()) {
			System.out.println(e.getKey() + "=" + e.getValue());
			result.setProperty(e.getKey(), String.valueOf(e.getValue()));
		}
		if (out != null) {
			try (OutputStream s = new FileOutputStream(out)) {
				result.store(s, null);
			}
		}
		System.exit(status);
	}
}
