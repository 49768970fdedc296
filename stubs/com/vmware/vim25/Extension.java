// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class Extension {

   String key;
   private List<ExtensionServerInfo> server = new ArrayList<ExtensionServerInfo>();

   public List<ExtensionServerInfo> getServer() {
      return server;
   }
}
