// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectContent {

   private final List<DynamicProperty> propSet = new ArrayList<DynamicProperty>();

   public List<DynamicProperty> getPropSet() {
      return propSet;
   }
}
