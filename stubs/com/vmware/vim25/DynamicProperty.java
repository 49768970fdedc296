// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

public class DynamicProperty {

   private final String name;
   private final Object val;

   DynamicProperty(String name, Object val) {
      this.name = name;
      this.val = val;
   }

   public String getName() {
      return name;
   }

   public Object getVal() {
      return val;
   }
}
