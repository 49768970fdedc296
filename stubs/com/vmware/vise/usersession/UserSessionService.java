// Stand-in for the vSphere Client's user-session service, which the host hands to a plug-in.
package com.vmware.vise.usersession;

public interface UserSessionService {

   UserSession getUserSession();
}
