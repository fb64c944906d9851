/*
 * Query operation: unless datastore attach is allowed, it checks every VM with the query-time
 * configuration rule and returns the first failure without printing anything; otherwise, or when
 * all VMs pass, it prints every VM's text and returns NO_ERROR.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;

public class QueryOp extends Operation {

  public QueryOp(final VimPortType vimPortType, final ServiceContent serviceContent, final Parser parser) {
    super(vimPortType, serviceContent, parser);
  }

  public ErrorCode doQuery(final ArrayList<VirtualMachine> virtualMachineList, final boolean allow_datastore_attach)
  {
    ErrorCode rc = ErrorCode.NO_ERROR;
    for( final VirtualMachine vm : virtualMachineList) {
      // When datastore attach is allowed, rc stays NO_ERROR and no VM is checked.
      if(allow_datastore_attach ==false) {
        rc = this.compileTimeErrorCheckInQueryOper(vm);
      }
      if(rc != ErrorCode.NO_ERROR)
      {
        return rc;
      }
    }
    this.printObject(virtualMachineList);

    return rc;
  }

}
