// Stand-in for vCenter servers, which can't be had here: each one is kept in memory under the
// endpoint address it was brought up at, with its extensions, an extension manager, a licence
// manager and a property collector. It holds no licence. InMemoryVimPort answers from it.
package com.vmware.vim25;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.ws.WebServiceException;

public class InMemoryVcenter {

   private static final Map<String, InMemoryVcenter> _servers = new ConcurrentHashMap<String, InMemoryVcenter>();
   private static final Gson _gson = new Gson();

   final ServiceContent serviceContent = new ServiceContent();
   /** The properties of each managed object, by its value. */
   final Map<String, Map<String, Object>> properties = new HashMap<String, Map<String, Object>>();
   /** The registered extensions, by key, kept as JSON so that only copies go in and out. */
   private final Map<String, String> extensions = new ConcurrentHashMap<String, String>();

   private InMemoryVcenter() {
      serviceContent.extensionManager = ref("ExtensionManager", "ExtensionManager");
      serviceContent.licenseManager = ref("LicenseManager", "LicenseManager");
      serviceContent.propertyCollector = ref("PropertyCollector", "propertyCollector");
      Map<String, Object> licenseManager = new HashMap<String, Object>();
      licenseManager.put("licenseAssignmentManager",
            ref("LicenseAssignmentManager", "LicenseAssignmentManager"));
      properties.put(serviceContent.licenseManager.getValue(), licenseManager);
   }

   /** Brings up a new, empty server at the address, in place of any that answered there. */
   public static InMemoryVcenter bringUp(String address) {
      InMemoryVcenter server = new InMemoryVcenter();
      _servers.put(address, server);
      return server;
   }

   /** Registers an extension with a server entry for each URL, as the extension's own server does. */
   public void registerExtension(String key, String label, String summary, String... urls) {
      Extension extension = new Extension();
      extension.key = key;
      for (String url : urls) {
         Description description = new Description();
         description.label = label;
         description.setSummary(summary);
         ExtensionServerInfo serverInfo = new ExtensionServerInfo();
         serverInfo.url = url;
         serverInfo.setDescription(description);
         extension.getServer().add(serverInfo);
      }
      store(extension);
   }

   /** The server at the address; fails as an unreachable server does when none was brought up. */
   static InMemoryVcenter at(String address) {
      InMemoryVcenter server = address == null ? null : _servers.get(address);
      if (server == null) {
         throw new WebServiceException("No vCenter server answers at " + address);
      }
      return server;
   }

   Extension find(String key) {
      String json = extensions.get(key);
      return json == null ? null : _gson.fromJson(json, Extension.class);
   }

   void store(Extension extension) {
      extensions.put(extension.key, _gson.toJson(extension));
   }

   private static ManagedObjectReference ref(String type, String value) {
      ManagedObjectReference ref = new ManagedObjectReference();
      ref.setType(type);
      ref.setValue(value);
      return ref;
   }
}
