/*
 * Supplies the Linux command lines that the inherited group step runs, each built as an argument
 * array so the names need no quoting.
 */
package com.adobe.coldfusion.lockdown.apache.linux;

/**
 * The macOS class with the Linux group commands: usermod -a -G (gpasswd -a when usermod is
 * missing) to add the Apache user to the ColdFusion group, gpasswd -d to take it out again.
 */
public class AddApacheToGroup extends com.adobe.coldfusion.lockdown.apache.osx.AddApacheToGroup {

	public AddApacheToGroup(String homeDir) {
		super(homeDir);
	}

	@Override
	protected String[] addToGroupCommand(String cfGroupname, String apacheUsername) {
		// -a makes -G append to the supplementary groups; without it usermod would replace them.
		return new String[] { "usermod", "-a", "-G", cfGroupname, apacheUsername };
	}

	@Override
	protected String[] addToGroupCommandAlternate(String cfGroupname, String apacheUsername) {
		return new String[] { "gpasswd", "-a", apacheUsername, cfGroupname };
	}

	@Override
	protected String[] removeFromGroupCommand(String userName, String groupName) {
		// The parameters here are user then group, the reverse of the add methods.
		return new String[] { "gpasswd", "-d", userName, groupName };
	}
}
