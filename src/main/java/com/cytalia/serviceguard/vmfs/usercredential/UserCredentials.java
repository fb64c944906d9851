/*
 * Turns a command line into one operation on a credential store, then prints the outcome and
 * returns an ErrorCode. main asks retrieveOperationType for an operation name, then gathers input
 * for it: Users from console prompts or from a key=value file, or host names to delete. That input
 * goes to UserCredentialsUtility for validation, storage, deletion or salt storage, while the two
 * fetch operations load the store through XMLParser and print it. The steps share state through
 * static fields: isSGMgr, salt_value, global_error_no and the message lists. Every step records
 * failures there, and getReturnCode turns them into the result.
 */
package com.cytalia.serviceguard.vmfs.usercredential;

import com.cytalia.serviceguard.vmfs.ds.DataStoreUtility;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCredentials {

	public static final String OPERATION = "-o";
	/**
	 * main dispatches on these returned names, not on raw arguments, so "edit" and any upper-case
	 * spelling end up as this lower-case "add".
	 */
	public static final String OPERATION_TYPE_UPDATE = "add";
	public static final String OPERATION_TYPE_EDIT = "edit";
	public static final String OPERATION_TYPE_FETCH = "fetch";
	public static final String OPERATION_TYPE_FETCH_FLINE = "fetch_fline";
	public static final String OPERATION_TYPE_UPDATE_FILE = "addfile";
	public static final String OPERATION_TYPE_UPDATE_FILE_SGMGR = "addfilesgmgr";
	public static final String OPERATION_TYPE_DELETE = "delete";
	public static final String OPERATION_TYPE_DELETE_FILE = "deletefile";
	public static final String OPERATION_TYPE_DELETE_FILE_SGMGR = "delete_sgmgr";
	public static final String OPERATION_TYPE_SALT = "change";
	/**
	 * The file readers match these keys at the very start of a line and take the rest of the line
	 * unchanged as the value, with no trimming.
	 */
	public static final String HOSTNAME_KEY = "HostName=";
	public static final String USERNAME_KEY = "UserName=";
	public static final String PASSWORD_KEY = "Password=";
	public static final String SALTNAME_KEY = "Salt=";
	/**
	 * Index of the first host or file argument. The layout is args[1] operation, args[2] flag,
	 * args[3] value, and further -H/host pairs after that.
	 */
	public static final int HOST_ARGS_START = 3;
	public static final String INVALID_ARGUMENT = "invalid_argument";
	/**
	 * Keys of the map built by hostCheck and read back when a Users is filled in.
	 */
	public static final String HOSTNAME = "hostname";
	public static final String HOSTSHORTNAME = "hostshortname";
	public static final String IPADDRESS = "ipaddress";
	/**
	 * When true, messages use the SGMGR prefix, file records must include a Password= line, and
	 * Salt= lines are read. It is set by "fetch -z" during parsing and by the addfilesgmgr and
	 * delete_sgmgr branches in main.
	 */
	public static boolean isSGMgr = false;
        /**
         * Comes either from "change -S <value>" during argument parsing or from a Salt= line read
         * in SGMgr file mode.
         */
        public static String salt_value;
	/**
	 * Zero means no failure so far, and main tests it against 0 after each step. The first failure
	 * sets one of the codes below, and later failures overwrite it.
	 */
	public static int global_error_no;
	public static final int USAGE_ERROR = ErrorCode.USAGE_ERROR.value();
	public static final int PARSING_ERROR = ErrorCode.PARSING_ERROR.value();
	public static final int FILE_CORRUPT_ERROR = ErrorCode.FILE_CORRUPTED_ERROR.value();
	public static final int UNDEFINED_ERROR  = ErrorCode.UNDEFINED_ERROR.value();
	public static final String SGMGR_ERROR_MESSAGE = "msgtype:ERROR|message=";
	public static final String SGMGR_WARNING_MESSAGE = "msgtype:WARNING|message=";
	public static final String SG_WARNING_MESSAGE = "WARNING: ";
	public static final String SG_ERROR_MESSAGE = "ERROR: ";
	public static final String UNKNOWN_ERROR_MESSAGE = "Unknown error.";
	public static final String USERINPUT_ERROR_MESSAGE = "Invalid User Format. Please provide valid data in the file.";
	public static final String USER_NOT_EXISTS_MESSAGE = "Serviceguard Credential Store(SCS) is empty.";
	public static final String INVALID_ARGUMENT_ERROR_MESSAGE = "Invalid argument. Please provide valid argument.";
	public static final String FILE_CORRUPT_ERROR_MESSAGE = "Serviceguard Credential Store(SCS) corrupted.";

	/**
	 * Messages pile up here and in warningList during a run, and getReturnCode prints warnings
	 * first, then errors.
	 */
	public static final List<String> errorList = new ArrayList<String>();
	public static final List<String> warningList = new ArrayList<String>();

	/**
	 * System.console() is null when the JVM has no interactive console, so password prompts need a
	 * terminal. readPassword hides what is typed.
	 */
	static char[] getPassword(String s) {

		return System.console().readPassword(s);
	}
	
	/*
	 * Validate the host name
	 * Computes the fully qualified domain name for the host. 
	 */
	public static Map<String, String> hostCheck(String hostName) {
		// The result holds the canonical name, the IP text and a short name, or is null when the
		// host can't be used. Callers treat null as an invalid host.
		Map<String, String> userHostValueMap = new HashMap<String, String>();
		String canonicalName = "";
		try {

			InetAddress address = InetAddress.getByName(hostName);
			canonicalName = address.getCanonicalHostName();

			String ipAddr = address.getHostAddress();

			String name = address.getHostName();
			String shortName = "";
			if (canonicalName != null && canonicalName != "" && ipAddr != null && ipAddr != "") {
				// getCanonicalHostName gives back the literal IP text when no name can be
				// resolved, so equal values mean there is no usable host name.
				if (canonicalName.equalsIgnoreCase(ipAddr))
					return null;
				else {
					// short hostname
					if (name.contains(".")) {
						// The short name is cut from the canonical name at its first dot, e.g.
						// "node1.lab.local" gives "node1", and is the canonical name itself when
						// that has no dot; a getHostName result without a dot is used unchanged.
						shortName = canonicalName.contains(".") ? canonicalName.substring(0,
								canonicalName.indexOf(".")) : canonicalName;
					} else {
						shortName = name;
					}
				}
				userHostValueMap.put(HOSTNAME, canonicalName);
				userHostValueMap.put(IPADDRESS, ipAddr);
				userHostValueMap.put(HOSTSHORTNAME, shortName);
			} else {
				return null;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// A failed lookup is reported the same way as an unresolved name: a null map.
			userHostValueMap = null;
		}
		return userHostValueMap;
	}

	/**
	 * Returns one of the OPERATION_TYPE_* names or INVALID_ARGUMENT, validating only the shape of
	 * args. As side effects it sets salt_value for "change" and isSGMgr for "fetch -z", which main
	 * relies on later.
	 */
	public String retrieveOperationType(String[] args) {
		String operation = "";
		if (args == null || args.length <= 1) {
			operation = INVALID_ARGUMENT;
			return operation;
		}
		operation = args[1];
		// edit takes the same arguments as add, and storing an entry updates a stored one.
		if (operation.equalsIgnoreCase(OPERATION_TYPE_EDIT))
			operation = OPERATION_TYPE_UPDATE;

		if (operation.equalsIgnoreCase(OPERATION_TYPE_UPDATE)) {
			// Two arguments means no flag, three a flag with no value after it.
			if (args.length <= 3) {
				operation = INVALID_ARGUMENT;
				return operation;
			}
			String updateOP = args[2];
			// This first flag must be exactly "-H", while the repeated -H flags checked below
			// match in any case.
			if (updateOP.equals("-H")) {
				// From args[3] on, even offsets (args[3], args[5], ...) hold host names and odd
				// offsets (args[4], args[6], ...) must be -H. For example
				// {x,"add","-H","a","-H","b"} passes.
				for (int i = HOST_ARGS_START; i < args.length; i++) {
					if (((i - HOST_ARGS_START) % 2) == 0) { // host name
						continue;
					}
					// -H
					if(!("-H".equalsIgnoreCase(args[i]))) {
						operation = INVALID_ARGUMENT;
						return operation;
					}
				}
				operation = OPERATION_TYPE_UPDATE;
			} else if (updateOP.equalsIgnoreCase("-f")) {
				// Only args[4] is examined, and it must be -z to select the SGMgr file load.
				// Anything after it is ignored.
				if (args.length > 4) {// optional
					String encryptPass = args[4];
					if (encryptPass.equalsIgnoreCase("-z")) {
						operation = OPERATION_TYPE_UPDATE_FILE_SGMGR;
					}
					else {
						operation = INVALID_ARGUMENT;
						return operation;
					}
				} else {
				if (operation.equalsIgnoreCase(OPERATION_TYPE_UPDATE)) {
					operation = OPERATION_TYPE_UPDATE_FILE;
				}
				else {
					operation = INVALID_ARGUMENT;
					return operation;
				}
				
				}
			} else {
				operation = INVALID_ARGUMENT;
				return operation;
			}
		} else if (operation.equalsIgnoreCase(OPERATION_TYPE_SALT)) {
			// args[3] is kept in the static salt_value, which main's "change" branch later passes
			// to saltStore. Extra arguments are ignored.
			if (args.length > 3 && args[2].equalsIgnoreCase("-S")) { // salt value
				salt_value = args[3];
				operation = OPERATION_TYPE_SALT;
			} else {
				operation = INVALID_ARGUMENT;
				return operation;
			}
		} else if (operation.equalsIgnoreCase(OPERATION_TYPE_FETCH)) {
			// Two arguments give the plain listing. With three, "-z" (any case) or "-fline" (exact
			// case) selects the one-line-per-host form, and only "-z" also switches to SGMgr mode.
			if (args.length > 3) {
				operation = INVALID_ARGUMENT;
			} else if (args.length == 2) {
				operation = OPERATION_TYPE_FETCH;
			} else {
				if (args[2].equalsIgnoreCase("-z")) {
					isSGMgr = true;
					operation = OPERATION_TYPE_FETCH_FLINE;
				} else if (args[2].equals("-fline")) {
					operation = OPERATION_TYPE_FETCH_FLINE;
				} else {
					operation = INVALID_ARGUMENT;
				}
			}
		} else if (operation.equalsIgnoreCase(OPERATION_TYPE_DELETE)) {
			boolean argNotInvalid = false;
			List<String> argumentList = Arrays.asList(args);
			// "-z" or "-F" anywhere in the arguments selects a delete driven by the file at
			// args[3]. "-z" wins when both are given, and "-F" is matched case-sensitively. Without
			// args[3] there is no file.
			if ((argumentList.contains("-z") || argumentList.contains("-F")) && args.length <= HOST_ARGS_START) {
				operation = INVALID_ARGUMENT;
			} else if (argumentList.contains("-z")) {
				operation = OPERATION_TYPE_DELETE_FILE_SGMGR;
			} else if (argumentList.contains("-F")) {
				operation = OPERATION_TYPE_DELETE_FILE;
			} else {
				// Starting at args[2], even indices must be -H and odd indices are hosts.
				// argNotInvalid records whether the last argument seen was a host, so the list
				// must end on a host. {x,"delete","-H","a"} passes, while {x,"delete","-H"} and
				// {x,"delete"} fail.
				for (int i = HOST_ARGS_START - 1; i < args.length; i++) {
					if ((i % 2) != 0) { // hostname
						argNotInvalid = true;
						continue;
					} else {// -H
						argNotInvalid = false;
						if(!("-H".equalsIgnoreCase(args[i]))) {
							operation = INVALID_ARGUMENT;
							return operation;
						}
					} 
				}
				// This flag is still false when the loop never ran (only two arguments) or when
				// the arguments ended on a -H.
				if (!argNotInvalid) {
					operation = INVALID_ARGUMENT;
				} else {
					operation = OPERATION_TYPE_DELETE;
				}
			}
		} else {
			operation = INVALID_ARGUMENT;
		}

		return operation;
	}

	/**
	 * Prompts again, by recursion, each time an empty line is entered, so the returned name is
	 * never empty.
	 */
	public String getUser(Console console, String operType) {
		boolean validUser = true;
		System.out.print(operType);
		String uname = console.readLine();
		if (uname.length() == 0)
			validUser = false;
		if (!validUser)
			uname = getUser(console, operType);
		return uname;
	}

	public static String getUserPassword(Console console, String operType) {
		boolean validPassword;
		// The same prompt is repeated until a non-empty password is read, and the characters are
		// returned as a String.
		char[] pass = getPassword(operType);
		// prompt again until a non-empty password is given
		do {
			validPassword = true;
			if (pass.length == 0)
				validPassword = false;
			if (!validPassword)
				pass = getPassword(operType);
		} while (!validPassword);
		return (new String(pass));
	}

	/**
	 * Reads a fresh line each time until it is y, yes, n or no in any case. Only y or yes gives
	 * true.
	 */
	public boolean getReplicatedUser() {
		boolean replicatedUser = false;
		String reply = "y";
		try 
		{
			BufferedReader b=new BufferedReader(new InputStreamReader(System.in));
			do 
			{
				System.out.print("Do you want Replicated User? Enter 'y' for Replicated User, 'n' for non-Replicated (y/n): ");
				reply = b.readLine();
			}
			while(!(reply.equalsIgnoreCase("y") || reply.equalsIgnoreCase("yes") 
						|| reply.equalsIgnoreCase("n") || reply.equalsIgnoreCase("no")));
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			errorList.add(SG_ERROR_MESSAGE + UNKNOWN_ERROR_MESSAGE);
			global_error_no = UNDEFINED_ERROR;
			// The error is recorded before the unchecked exception is thrown, so global_error_no
			// already holds UNDEFINED_ERROR when the caller unwinds.
			throw new RuntimeException("IO Exception: getting Replicated user", e);
		}
		if(reply.equalsIgnoreCase("y") || reply.equalsIgnoreCase("yes"))
		{
			replicatedUser = true;
		}
		return replicatedUser;
	}

	/**
	 * Same question loop as getReplicatedUser, asking about the password instead. Any exception is
	 * recorded and rethrown the same way.
	 */
	public boolean getReplicatedPassword() {
		boolean replicatedPassword = false;
		String reply = "y";
		try 
		{
			BufferedReader b=new BufferedReader(new InputStreamReader(System.in));
			do 
			{
				System.out.print("Do you want Replicated Password? Enter 'y' for Replicated Password, 'n' for non-Replicated Password(y/n): ");
				reply = b.readLine();
			}
			while(!(reply.equalsIgnoreCase("y") || reply.equalsIgnoreCase("yes") 
						|| reply.equalsIgnoreCase("n") || reply.equalsIgnoreCase("no")));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			errorList.add(SG_ERROR_MESSAGE + UNKNOWN_ERROR_MESSAGE);
			global_error_no = UNDEFINED_ERROR;
			throw new RuntimeException("IO Exception: getting Replicated password", e);
		}
		if(reply.equalsIgnoreCase("y") || reply.equalsIgnoreCase("yes"))
		{
			replicatedPassword = true;
		}
		return replicatedPassword;
	}

	/**
	 * Builds a Users for each host in args, resolving it with hostCheck and filling in a name and
	 * a password passed through dsUtil.eString. With a replicated name and password, one pair is
	 * used for every host. With only a replicated name, a password is still asked per host.
	 * Otherwise both are asked per host.
	 */
	public List<Users> getUserCredentialsfromUser(String args[]) {

		List<Users> validUserDetails = new ArrayList<Users>();
		String username, password = "";

		Console console = System.console();
		DataStoreUtility dsUtil = new DataStoreUtility();

		String hostname = "";
		boolean replicatedUser = false;
		boolean replicatedPassword = false;
		// The replicated question is asked only when arguments go past args[3], i.e. when
		// something follows the first host, as in a second -H.
		if(args.length > 4)
		{
			replicatedUser = getReplicatedUser();
		}
		String replicatedUserName = "";
		String replicatedEncryptedPassword = "";
		if(replicatedUser)
		{
			replicatedUserName = getUser(console,
					"Enter the Replicated UserName: ");
			replicatedPassword = getReplicatedPassword();
			if(replicatedPassword)
			{
				try {
					replicatedEncryptedPassword = dsUtil.eString(getUserPassword(
							console, "Enter the Replicated Password: ").getBytes());
				} 
				catch (Exception e) 
				{
					if(isSGMgr)
					{
						errorList.add(SGMGR_ERROR_MESSAGE + UNKNOWN_ERROR_MESSAGE);
					}
					else
					{
						errorList.add(SG_ERROR_MESSAGE + UNKNOWN_ERROR_MESSAGE);
					}
					global_error_no = UNDEFINED_ERROR;
					return null;
				}
			}
		}

		for (int i = HOST_ARGS_START; i < args.length; i++) {
			// Offsets 0, 2, 4 from args[3] select the host positions, matching the layout checked
			// in retrieveOperationType, and the -H flags in between are skipped.
			if (((i - HOST_ARGS_START) % 2) != 1) { // hostname
				hostname = args[i];
				username = null;
				password = null;
				Map<String, String> validHostMap = hostCheck(hostname);
				// One bad host discards all the hosts gathered so far: an empty list is returned
				// and PARSING_ERROR is set, which main checks before using the list.
				if (validHostMap == null) {
					global_error_no = PARSING_ERROR;
					errorList.add(SG_ERROR_MESSAGE + UserCredentialsUtility.getHostErrorMessage(hostname));
					return new ArrayList<Users>();
				}
				Users user = new Users();
				user.setHostName(validHostMap.get(HOSTNAME));
				user.setHostShortName(validHostMap.get(HOSTSHORTNAME));
				user.setIpAddress(validHostMap.get(IPADDRESS));
				// Only the case where both name and password are replicated skips every prompt for
				// this host.
				if(replicatedUser && replicatedPassword)
				{
					user.setUserName(replicatedUserName);
					user.setPassword(replicatedEncryptedPassword);	
				}
				else
				{
					if(!replicatedUser)
					{
						username = getUser(console,
								"Enter the UserName for " + hostname + ": ");
					}
					else
					{
						username = replicatedUserName;
					}
					try 
					{
						password = dsUtil.eString(getUserPassword(
								console, "Enter the Password for " + hostname + ": ").getBytes());
					} 
					catch (Exception e) 
					{
						if(isSGMgr)
						{
							errorList.add(SGMGR_ERROR_MESSAGE + UNKNOWN_ERROR_MESSAGE);
						}
						else
						{
							errorList.add(SG_ERROR_MESSAGE + UNKNOWN_ERROR_MESSAGE);
						}
						global_error_no = UNDEFINED_ERROR;
						// A null result always comes with UNDEFINED_ERROR set, and main tests
						// global_error_no before it touches the list.
						return null;
					}
					user.setUserName(username);
					user.setPassword(password);
				}
				validUserDetails.add(user);
			}

		}
		return validUserDetails;
	}

	/**
	 * Reads records as consecutive HostName=, UserName= and, in SGMgr mode, Password= lines. Any
	 * key out of that order, or a Password= line outside SGMgr mode, stops reading and yields an
	 * empty list with USAGE_ERROR. Lines without a key are skipped, and an unfinished record at
	 * the end of the file is dropped.
	 */
	public List<Users> getUsersFromFile(String filename) {

		FileReader fileReader = null;
		BufferedReader bufferedReader = null;

		String str;
		int hostEntered = 0, usernameEntered = 0, passwordEntered = 0;
		boolean formatError = false;
		List<Users> userCredentials = new ArrayList<Users>();

		try {
			File file = new File(filename);
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);

			Users user = new Users();

			while ((str = bufferedReader.readLine()) != null && (formatError != true)) {
				// The salt is the text after the first five characters ("Salt=".length()), so this
				// assumes the key starts the line even though contains matches it anywhere.
				if (isSGMgr && str.contains(SALTNAME_KEY)) { 
					salt_value  = str.substring(SALTNAME_KEY.length());
				}
				if (str.contains(HOSTNAME_KEY) || str.contains(USERNAME_KEY)
						|| str.contains(PASSWORD_KEY)) { // only handle if line
															// contains a key
					if (str.startsWith(HOSTNAME_KEY)) {
						// A HostName= line is accepted only when no record is half-read. For
						// example, HostName then HostName fails here.
						if (hostEntered != 0 || usernameEntered != 0 || passwordEntered != 0) {
							formatError = true;
							break;
						}
						user.setHostName(str.substring(HOSTNAME_KEY.length()));
						hostEntered = 1;
					} else if (str.startsWith(USERNAME_KEY)) {
						if (hostEntered == 0 || usernameEntered != 0 || passwordEntered != 0) {
							formatError = true;
							break;
						}	
						user.setUserName(str.substring(USERNAME_KEY.length()));
						usernameEntered = 1;
					} else if (str.startsWith(PASSWORD_KEY)) {
						// Outside SGMgr mode a file must not carry passwords.
						if (!isSGMgr) {
							formatError = true;
							break;
						}
						if (hostEntered == 0 || usernameEntered == 0 || passwordEntered != 0) {
							formatError = true;
							break;
						}	
						user.setPassword(str.substring(PASSWORD_KEY.length()));
						passwordEntered = 1;
					}
					// A record is complete after UserName= outside SGMgr mode, or after Password=
					// in it. The record is then appended and a new Users is started with all three
					// flags reset to 0.
					if (hostEntered != 0 && usernameEntered != 0 && ((!isSGMgr) || (passwordEntered != 0))) {
						userCredentials.add(user);
						user = new Users();
						hostEntered = 0;
						usernameEntered = 0;
						passwordEntered = 0;
					}
				} else {
					continue; // continue since we don't handle the rest
                                                        
				}

			}
		} catch (IOException e) {
			// A missing or unreadable file (FileNotFoundException is an IOException) lands here.
			// Whatever records were read before the failure are still returned.
			e.printStackTrace();
			if(isSGMgr)
			{
				errorList.add(SGMGR_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
			}
			else
			{
				errorList.add(SG_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
			}
			global_error_no = USAGE_ERROR;
		} finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();
				if (fileReader != null)
					fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
				if(isSGMgr)
				{
					errorList.add(SGMGR_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
				}
				else
				{
					errorList.add(SG_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
				}
				global_error_no = USAGE_ERROR;
			}
		}
		// A format error discards the records gathered before it, so the file loads in full or not
		// at all.
		if (formatError == true) {
			if(isSGMgr)
			{
				errorList.add(SGMGR_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
			}
			else
			{
				errorList.add(SG_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
			}
			global_error_no = USAGE_ERROR;
			return new ArrayList<Users>();
		}
		return userCredentials;

	}

	public List<String> getDeleteHostListFromFile(String filename) {

		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		List<String> hostList = new ArrayList<String>();
		String str;
		try {
			File file = new File(filename);
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			while ((str = bufferedReader.readLine()) != null) {
				if (str.contains(HOSTNAME_KEY)) { // only handle if line
															// contains key
					if (str.startsWith(HOSTNAME_KEY)) {
						// Order and other keys don't matter here: each line that starts with
						// HostName= adds its value, and duplicates are kept.
						hostList.add(str.substring(HOSTNAME_KEY.length()));
					} 
				} else {
					continue; // continue since we don't handle the rest
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			if(isSGMgr)
			{
				errorList.add(SGMGR_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
			}
			else
			{
				errorList.add(SG_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
			}
			global_error_no = USAGE_ERROR;
		} finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();
				if (fileReader != null)
					fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
				if(isSGMgr)
				{
					errorList.add(SGMGR_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
				}
				else
				{
					errorList.add(SG_ERROR_MESSAGE + USERINPUT_ERROR_MESSAGE);
				}
				global_error_no = USAGE_ERROR;
			}
		}
		return hostList;

	}
	public static void printErrorMessage()
	{
		for(String error: errorList)
		{
			System.out.println(error);
		}
	}

	public static void printWarningMessage()
	{
		for(String warning: warningList)
		{
			System.out.println(warning);
		}
	}

	/**
	 * Prints all collected messages, then maps global_error_no to an ErrorCode. Any value that
	 * matches none of the four known codes, including 0, gives NO_ERROR.
	 */
	public static ErrorCode getReturnCode()
	{
		printWarningMessage();
		printErrorMessage();
		if(global_error_no == USAGE_ERROR)
		{
			return ErrorCode.USAGE_ERROR;
		}
		else if(global_error_no == UNDEFINED_ERROR)
		{
			return ErrorCode.UNDEFINED_ERROR;
		}
		else if(global_error_no == PARSING_ERROR)
			return ErrorCode.PARSING_ERROR;
		else {
			if(global_error_no == FILE_CORRUPT_ERROR)
			{
				return ErrorCode.FILE_CORRUPTED_ERROR;
			}
			else
			{
				return ErrorCode.NO_ERROR;
			}
		}
	}
	
	/**
	 * Runs one operation chosen by retrieveOperationType, checking global_error_no after each step
	 * and returning getReturnCode as soon as it is non-zero. Every path ends in getReturnCode, so
	 * messages are printed exactly on exit.
	 */
	public ErrorCode main(String[] args) {
		UserCredentials obj = new UserCredentials();
		String operation = obj.retrieveOperationType(args);

		if (OPERATION_TYPE_UPDATE.equalsIgnoreCase(operation)) {
			List<Users> validUserObjList = obj.getUserCredentialsfromUser(args);
			// This check comes before size() because getUserCredentialsfromUser can return null,
			// always with an error code set.
			if(global_error_no != 0)
			{
				return getReturnCode();
			}
			if (validUserObjList.size() > 0) {
				UserCredentialsUtility userUtility = new UserCredentialsUtility();
				userUtility.compareAndStoreUserCredentials(validUserObjList);
				if(global_error_no != 0)
				{
					return getReturnCode();
				}
			}

		} else if (OPERATION_TYPE_UPDATE_FILE.equalsIgnoreCase(operation)) {

			// Users objects will be created if only both hostname and username are present
			List<Users> userCredentialsFromFile = obj.getUsersFromFile(args[HOST_ARGS_START]);
			// An empty list means either a read or format error (already recorded) or a file with
			// no complete record, which returns with whatever code is set.
			if (userCredentialsFromFile == null || userCredentialsFromFile.size() <= 0)
			{
				return getReturnCode();
			}
			UserCredentialsUtility userUtility = new UserCredentialsUtility();
			List<Users> validUserObjList = userUtility.constructValidUserObject( userCredentialsFromFile, true);
			if(global_error_no != 0)
			{
				return getReturnCode();
			}
			if (validUserObjList.size() > 0) {
			    userUtility.compareAndStoreUserCredentials(validUserObjList);
			}
			if(global_error_no != 0)
			{
				return getReturnCode();
			}
		} else if (OPERATION_TYPE_UPDATE_FILE_SGMGR.equalsIgnoreCase(operation)) {
			// isSGMgr has to be set before getUsersFromFile, because that mode decides whether
			// Password= and Salt= lines are accepted.
			isSGMgr = true;
			// Users objects will be created only if hostname, username and password are present
			List<Users> userCredentialsFromFile = obj.getUsersFromFile(args[HOST_ARGS_START]);
		       	if (userCredentialsFromFile == null || userCredentialsFromFile.size() <= 0)
			{
				return getReturnCode();
			}
			UserCredentialsUtility userUtility = new UserCredentialsUtility();
            		List<Users> validUserObjList = userUtility.constructValidUserObject( userCredentialsFromFile, false);
            		if(global_error_no != 0)
            		{
            			return getReturnCode();
            		}
                        // salt_value is non-null only if it was set earlier in the run, such as by
                        // a Salt= line in the file just read.
                        if (salt_value != null) {
                        	userUtility.saltDecAndEncpt( validUserObjList, salt_value);
                        	}
            		if(global_error_no != 0)
            		{
            			return getReturnCode();
            		}
            		if(validUserObjList != null)
            		{
            			userUtility.compareAndStoreUserCredentials(validUserObjList);
			}
            		if(global_error_no != 0)
            		{
            			return getReturnCode();
            		}
		}
		else if (OPERATION_TYPE_FETCH.equalsIgnoreCase(operation))
		{
			// Prints every stored user except the password. A null result with no error set means
			// the store has no entries.
			XMLParser parser = XMLParser.getInstance();
			Credentials credential;
			try {
				credential = parser.loadXML();
				if(credential != null)
				{
					List<Users> list = credential.getUserList();
					for(Users user:list)
					{
						System.out.println("Host Name : "+user.getHostName());
						System.out.println("Host Short Name : "+user.getHostShortName());
						System.out.println("IP Address : "+user.getIpAddress());
						System.out.println("User Name : "+user.getUserName());
						System.out.println("");
					}
				}
				else 
				{
					// A null credential together with a set error code means loading failed in a
					// way already reported, so that code is returned instead of the empty-store
					// message.
					if(global_error_no != 0)
					{
						return getReturnCode();
					}
					UserCredentialsUtility.printMessage(USER_NOT_EXISTS_MESSAGE);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				errorList.add(SG_ERROR_MESSAGE+FILE_CORRUPT_ERROR_MESSAGE);
				global_error_no = FILE_CORRUPT_ERROR;
				return getReturnCode();
			}			
		}
		else if (OPERATION_TYPE_FETCH_FLINE.equalsIgnoreCase(operation))
		{
			XMLParser parser = XMLParser.getInstance();
			Credentials credential;
			try {
				credential = parser.loadXML();
				if(credential != null)
				{
					List<Users> list = credential.getUserList();
					for(Users user:list)
					{
						// One pipe-separated line per user, in the same order as the plain
						// listing.
						System.out.println("host_ip:"+user.getIpAddress()+"|host_name:"+user.getHostName()+"|host_shortname:"+user.getHostShortName()+"|user_name="+user.getUserName());
					}
				}
				else
				{
					if(global_error_no != 0)
					{
						return getReturnCode();
					}
					// In SGMgr mode an empty store prints nothing and ends with NO_ERROR unless
					// something else set an error.
					if(!isSGMgr)
					{
						UserCredentialsUtility.printMessage(USER_NOT_EXISTS_MESSAGE);
					}
				}
				} 
			catch (Exception e) 
			{
				e.printStackTrace();
				if(isSGMgr)
				{
					errorList.add(SGMGR_ERROR_MESSAGE+FILE_CORRUPT_ERROR_MESSAGE);
				}
				else
				{
					errorList.add(SG_ERROR_MESSAGE+FILE_CORRUPT_ERROR_MESSAGE);
				}
				global_error_no = FILE_CORRUPT_ERROR;
				return getReturnCode();
			}			
		}
		else if (OPERATION_TYPE_DELETE.equalsIgnoreCase(operation)) {
			// delete from store
			UserCredentialsUtility userUtility = new UserCredentialsUtility();
			List<String> hostListDelete = new ArrayList<String>();
			// Odd indices from args[3] (3, 5, 7, ...) are the host names that
			// retrieveOperationType accepted after each -H.
			for (int i = HOST_ARGS_START; i < args.length; i++) {
				if ((i % 2) != 0) {
					hostListDelete.add(args[i]);
				} 
			}
			userUtility.deleteHost(hostListDelete);
			return getReturnCode(); 
		} else if (OPERATION_TYPE_DELETE_FILE.equalsIgnoreCase(operation) || OPERATION_TYPE_DELETE_FILE_SGMGR.equalsIgnoreCase(operation)) {
			// delete from store
			if (OPERATION_TYPE_DELETE_FILE_SGMGR.equalsIgnoreCase(operation)) {
				isSGMgr = true;
			}
			UserCredentialsUtility userUtility = new UserCredentialsUtility();

			// Delete the hosts listed in the file from the store
			// Only HostName entries are read from the file
			List<String> deleteHostList = getDeleteHostListFromFile(args[HOST_ARGS_START]);
			// A file that can't be read returns here with USAGE_ERROR before deleteHost runs. A
			// file with no HostName= lines passes an empty list to deleteHost.
			if(global_error_no != 0)
			{
				return getReturnCode();
			}
			userUtility.deleteHost(deleteHostList);
			return getReturnCode(); 
		} else if (OPERATION_TYPE_SALT.equalsIgnoreCase(operation)) {
			// salt_value was filled in by retrieveOperationType from the argument after -S.
			UserCredentialsUtility userUtility = new UserCredentialsUtility();
                        // store salt
			userUtility.saltStore(salt_value);
			if(global_error_no != 0)
			{
				return getReturnCode();
			}
		} else {
			// Reached for INVALID_ARGUMENT and any unknown operation name.
			errorList.add(SG_ERROR_MESSAGE + INVALID_ARGUMENT_ERROR_MESSAGE);
			global_error_no = USAGE_ERROR;
			return getReturnCode();
		}
		// Successful add, fetch and change runs end here, normally with NO_ERROR.
		return getReturnCode(); 
	}
}
