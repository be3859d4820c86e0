/*
 * Command-line tool that writes a new encrypted value into USR_PASSWORD for the USR row with
 * USR_KEY 1. The same statement clears that row's lock flag and both attempt counters. main
 * gathers the database URL, user and password and the new password from arguments or console
 * prompts, opens a log file, and stores the connection in the static moCon. It then calls
 * resetPassword, which encrypts the value with tcCryptoUtil and hands it to updateValues. Static
 * fields carry the connection, the log writer and the line separator between steps, so the log
 * writer must exist before createDBConnection runs. Only a failed connection throws out of main;
 * other errors are logged or end the process.
 */
package oracle.iam.platform.auth.impl.util;

import com.selmedor.xl.crypto.tcCryptoUtil;

import java.io.BufferedOutputStream;
import java.io.Console;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class AdminPasswordResetUtil {
	
	private boolean cfMesDIsplay;
	/**
	 * The shared connection; createDBConnection opens it and updateValues uses it.
	 */
	private static Connection moCon;
	private static File dbLogFile;
	/**
	 * A UTF-8 writer on the log file. Every step writes its errors here, so it must be created
	 * before createDBConnection or any update runs.
	 */
	private static OutputStreamWriter dbLogFileWriter;
	private static String lineSep;

    public static String userPassword = null;
	public static String dbURL = null;
	public static String dbUser = null;
	public static String dbPassword = null;
	/**
	 * This class name is loaded with Class.forName before DriverManager connects.
	 */
	public static String dbDriver = "oracle.jdbc.xa.client.OracleXADataSource";
	
	
	public static void main(String[] args) throws Exception{		
		String fileSep = System.getProperty("file.separator");
		lineSep = System.getProperty("line.separator");
		String baseDir = ".." + fileSep;
		
		// Each flag takes the next argument as its value, and a later copy of a flag overrides an
		// earlier one. A flag given as the last argument throws ArrayIndexOutOfBoundsException.
		// -help, -usage or any unknown argument prints the usage text and exits with status -1.
		for (int i = 0; i < args.length; i++)
		{
		  String arg = args[i];

		  if (arg.equalsIgnoreCase("-dbURL"))
		  {
		    dbURL = args[(++i)];
		  }
		  else if (arg.equalsIgnoreCase("-dbUser"))
		  {
		    dbUser = args[(++i)];
		  }
		  else if (arg.equalsIgnoreCase("-dbPassword"))
		  {
		    dbPassword = args[(++i)];
		  }else if (arg.equalsIgnoreCase("-userPassword"))
		  {
		    userPassword = args[(++i)];
		  }
		  else if ((arg.equalsIgnoreCase("-help")) || (arg.equalsIgnoreCase("-usage")))
		  {
			  printUsage();
		  }
		  else
		  { 
			System.out.println("ERROR: parameter not understood.  Parameter entered: "+args[i]);
			printUsage();  
		  }
		}
		// Only missing values are prompted for, and each prompt repeats until it gets a non-empty
		// answer or the input ends (the run then fails). If there is no console, for example when
		// input is redirected, the tool exits with status 1.
		if(dbURL == null || dbUser == null || dbPassword == null || userPassword == null){
	        Console cons = System.console();
	        if (cons == null) {
	            System.err.println("No console found so exiting...");
	            System.exit(1);
	        }
			if(dbURL == null){
		        dbURL = cons.readLine("[%s]", "Enter DB url [jdbc:oracle:thin:@$DBHOST:$DBPORT:$DBSID] :");
		        while("".equals(dbURL)) {
		        	dbURL = cons.readLine("[%s]", "Enter DB url [jdbc:oracle:thin:@$DBHOST:$DBPORT:$DBSID] :");
		        }
			}
			if(dbUser == null) {
		        dbUser = cons.readLine("[%s]", "Enter DB username :");
		        while("".equals(dbUser)) {
		            dbUser = cons.readLine("[%s]", "Enter DB username :");
		        }
			}
			if(dbPassword == null) {
		        char sPasswd[] = cons.readPassword("[%s]", "Enter DB password :");
		        while(sPasswd != null && sPasswd.length < 1) {
		        	sPasswd = cons.readPassword("[%s]", "Enter DB password :");
		        }
		        // A null from end of input stays null and is passed on to the connection step.
		        dbPassword = sPasswd == null ? null : new String(sPasswd);
			}
	        if(userPassword == null) {
	            char sPasswd[] = cons.readPassword("[%s]", "Enter Xellerate admin password :");
	            while(sPasswd != null && sPasswd.length < 1) {
	            	sPasswd = cons.readPassword("[%s]", "Enter Xellerate admin password :");
	            }
	            userPassword = sPasswd == null ? null : new String(sPasswd);
	        }
		}
	    // baseDir already ends in a separator and another is added. With "/" the path is "../" +
	    // "/" + "logs" = "..//logs", which File reduces to ../logs relative to the working
	    // directory.
	    File logDir = new File(baseDir +  fileSep + "logs");
		try {
			if(!logDir.isDirectory()) {
				// mkdir creates only one level. If it fails, createNewFile throws and the tool
				// exits with status 1.
				logDir.mkdir();
			}
			dbLogFile = new File(logDir + fileSep + "ResetAdminPassword.err.out.log");
			// Removes the previous run's log so each run starts with a fresh file.
			if(dbLogFile.exists()) {
				dbLogFile.delete();
			}
			dbLogFile.createNewFile();
			OutputStream fout= new FileOutputStream(dbLogFile);
			OutputStream bout= new BufferedOutputStream(fout);
			dbLogFileWriter = new OutputStreamWriter(bout, "UTF-8");
		} catch (Exception exception) {
			exception.printStackTrace();
			System.exit(1);
		}
		// A failed connection is logged, then thrown as an exception out of main instead of ending
		// the process with System.exit.
		boolean mbProceed = createDBConnection();
		
		if(!mbProceed){
	        dbLogFileWriter.write("Unsuccessful:::Unable to create connection to database. "  + lineSep);
			dbLogFileWriter.flush();
			throw new Exception("AdminPasswordResetUtil failed to connect to database. " + lineSep);
		}
		AdminPasswordResetUtil passwdReset = new AdminPasswordResetUtil();
		// A failed encryption ends the run with status -2. A failed update is only logged, and
		// main returns normally.
		passwdReset.resetPassword(userPassword);
		// Errors from flush and close are ignored, since the update has already run.
		try {
			dbLogFileWriter.flush();
			dbLogFileWriter.close();
		} catch (Exception ioe) { }
	}

	/**
	 * Table and column are fixed. Exit status -2 means encryption, or the log write after it,
	 * threw.
	 */
	public void resetPassword(String password){
		String msTableName = "USR";
		String msColumnName = "USR_PASSWORD";
		if (encryptTableColumn(msTableName, msColumnName, password) != 0) {
			System.out.println("Error while resetting xelsysadm password");
			System.exit(-2);
		}
	}

	/**
	 * Encrypts the plain value with tcCryptoUtil.encrypt and the literal key name, then passes the
	 * result to updateValues. updateValues catches its own errors, so a failed statement still
	 * returns 0 here.
	 */
	private int encryptTableColumn(String psTableName,
			String psColumnName, String psColumnValue) {
		try {
			String msColumnValueEnc = tcCryptoUtil.encrypt(psColumnValue,
					"DBSecretKey");
			updateValues(psTableName, psColumnName, msColumnValueEnc);
			dbLogFileWriter.flush();
		} catch (Exception e) {
			try {
				dbLogFileWriter.write("*** Exception in tcDBEncryptDecrypt.encryptTableColumn "
						+ e.toString() + lineSep);
				e.printStackTrace(new PrintWriter(dbLogFileWriter));
				dbLogFileWriter.flush();
			} catch (Exception ioe) { }
			// Returns -2 on failure and 0 on success.
			return -2;
		}
		return 0;
	}

	private void updateValues(String psTableName, String psColumnName,
			String psColumnNewValue) {
		try {
			// update <table name> set <column name> = '<new value>' where
			// <USR_KEY> = <1>
			String updateStr = "update " + psTableName + " set " + psColumnName
					+ "='" + psColumnNewValue
					+ "', USR_LOCKED=0, USR_LOGIN_ATTEMPTS_CTR=0, USR_PWD_RESET_ATTEMPTS_CTR=0"
					+ " where " + "USR_KEY" + " = 1";
			Statement updateS = moCon.createStatement();
			if (cfMesDIsplay) {
				dbLogFileWriter.write(updateStr);
				dbLogFileWriter.flush();
			}
			updateS.executeUpdate(updateStr);
			System.out.println("xelsysadm"+  " password has been reset");
			updateS.close();
		} catch (Exception e) {
			try {
				System.out.println("Error while resetting xelsysadm" + " password");
				dbLogFileWriter
						.write("****Exception in tcDBEncryptDecrypt.updateValues "
								+ e.toString() + lineSep);
				e.printStackTrace(new PrintWriter(dbLogFileWriter));
				dbLogFileWriter.flush();
			} catch (Exception ioe) { }
		}
	}

	/**
	 * Logs the URL and user after a successful connect, but not the password. Any exception gives
	 * false after it is logged with its stack trace, including a driver class missing from the
	 * classpath.
	 */
	private static boolean createDBConnection() {
		try {
			Class.forName(dbDriver);
			moCon = DriverManager.getConnection(dbURL, dbUser, dbPassword);

			dbLogFileWriter.write("dbURL = " + dbURL + "    dbUser = "
					+ dbUser + lineSep);
			dbLogFileWriter.flush();
			return true;
		} catch (Exception e) {
			try {
				dbLogFileWriter
						.write("***Exception in tcDBEncryptDecrypt.createDBConnection. Msg : "
								+ e.getMessage() + lineSep);
				e.printStackTrace(new PrintWriter(dbLogFileWriter));
				dbLogFileWriter.flush();
			} catch (Exception ioe) { }
			return false;
		}
	}

	/**
	 * If moCon is null, the NullPointerException is caught and logged like any other close error.
	 */
	public static void closeDBConnection() {
		try {
			moCon.close();
		} catch (Exception e) {
			try {
				dbLogFileWriter
						.write("***Exception in tcDBEncryptDecrypt.closeDBConnection "
								+ e.toString() + lineSep);
				e.printStackTrace(new PrintWriter(dbLogFileWriter));
				dbLogFileWriter.flush();
			} catch (Exception ioe) { }
		}
	}
	/**
	 * Ends the process with status -1, so main's argument loop never resumes after a call.
	 */
	private static void printUsage() {
		System.out.println("Usage: " + "\n" + "Syntax to execute this utility :" + "\n"
				  + "ResetDBPassword.sh" + " [-dbURL[jdbc:oracle:thin:@$DBHOST:$DBPORT:$DBSID] <Db url>] [-dbUser <DB user>] [-dbPassword <DB Password>] [-userPassword <new admin Password>] "
				  + "\n\n");
		System.exit(-1);
	}
}
