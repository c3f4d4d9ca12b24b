// Stand-in for com.mcafee.mdm.connmgr.InfectedItem from the McAfee MDM SDK, a vendor library that
// no Maven artifact serves. The app only passes it on to its threat listener, which reads nothing
// from it, so it has no members.
package com.mcafee.mdm.connmgr;

public class InfectedItem {
}
