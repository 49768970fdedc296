// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class LicenseManagerLicenseInfo {

   private String editionKey;
   private String name;
   private final List<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();

   public String getEditionKey() {
      return editionKey;
   }

   public String getName() {
      return name;
   }

   public List<KeyAnyValue> getProperties() {
      return properties;
   }
}
