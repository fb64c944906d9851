/*
 * Gives access to the inherited existenceOfVirtualMachine check by passing the type string through
 * unchanged and returning its ErrorCode.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

/* Class to validate operation */
public class ValidateOp extends Operation {

    public ValidateOp(VimPortType vimPort, ServiceContent serviceContent, Parser parser) {
        super(vimPort, serviceContent, parser);
    }

    public ErrorCode existenceCheck(String type) {
        return existenceOfVirtualMachine(type);
    }

}
