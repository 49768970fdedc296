/*
 * Checks VcenterInfoHelper against two servers that are brought up in memory before each test and
 * reached through one user session that holds both. The first server has the vRops extension with
 * two URLs and an install extension whose URL has a port. The second server has no extensions
 * until a test registers one, and a GUID absent from the session stands for an unknown server.
 * Tests cover each helper call, calls from two threads at once, a licence update that must leave
 * entries with another label alone, and thumbprint trust taken from the session.
 */
package com.vmware.vropspluginui.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vmware.vim25.Extension;
import com.vmware.vim25.InMemoryVcenter;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.concurrent.FutureTask;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.ws.BindingProvider;

import org.junit.Before;
import org.junit.Test;

public class VcenterInfoHelperTest {

   private static final String FIRST = "first-guid", SECOND = "second-guid";
   private static final String FIRST_URL = "https://127.0.0.1:8443/sdk", SECOND_URL = "https://localhost:9443/sdk";
   private static final String VROPS = "com.vmware.vrops", INSTALL = "com.vmware.vrops.install";
   private static final String LABEL = "vCenter Operations Manager Extension";
   private static final String SUMMARY = VcenterInfoHelper.DEFAULT_VCOPS_SUMMARY;

   /**
    * JUnit makes a new instance for each test, so every test gets its own session; the lambda
    * always answers that session.
    */
   private final UserSession session = new UserSession();
   private final UserSessionService sessions = () -> session;
   private InMemoryVcenter first, second;

   @Before
   public void bringUpServers() {
      session.serversInfo = new ServerInfo[] { server(FIRST, FIRST_URL), server(SECOND, SECOND_URL) };
      // bringUp replaces any server already at the address, so extensions that a previous test
      // registered or updated are gone.
      first = InMemoryVcenter.bringUp(FIRST_URL);
      second = InMemoryVcenter.bringUp(SECOND_URL);
      first.registerExtension(VROPS, LABEL, SUMMARY, "https://127.0.0.1/ui", "https://localhost/ui");
      first.registerExtension(INSTALL, "install", SUMMARY, "http://localhost:8080/install");
   }

   @Test
   public void getVropsIpAnswersTheFirstServerHost() throws Exception {
      assertEquals("127.0.0.1", VcenterInfoHelper.getVropsIp(FIRST, sessions));
      // The second server holds no vRops extension here, so there is no host to answer.
      assertNull(VcenterInfoHelper.getVropsIp(SECOND, sessions));
   }

   @Test
   public void getTempVMIpAnswersHostAndPort() throws Exception {
      // A URL without a port: getTempVMIp answers -1 as its port, next to localhost and 8080 for
      // the first server.
      second.registerExtension(INSTALL, "install", SUMMARY, "https://127.0.0.1/install");
      assertArrayEquals(new String[] { "localhost", "8080" }, VcenterInfoHelper.getTempVMIp(FIRST, sessions));
      assertArrayEquals(new String[] { "127.0.0.1", "-1" }, VcenterInfoHelper.getTempVMIp(SECOND, sessions));
   }

   @Test
   public void checkMobRegistrationTellsEachServer() throws Exception {
      assertEquals("registered", VcenterInfoHelper.checkMobRegistration(FIRST, sessions));
      assertEquals("notregistered", VcenterInfoHelper.checkMobRegistration(SECOND, sessions));
      // A GUID absent from the session gives null rather than an exception.
      assertNull(VcenterInfoHelper.checkMobRegistration("unknown-guid", sessions));
   }

   @Test
   public void concurrentCallsEachReachTheirOwnServer() throws Exception {
      // Each thread calls up to 500 times for its own server and stops at the first answer that
      // differs. An answer crossed over from the other thread's server is therefore returned and
      // fails the assertion.
      FutureTask<String> other = new FutureTask<String>(() -> answerWhileSame(SECOND, "notregistered"));
      new Thread(other).start();
      assertEquals("registered", answerWhileSame(FIRST, "registered"));
      // get waits for the other thread and rethrows its failure, wrapped in an ExecutionException.
      assertEquals("notregistered", other.get());
   }

   @Test
   public void markedUnlicensedSummaryFailsTheLicenceCheck() throws Exception {
      // The first server's vRops entries carry LABEL, so the update reports true, and the licence
      // check made afterward reports false.
      assertTrue(VcenterInfoHelper.updateVROPSLicenseInfoInMob(FIRST, sessions,
            VcenterInfoHelper.LIC_EXPIRED_VCOPS_SUMMARY));
      assertFalse(VcenterInfoHelper.checkVROPSLicenseFromMob(FIRST, sessions));
   }

   @Test
   public void updateLeavesEntriesWithAnotherLabel() throws Exception {
      // Replaces the second server's vRops extension with one whose label differs from LABEL.
      second.registerExtension(VROPS, "another label", SUMMARY, "https://127.0.0.1/ui");
      assertFalse(VcenterInfoHelper.updateVROPSLicenseInfoInMob(SECOND, sessions,
            VcenterInfoHelper.LIC_EXPIRED_VCOPS_SUMMARY));
      // Read back through a fresh port of the test's own, so the stored summary is checked on the
      // server itself and not through the helper.
      Extension stored = port(SECOND_URL).findExtension(null, VROPS);
      assertEquals(SUMMARY, stored.getServer().get(0).getDescription().getSummary());
   }

   @Test
   public void checkVsanLicenseValidityFindsNoLicence() throws Exception {
      // The in-memory servers assign no licence, so vSAN is reported invalid with zero hours
      // remaining.
      JsonObject json = JsonParser.parseString(VcenterInfoHelper.checkVsanLicenseValidity(FIRST, sessions))
            .getAsJsonObject();
      assertFalse(json.get("isVsanLicenseValid").getAsBoolean());
      assertEquals(0, json.get("remDurationInHours").getAsLong());
   }

   @Test
   public void getServerInfoObjectIgnoresCase() {
      // assertSame proves that the very ServerInfo held in the session is returned, even though it
      // was looked up with an upper-case GUID.
      assertSame(session.serversInfo[1], VcenterInfoHelper.getServerInfoObject("SECOND-GUID", sessions));
      assertNull(VcenterInfoHelper.getServerInfoObject("unknown-guid", sessions));
   }

   @Test
   public void entityPropsReadsTheLicenceAssignmentManager() throws Exception {
      VcenterInfoHelper.checkMobRegistration(FIRST, sessions);
      ManagedObjectReference serviceInstance = new ManagedObjectReference();
      serviceInstance.setType("ServiceInstance");
      serviceInstance.setValue("ServiceInstance");
      ServiceContent content = port(FIRST_URL).retrieveServiceContent(serviceInstance);
      ManagedObjectReference ref = (ManagedObjectReference) VcenterInfoHelper.entityProps(content.getLicenseManager(),
            new String[] { "licenseAssignmentManager" }, content).get("licenseAssignmentManager");
      assertEquals("LicenseAssignmentManager", ref.getType());
   }

   @Test
   public void trustsTheCertificateOfTheSessionThumbprint() throws Exception {
      // The JDK's default trust store serves as a source of real certificates; the test needs it
      // to hold at least two.
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      X509Certificate[] jdkCertificates = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers();
      X509Certificate trusted = jdkCertificates[0], other = jdkCertificates[1];
      // The session keeps the SHA-1 as upper-case hex joined by colons, while
      // ThumbprintTrustManager compares lower-case hex without them. The trust check below
      // therefore passes only if checkMobRegistration adds the thumbprint in that form.
      session.serversInfo[0].thumbprint = HexFormat.ofDelimiter(":").withUpperCase()
            .formatHex(MessageDigest.getInstance("SHA-1").digest(trusted.getEncoded()));
      VcenterInfoHelper.checkMobRegistration(FIRST, sessions);

      // A new instance sees the thumbprint added through the helper, because the thumbprints are
      // held in a static set.
      ThumbprintTrustManager trustManager = new ThumbprintTrustManager();
      trustManager.checkServerTrusted(new X509Certificate[] { trusted }, "RSA");
      // The second certificate's thumbprint was never added, so it is refused.
      assertThrows(CertificateException.class,
            () -> trustManager.checkServerTrusted(new X509Certificate[] { other }, "RSA"));
   }

   /**
    * Returns the first answer other than expected as soon as it appears; if all 500 answers match,
    * returns expected.
    */
   private String answerWhileSame(String guid, String expected) throws Exception {
      String result = expected;
      for (int i = 0; i < 500 && expected.equals(result); i++) {
         result = VcenterInfoHelper.checkMobRegistration(guid, sessions);
      }
      return result;
   }

   private static ServerInfo server(String guid, String url) {
      ServerInfo serverInfo = new ServerInfo();
      serverInfo.serviceGuid = guid;
      serverInfo.serviceUrl = url;
      // One cookie per server, e.g. cookie-first-guid.
      serverInfo.sessionCookie = "cookie-" + guid;
      return serverInfo;
   }

   private static VimPortType port(String url) {
      // Each call gives a new port pointed at the URL, so reads made with it go to that server
      // directly.
      VimPortType port = new VimService().getVimPort();
      ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
      return port;
   }
}
