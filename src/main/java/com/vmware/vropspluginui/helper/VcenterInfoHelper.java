/*
 * Reads and updates vRops extension and license data on a vCenter server through one shared
 * vSphere SOAP port. Each public lookup first calls getServiceContent. That method finds the
 * user's ServerInfo for the given server GUID, registers its certificate thumbprint, points the
 * port at that server with the user's session cookie, and fetches the ServiceContent. The caller
 * then works from the extension manager or license manager reference it contains; the vSAN check
 * reads the license assignment manager through entityProps and reports its result as JSON. The
 * port's request context is shared state, so the public methods that use the port are synchronized
 * on the class, and most failures are logged and turned into default return values instead of
 * being thrown.
 */
package com.vmware.vropspluginui.helper;

import com.google.gson.Gson;
import com.vmware.vim25.Description;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.Extension;
import com.vmware.vim25.ExtensionServerInfo;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.KeyAnyValue;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VcenterInfoHelper {

   private static final Log _logger = LogFactory.getLog(VcenterInfoHelper.class);
   /**
    * Key for looking up the vRops extension in the extension manager; used by the host lookup, the
    * registration check and both license methods.
    */
   private static final String VROPS_PLUGIN_EXTENSION = "com.vmware.vrops";
   /**
    * Separate extension key, read only by getTempVMIp.
    */
   private static final String VROPS_INSTALL_PLUGIN_EXTENSION = "com.vmware.vrops.install";
   /**
    * Already lower case and matched as a substring of the lowercased edition key and name, so any
    * capitalisation of vsan in either field matches.
    */
   private static final String VSAN_KEY = "vsan";
   
   /**
    * Created once in the static initializer and reused by every call; getServiceContent replaces
    * its endpoint and headers per request, so it targets whichever server was selected last.
    */
   private static VimPortType _vimPort;

    /**
     * Builds the JAX-WS service and stores its port in _vimPort; the returned value is that same
     * object.
     */
    private static VimPortType initializeVimPort() {
       VimService vimService = new VimService();
       _vimPort = vimService.getVimPort();
       return _vimPort;
    }

    /**
     * Label that picks which server entries updateVROPSLicenseInfoInMob rewrites; compared
     * ignoring case.
     */
    private static final String VCOPS_MGR_EXTENSION = "vCenter Operations Manager Extension";
    /**
     * A server summary equal to this text, ignoring case, makes checkVROPSLicenseFromMob return
     * false.
     */
    public static final String LIC_EXPIRED_VCOPS_SUMMARY = "VMware vCenter Operations - (NOT LICENSED)";
    public static final String DEFAULT_VCOPS_SUMMARY = "VMware vCenter Operations";
    static {
        // initialize vim port
       initializeVimPort();
    }
    /** Return the host name of the vRops extension server */
    public static synchronized String getVropsIp(String serverGuid,
          UserSessionService userSessionService) throws Exception {
       ManagedObjectReference extManager = null;
       String hostname = null;
       try {
          // The extension manager reference comes from a fresh ServiceContent for this server. If
          // findExtension returns no extension, the getServer call below ends in the catch block.
          extManager = getServiceContent(serverGuid, userSessionService)
                .getExtensionManager();
          Extension extension = _vimPort.findExtension(extManager,
                VROPS_PLUGIN_EXTENSION);
          List<ExtensionServerInfo> serverInfo = extension
                .getServer();
          // Only the first server entry is used, and only the host part of its URL is returned,
          // without scheme, port or path.
          if (serverInfo.size() > 0) {
             URL url = new URL(serverInfo.get(0).getUrl());
              hostname = url.getHost();
             _logger.info("Vrops url : " + url + " vrops Hostname: "
                   + hostname);
          } else {
              _logger.error("Vrops url could not be resolved");
             // Caught by the generic handler below, so an empty server list also ends with null
             // being returned instead of an exception reaching the caller.
             throw new Exception("Vcops url cannot be resolved");
          }
       } catch (MalformedURLException ex) {
           _logger
                 .error(
                       "MalformedURLException: Could not retrieve ExtensionManager object for VC server with GUID = "
                             + serverGuid, ex);
       } catch (Exception ex) {
           _logger.error(
                 "Could not retrieve ExtensionManager object for VC server with GUID = "
                       + serverGuid, ex);
       }
       // Null whenever any step failed, so callers must check for it.
       return hostname;
    }

    /** Return the host name and port of tempVM */
    public static synchronized String[] getTempVMIp(String serverGuid,
          UserSessionService userSessionService) throws Exception {
        _logger.info("Inside getTempVMIp with serverguid: " + serverGuid);
       ManagedObjectReference extManager = null;
       String hostName = null;
       String hostPort = null;
       // Fixed two-slot array with the host at index 0 and the port as text at index 1; it stays
       // {null, null} if any step fails.
       String[] hostDetails = new String[2];

       try {
          extManager = getServiceContent(serverGuid, userSessionService)
                .getExtensionManager();
          Extension extension = _vimPort.findExtension(extManager,
                VROPS_INSTALL_PLUGIN_EXTENSION);
          List<ExtensionServerInfo> serverInfo = extension
                .getServer();
          _logger.info("getTempVMIp : serverInfo length"
                + serverInfo.size());
          if (serverInfo.size() > 0) {
             URL url = new URL(serverInfo.get(0).getUrl());
              hostName = url.getHost();
             // URL.getPort returns -1 when the URL has no explicit port, so the second slot can
             // hold "-1"; a URL ending in ":8443/x" gives "8443".
             hostPort = url.getPort() + "";
             hostDetails[0] = hostName;
             hostDetails[1] = hostPort;
             _logger.info("Temp vm url : " + url + " vrops Hostname: "
                   + hostName + "vrops Port: " + hostPort);
          } else {
              _logger.error("Temp vm url could not be resolved");
             // Caught below like any other failure, which leaves both array entries null.
             throw new Exception("Temp vm url cannot be resolved");
          }
       } catch (MalformedURLException ex) {
           _logger
                 .error(
                       "MalformedURLException: Could not retrieve ExtensionManager object for VC server with GUID = "
                             + serverGuid, ex);
       } catch (Exception ex) {
           _logger.error(
                 "Could not retrieve ExtensionManager object for VC server with GUID = "
                       + serverGuid, ex);
       }

       return hostDetails;
    }

    /** Return whether vRops is registered to VC or not */
    public static synchronized String checkMobRegistration(String serverGuid,
          UserSessionService userSessionService) throws Exception {
       ManagedObjectReference extManager = null;
       String result = null;

       try {
          extManager = getServiceContent(serverGuid, userSessionService)
                .getExtensionManager();
          Extension extension = _vimPort.findExtension(extManager,
                VROPS_PLUGIN_EXTENSION);
          // Only the presence of the extension is checked; its server entries are not read.
          result = extension != null ? "registered" : "notregistered";
          _logger.info("[checkMobRegistration] - result : " + result);
       } catch (Exception ex) {
           _logger.error(
                 "Could not retrieve ExtensionManager object for VC server with GUID = "
                       + serverGuid, ex);
       }

       // Null, not "notregistered", when the server could not be queried.
       return result;
    }

    /** Return whether vRops is validly licensed or not */
    public static synchronized boolean checkVROPSLicenseFromMob(String serverGuid,
          UserSessionService userSessionService) throws Exception {
       // Defaults to true, so a missing extension or a failed query counts as licensed.
       boolean returnResult = true;

       try {
          ServiceContent serviceContent = getServiceContent(serverGuid,
                userSessionService);

          ManagedObjectReference extMgr = serviceContent
                .getExtensionManager();

          Extension vrops_ext = _vimPort.findExtension(
                extMgr, VROPS_PLUGIN_EXTENSION);
          if (vrops_ext == null) {
             return returnResult;
          }
          List<ExtensionServerInfo> serverInfo = vrops_ext
                .getServer();
          // Every server entry is scanned, and one entry whose summary matches the expired marker
          // is enough for false. A null description or summary lands in the catch, and the result
          // keeps whatever value it had at that point.
          for (ExtensionServerInfo extServerInfo : serverInfo) {
             if (extServerInfo.getDescription().getSummary()
                   .equalsIgnoreCase(LIC_EXPIRED_VCOPS_SUMMARY)) {
                returnResult = false;
             }
          }
       } catch (Exception e) {
           _logger.error(
                 "[checkVROPSLicenseFromMob] - Unable to check for vROps License from MOB : ",
                 e);
       }

       return returnResult;
    }

    /** Updates VCops Summary in Mob with the provided summary */
    public static synchronized boolean updateVROPSLicenseInfoInMob(String serverGuid,
          UserSessionService userSessionService, String updatedSummary)
          throws Exception {
       // Stays false unless a matching entry was found and updateExtension returned without an
       // exception.
       boolean returnResult = false;
       boolean isExtFound = false;

       Description desc;
       try {
          ServiceContent serviceContent = getServiceContent(serverGuid,
                userSessionService); 

          ManagedObjectReference extMgr = serviceContent
                .getExtensionManager();

          Extension vrops_ext = _vimPort.findExtension(
                extMgr, VROPS_PLUGIN_EXTENSION);

          if (vrops_ext == null) {
             return returnResult; 
          }
          List<ExtensionServerInfo> serverInfo = vrops_ext
                .getServer();
          // Summaries are changed on the extension object returned by findExtension; nothing
          // reaches the server until updateExtension below sends the whole extension back.
          for (ExtensionServerInfo extServerInfo : serverInfo) {
             if (extServerInfo.getDescription().getLabel()
                   .equalsIgnoreCase(VCOPS_MGR_EXTENSION)) {
                // Every entry with the matching label gets the new summary, not just the first
                // one.
                desc = extServerInfo.getDescription();
                desc.setSummary(updatedSummary);
                extServerInfo.setDescription(desc);
                isExtFound = true;
             }
          }

          if (isExtFound) {
              _logger
                    .info("[updateVROPSLicenseInfoInMob] - Updating extension with new summary : "
                          + updatedSummary);

             // Sends the entire extension, unchanged entries included, as the new registration.
             _vimPort.updateExtension(extMgr, vrops_ext);

              _logger
                    .info("[updateVROPSLicenseInfoInMob] - successfully updated the extension");
             returnResult = true;
          }
       } catch (Exception e) {
           _logger.error(
                 "[updateVROPSLicenseInfoInMob] - Unable to update the Extension : ",
                 e);
       }

       return returnResult;
    }
    /**
     * This method checks for valid vsan license in MOB, and returns the remaining duration in hours for the same.
     */
    public static synchronized String checkVsanLicenseValidity(String serverGuid, UserSessionService userSessionService)
          throws Exception {
       ManagedObjectReference licManagerMor = null;
       String result = null;
       ServiceContent serviceContent;
       ManagedObjectReference licenseAssignmentManagerRef;
       boolean isVsanLicenseExists = false;
       // Stays 0 when there is no vSAN license, no expirationHours property or an error, and that
       // makes the license count as invalid.
       long remDurationInHours = 0;
       boolean isVsanLicenseValid = false;
       String licenseKey;
       String licenseLabel;
       try{
          _logger.info("[checkVsanLicenseValidity] Fetching all assigned Licenses from MOB");
          
          serviceContent = getServiceContent(serverGuid, userSessionService);
          licManagerMor = serviceContent.getLicenseManager();         
          // The assignment manager reference is read as the licenseAssignmentManager property of
          // the license manager, through the property collector in entityProps.
          licenseAssignmentManagerRef = (ManagedObjectReference) entityProps(licManagerMor ,new String[] { "licenseAssignmentManager" }, serviceContent).get("licenseAssignmentManager");         
          // Passing null as the entity asks for licenses assigned to all entities rather than to
          // one.
          List <LicenseAssignmentManagerLicenseAssignment> licenses = _vimPort.queryAssignedLicenses(licenseAssignmentManagerRef, null);         
          for(LicenseAssignmentManagerLicenseAssignment licAssgmnmgr : licenses) {
             LicenseManagerLicenseInfo licenseManagerLicenseInfo = licAssgmnmgr.getAssignedLicense();             
             licenseKey = licenseManagerLicenseInfo.getEditionKey();
             licenseLabel = licenseManagerLicenseInfo.getName();
             // A license counts as vSAN when either its edition key or its name contains "vsan" in
             // any case.
             if(licenseKey.toLowerCase().contains(VSAN_KEY) || (licenseLabel.toLowerCase().contains(VSAN_KEY))) {
                isVsanLicenseExists = true;
                List<KeyAnyValue> licprops = licenseManagerLicenseInfo.getProperties();
                for (KeyAnyValue keyAndVal : licprops) {
                   if(keyAndVal.getKey().equalsIgnoreCase("expirationHours")) {
                      // The value arrives as an untyped object and is parsed from its string form;
                      // a non-numeric value throws into the catch and leaves the hours at 0.
                      remDurationInHours = Long.parseLong(keyAndVal.getValue().toString());
                      break;
                   }
                }
                // Only the first vSAN license is examined, even if it had no expirationHours
                // entry.
                break;
             }
          }
          
          // Validity means a positive remaining duration: 720 hours gives true, 0 gives false.
          if(remDurationInHours > 0){
             isVsanLicenseValid = true;
          }        
         
       }catch (Exception ex) {          
             _logger.error("Could not retrieve licenseAssignmentManager object for VC server with GUID = "+ serverGuid, ex);          
       }

       // The JSON is built even after a failure, so callers always get both keys, for example
       // {"isVsanLicenseValid":true,"remDurationInHours":720}.
       final Map<String, Object> returnJsonMap = new HashMap<String, Object>();
       returnJsonMap.put("isVsanLicenseValid", isVsanLicenseValid);
       returnJsonMap.put("remDurationInHours", remDurationInHours);
       
       result = new Gson().toJson(returnJsonMap);
       
       _logger.info("isVsanLicenseExists :" + isVsanLicenseExists);
       _logger.info("remDurationInHours :" + remDurationInHours);
       _logger.info("isVsanLicenseValid :" + isVsanLicenseValid);
       _logger.info("returnJsonMap :" + result);
       
       return result;     

    }
    
    private static ServiceContent getServiceContent(String serverGuid, UserSessionService userSessionService) {
       // An unknown GUID gives a null ServerInfo, and reading its fields then throws from this
       // method rather than returning null.
       ServerInfo serverInfoObject = getServerInfoObject(serverGuid, userSessionService);
       setThumbprint(serverInfoObject);
       String sessionCookie = serverInfoObject.sessionCookie;
       String serviceUrl = serverInfoObject.serviceUrl;

       if (_logger.isDebugEnabled()) {
           _logger.debug("getServiceContent: serviceUrl= " + serviceUrl);
       }

       List<String> values = new ArrayList<String>();
       // The SOAP session is identified by the vmware_soap_session cookie, so the client's
       // existing session is reused and no login is done here.
       values.add("vmware_soap_session=" + sessionCookie);
       Map<String, List<String>> reqHeadrs = new HashMap<String, List<String>>();
       reqHeadrs.put("Cookie", values);
       // The port is one static object, so each call here rewrites its endpoint and cookie. Every
       // public method calls this before touching _vimPort so that later calls in the same method
       // go to the selected server with that user's session; those methods are synchronized, so no
       // other thread repoints the port in between.
       Map<String, Object> reqContext = ((BindingProvider) _vimPort)
             .getRequestContext();
       reqContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
             serviceUrl);
       reqContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
       reqContext.put(MessageContext.HTTP_REQUEST_HEADERS, reqHeadrs);

       // ServiceInstance is the fixed root managed object; its ServiceContent holds the manager
       // references the other methods use.
       ManagedObjectReference svcInstanceRef = new ManagedObjectReference();
       svcInstanceRef.setType("ServiceInstance");
       svcInstanceRef.setValue("ServiceInstance");

       ServiceContent serviceContent = null;
       try {
          serviceContent = _vimPort.retrieveServiceContent(svcInstanceRef);
       } catch (Exception e) {
          // Errors are only logged, and null is returned, so the caller's next getExtensionManager
          // or getLicenseManager call throws into that caller's own catch block.
          _logger.error("getServiceContent error: "+ e);
        }

       return serviceContent;
    }

    /**
     * Strips the thumbprint of colons and converts it to lower case before
     * handing it to the trust manager.
     */
    private static void setThumbprint(ServerInfo serverInfoObject) {
        // For example "AB:CD:EF" becomes "abcdef"; a null thumbprint is skipped and nothing is
        // registered.
        String thumbprint = serverInfoObject.thumbprint;
       if (thumbprint != null) {
           thumbprint = thumbprint.replaceAll(":", "").toLowerCase();
          ThumbprintTrustManager.addThumbprint(thumbprint);
       }
    }

   /**
    * Finds the server entry whose service GUID matches, ignoring case, among the user session's
    * servers, and returns null when there is none.
    */
   public static ServerInfo getServerInfoObject(String serverGuid,
         UserSessionService userSessionService) {
       UserSession userSession = userSessionService.getUserSession();
       for (ServerInfo sinfo : userSession.serversInfo) {
           if (sinfo.serviceGuid.equalsIgnoreCase(serverGuid)) {
            return sinfo;
         }
      }
      return null;
   }
   
   /**
    * Reads the named properties of one managed object in a single retrievePropertiesEx call and
    * returns them keyed by property name.
    */
   public static synchronized Map<String, Object> entityProps(ManagedObjectReference entityMor,
         String[] props, ServiceContent serviceContent)
         throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
      HashMap<String, Object> retVal = new HashMap<String, Object>();
      List<PropertyFilterSpec> result = new ArrayList<PropertyFilterSpec>();

      PropertySpec pSpec = new PropertySpec();
      // With all set to false, only the paths listed in props are fetched.
      pSpec.setAll(Boolean.FALSE);
      pSpec.setType(entityMor.getType());
      pSpec.getPathSet().addAll(Arrays.asList(props));

      ObjectSpec oSpec = new ObjectSpec();
      oSpec.setObj(entityMor);
      // Skip set to false keeps the starting object itself in the result; no traversal specs are
      // attached, so only this object is read.
      oSpec.setSkip(Boolean.FALSE);

      PropertyFilterSpec pfSpec = new PropertyFilterSpec();
      pfSpec.getPropSet().add(pSpec);
      pfSpec.getObjectSet().add(oSpec);

      result.add(pfSpec);

      List<ObjectContent> oCont = _vimPort.retrievePropertiesEx(
            serviceContent.getPropertyCollector(), result,
            new RetrieveOptions()).getObjects();

      // A property the server does not return is simply absent from the map, so a get on it yields
      // null.
      if (oCont != null) {
         for (ObjectContent oc : oCont) {
            List<DynamicProperty> dps = oc.getPropSet();
            for (DynamicProperty dp : dps) {
               retVal.put(dp.getName(), dp.getVal());
            }
         }
      }

      return retVal;
   }
   /**
    * Builds a TraversalSpec with only its type and path set; no name or select specs are added, so
    * it covers one hop from an object of that type.
    */
   protected static TraversalSpec createTSpec(String type, String path) {
      TraversalSpec retval = new TraversalSpec();
      retval.setType(type);
      retval.setPath(path);
      return retval;
   }

}
