// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class RetrieveResult {

   private final List<ObjectContent> objects = new ArrayList<ObjectContent>();

   public List<ObjectContent> getObjects() {
      return objects;
   }
}
