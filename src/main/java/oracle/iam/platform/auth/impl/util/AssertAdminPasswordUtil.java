/*
 * Command-line tool that checks a candidate password against USR_PASSWORD of the USR row with
 * USR_KEY 1. It gathers settings, opens a fresh log file and the static connection moCon in the
 * same order as the reset tool. assertPassword then encrypts the candidate with tcCryptoUtil, and
 * readValues compares that result with the stored column, printing whether they match. Because
 * encrypted texts are compared, a match can only happen when encrypt returns the text already
 * stored. Static fields carry the connection, log writer and line separator between steps, so the
 * log writer must exist before createDBConnection runs.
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
import java.sql.ResultSet;
import java.sql.Statement;

public class AssertAdminPasswordUtil {
	
	private boolean cfMesDIsplay;
	/**
	 * The shared connection; createDBConnection opens it and readValues queries it.
	 */
	private static Connection moCon;
	private static File dbLogFile;
	/**
	 * Every step writes its errors here, so it must be created before createDBConnection.
	 */
	private static OutputStreamWriter dbLogFileWriter;
	private static String lineSep;

    public static String userPassword = null;
	public static String dbURL = null;
	public static String dbUser = null;
	public static String dbPassword = null;
	public static String dbDriver = "oracle.jdbc.xa.client.OracleXADataSource";
	
	
	public static void main(String[] args) throws Exception{		
		String fileSep = System.getProperty("file.separator");
		lineSep = System.getProperty("line.separator");
		String baseDir = ".." + fileSep;
		
		// Each flag takes the next argument as its value, and a later copy of a flag wins. A flag
		// given as the last argument throws ArrayIndexOutOfBoundsException. -help, -usage or any
		// unknown argument prints usage and exits with status -1.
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
		// answer or the input ends (the run then fails). With no console the tool exits with
		// status 1.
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
	    // With "/" as separator the path becomes "..//logs", which File reduces to ../logs
	    // relative to the working directory.
	    File logDir = new File(baseDir +  fileSep + "logs");
		try {
			if(!logDir.isDirectory()) {
				logDir.mkdir();
			}
			dbLogFile = new File(logDir + fileSep + "AssertAdminPassword.err.out.log");
			// Removes the previous run's log so each run starts with a fresh file.
			if(dbLogFile.exists()) {
				dbLogFile.delete();
			}
			dbLogFile.createNewFile();
			OutputStream fout= new FileOutputStream(dbLogFile);
			OutputStream bout= new BufferedOutputStream(fout);
			// Uses the platform default charset, unlike the UTF-8 writer in the reset tool.
			dbLogFileWriter = new OutputStreamWriter(bout);
		} catch (Exception exception) {
			exception.printStackTrace();
			System.exit(1);
		}
		// A failed connection is logged, then thrown as an exception out of main rather than
		// ending with System.exit.
		boolean mbProceed = createDBConnection();
		
		if(!mbProceed){
	        dbLogFileWriter.write("Unsuccessful:::Unable to create connection to database. "  + lineSep);
			dbLogFileWriter.flush();
			throw new Exception("AssertAdminPasswordUtil failed to connect to database. " + lineSep);
		}
		AssertAdminPasswordUtil passwdReset = new AssertAdminPasswordUtil();
		passwdReset.assertPassword(userPassword);
		// Errors from flush and close are ignored, since the check has already run.
		try {
			dbLogFileWriter.flush();
			dbLogFileWriter.close();
		} catch (Exception ioe) { }
	}

	/**
	 * Exit status -2 means encryption, or the log write after it, threw. A mismatch or a failed
	 * query only prints or logs, and then main returns.
	 */
	public void assertPassword(String password){
		String msTableName = "USR";
		String msColumnName = "USR_PASSWORD";
		if (encryptTableColumn(msTableName, msColumnName, password) != 0) {
			System.out.println("Error while checking xelsysadm password");
			System.exit(-2);
		}
	}

	/**
	 * Encrypts the candidate with tcCryptoUtil.encrypt and the literal key name, then passes the
	 * result to readValues. readValues catches its own errors, so this returns 0 unless encryption
	 * or the flush throws.
	 */
	private int encryptTableColumn(String psTableName,
			String psColumnName, String psColumnValue) {
		try {
			String msColumnValueEnc = tcCryptoUtil.encrypt(psColumnValue,
					"DBSecretKey");
			readValues(psTableName, psColumnName, msColumnValueEnc);
			dbLogFileWriter.flush();
		} catch (Exception e) {
			try {
				dbLogFileWriter.write("*** Exception in tcDBEncryptDecrypt.encryptTableColumn "
						+ e.toString() + lineSep);
				e.printStackTrace(new PrintWriter(dbLogFileWriter));
				dbLogFileWriter.flush();
			} catch (Exception ioe) { }
			return -2;
		}
		return 0;
	}

	private void readValues(String psTableName, String psColumnName,
			String psColumnNewValue) {
		try {
			// select <column name> from <table name> where
			// <USR_KEY> = <1>
			String selectStr = "Select " + psColumnName + " from " + psTableName + ""
					+ " where " + "USR_KEY" + " = 1";
			Statement updateS = moCon.createStatement();
			if (cfMesDIsplay) {
				dbLogFileWriter.write(selectStr);
				dbLogFileWriter.flush();
			}
			ResultSet result = updateS.executeQuery(selectStr);
			// The result of next() is not checked. With no matching row, getString throws, the
			// exception goes to the log, and nothing is printed to the console.
			result.next();
			String password = result.getString(psColumnName);
			// Case-insensitive comparison of the two encrypted strings, so a stored abc and a
			// computed ABC count as correct. A null stored value throws, and the exception is
			// logged.
			if(password.equalsIgnoreCase(psColumnNewValue))
				System.out.println("'xelsysadm'"+  " password is correct ");
			else  System.out.println("'xelsysadm'"+  " password is incorrect. Try resetting the password");
		} catch (Exception e) {
			try {
				dbLogFileWriter
						.write("****Exception in tcDBEncryptDecrypt.updateValues "
								+ e.toString() + lineSep);
				e.printStackTrace(new PrintWriter(dbLogFileWriter));
				dbLogFileWriter.flush();
			} catch (Exception ioe) { }
		}
	}

	/**
	 * Loads the driver class by name, then connects. It logs the URL and user but not the
	 * password. Any exception is logged with its stack trace and gives false.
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
				  + "AssertDBPassword.sh" + " [-dbURL[jdbc:oracle:thin:@$DBHOST:$DBPORT:$DBSID] <Db url>] [-dbUser <DB user>] [-dbPassword <DB Password>] [-userPassword <admin Password>] "
				  + "\n\n");
		System.exit(-1);
	}
}
