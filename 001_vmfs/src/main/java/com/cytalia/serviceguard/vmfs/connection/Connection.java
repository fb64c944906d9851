package com.cytalia.serviceguard.vmfs.connection;

import com.vmware.vim25.InvalidLocaleFaultMsg;
import com.vmware.vim25.InvalidLoginFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.xml.ws.BindingProvider;

/**
 * Handles creating a connection to a vCenter Server or ESXi host.
 *
 */
public class Connection {
   private String url = null;
   private ServiceContent serviceContent = null;
   private VimPortType vimPort = null;

   /**
    * 
    * @param url
    *           vCenter server or ESXi host url like https://<ip-address>/sdk or
    *           https://<hostname>/sdk
    */
   public Connection(String url) {
      this.url = url;
   }

   /**
    * Get VIM Port handle.
    * 
    * @return The vim port handle.
    */
   public VimPortType getVimPort() {
      return vimPort;
   }

   /**
    * Get Service Content.
    * 
    * @return The service content.
    */
   public ServiceContent getServiceContent() {
      return serviceContent;
   }

   /**
    * Establishes session with the virtual center server.
    *
    * @param userName user name.
    * @param password password.
    *
    * @throws RuntimeFaultFaultMsg       RuntimeFaultFaultMsg.
    * @throws InvalidLocaleFaultMsg      InvalidLocaleFaultMsg.
    * @throws InvalidLoginFaultMsg       InvalidLoginFaultMsg.
    */
   public void login(String userName, String password)
           throws RuntimeFaultFaultMsg, InvalidLocaleFaultMsg, InvalidLoginFaultMsg {

      Map<VimPortType, ServiceContent> sessionmap = new LinkedHashMap<VimPortType, ServiceContent>();

      ManagedObjectReference svcRef = new ManagedObjectReference();
      svcRef.setType("ServiceInstance");
      svcRef.setValue("ServiceInstance");

      vimPort = new VimService().getVimPort();
      Map<String, Object> ctxt = ((BindingProvider)vimPort).getRequestContext();

      ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
      ctxt.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);

      ignoreCert();
      serviceContent = vimPort.retrieveServiceContent(svcRef);

      sessionmap.put(vimPort, serviceContent);
      vimPort.login(serviceContent.getSessionManager(), userName, password, null);

   }

   /**
    * Logs out from vCenter.
    * 
    * @throws RuntimeFaultFaultMsg
    *            RuntimeFaultFaultMsg.
    */
   public void logout() throws RuntimeFaultFaultMsg {
      vimPort.logout(serviceContent.getSessionManager());
   }

   /**
    * Accepts any server certificate and host name so that
    * self-signed certificates can be used.
    */
   public void ignoreCert() {
      try {
         HostnameVerifier hv = new HostnameVerifier() {
           @Override
           public boolean verify(String hostname, SSLSession session) {
             return true;
           }
         };

         TrustManager[] trustAllCerts = new TrustManager[1];
         TrustManager tm = new TrustAllTrustManager();
         trustAllCerts[0] = tm;

         SSLContext sc = SSLContext.getInstance("SSL");
         SSLSessionContext sslsc = sc.getServerSessionContext();
         sslsc.setSessionTimeout(0);
         sc.init(null, trustAllCerts, null);
         HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
         HttpsURLConnection.setDefaultHostnameVerifier(hv);
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (KeyManagementException e) {
         e.printStackTrace();
      }
   }

   /** to support self-signed certificates */
   private class TrustAllTrustManager implements javax.net.ssl.TrustManager,
           javax.net.ssl.X509TrustManager {
      @Override
      public java.security.cert.X509Certificate[] getAcceptedIssuers() {
         return null;
      }

      public boolean isServerTrusted(java.security.cert.X509Certificate[] certs) {
         return true;
      }

      public boolean isClientTrusted(java.security.cert.X509Certificate[] certs) {
         return true;
      }

      @Override
      public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType)
              throws java.security.cert.CertificateException {
         return;
      }

      @Override
      public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType)
              throws java.security.cert.CertificateException {
         return;
      }
   }
}
