// Stand-in for vCenter's web-service client (vim25): hands out a port to the in-memory vCenter.
package com.vmware.vim25;

public class VimService {

   public VimPortType getVimPort() {
      return new InMemoryVimPort();
   }
}
