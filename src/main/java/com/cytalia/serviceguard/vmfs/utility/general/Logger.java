/*
 * Holds one shared logger, built when the class loads, which takes its level and file name from
 * LogDetails and opens that file for appending. Each message gets a timestamp and is written only
 * when the level is above zero: to the file if one was named and opened, otherwise to standard
 * output.
 */
package com.cytalia.serviceguard.vmfs.utility.general;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger 	
{
	static DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");

	private static Logger logger = new Logger();

	private File logFile = null;
	private int debugLogLevel = 0;

	FileWriter fstream = null;
	BufferedWriter out = null;

	private Logger()
	{
		LogDetails logDetail = new LogDetails();
		debugLogLevel = logDetail.getLogLevel();
		if (logDetail.getLogFileName() != null)
		{
			logFile = new File(logDetail.getLogFileName());
			try{
				fstream = new FileWriter(logFile, true);
				out = new BufferedWriter(fstream);
			}catch(IOException e){
				// A file that cannot be opened turns logging off entirely rather than falling back
				// to standard output.
				logFile = null;
				debugLogLevel = 0;
				e.printStackTrace();
			}
		}
	}

	public static Logger getInstance()
	{
		return logger;
	}

	public void write(String msg)
	{
		// Level zero, the default when no setting is read, silences every message.
		if (debugLogLevel > 0)
		{
			if(logFile != null)
			{
				try {
					out.append(dateFormat.format(new Date()) + "\t" + msg + "\n");
					// Flushing each message puts it in the file even if close is never called.
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else
			{
				System.out.println(dateFormat.format(new Date()) + "\t" + msg);
			}
		}
	}
	
	public void close()
	{
		try {
			if(logFile != null)
				out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}	

	public void entry(String methodName)
	{
		write("> " + methodName);
	}
	
	public void exit(String methodName)
	{
		write("< " + methodName);
	}
}
