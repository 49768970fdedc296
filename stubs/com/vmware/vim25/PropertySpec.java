// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertySpec {

   private String type;
   private Boolean all;
   private final List<String> pathSet = new ArrayList<String>();

   public void setType(String type) {
      this.type = type;
   }

   public void setAll(Boolean all) {
      this.all = all;
   }

   public List<String> getPathSet() {
      return pathSet;
   }
}
