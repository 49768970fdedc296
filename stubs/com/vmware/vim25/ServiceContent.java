// Stand-in for a data type of vCenter's web-service client (vim25): the members VcenterInfoHelper uses.
package com.vmware.vim25;

public class ServiceContent {

   ManagedObjectReference extensionManager;
   ManagedObjectReference licenseManager;
   ManagedObjectReference propertyCollector;

   public ManagedObjectReference getExtensionManager() {
      return extensionManager;
   }

   public ManagedObjectReference getLicenseManager() {
      return licenseManager;
   }

   public ManagedObjectReference getPropertyCollector() {
      return propertyCollector;
   }
}
