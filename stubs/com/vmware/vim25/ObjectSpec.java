// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

public class ObjectSpec {

   ManagedObjectReference obj;
   private Boolean skip;

   public void setObj(ManagedObjectReference obj) {
      this.obj = obj;
   }

   public void setSkip(Boolean skip) {
      this.skip = skip;
   }
}
