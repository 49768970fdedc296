// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

public class KeyAnyValue {

   private String key;
   private Object value;

   public String getKey() {
      return key;
   }

   public Object getValue() {
      return value;
   }
}
