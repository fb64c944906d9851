/*
 * Deletes the disk files recorded on each virtual machine's datastores and records a result for
 * each file on the model objects. delete calls reconfig once per VM. reconfig builds one datastore
 * browser per datastore from the port and service content kept by the constructor, and deletes
 * files through it. Results go into each FileSystem's action and error list, and into a
 * datastore's error list when no browser could be built; the returned code only says whether
 * anything failed.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.enums.general.Action;
import com.cytalia.serviceguard.vmfs.mo.Datastore;
import com.cytalia.serviceguard.vmfs.mo.FileSystem;
import com.cytalia.serviceguard.vmfs.mo.HostDatastoreBrowser;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.List;

public class DestroyOp extends Operation {
    private VimPortType vimPort;
    private ServiceContent serviceContent;

    /**
     * Constructor
     *
     * @param inVimPort
     * @param inServiceContent
     * @param inConfigLoader
     */
    public DestroyOp(VimPortType inVimPort, ServiceContent inServiceContent, Parser inConfigLoader) {
        super(inVimPort, inServiceContent, inConfigLoader);
        vimPort = inVimPort;
        serviceContent = inServiceContent;
    }

    /**
     * Returns NO_ERROR only if every browser was built and every file was either deleted or
     * already reported as NOT_EXIST; any other outcome yields FAIL_TO_DESTROY_DISK_ERROR, and the
     * loops still go on to the remaining datastores and files.
     */
    private ErrorCode reconfig(VirtualMachine vm) {
        logger.entry("DestroyOp-reconfig");

        ErrorCode rc = ErrorCode.NO_ERROR;
        HostDatastoreBrowser browser = null;

        for (Datastore ds : vm.getDatastores()) {
            try {
                browser = new HostDatastoreBrowser(vimPort, serviceContent, ds.getBrowser());
            } catch (Exception e) {
                e.printStackTrace();
                List<String> errors = new ArrayList<>();
                errors.add(ErrorMessage.CONFIGURATION_ISSUE.value());
                ds.setErrorList(errors);
                rc = ErrorCode.FAIL_TO_DESTROY_DISK_ERROR;
            }

            if (ds.getFiles().size() > 0 && ds.getErrorList().isEmpty()) {
                for (FileSystem f : ds.getFiles()) {
                    List<String> errors = new ArrayList<>();
                    // Files that arrive with errors are never deleted, and only their first error
                    // decides the outcome.
                    if (!f.getErrorList().isEmpty()) {
                        // A file that no longer exists counts as destroyed
                        if (f.getErrorList().get(0).equals(ErrorMessage.NOT_EXIST.value())) {
                            f.setActionOnObject(Action.SUCCEED);
                            f.setErrorList(errors);
                        } else {
                            f.setActionOnObject(Action.FAILED);
                            errors.add(ErrorMessage.UNABLE_TO_DESTROY_VMDKS.value());
                            f.setErrorList(errors);
                            rc = ErrorCode.FAIL_TO_DESTROY_DISK_ERROR;
                        }
                    } else {
                        try {
                            browser.deleteFile(f.getFullPath());
                            f.setActionOnObject(Action.SUCCEED);
                        } catch (Exception e) {
                            e.printStackTrace();
                            f.setActionOnObject(Action.FAILED);
                            // Tabs and line breaks become spaces so the message stays on one line;
                            // a null message falls back to the exception's toString.
                            errors.add((e.getMessage() == null ? e.toString() : e.getMessage()).replaceAll("[\\t\\n\\r]", " "));
                            f.setErrorList(errors);
                            rc = ErrorCode.FAIL_TO_DESTROY_DISK_ERROR;
                        }
                    }
                }
            }
        }

        logger.exit("DestroyOp-reconfig");
        return rc;
    }

    /**
     * Deletes the VMDK files of the given VMs from their datastores
     *
     * @param vmList vmlist
     * @return error code
     */
    public ErrorCode delete(ArrayList<VirtualMachine> vmList) {
        ErrorCode rt = ErrorCode.NO_ERROR;
        ErrorCode actualRt = ErrorCode.NO_ERROR;

        logger.entry("DestroyOp-delete");

        // Every VM is processed even after a failure; the result is the last non-NO_ERROR code
        // seen, or NO_ERROR for an empty list.
        for (VirtualMachine vm : vmList) {
            rt = reconfig(vm);
            if (rt.value() != ErrorCode.NO_ERROR.value()) {
                actualRt = rt;
            }
        }

        logger.exit("DestroyOp-delete");

        return actualRt;
    }
}
