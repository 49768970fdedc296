// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

public class Description {

   String label;
   private String summary;

   public String getLabel() {
      return label;
   }

   public String getSummary() {
      return summary;
   }

   public void setSummary(String summary) {
      this.summary = summary;
   }
}
