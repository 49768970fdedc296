// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilterSpec {

   private final List<PropertySpec> propSet = new ArrayList<PropertySpec>();
   private final List<ObjectSpec> objectSet = new ArrayList<ObjectSpec>();

   public List<PropertySpec> getPropSet() {
      return propSet;
   }

   public List<ObjectSpec> getObjectSet() {
      return objectSet;
   }
}
