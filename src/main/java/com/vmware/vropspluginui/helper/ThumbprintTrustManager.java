package com.vmware.vropspluginui.helper;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trusts the vCenter servers whose certificate thumbprints were added: the SHA-1 of the server's own
 * certificate, in lower-case hex without colons. Any other certificate is refused.
 */
public class ThumbprintTrustManager implements X509TrustManager {

   private static final Log _logger = LogFactory.getLog(ThumbprintTrustManager.class);
   /**
    * TLS handshakes on any thread read this set while addThumbprint may be adding to it, hence a
    * concurrent set.
    */
   private static final Set<String> _thumbprints = ConcurrentHashMap.newKeySet();

   static {
      // Set once, on first use, as the default for the process's HTTPS connections, so that the
      // web-service port's connections are checked against the thumbprints.
      try {
         SSLContext sslContext = SSLContext.getInstance("TLS");
         sslContext.init(null, new TrustManager[] { new ThumbprintTrustManager() }, null);
         HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
      } catch (GeneralSecurityException e) {
         // Only logged: HTTPS connections then keep the default socket factory they had.
         _logger.error("Could not install the thumbprint trust manager", e);
      }
   }

   public static void addThumbprint(String thumbprint) {
      _thumbprints.add(thumbprint);
   }

   public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      String thumbprint;
      try {
         // Only the first certificate of the chain is hashed, and its issuers are not looked at.
         // SHA-1 gives 20 bytes, so 40 lower-case hex digits with no separators.
         thumbprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(chain[0].getEncoded()));
      } catch (GeneralSecurityException e) {
         throw new CertificateException(e);
      }
      // An exact string match: a thumbprint added upper-case or with colons never matches.
      if (!_thumbprints.contains(thumbprint)) {
         throw new CertificateException("Untrusted certificate, thumbprint " + thumbprint);
      }
   }

   public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      // Client certificates are held to the same thumbprints.
      checkServerTrusted(chain, authType);
   }

   public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
   }
}
