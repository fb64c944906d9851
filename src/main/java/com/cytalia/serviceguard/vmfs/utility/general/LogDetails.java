package com.cytalia.serviceguard.vmfs.utility.general;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the vmutil debug settings from the cluster configuration file once, at construction; level
 * 0 and no log file are the defaults.
 */
public class LogDetails
{
	public static final String fileName = null;
	public static final String confFileName = "/etc/cmcluster.conf";

	public static final String DEBUG_KEY_NAME = "COMMAND_VMUTIL";
	public static final String DEBUG_LEVEL = "_LOG_LEVEL";
	public static final String DEBUG_FILE_NAME = "_LOG_FILE";

	private String debugFileLocation = null;
	private int debugLogLevel = 0;

	public LogDetails()
	{
		File fpath = null;
		FileReader freader = null;
		BufferedReader bReader = null;

		// Readers are closed once they were opened, unless reading failed
		boolean fclose = false;

		try
		{
			fpath = new File(confFileName);
			freader = new FileReader(fpath);
			bReader = new BufferedReader(freader);
			fclose = true;
			String str = null;

			while ((str = bReader.readLine()) != null)
			{
				// A line commented out with "#" is not a setting
				if (str != null && str.contains(DEBUG_KEY_NAME) && !str.trim().startsWith("#"))
				{
					if(str.contains(DEBUG_LEVEL))
						debugLogLevel = Integer.parseInt(str.split("=")[1].replaceAll("\\s+",""));
					if(str.contains(DEBUG_FILE_NAME))
						debugFileLocation = str.split("=")[1].replaceAll("\\s+","");					
				}

			}

		}

		catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e)
		{
			// On a read error or a malformed entry both settings fall back to their defaults,
			// which leaves logging off.
			debugFileLocation = null;
			debugLogLevel	  = 0;
			fclose			  = false;
		}

		finally
		{
			try
			{
				if(fclose == true)
				{
					bReader.close();
					freader.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}



	public String getLogFileName()
	{
		return debugFileLocation;
	}



	public int getLogLevel()
	{
		return debugLogLevel;
	}

}
