/*
 * Builds Solaris usermod commands from the user's current group list, which is read fresh through
 * groups on every call.
 */
package com.adobe.coldfusion.lockdown.apache.solaris;

import java.util.ArrayList;

/**
 * The macOS class with the Solaris group commands. Solaris usermod -G sets the whole list of
 * supplementary groups, so the list is the user's current groups (from groups) with the
 * ColdFusion group added or taken out.
 */
public class AddApacheToGroup extends com.adobe.coldfusion.lockdown.apache.osx.AddApacheToGroup {

	public AddApacheToGroup(String homeDir) {
		super(homeDir);
	}

	@Override
	protected String[] addToGroupCommand(String cfGroupname, String apacheUsername) {
		ArrayList<String> groups = currentGroups(apacheUsername);
		if (!groups.contains(cfGroupname)) {
			groups.add(cfGroupname);
		}
		// E.g. when groups prints "apache : apache other" and cfGroupname is cfusion, the command
		// is usermod -G apache,other,cfusion apache; a group already listed is not added twice.
		return new String[] { "usermod", "-G", String.join(",", groups), apacheUsername };
	}

	@Override
	protected String[] addToGroupCommandAlternate(String cfGroupname, String apacheUsername) {
		// This is the same full-list command, and calling it again re-reads the groups first.
		return addToGroupCommand(cfGroupname, apacheUsername);
	}

	@Override
	protected String[] removeFromGroupCommand(String userName, String groupName) {
		ArrayList<String> groups = currentGroups(userName);
		groups.remove(groupName);
		// ArrayList.remove drops only the first match; if the user has no other groups, -G gets an
		// empty list.
		return new String[] { "usermod", "-G", String.join(",", groups), userName };
	}

	// groups prints the names separated by spaces; some systems put "user :" in front. "NA"
	// (groups could not be run) gives no groups.
	private ArrayList<String> currentGroups(String username) {
		String output = new LockDownApache().runCommandWithReturnValue(new String[] { "groups", username });
		if (output.contentEquals("NA")) {
			output = "";
		}
		// Everything up to the last colon is dropped, so a name prefix never reaches the group
		// list.
		if (output.contains(":")) {
			output = output.substring(output.lastIndexOf(':') + 1);
		}
		ArrayList<String> groups = new ArrayList<String>();
		for (String group : output.trim().split("\\s+")) {
			if (group.length() > 0) {
				groups.add(group);
			}
		}
		return groups;
	}
}
