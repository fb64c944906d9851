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
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.xml.ws.BindingProvider;

/**
 * Handles creating a connection to a vCenter Server or ESXi host.
 *
 */
public class Connection {
   /** The request context key under which the JAX-WS runtime takes an SSLSocketFactory. */
   private static final String SSL_SOCKET_FACTORY = "com.sun.xml.ws.transport.https.client.SSLSocketFactory";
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

      ManagedObjectReference svcRef = new ManagedObjectReference();
      svcRef.setType("ServiceInstance");
      svcRef.setValue("ServiceInstance");

      vimPort = new VimService().getVimPort();
      Map<String, Object> ctxt = ((BindingProvider)vimPort).getRequestContext();

      ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
      ctxt.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);

      checkServerCertificates();
      serviceContent = vimPort.retrieveServiceContent(svcRef);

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
    * Gives this connection, and no other HTTPS traffic of the JVM, its own socket factory. The
    * server certificate is checked against the JVM's trust store (javax.net.ssl.trustStore, into
    * which a self-signed certificate is imported) and the host name against the certificate.
    */
   public void checkServerCertificates() {
      try {
         SSLContext sc = SSLContext.getInstance("SSL");
         SSLSessionContext sslsc = sc.getServerSessionContext();
         sslsc.setSessionTimeout(0);
         // No trust managers given: the JVM's default ones, which check the chain.
         sc.init(null, null, null);
         ((BindingProvider)vimPort).getRequestContext().put(SSL_SOCKET_FACTORY, sc.getSocketFactory());
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (KeyManagementException e) {
         e.printStackTrace();
      }
   }
}
