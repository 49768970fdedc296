// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

public class TraversalSpec {

   private String type;
   private String path;

   public void setType(String type) {
      this.type = type;
   }

   public void setPath(String path) {
      this.path = path;
   }
}
