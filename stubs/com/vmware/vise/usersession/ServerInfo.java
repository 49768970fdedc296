// Stand-in for the vSphere Client's record of one vCenter server in the user session.
package com.vmware.vise.usersession;

public class ServerInfo {

   public String serviceGuid;
   public String serviceUrl;
   public String sessionCookie;
   public String thumbprint;
}
