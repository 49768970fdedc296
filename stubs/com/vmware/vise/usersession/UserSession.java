// Stand-in for the vSphere Client's user session: the vCenter servers the user is logged in to.
package com.vmware.vise.usersession;

public class UserSession {

   public ServerInfo[] serversInfo;
}
