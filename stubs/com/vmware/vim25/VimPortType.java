// Stand-in for vCenter's web-service port (vim25): the calls VcenterInfoHelper makes.
package com.vmware.vim25;

import java.util.List;

/**
 * Declares only five calls; the real vim25 port type declares many more.
 */
public interface VimPortType {

   ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

   Extension findExtension(ManagedObjectReference _this, String extensionKey) throws RuntimeFaultFaultMsg;

   void updateExtension(ManagedObjectReference _this, Extension extension) throws RuntimeFaultFaultMsg;

   RetrieveResult retrievePropertiesEx(ManagedObjectReference _this, List<PropertyFilterSpec> specSet,
         RetrieveOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

   List<LicenseAssignmentManagerLicenseAssignment> queryAssignedLicenses(ManagedObjectReference _this,
         String entityId) throws RuntimeFaultFaultMsg;
}
