/*
 * Runs each VcenterInfoHelper call for three GUIDs and prints what it answers. The first two GUIDs
 * are in the user session, and each is paired by index with a URL where a server is brought up.
 * The third GUID is in neither. Only the first server gets the vRops and install extensions, so
 * the two known GUIDs show one server with them and one without. For the known GUIDs each loop
 * also reads the licence manager's licenseAssignmentManager property through entityProps, from a
 * service content that the example fetches with its own port.
 */
package com.vmware.vropspluginui.example;

import com.vmware.vim25.InMemoryVcenter;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vropspluginui.helper.VcenterInfoHelper;

import java.util.Arrays;

import javax.xml.ws.BindingProvider;

/**
 * Plays the host's part: a user session with two vCenter servers, brought up in the in-memory
 * stand-in, the vRops extensions registered on the first, then each call of VcenterInfoHelper on both
 * servers and on a GUID that the session doesn't know.
 */
public class VcenterInfoExample {

   public static void main(String[] args) throws Exception {
      // The unknown GUID has no ServerInfo in the session, and guids[i] pairs with urls[i] only
      // for i of 0 and 1.
      String[] guids = { "first-vc-guid", "second-vc-guid", "unknown-vc-guid" };
      String[] urls = { "https://127.0.0.1:8443/sdk", "https://localhost:9443/sdk" };
      UserSession session = new UserSession();
      session.serversInfo = new ServerInfo[] { server(guids[0], urls[0]), server(guids[1], urls[1]) };
      // Every call to getUserSession answers this one session, so the helper sees the serversInfo
      // set just above.
      UserSessionService sessions = () -> session;

      InMemoryVcenter first = InMemoryVcenter.bringUp(urls[0]);
      // The second server gets no extensions, so it shows a server without them; the tests show
      // checkMobRegistration answering notregistered for a server in that state.
      InMemoryVcenter.bringUp(urls[1]);
      first.registerExtension("com.vmware.vrops", "vCenter Operations Manager Extension",
            VcenterInfoHelper.DEFAULT_VCOPS_SUMMARY, "https://127.0.0.1/vcops-vsphere/");
      // For this same URL the tests show getTempVMIp answering { "localhost", "8080" }.
      first.registerExtension("com.vmware.vrops.install", "vRops install", "vRops install",
            "http://localhost:8080/install");

      for (int i = 0; i < guids.length; i++) {
         String guid = guids[i];
         System.out.println("== " + guid);
         System.out.println("getVropsIp: " + VcenterInfoHelper.getVropsIp(guid, sessions));
         System.out.println("getTempVMIp: " + Arrays.toString(VcenterInfoHelper.getTempVMIp(guid, sessions)));
         System.out.println("checkMobRegistration: " + VcenterInfoHelper.checkMobRegistration(guid, sessions));
         boolean marked = VcenterInfoHelper.updateVROPSLicenseInfoInMob(guid, sessions,
               VcenterInfoHelper.LIC_EXPIRED_VCOPS_SUMMARY);
         System.out.println("updateVROPSLicenseInfoInMob: " + marked);
         // The licence check is shown only where the extension was just marked unlicensed.
         if (marked) {
            System.out.println("checkVROPSLicenseFromMob: "
                  + VcenterInfoHelper.checkVROPSLicenseFromMob(guid, sessions));
         }
         System.out.println("checkVsanLicenseValidity: " + VcenterInfoHelper.checkVsanLicenseValidity(guid, sessions));
         // Upper-casing shows that the lookup ignores case: FIRST-VC-GUID still finds the
         // ServerInfo of first-vc-guid, while the unknown GUID prints null.
         ServerInfo serverInfo = VcenterInfoHelper.getServerInfoObject(guid.toUpperCase(), sessions);
         System.out.println("getServerInfoObject: " + (serverInfo == null ? null : serverInfo.serviceUrl));
         // Guards urls[i]: there are three GUIDs but only two URLs, so the unknown GUID skips this
         // read instead of running past the array.
         if (i < urls.length) {
            ServiceContent content = serviceContent(urls[i]);
            // entityProps answers a map by property name with untyped values, hence the cast; the
            // tests show the reference's type as LicenseAssignmentManager.
            ManagedObjectReference ref = (ManagedObjectReference) VcenterInfoHelper.entityProps(content.getLicenseManager(),
                  new String[] { "licenseAssignmentManager" }, content).get("licenseAssignmentManager");
            System.out.println("entityProps: licenseAssignmentManager = " + ref.getType() + ":" + ref.getValue());
         }
      }
   }

   /**
    * Builds the session's record of one server; the cookie is the GUID with a prefix, e.g.
    * session-of-first-vc-guid.
    */
   private static ServerInfo server(String guid, String url) {
      ServerInfo serverInfo = new ServerInfo();
      serverInfo.serviceGuid = guid;
      serverInfo.serviceUrl = url;
      serverInfo.sessionCookie = "session-of-" + guid;
      return serverInfo;
   }

   /** What the host's own port to the server answers for the service instance. */
   private static ServiceContent serviceContent(String url) throws Exception {
      // The example's own port, pointed at the URL, so the service content comes from the server
      // at that URL and not through VcenterInfoHelper.
      VimPortType port = new VimService().getVimPort();
      ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
      // ServiceInstance is both the type and the value of the reference that
      // retrieveServiceContent is asked about.
      ManagedObjectReference serviceInstance = new ManagedObjectReference();
      serviceInstance.setType("ServiceInstance");
      serviceInstance.setValue("ServiceInstance");
      return port.retrieveServiceContent(serviceInstance);
   }
}
