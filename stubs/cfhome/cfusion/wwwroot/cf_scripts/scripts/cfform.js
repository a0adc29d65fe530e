/* Stand-in CF home (stubs/cfhome): a client script of the instance's cf_scripts folder, the folder
   the lockdown serves under its cf_scripts alias. */
function cfformStandIn() {
	return true;
}
