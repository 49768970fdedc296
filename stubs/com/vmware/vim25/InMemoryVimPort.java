// Stand-in for vCenter's web-service port: each call is answered by the InMemoryVcenter at the
// endpoint address now in the port's request context, as a remote server would answer it.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

public class InMemoryVimPort implements VimPortType, BindingProvider {

   private final Map<String, Object> requestContext = new HashMap<String, Object>();

   private InMemoryVcenter server() {
      return InMemoryVcenter.at((String) requestContext.get(ENDPOINT_ADDRESS_PROPERTY));
   }

   public ServiceContent retrieveServiceContent(ManagedObjectReference _this) {
      return server().serviceContent;
   }

   public Extension findExtension(ManagedObjectReference _this, String extensionKey) {
      return server().find(extensionKey);
   }

   public void updateExtension(ManagedObjectReference _this, Extension extension) {
      server().store(extension);
   }

   public RetrieveResult retrievePropertiesEx(ManagedObjectReference _this, List<PropertyFilterSpec> specSet,
         RetrieveOptions options) throws InvalidPropertyFaultMsg {
      InMemoryVcenter server = server();
      RetrieveResult result = new RetrieveResult();
      for (PropertyFilterSpec filterSpec : specSet) {
         for (ObjectSpec objectSpec : filterSpec.getObjectSet()) {
            Map<String, Object> properties = server.properties.getOrDefault(objectSpec.obj.getValue(),
                  Collections.<String, Object>emptyMap());
            ObjectContent content = new ObjectContent();
            for (PropertySpec propertySpec : filterSpec.getPropSet()) {
               for (String name : propertySpec.getPathSet()) {
                  if (!properties.containsKey(name)) {
                     throw new InvalidPropertyFaultMsg(name + " is not a property of " + objectSpec.obj.getValue());
                  }
                  content.getPropSet().add(new DynamicProperty(name, properties.get(name)));
               }
            }
            result.getObjects().add(content);
         }
      }
      return result;
   }

   /** A licence server's stand-in: it holds no licence, so none is ever assigned. */
   public List<LicenseAssignmentManagerLicenseAssignment> queryAssignedLicenses(ManagedObjectReference _this,
         String entityId) {
      // Always answers an empty list, after only checking that a server is up at the address; a
      // real vCenter answers the licences assigned to the entity.
      server();
      return new ArrayList<LicenseAssignmentManagerLicenseAssignment>();
   }

   public Map<String, Object> getRequestContext() {
      return requestContext;
   }

   /**
    * A new empty map on each call, unlike JAX-WS, where it holds the context of the last response.
    */
   public Map<String, Object> getResponseContext() {
      return new HashMap<String, Object>();
   }

   public Binding getBinding() {
      throw new UnsupportedOperationException();
   }

   public EndpointReference getEndpointReference() {
      throw new UnsupportedOperationException();
   }

   public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
      throw new UnsupportedOperationException();
   }
}
