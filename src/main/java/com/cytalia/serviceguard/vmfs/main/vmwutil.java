/*
 * Implements the vmwutil command line. It parses argv into local variables and static flags,
 * rejects bad option combinations, and then takes one of two routes: credential commands are
 * handed to UserCredentials, while every other command connects to an ESXi/vCenter host and runs
 * one disk, storage or VM operation. The steps run in a fixed order: the option loop, usage
 * checks, input handling through Parser from -F or -n, a credential lookup when -u/-p were not
 * both given, establishConnection, and then a dispatch on the command name. The statics written
 * during parsing and login are read by the later steps, and the handled paths end the process with
 * System.exit.
 */
package com.cytalia.serviceguard.vmfs.main;

import com.cytalia.serviceguard.vmfs.connection.Connection;
import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.enums.general.ServerType;
import com.cytalia.serviceguard.vmfs.operation.AttachOp;
import com.cytalia.serviceguard.vmfs.operation.CreateOp;
import com.cytalia.serviceguard.vmfs.operation.DestroyOp;
import com.cytalia.serviceguard.vmfs.operation.DetachOp;
import com.cytalia.serviceguard.vmfs.operation.QueryOp;
import com.cytalia.serviceguard.vmfs.operation.RescanOp;
import com.cytalia.serviceguard.vmfs.operation.ResignatureOp;
import com.cytalia.serviceguard.vmfs.operation.VMotionOp;
import com.cytalia.serviceguard.vmfs.operation.ValidateOp;
import com.cytalia.serviceguard.vmfs.usercredential.UserCredentials;
import com.cytalia.serviceguard.vmfs.usercredential.UserCredentialsUtility;
import com.cytalia.serviceguard.vmfs.usercredential.VMFSUser;
import com.cytalia.serviceguard.vmfs.utility.general.Logger;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.vmware.vim25.InvalidLocaleFaultMsg;
import com.vmware.vim25.InvalidLoginFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * All state is static and is written during a single main run. Nothing resets the flags or VMLIST,
 * so a second call to main in the same JVM would start with the first run's values.
 */
public class vmwutil {
	
    /**
     * Option strings are matched exactly with compareTo in main's loop, so flags cannot be
     * combined: "-rx" is rejected as an invalid flag. Flags that take a value make the loop
     * consume the next argument as that value.
     */
    private static final String CMD_NAME = "vmwutil" ;
	private static final String OPERATIONFLAG = "-o";
	private static final String FLINEFLAG = "-fline";
	private static final String INPUTFILEFLAG = "-F";
	private static final String HOSTFLAG = "-H" ;
	private static final String VMNAMEFLAG = "-n" ;
	private static final String RESCANVMFSFLAG = "-r";
	private static final String SGMGRFLAG = "-z";
	private static final String USERFLAG = "-u" ;
	private static final String PWDFLAG = "-p" ;
	private static final String SALTFLAG = "-S" ;
	private static final String XDCFLAG = "-x"; 
	private static final String HOSTLISTFLAG = "-L"; 
	private static final String TGTHOSTFLAG = "-T"; 
    private static final String GRACEFULATTACHFLAG = "-g";
    
	/**
	 * Command names given after -o. main compares userCommand against these exact lowercase
	 * strings, so "Attach" matches none of them and ends in the silent USAGE_ERROR exit of the
	 * unknown-command check.
	 */
	private static final String CMDHELP = "help";
	private static final String CMDATTACHVMDK = "attach" ;
	private static final String CMDDETACHVMDK = "detach" ;
	private static final String CMDDESTROYVMDK = "destroy" ;
	private static final String CMDQUERYVMDK = "query" ;
    private static final String CMDVALIDATEVM = "validate" ;
	private static final String CMDCONNECTVM = "connect" ;
	private static final String CMDFETCHUSERCRED = "fetch" ;
	private static final String CMDADDUSERCRED = "add" ;
    private static final String CMDCHANGESALTKEY = "change" ;
	private static final String CMDEDITUSERCRED = "edit" ;
	private static final String CMDDELETEUSERCRED = "delete" ;
	private static final String CMDVMOTIONVM = "vmotion" ;
	private static final String CMDRESCANSTORAGE = "rescan" ;
    private static final String CMDCREATERDM      = "create" ;
    private static final String CMDRESIGNATUREDS  = "resignature" ;
       
	/**
	 * Switches set by the option loop and read later in main. Each one starts false, except
	 * OPR_WITH_Z_OPT.
	 */
	private static boolean HOST_LIST_USED = false;
	private static boolean TARGET_HOST_USED = false;
	private static boolean FILE_NAME_USED = false ;
	private static boolean VM_NAME_USED = false ;
	private static boolean RESCANALLVMFS = false ;
	private static boolean USER_PWD_USED = false;
	/**
	 * FORMATTED_ERROR is set by -z. Among the connection commands it is accepted only with connect
	 * and vmotion.
	 */
	private static boolean FORMATTED_ERROR = false ;
	private static boolean FLINE_OUTPUT = false;
	/**
	 * Becomes true for the ten commands that need -H and a live connection. It drives both the
	 * missing-host check and the -z restriction.
	 */
	private static boolean NON_CREDENTIAL_MGMT_CMD = false ;
	/**
	 * Stays true unless the command is connect run without -z. When it is false, the login, host
	 * and credential errors print "ERROR: " plus the enum's value() instead of the enum's own
	 * string form.
	 */
	private static boolean OPR_WITH_Z_OPT = true ;
	private static boolean IS_XDC_CONFIGURED = false ;
    private static boolean GRACEFULL_ATTACH = false;
    
	/**
	 * Set only after a successful login and read only by logOut in the final cleanup. It stays
	 * null until then.
	 */
	private static Connection CONN = null;
	/**
	 * UUIDs from each -n, lowercased and kept in argument order with duplicates. For example, "-n
	 * ABC -n abc" gives ["abc", "abc"].
	 */
	private static final List<String> VMLIST = new ArrayList<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
	/**
	 * Both vimPort and serviceContent stay null until establishConnection logs in. After that they
	 * are passed to the constructor of every operation object.
	 */
	static VimPortType vimPort = null;
	static ServiceContent serviceContent = null;
	/**
	 * One shared logger. entry/exit calls bracket main and establishConnection, and close is
	 * called on the exit paths just before System.exit.
	 */
	static Logger logger = Logger.getInstance();
  
    /*
     * void missingOptionValueExit():
     * This function is for common checking for options with no
     * value provided.
     */
    private static void missingOptionValueExit() 
    {
    	// Prints the message and the usage text, then exits with USAGE_ERROR. Because System.exit
    	// does not return, a caller that invokes this when i == argv.length never reaches its own
    	// argv[i] read.
    	System.out.println(ErrorMessage.MISSING_OPTION_VALUE);
    	printUsage();
    	logger.exit("vmwutils-main");
    	logger.close();
    	System.exit(ErrorCode.USAGE_ERROR.value());
    }
    
    /*
     * boolean file_existence_check(String filePath):
     * This function is to check existence of file
     * @param(filePath)    : Input file for parsing data
     * @return(boolean)    : return true if file exists otherwise will return false
     */
	private static boolean file_existence_check(String filePath) 
	{
    	// File.exists() is also true for a directory, so a directory given to -F passes this
    	// check. Only a path that does not exist returns false.
    	boolean fileFound = false;
    	if (Paths.get(filePath).toFile().exists())
		{
			fileFound = true;
		}  
		
		return fileFound;
	}

	/*
	 * void printUsage():
	 * This function displays usage related message.
	 */
    private static void printUsage()
    {
    	// The help text is built from the flag and command constants, so changing a constant
    	// changes the help to match. This method does not exit; each caller exits after calling
    	// it.
    	System.out.println("The vmwutil is a command-line tool that provides:");
    	System.out.println("\t1. attach/detach/query/destroy vmfs disks from VirtualMachine ");
    	System.out.println("\t2. validate/connect/vmotion VirtualMachine");
    	System.out.println("\t3. add/fetch/edit user credentials");
    	System.out.println("\t4. rescan the storages");
    	System.out.println("\t5. create rdm disks and attach to VirtualMachine");
    	System.out.println("\t6. Resignature a datastore");
    	System.out.println("\nExpected option with command are :");
    	System.out.println("\t" + OPERATIONFLAG +": command name for this tool");
    	System.out.println("\t\thelp: Display help for the commands for this tool");
    	System.out.println("\t\tattach: attach a VMFS disk to a VM");
    	System.out.println("\t\tdetach: detach a VMFS disk to a VM");
    	System.out.println("\t\tdestroy: destroy a VMFS disk from datastore");
    	System.out.println("\t\tquery: query a VMFS disk or storage adapter on a VM");
    	System.out.println("\t\trescan: vmfs/hba level probing on a VM");
    	System.out.println("\t\tresignature: resignature a DS on a VM");
    	System.out.println("\t\tcreate: create RDM on a VM");
    	System.out.println("\t\tvmotion: vmotion of a VM"); 
    	System.out.println("\t\tvalidate: validate a VM in belong to a ESXi/vCenter");
    	System.out.println("\t\tconnect: Test connectivity of a VM to a ESXi/vCenter");
    	System.out.println("\t" + VMNAMEFLAG +": VirtualMachine's UUID");
    	System.out.println("\t" + TGTHOSTFLAG +": Target ESXi Host Name on which VM is going to run after vmotion");
    	// One -F entry describes both file kinds: disk/UUID files for the operation commands and
    	// credential files for add/edit/fetch.
    	System.out.println("\t" + INPUTFILEFLAG + ": \n" + 
    				        "\t\tInputfilename with VMDK entries for below command options:\n" + 
        					"\t\t1. "+ CMDATTACHVMDK +"\n" + 
    				        "\t\t2. "+ CMDDETACHVMDK +"\n" + 
        					"\t\t3. "+ CMDQUERYVMDK +"\n" + 
    				        "\t\t4. " + CMDCREATERDM + "\n" +
        					"\t\t5. "+ CMDRESCANSTORAGE +"\n" +
        					"\t\t6. "+ CMDRESIGNATUREDS +"\n" +
                            "\t\t7. "+ CMDDESTROYVMDK +"\n" +
        					"\tor\n\n" +
        				    "\t\tInputfilename with user and password credential data for below command options:\n" +
        				    "\t\t1."+ CMDADDUSERCRED +"\n" +
        				    "\t\t2."+ CMDEDITUSERCRED +"\n" +
        					"\t\t3."+ CMDFETCHUSERCRED +"\n");
    	System.out.println("\t");
    	System.out.println("\t"+ RESCANVMFSFLAG +": To rescan Datastore and VMFS on a VirtualMachine's host");
    	System.out.println("\t"+ XDCFLAG +": To inform tool that all operation will be performed in xdc environment");
    	System.out.println("\nOptional to command are :");
    	System.out.println("\t" + USERFLAG +": user name");
    	System.out.println("\t" + PWDFLAG +": password in plain text");
    	System.out.println("\nCommand Usage Examples: ");
    	// Each example line is put together from the constants. This first one prints "vmwutil -o
    	// attach -H <ESXi/vCenter> -F input1.txt".
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDATTACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input1.txt");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDATTACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input1.txt" + " " + RESCANVMFSFLAG);
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDATTACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input1.txt" + " " + XDCFLAG);
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDATTACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input1.txt" + " " + XDCFLAG + " " + RESCANVMFSFLAG);
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDATTACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input1.txt" + " " + GRACEFULATTACHFLAG);
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDATTACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input1.txt" + " " + RESCANVMFSFLAG + " " + GRACEFULATTACHFLAG + " ");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDATTACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input1.txt" + " " + XDCFLAG + " " + GRACEFULATTACHFLAG);
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDATTACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input1.txt" + " " + XDCFLAG + " " + RESCANVMFSFLAG + " " + GRACEFULATTACHFLAG);   
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDDETACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" + " " + INPUTFILEFLAG + " input1.txt" );
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDDETACHVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" + " " + INPUTFILEFLAG + " input1.txt" + " " + RESCANVMFSFLAG);
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDDESTROYVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" + " " + INPUTFILEFLAG + " input1.txt" );
        System.out.println("\tSample InputFile1:");
    	// The sample disk files use KEY:value lines, with one UUID line for each VM.
    	System.out.println("\t\tUUID:<uuid1>\n\t\tUUID:<uuid2>\n\t\tVMDK:<vmdk/vmdk1.vmdk>\n\t\tDS:<DS1>\n\t\tSLOT:0:1\n");
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDQUERYVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" + " "+ VMNAMEFLAG +" <uuid1>" +" "+ VMNAMEFLAG + " <uuid2>" + " ...");
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDQUERYVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" + " "+ VMNAMEFLAG +" <uuid1>" +" "+ VMNAMEFLAG + " <uuid2>" + " ..."+ " "+ RESCANVMFSFLAG);
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDQUERYVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input2.txt");
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDQUERYVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input2.txt" + " " + RESCANVMFSFLAG);
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDQUERYVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input2.txt" + " " + XDCFLAG);
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDQUERYVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" +  " " + INPUTFILEFLAG + " input2.txt" + " " + XDCFLAG + " " + RESCANVMFSFLAG);
    	System.out.println("\tSample InputFile2:");
    	System.out.println("\t\tUUID:<uuid1>\n\t\tUUID:<uuid2>\n\t\tVMDK:<vmdk/vmdk1.vmdk>\n\t\tDS:<DS1>\n\t\tSLOT:0:1");
        System.out.println("\n\tOr\n\t\tUUID:<uuid1>\n\t\tUUID:<uuid2>\n\t\tDS:<DS1>\n\t\tDS:<DS2>\n");
        System.out.println("\n\tOr\n\t\tUUID:<uuid1>\n\t\tUUID:<uuid2>\n\n");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDQUERYVMDK + " " + HOSTFLAG + " <ESXi/vCenter>" + " " + INPUTFILEFLAG + " input3.txt");
        System.out.println("\tSample InputFile3:");
    	System.out.println("\t\tUUID:<uuid1>\n\t\tUUID:<uuid2>\n\t\tADAPTER_TYPE:<fc/iscsi/all>\n");
    	System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDRESCANSTORAGE + " " + HOSTFLAG + " <ESXi/vCenter>" + " " + INPUTFILEFLAG + " input4.txt");
    	System.out.println("\tSample InputFile4:");
    	System.out.println("\t\tUUID:<uuid1>\n\t\tUUID:<uuid2>\n\t\tSTORAGE_TYPE:<vmfs/hba/all>\n");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDRESIGNATUREDS + " " + HOSTFLAG + " <ESXi/vCenter>" + " " + INPUTFILEFLAG + " input5.txt");
        System.out.println("\tSample InputFile5:");
        System.out.println("\t\tUUID:<uuid1>\n\t\tUUID:<uuid2>\n\t\tWWID:<wwid of disk on which ds resides>\n");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDCREATERDM + " " + HOSTFLAG + " <ESXi/vCenter>" + " " + INPUTFILEFLAG + " input6.txt");
        System.out.println("\tSample InputFile6:");
        System.out.println("\t\tUUID:<uuid1>\n\t\tUUID:<uuid2>\n\t\tWWID:<disk wwid for creating rdm>\n\t\tDS:<DS1>\n\t\tSLOT:0:1\n");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDVALIDATEVM + " " + HOSTFLAG + " <ESXi/vCenter>" + " "+ VMNAMEFLAG +" <uuid>");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDCONNECTVM + " " + HOSTFLAG + " <ESXi/vCenter>");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDVMOTIONVM + " " + HOSTFLAG + " <vCenter>" + " "+ VMNAMEFLAG +" <uuid>"+ " " + HOSTLISTFLAG);
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDVMOTIONVM + " " + HOSTFLAG + " <vCenter>" + " "+ VMNAMEFLAG +" <uuid>"+ " " + TGTHOSTFLAG + " <Target ESXi>");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDFETCHUSERCRED);
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDADDUSERCRED + " " + HOSTFLAG + " <host_name1>"+ " " + HOSTFLAG + " <host_name2>"+ " ...");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDADDUSERCRED + " " + INPUTFILEFLAG + " InputFile7");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDEDITUSERCRED + " " + HOSTFLAG + " <host_name1>"+ " " + HOSTFLAG + " <host_name2>"+ " ...");
        System.out.println("\t"+ CMD_NAME + " " + OPERATIONFLAG + " " + CMDEDITUSERCRED + " " + INPUTFILEFLAG + " InputFile7");
        System.out.println("\tSample InputFile7:");
        // The credential sample uses Key=Value lines in HostName/UserName pairs, unlike the
        // KEY:value form of the disk files.
        System.out.println("\t\tHostName=node1.abc.com\n\t\tUserName=user1\n\t\tHostName=node2.abc.com\n\t\tUserName=user2\n");
    }
    
    /**
     * Closes the logger and ends the JVM with errorCode.value(). It never returns, so each "print,
     * then call this" branch in main is terminal and needs no else.
     */
    static void system_logger_exit(String className, ErrorCode errorCode)
	{ 
    	logger.exit(className);
    	logger.close();
	System.exit(errorCode.value());
	}
    
    /**
     * conn may be null, in which case nothing is called. A RuntimeFaultFaultMsg from logout is
     * ignored, so the exit that follows in main still runs with the operation's code.
     */
    public static void logOut(Connection conn)
	{
		try{
			if (conn != null) conn.logout();
        	} catch (RuntimeFaultFaultMsg e) {
        	
        	}
	}
    
	/**
	 * Logs in and, on success, sets CONN, vimPort and serviceContent. Every handled failure prints
	 * a message and exits, so when this method returns the three statics are non-null.
	 */
	public static void establishConnection(Connection conn, String host, String userName, String userPWD)
	{
		logger.entry("vmwutils-establishConnection");
        String url = "https://" + host + "/sdk/vimService";
        try {
			Connection con = new Connection(url);
			con.login(userName, userPWD);
			// The operation classes receive these two statics; CONN is kept for the logout.
			CONN = con;
			vimPort = con.getVimPort();
			serviceContent = con.getServiceContent();
		} catch (InvalidLoginFaultMsg e) {
			// The message form follows OPR_WITH_Z_OPT: an "ERROR: " prefix plus value() for
			// connect without -z, and the enum printed directly otherwise.
			if(!OPR_WITH_Z_OPT){
                            System.out.println("ERROR: " + ErrorMessage.LOGIN_ERROR.value()+ host);}
			else System.out.println(ErrorMessage.LOGIN_ERROR + host);
			system_logger_exit("vmwutil-establishConnection", ErrorCode.WRONG_CREDENTIAL);
		} catch (InvalidLocaleFaultMsg | RuntimeFaultFaultMsg | RuntimeException e) {
			if(!OPR_WITH_Z_OPT){
                            System.out.println("ERROR: " + host + ErrorMessage.HOST_UNREACHABLE.value());
                        }
			else System.out.println(ErrorMessage.ERROR_MSG_STRING_PATTERN.value()+host+ErrorMessage.HOST_UNREACHABLE.value());
			system_logger_exit("vmwutil-establishConnection", ErrorCode.HOST_UNREACHABLE);
		}
		logger.exit("vmwutils-establishConnection");
	}
	
    /*
     * void main(String [] argv):
     * This function does below tasks:
     *     (1) Parses the command input
     *     (2) Runs credential management commands through UserCredentials
     *     (3) Fetches the credential for the host if none was given on the command line
     *     (4) Connects to the host and runs the requested operation
     * @param(argv) : User input
     */
    public static void main(String [] argv) 
    {
        // null or empty means the option was not given. Later checks test exactly these values.
        String ip = null;
        String targetHost = null;
        String helpCommand = "";
        String userCommand = "";
        String inputfilePath = null;
        String hostuname = null;
        String hostupwd = null;
        ErrorCode errorCode = ErrorCode.NO_ERROR;
        
        logger.entry("vmwutils-main");
        
        // Options may come in any order. A flag that takes a value advances i, so its value is
        // never reparsed as a flag or positional word. For example, "-o query -H h1 -n X" gives
        // userCommand "query", ip "h1" and VMLIST ["x"].
        for(int i = 0; i < argv.length; i++)
        {
        	if (argv[i].startsWith("-"))
        	{
	            if(argv[i].compareTo(OPERATIONFLAG) == 0)
	            {
	            	i += 1;
	            	if(i == argv.length)
	            	{
	            		missingOptionValueExit();
	            	}
	                userCommand = argv[i];
	            }
	            else if(argv[i].compareTo(INPUTFILEFLAG) == 0)
	            {
	            	// The file is checked right away, before any command checks. So "-F
	            	// missing.txt -o help" exits with PARSING_ERROR rather than showing help.
	            	FILE_NAME_USED = true;
	            	i +=1;
	            	if(i == argv.length)
	            	{
	            		missingOptionValueExit();
	            	}
	                inputfilePath = argv[i];
	            	if(!file_existence_check(inputfilePath))
	            	{
	            	    System.out.println(ErrorMessage.ERROR_MSG_STRING_PATTERN.value() + "Input file " + inputfilePath + ErrorMessage.DOES_NOT_EXIST.value());
	            	    system_logger_exit("vmwutil-main", ErrorCode.PARSING_ERROR);	
	            	}
	            }
	            else if(argv[i].compareTo(VMNAMEFLAG) ==0)
	            {
	            	// -n may repeat, and each occurrence appends one lowercased UUID.
	            	VM_NAME_USED = true;
	            	i +=1;
	            	if(i == argv.length)
	            	{
	                    missingOptionValueExit();            	
	            	}
	                VMLIST.add(argv[i].toLowerCase());
	            } 
	            else if(argv[i].compareTo(HOSTFLAG) == 0)
	            {
	            	i +=1;
	            	if(i == argv.length)
	            	{
	                    missingOptionValueExit();            	           		
	            	}
	            	// When -H repeats, the last value wins here. For credential commands the whole
	            	// argv is later passed to UserCredentials, as the add/edit usage examples show
	            	// with repeated -H.
	            	ip = argv[i];
	            }
	            else if(argv[i].compareTo(USERFLAG) == 0)
	            {
	            	i +=1;
	            	if(i == argv.length)
	            	{
	                    missingOptionValueExit();            	           		
	            	}
	            	hostuname = argv[i];            	
	            }
	            else if(argv[i].compareTo(PWDFLAG) == 0)
	            {
	            	i +=1;
	            	if(i == argv.length)
	            	{
	                    missingOptionValueExit();            	           		
	            	}
	            	// The password arrives in plain text on the command line. It is used only if
	            	// -u was also given.
	            	hostupwd = argv[i];            	
	            }            
	            else if(argv[i].compareTo(SALTFLAG) == 0)
	            {
	            	// The -S value is consumed so the loop skips it, but main does not store it.
	            	// Credential commands receive it inside the full argv.
	            	i +=1;
	            	if(i == argv.length)
	            	{
	                    missingOptionValueExit();            	           		
	            	}            	
	            }             
	            else if(argv[i].compareTo(TGTHOSTFLAG) == 0)
	            {
	            	i +=1;
	            	if(i == argv.length)
	            	{
	            		missingOptionValueExit();
	            	}
	                targetHost = argv[i];
	                TARGET_HOST_USED = true;
	            }
	            else if(argv[i].compareTo(RESCANVMFSFLAG) == 0)
	            {
	            	// These switches take no value, so i is not advanced.
	            	RESCANALLVMFS = true;
	            }
                else if(argv[i].compareTo(SGMGRFLAG) == 0)
	            {
	            	FORMATTED_ERROR = true;
	            }
                else if(argv[i].compareTo(FLINEFLAG) == 0)
	            {
	            	FLINE_OUTPUT = true;
	            }
	            else if(argv[i].compareTo(XDCFLAG) == 0)
	            {
	            	IS_XDC_CONFIGURED = true;
	            }
	            else if(argv[i].compareTo(HOSTLISTFLAG) == 0)
	            {
	            	HOST_LIST_USED = true;
	            }
                else if(argv[i].compareTo(GRACEFULATTACHFLAG) == 0)
                {
                    GRACEFULL_ATTACH = true;
                }                
	            else
	            {
	            	// Any other dash argument ends the run with USAGE_ERROR, for example "-h" or
	            	// "--help".
	            	System.out.println(ErrorMessage.ERROR_MSG_STRING_PATTERN.value()+ErrorMessage.INVALID_FLAG.value()+argv[i]);
	            	system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
	            }
        	}  
        	else if (i == 0)
        	{
        		if (argv[i].compareTo(CMDHELP) == 0)
        		{
        			helpCommand = argv[i];
        		}
        		else if (helpCommand.length()>0)
        		{
        			helpCommand = argv[i];
        		}
        		else
        		{
        			System.out.println(ErrorMessage.INCORRECT_USAGE);
        			system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);        			
        		}
        	}
        	else
        	{
        		System.out.println(ErrorMessage.INCORRECT_USAGE);
        		system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);        			
        	}	        
        } 
        // Help is shown for empty argv, a leading "help" or "-o help". Each of these still exits
        // with USAGE_ERROR.
        if(argv.length == 0 || helpCommand.length() > 0 || userCommand.compareTo(CMDHELP) == 0)
        {
        	printUsage();
        	system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }
        // Without -o there is no command to run, so the run stops before any further validation.
        if(userCommand.length() == 0)
        {
            System.out.println(ErrorMessage.MISSING_OPERATION);
            system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }
        // These ten commands need a host connection and an -H value. The credential commands are
        // the only others accepted.
        if(userCommand.compareTo(CMDQUERYVMDK) == 0 || userCommand.compareTo(CMDATTACHVMDK) == 0 || userCommand.compareTo(CMDDETACHVMDK) == 0 || userCommand.compareTo(CMDVALIDATEVM) == 0 || userCommand.compareTo(CMDCONNECTVM) == 0 || userCommand.compareTo(CMDVMOTIONVM) == 0 || userCommand.compareTo(CMDRESCANSTORAGE) == 0 || userCommand.compareTo(CMDCREATERDM) == 0 || userCommand.compareTo(CMDRESIGNATUREDS) == 0 || userCommand.compareTo(CMDDESTROYVMDK) == 0)
        {
            NON_CREDENTIAL_MGMT_CMD  = true;            
        }
        // -fline is accepted only with fetch. With any other command, including none, it is a
        // usage error.
        if(userCommand.compareTo(CMDFETCHUSERCRED) != 0 && FLINE_OUTPUT == true)
        {
            System.out.println(ErrorMessage.INCORRECT_USAGE);
            system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }        
        // Only the first failing check in this else-if chain is reported. It covers -n together
        // with -F, vmotion with neither -L nor -T, vmotion with both, and a connection command
        // without -H.
        if(VMLIST.size() != 0 && inputfilePath != null)
        {
            System.out.println(ErrorMessage.MUTUALLY_EXCLUSIVE_BW_F_AND_N);
            system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }
        else if (userCommand.compareTo(CMDVMOTIONVM) == 0 && targetHost == null && HOST_LIST_USED != true)
        {
			System.out.println(ErrorMessage.INCORRECT_USAGE);
			system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }
        else if (userCommand.compareTo(CMDVMOTIONVM) == 0 && targetHost != null && HOST_LIST_USED == true)
        {
			System.out.println(ErrorMessage.MUTUALLY_EXCLUSIVE_BW_L_AND_T);
			system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }
        else if(ip == null && NON_CREDENTIAL_MGMT_CMD  == true)
        {
            System.out.println(ErrorMessage.MISSING_HOST_OPTION);
            system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }
        // -u requires -p. A -p given without -u leaves USER_PWD_USED false, so the stored
        // credential lookup below replaces it.
        if (hostuname != null)
        {
            if (hostupwd != null)
			{
				USER_PWD_USED = true;
			}
            else
            {
            	System.out.println(ErrorMessage.MISSING_PASSWORD_OPTION);
            	system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
            }
        }
            
        // A command that matches none of the names exits with USAGE_ERROR and prints nothing
        // first.
        if (userCommand.compareTo(CMDQUERYVMDK) != 0 && userCommand.compareTo(CMDATTACHVMDK) != 0 && userCommand.compareTo(CMDDETACHVMDK) != 0
            && userCommand.compareTo(CMDVALIDATEVM) != 0 && userCommand.compareTo(CMDCONNECTVM) != 0 && userCommand.compareTo(CMDFETCHUSERCRED) != 0
            && userCommand.compareTo(CMDADDUSERCRED) != 0 && userCommand.compareTo(CMDEDITUSERCRED) != 0 && userCommand.compareTo(CMDCHANGESALTKEY) != 0
            && userCommand.compareTo(CMDDELETEUSERCRED) != 0 && userCommand.compareTo(CMDVMOTIONVM) != 0 && userCommand.compareTo(CMDRESCANSTORAGE) != 0
            && userCommand.compareTo(CMDCREATERDM) != 0 && userCommand.compareTo(CMDRESIGNATUREDS) != 0 && userCommand.compareTo(CMDDESTROYVMDK) != 0)
        {
            system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }
        else if (userCommand.compareTo(CMDVMOTIONVM) != 0 && (HOST_LIST_USED == true || TARGET_HOST_USED == true))
        {
			System.out.println(ErrorMessage.INCORRECT_USAGE);
			system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }
        else if(NON_CREDENTIAL_MGMT_CMD  == true && FORMATTED_ERROR ==true && (userCommand.compareTo(CMDCONNECTVM) != 0 && userCommand.compareTo(CMDVMOTIONVM) != 0))
        {
        	System.out.println(ErrorMessage.INCORRECT_USAGE);
        	system_logger_exit("vmwutil-main", ErrorCode.USAGE_ERROR);
        }        
        // Only connect without -z switches to the "ERROR: " message form used in
        // establishConnection and the credential lookup.
        if (userCommand.compareTo(CMDCONNECTVM) == 0 && FORMATTED_ERROR == false)
        {
            OPR_WITH_Z_OPT = false;
        }
		// The Parser is built for every command, with inputfilePath null when -F was absent. The
		// command-specific fileReader methods below parse the file.
		Parser inputStream = new Parser(inputfilePath);
		try{   
        	// Credential commands never connect. UserCredentials gets the full argv, and main
        	// exits right here with NO_ERROR. On failure the empty RuntimeException reaches the
        	// catch, which prints an empty line and exits with the returned code.
        	if (userCommand.compareTo(CMDFETCHUSERCRED) == 0 || userCommand.compareTo(CMDADDUSERCRED) == 0
        		|| userCommand.compareTo(CMDEDITUSERCRED) == 0 || userCommand.compareTo(CMDCHANGESALTKEY) == 0
        		|| userCommand.compareTo(CMDDELETEUSERCRED) == 0)
                {
                    errorCode = new UserCredentials().main(argv);
                	if (errorCode != ErrorCode.NO_ERROR ){ 
                		throw new RuntimeException("");
                	}
                	system_logger_exit("vmwutil-main", errorCode);
                }
        	else
        	{   
        		// validate and connect skip input handling entirely. validate reads VMLIST
        		// directly and connect needs no UUIDs.
        		if((userCommand.compareTo(CMDVALIDATEVM) != 0 && userCommand.compareTo(CMDCONNECTVM) != 0))
            	{    		
        		    if((FILE_NAME_USED && !VM_NAME_USED) || (FILE_NAME_USED && VM_NAME_USED))
            	    {
        		        // The reader is chosen by command family: query/vmotion,
        		        // attach/detach/destroy, create, and rescan/resignature. A false return
        		        // sets PARSING_ERROR before the throw, so the catch exits with that code.
        		        if((userCommand.compareTo(CMDQUERYVMDK) == 0 || userCommand.compareTo(CMDVMOTIONVM) == 0) && inputStream.fileReaderinQueryOps() != true)
            	    	{
        	    		    errorCode = ErrorCode.PARSING_ERROR;
        	    		    throw new RuntimeException("");
            	    	}
        		        else if((userCommand.compareTo(CMDATTACHVMDK) == 0 || userCommand.compareTo(CMDDETACHVMDK) == 0 || userCommand.compareTo(CMDDESTROYVMDK) == 0) && inputStream.fileReaderinAttachDetachOps() != true)
        		        {
        		            errorCode = ErrorCode.PARSING_ERROR;
        		            throw new RuntimeException("");        		        
        		        }
        		        else if(userCommand.compareTo(CMDCREATERDM) == 0 && inputStream.fileReaderinCreateOps() != true)
        		        {
        		            errorCode = ErrorCode.PARSING_ERROR;
        		            throw new RuntimeException("");        		        
        		        }
        		        else if((userCommand.compareTo(CMDRESCANSTORAGE) == 0 || userCommand.compareTo(CMDRESIGNATUREDS) == 0) && inputStream.fileReaderinRescanResignatureOps() != true)
        		        {
        		            errorCode = ErrorCode.PARSING_ERROR;
        		            throw new RuntimeException("");        		        
        		        }        		                       	    		
        		        // At least one UUID must come from -n or from the file, otherwise the run
        		        // fails with NO_UUID and PARSING_ERROR. A non-empty VMLIST replaces the
        		        // parser's list, so every operation reads its UUIDs through inputStream.
        		        if (VMLIST.isEmpty() && inputStream.getVirtualMachineList().isEmpty())
                        {
                            errorCode = ErrorCode.PARSING_ERROR;
                            throw new RuntimeException(ErrorMessage.NO_UUID.toString());        	    		    
        	 	        }
        		        else if (!VMLIST.isEmpty())
        		        {
        		        	inputStream.setVirtualMachineList(VMLIST);
        		        }
                    }
                    else if (!FILE_NAME_USED && VM_NAME_USED)
                    {
                        // With -n alone, the command-line UUIDs are handed to the parser, so the
                        // operations read them the same way as file input.
                        inputStream.setVirtualMachineList(VMLIST);
            	    }
            	    else
            	    {
            	    	// Neither -F nor -n was given for a command that needs UUIDs.
            	    	errorCode = ErrorCode.USAGE_ERROR;
            	    	throw new RuntimeException(ErrorMessage.MISSING_FILE_AND_UUID_OPTION.toString());
            	    }
            	}
        	}   
        }catch (RuntimeException re) {
        	// Prints the thrown message, which is empty for the reader and credential failures,
        	// and exits with the code set just before the throw.
        	System.out.println(re.getMessage());
        	system_logger_exit("vmwutil-main", errorCode);
        }
        if (USER_PWD_USED != true){
		// Without both -u and -p, the credentials are looked up by the -H value, and this also
		// applies to connect and validate. A null result exits with WRONG_CREDENTIAL before any
		// connection is attempted.
		VMFSUser hostCredential = UserCredentialsUtility.fetchUserCredentials(ip);
	    if(hostCredential != null)
	    {
			hostuname = hostCredential.getUserName();
			hostupwd = hostCredential.getPassword();
	    }
	    else
	    {
		    if(!OPR_WITH_Z_OPT) System.out.println("ERROR: " + ErrorMessage.FAIL_TO_FETCH_CREDENTIAL.value()+ip);
		    else System.out.println(ErrorMessage.FAIL_TO_FETCH_CREDENTIAL + ip);
		    system_logger_exit("vmwutil-main", ErrorCode.WRONG_CREDENTIAL);				
		}
        }
		// When this returns, the login has succeeded and vimPort and serviceContent are set,
		// because every handled failure exits inside it.
		establishConnection(CONN, ip, hostuname, hostupwd);
        try
        {   // run the requested operation
        	if (userCommand.compareTo(CMDVALIDATEVM) == 0)
        	{
        		// ValidateOp gets null where the other operations get the Parser. It needs exactly
        		// one -n UUID: with "-n a -n b", or with -F and no -n, errorCode becomes
        		// USAGE_ERROR and existenceCheck is not called.
        		ValidateOp op = new ValidateOp(vimPort, serviceContent, null);
        		if(VMLIST.size() == 1)
        		{
        			errorCode = op.existenceCheck(VMLIST.get(0));
        		}
        		else
        		{
        			errorCode = ErrorCode.USAGE_ERROR;
        		}
        	}
        	else if (userCommand.compareTo(CMDCONNECTVM) == 0)
        	{
        		// connect succeeds as soon as the login succeeds. It makes no further call.
        		errorCode = ErrorCode.NO_ERROR;
        	}
        	else
        	{
                // Each branch starts with this empty list. createVirtualMachineList fills it, and
                // the same list then goes to the operation and to printObject for reporting.
                ArrayList vmList = new ArrayList<>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
                if (userCommand.compareTo(CMDATTACHVMDK) == 0)
                {
        			AttachOp op = new AttachOp(vimPort, serviceContent, inputStream);
               	    errorCode = op.createVirtualMachineList(vmList, RESCANALLVMFS);
                    // With -x the XDC attach runs, and its code replaces the list-building result.
                    // Otherwise doAttach runs only when list building returned NO_ERROR, and -g
                    // passes GRACEFULL_ATTACH through to it.
                    if(IS_XDC_CONFIGURED == true){
                        errorCode = op.doAttachInXDC(vmList);
                    } else if(errorCode == ErrorCode.NO_ERROR ){
                        errorCode = op.doAttach(vmList, GRACEFULL_ATTACH);
                    }
                    // On any failure the per-VM results are printed before the throw. The catch
                    // then decides whether to print the thrown message.
                    if (errorCode != ErrorCode.NO_ERROR )
                    {	
                   	    op.printObject(vmList);
   	    	        	throw new RuntimeException(ErrorMessage.CONFIGURATION_ISSUE.toString());
                    }
        			
		}
                else if (userCommand.compareTo(CMDDETACHVMDK) == 0)
		{
	        	DetachOp op = new DetachOp(vimPort, serviceContent, inputStream);
        		errorCode = op.createVirtualMachineList(vmList, RESCANALLVMFS);
        		// Detach still runs when list building returned CONFIGURATION_ISSUE or
        		// NOT_EXIST_ERROR, as well as NO_ERROR. Any other code skips doDetach and is kept
        		// as the exit code.
        		if(errorCode == ErrorCode.CONFIGURATION_ISSUE || errorCode == ErrorCode.NOT_EXIST_ERROR || errorCode == ErrorCode.NO_ERROR)
			{
        			errorCode = op.doDetach(vmList);
			}
        		if(errorCode != ErrorCode.NO_ERROR)
        		{
        			op.printObject(vmList);
    	        throw new RuntimeException(ErrorMessage.CONFIGURATION_ISSUE.toString());
        		}
        }
		else if (userCommand.compareTo(CMDDESTROYVMDK) == 0)
        {
                    DestroyOp op = new DestroyOp(vimPort, serviceContent, inputStream);
                    errorCode = op.createVirtualMachineList(vmList, RESCANALLVMFS);
                    // Destroy follows the same rule as detach: delete runs for
                    // CONFIGURATION_ISSUE, NOT_EXIST_ERROR or NO_ERROR from list building.
                    if(errorCode == ErrorCode.CONFIGURATION_ISSUE || errorCode == ErrorCode.NOT_EXIST_ERROR || errorCode == ErrorCode.NO_ERROR)
            	       {
                            errorCode = op.delete(vmList);
            	       }
                    if(errorCode != ErrorCode.NO_ERROR)
                    {
                        op.printObject(vmList);
            	       throw new RuntimeException(ErrorMessage.CONFIGURATION_ISSUE.toString());
                    }
        	}
		else if (userCommand.compareTo(CMDQUERYVMDK) == 0)
		{
                    boolean showDSOnly = false;
        			QueryOp op = new QueryOp(vimPort, serviceContent, inputStream);
        		errorCode = op.createVirtualMachineList(vmList, RESCANALLVMFS);
                    // The parser's storage-adapter flag or its DS-only flag switches doQuery into
                    // showDSOnly mode.
                    if(inputStream.getStorageAdapterflag() || inputStream.getQueyonlyDSflag())   showDSOnly = true ;
                    if(errorCode == ErrorCode.NO_ERROR) errorCode = op.doQuery(vmList, showDSOnly);
                    if(errorCode != ErrorCode.NO_ERROR)
                    {
                        op.printObject(vmList);
        	        throw new RuntimeException(ErrorMessage.CONFIGURATION_ISSUE.toString());
                    }
		}
		else if (userCommand.compareTo(CMDVMOTIONVM) == 0)
		{
                VMotionOp op = new VMotionOp(vimPort, serviceContent, inputStream);
                // A vmotion request against an ESXi host is refused with
                // INVALID_HOST_TYPE_USED_IN_VMOTION. That code is not in the catch's silent list,
                // so this message is printed.
                if(op.getServerType() == ServerType.ESXI)
                {
                    errorCode = ErrorCode.INVALID_HOST_TYPE_USED_IN_VMOTION;
		            throw new RuntimeException(ErrorMessage.ESXI_IP_USED_FOR_VMOTION.toString());
		        }
		        // With -L, the host list is printed, and getHostList's code becomes the exit code
		        // without any exception. With -T, doVmotion runs and failures go through the
		        // throw.
		        if(HOST_LIST_USED == true)
		        {
		        	errorCode = op.getHostList(vmList, new ArrayList<>());
		        	op.printObject(vmList);
		        }
		        else if(TARGET_HOST_USED == true)
		        {
		        	errorCode = op.doVmotion(vmList, targetHost);
		        	if(errorCode != ErrorCode.NO_ERROR )
			    	{
	                		op.printObject(vmList);
        	         	throw new RuntimeException(ErrorMessage.CONFIGURATION_ISSUE.toString());
		        	}		            	
		        }
		    }
		else if (userCommand.compareTo(CMDRESCANSTORAGE) == 0)
	    {
            RescanOp op = new RescanOp(vimPort, serviceContent, inputStream);
            // Rescan does not call createVirtualMachineList, so doRescan receives the empty
            // vmList.
            errorCode = op.doRescan(vmList);
            if(errorCode != ErrorCode.NO_ERROR)
            {
                    throw new RuntimeException(ErrorMessage.CONFIGURATION_ISSUE.toString());
            }
        }
                else if (userCommand.compareTo(CMDRESIGNATUREDS) == 0)
                {
                    ResignatureOp op = new ResignatureOp(vimPort, serviceContent, inputStream);
                    errorCode = op.createVirtualMachineList(vmList, RESCANALLVMFS);
                    if(errorCode == ErrorCode.NO_ERROR) errorCode = op.doResignature(vmList);
                    // Resignature prints its results whether or not it succeeded. It is thrown
                    // only afterwards.
                    op.printObject(vmList);
                    if(errorCode != ErrorCode.NO_ERROR)
                    {
                        throw new RuntimeException(ErrorMessage.CONFIGURATION_ISSUE.toString());
                    }
        }
                else if (userCommand.compareTo(CMDCREATERDM) == 0)
                {
                    CreateOp op = new CreateOp(vimPort, serviceContent, inputStream);
                    errorCode = op.createVirtualMachineList(vmList, RESCANALLVMFS);
                    if(errorCode == ErrorCode.NO_ERROR) errorCode = op.add(vmList);
                    // Create also prints its results whether or not it succeeded. add runs only
                    // when list building returned NO_ERROR.
                    op.printObject(vmList);
                    if(errorCode != ErrorCode.NO_ERROR)
                    {
                        throw new RuntimeException(ErrorMessage.CONFIGURATION_ISSUE.toString());
                    }
		}
		else
		{
            // Any command not handled above ends with USAGE_ERROR and INVALID_OPERATION.
            errorCode = ErrorCode.USAGE_ERROR;
                    throw new RuntimeException(ErrorMessage.INVALID_OPERATION.toString());
		}
        	}
        } catch (Exception e)
        {
        	// For the listed failure codes the thrown message is not printed, while other codes
        	// such as USAGE_ERROR or INVALID_HOST_TYPE_USED_IN_VMOTION print it. The return does
        	// not end the process on its own, because the finally block runs next.
        	if (errorCode != ErrorCode.NOT_EXIST_ERROR && errorCode != ErrorCode.CONFIGURATION_ISSUE && errorCode != ErrorCode.FAILED_TO_POPULATE_OBJECT && errorCode != ErrorCode.FAIL_TO_ATTACH_DISK_ERROR && errorCode != ErrorCode.FAIL_TO_DETACH_DISK_ERROR && errorCode != ErrorCode.FAIL_TO_CREATE_DISK_ERROR && errorCode != ErrorCode.FAIL_TO_DO_VMOTION && errorCode != ErrorCode.FAIL_TO_DO_RESCAN && errorCode != ErrorCode.FAIL_TO_DO_RESIGNATURE && errorCode != ErrorCode.FAIL_TO_DESTROY_DISK_ERROR)
		{
	    			System.out.println(e.getMessage());
		}
        	return;
        }
		finally{
			// Logs out, then ends the JVM with errorCode. Because System.exit does not return, the
			// catch's return never completes, and the exit status here is errorCode.value(), for
			// example NO_ERROR after a successful query.
			logOut(CONN);
			system_logger_exit("vmwutil-main", errorCode);
		}
    }
}
