// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

public class ExtensionServerInfo {

   String url;
   private Description description;

   public String getUrl() {
      return url;
   }

   public Description getDescription() {
      return description;
   }

   public void setDescription(Description description) {
      this.description = description;
   }
}
