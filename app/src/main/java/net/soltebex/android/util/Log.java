package net.soltebex.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;

/**
 * Makes Log Facilities using pattern based on embedding parameter object into parameterized message wherever "§"
 * character occurs, resulting in less much more efficient than using String.format().<br/>
 * Also provides a filtering mechanism, to keep only logs of a specific level and above.<br/>
 * Logs of level error, warnings with an exception and wtf logs are also written into logreports folder.
 * 
 */
public class Log {
	
	/**
	 * This is null until init runs, and dumpInReport uses it as the parent of each report file.
	 */
	private static File LOG_REPORT_DIR;
	/**
	 * This stays 0 until init is called. Android's priority constants are all above 0, so before
	 * init every level passes isLoggable.
	 */
	private static int FILTER_LEVEL;
	
	/**
	 * Init log report directory.
	 */
	public static void init(Context poContext, int piFilterLevel) {
		// isLoggable compares this against Android priorities. With android.util.Log.WARN, only w
		// and e calls get through, and wtf and println are never filtered.
		FILTER_LEVEL = piFilterLevel;
		LOG_REPORT_DIR = new File(poContext.getExternalFilesDir(null), "logreports");
		// A repeated init keeps an existing directory, resets the filter level and runs the
		// cleanup again.
		LOG_REPORT_DIR.mkdirs();
		
		// Clean log reports older than 6 hours
		final long llDelay = System.currentTimeMillis() - (3600000L * 6);
		File[] laoFilesToDelete = LOG_REPORT_DIR.listFiles(new FileFilter() {
			@Override
			public boolean accept(File poPathName) {
				// lastModified moves forward on every append, so a daily file is deleted only
				// after no entry has been written to it for six hours. Files without the ".log"
				// suffix are kept.
				return poPathName.getName().endsWith(".log") && poPathName.lastModified() < llDelay;
			}
		});
		// listFiles returns null when the directory is missing or cannot be read, for example when
		// mkdirs above did not create it.
		if (laoFilesToDelete != null) {
			// Deletion order does not matter. A failed delete is ignored and tried again at the
			// next init.
			for (int liIndex = laoFilesToDelete.length; liIndex-- > 0;) {
				laoFilesToDelete[liIndex].delete();
			}
		}
	}
	
	/**
	 * Dumps the message in a report file.
	 * 
	 * @param pSTag
	 *            the category of the message
	 * @param pSMessage
	 *            the raw message
	 */
	private static synchronized void dumpInReport(String pSTag, String pSMessage) {
		// This is declared outside the try so the finally block can close it even when writing
		// fails. It stays null if opening the file failed. The file is opened and closed on every
		// call, and any I/O failure is dropped without telling the caller.
		RandomAccessFile loWriter = null;
		try {
			// There is one report file per calendar day, named with the device locale's medium
			// date format. '/' is replaced because it would otherwise be read as a path separator
			// pointing into subdirectories. The ".log" suffix is what the cleanup in init matches.
			File loLogFile = new File(LOG_REPORT_DIR,
					DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()).replace('/', '-') + ".log");
			loWriter = new RandomAccessFile(loLogFile, "rw");
			// "rw" creates the file if it does not exist and opens it at offset 0. Seeking to the
			// end makes each call append instead of overwriting earlier entries.
			loWriter.seek(loWriter.length());
			StringBuilder loBuilder = new StringBuilder();
			// Each entry starts with the current date and time in the default locale format and
			// the tag in brackets, and ends with "\r\n".
			loBuilder.append(DateFormat.getDateTimeInstance().format(new Date())).append(" [").append(pSTag)
					.append("] ").append(pSMessage).append("\r\n");
			// writeBytes keeps only the low eight bits of each char, so characters above U+00FF
			// are not written as they appear in logcat.
			loWriter.writeBytes(loBuilder.toString());
		} catch (IOException e) {
			// Ignore when writing to report file failed
		} finally {
			if (loWriter != null) {
				try {
					loWriter.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}
	
	/**
	 * Logs debug messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg
	 *            parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int d(String pSTag, String pSMsg, Object poArg) {
		// The filter check runs before any formatting, so a filtered-out call never calls toString
		// on its argument or builds a string.
		if (!isLoggable(pSTag, android.util.Log.DEBUG)) {
			return 0;
		}
		
		// Only the first '§' is replaced and later ones stay literal. A message without '§' is
		// logged unchanged and poArg is ignored. Example: "a=§ b=§" with 1 gives "a=1 b=§".
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			return android.util.Log.d(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			// A null argument is written as "null". The +1 skips exactly the single '§' char.
			loBuilder.append(pSMsg.substring(0, liPosReplacement)).append(poArg == null ? "null" : poArg.toString())
					.append(pSMsg.substring(liPosReplacement + 1));
			return android.util.Log.d(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs debug messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg1
	 *            first parameter object
	 * @param poArg2
	 *            second parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int d(String pSTag, String pSMsg, Object poArg1, Object poArg2) {
		if (!isLoggable(pSTag, android.util.Log.DEBUG)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			return android.util.Log.d(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement))
					.append(poArg1 == null ? "null" : poArg1.toString());
			// The second placeholder is searched for after the first. "x=§ y=§" with 1 and 2 gives
			// "x=1 y=2". With only one '§', poArg2 is dropped, and a third '§' stays literal.
			int liPosReplacement2 = pSMsg.indexOf('§', liPosReplacement + 1);
			if (liPosReplacement2 == -1) {
				loBuilder.append(pSMsg.substring(liPosReplacement + 1));
			} else {
				loBuilder.append(pSMsg.subSequence(liPosReplacement + 1, liPosReplacement2))
						.append(poArg2 == null ? "null" : poArg2.toString())
						.append(pSMsg.substring(liPosReplacement2 + 1));
			}
			return android.util.Log.d(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs debug messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param paoParameters
	 *            array of parameter objects
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int d(String pSTag, String pSMsg, Object[] paoParameters) {
		if (!isLoggable(pSTag, android.util.Log.DEBUG)) {
			return 0;
		}
		
		// A null array throws NullPointerException here. An empty array logs the message
		// unchanged, leaving every '§' in place.
		int liSize = paoParameters.length;
		if (liSize == 0) {
			return android.util.Log.d(pSTag, pSMsg);
		}
		
		int liNextReplacementPos = pSMsg.indexOf('§');
		if (liNextReplacementPos == -1) {
			return android.util.Log.d(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			int liStart = 0;
			int liIndex = 0;
			while (true) {
				// The loop is entered only with at least one parameter and a '§' already found,
				// and it exits as soon as either runs out, so the array index never passes the
				// last element. Example: "§-§-§" with {A, B} gives "A-B-§", while "§" with {A, B}
				// gives "A" and B is dropped.
				Object loParameter = paoParameters[liIndex++];
				loBuilder.append(pSMsg.subSequence(liStart, liNextReplacementPos))
						.append(loParameter == null ? "null" : loParameter.toString());
				liStart = liNextReplacementPos + 1;
				// The count check comes first, so indexOf is skipped once the parameters are used
				// up. The assignment inside the condition only runs when another placeholder is
				// needed.
				if (liIndex == liSize
						|| (liNextReplacementPos = pSMsg.indexOf('§', liStart)) == -1) {
					break;
				}
			}
			// Appends everything after the last '§' that was replaced, including any further '§'
			// left as literal text.
			loBuilder.append(pSMsg.substring(liStart));
			return android.util.Log.d(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs debug messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param peThrowable
	 *            the exception thrown
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int d(String pSTag, String pSMsg, Throwable peThrowable) {
		if (!isLoggable(pSTag, android.util.Log.DEBUG)) {
			return 0;
		}
		
		// Throwable overloads pass the message through as-is, with no '§' substitution.
		return android.util.Log.d(pSTag, pSMsg, peThrowable);
	}
	
	/**
	 * Logs error messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg
	 *            parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int e(String pSTag, String pSMsg, Object poArg) {
		// Every e overload copies its final text to the report file, unlike d, i and v.
		if (!isLoggable(pSTag, android.util.Log.ERROR)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			// In the error and wtf methods the report file is written before the logcat call.
			// dumpInReport swallows its own IOExceptions, so a failed file write never stops the
			// logcat output.
			dumpInReport(pSTag, pSMsg);
			return android.util.Log.e(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement)).append(poArg == null ? "null" : poArg.toString())
					.append(pSMsg.substring(liPosReplacement + 1));
			// The same substituted text goes to both the report file and logcat.
			String lSMsg = loBuilder.toString();
			dumpInReport(pSTag, lSMsg);
			return android.util.Log.e(pSTag, lSMsg);
		}
	}
	
	/**
	 * Logs error messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg1
	 *            first parameter object
	 * @param poArg2
	 *            second parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int e(String pSTag, String pSMsg, Object poArg1, Object poArg2) {
		if (!isLoggable(pSTag, android.util.Log.ERROR)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			dumpInReport(pSTag, pSMsg);
			return android.util.Log.e(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement))
					.append(poArg1 == null ? "null" : poArg1.toString());
			int liPosReplacement2 = pSMsg.indexOf('§', liPosReplacement + 1);
			if (liPosReplacement2 == -1) {
				loBuilder.append(pSMsg.substring(liPosReplacement + 1));
			} else {
				loBuilder.append(pSMsg.subSequence(liPosReplacement + 1, liPosReplacement2))
						.append(poArg2 == null ? "null" : poArg2.toString())
						.append(pSMsg.substring(liPosReplacement2 + 1));
			}
			String lSMsg = loBuilder.toString();
			dumpInReport(pSTag, lSMsg);
			return android.util.Log.e(pSTag, lSMsg);
		}
	}
	
	/**
	 * Logs error messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param paoParameters
	 *            array of parameter objects
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int e(String pSTag, String pSMsg, Object[] paoParameters) {
		if (!isLoggable(pSTag, android.util.Log.ERROR)) {
			return 0;
		}
		
		int liSize = paoParameters.length;
		if (liSize == 0) {
			dumpInReport(pSTag, pSMsg);
			return android.util.Log.e(pSTag, pSMsg);
		}
		
		int liNextReplacementPos = pSMsg.indexOf('§');
		if (liNextReplacementPos == -1) {
			dumpInReport(pSTag, pSMsg);
			return android.util.Log.e(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			int liStart = 0;
			int liIndex = 0;
			while (true) {
				Object loParameter = paoParameters[liIndex++];
				loBuilder.append(pSMsg.substring(liStart, liNextReplacementPos)).append(
						loParameter == null ? "null" : loParameter.toString());
				liStart = liNextReplacementPos + 1;
				if (liIndex == liSize
						|| (liNextReplacementPos = pSMsg.indexOf('§', liStart)) == -1) {
					break;
				}
			}
			loBuilder.append(pSMsg.substring(liStart));
			String lSMsg = loBuilder.toString();
			dumpInReport(pSTag, lSMsg);
			return android.util.Log.e(pSTag, lSMsg);
		}
	}
	
	/**
	 * Logs error messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param peThrowable
	 *            the exception thrown
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int e(String pSTag, String pSMsg, Throwable peThrowable) {
		if (!isLoggable(pSTag, android.util.Log.ERROR)) {
			return 0;
		}
		StringBuilder loBuilder = new StringBuilder();
		// The report entry spans several lines: the message, the throwable's toString, then its
		// stack trace text, separated by "\r\n". Logcat receives only the raw message together
		// with the throwable.
		loBuilder.append(pSMsg).append("\r\n").append(peThrowable.toString()).append("\r\n")
				.append(android.util.Log.getStackTraceString(peThrowable));
		dumpInReport(pSTag, loBuilder.toString());
		return android.util.Log.e(pSTag, pSMsg, peThrowable);
	}
	
	/**
	 * Handy function to get a loggable stack trace from a Throwable.
	 * 
	 * @param peThrowable
	 *            An exception.
	 */
	public static String getStackTraceString(Throwable peThrowable) {
		return android.util.Log.getStackTraceString(peThrowable);
	}
	
	/**
	 * Logs info messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg
	 *            parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int i(String pSTag, String pSMsg, Object poArg) {
		if (!isLoggable(pSTag, android.util.Log.INFO)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			return android.util.Log.i(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement)).append(poArg == null ? "null" : poArg.toString())
					.append(pSMsg.substring(liPosReplacement + 1));
			return android.util.Log.i(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs info messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg1
	 *            first parameter object
	 * @param poArg2
	 *            second parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int i(String pSTag, String pSMsg, Object poArg1, Object poArg2) {
		if (!isLoggable(pSTag, android.util.Log.INFO)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			return android.util.Log.i(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement))
					.append(poArg1 == null ? "null" : poArg1.toString());
			int liPosReplacement2 = pSMsg.indexOf('§', liPosReplacement + 1);
			if (liPosReplacement2 == -1) {
				loBuilder.append(pSMsg.substring(liPosReplacement + 1));
			} else {
				loBuilder.append(pSMsg.subSequence(liPosReplacement + 1, liPosReplacement2))
						.append(poArg2 == null ? "null" : poArg2.toString())
						.append(pSMsg.substring(liPosReplacement2 + 1));
			}
			return android.util.Log.i(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs info messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param paoParameters
	 *            array of parameter objects
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int i(String pSTag, String pSMsg, Object[] paoParameters) {
		if (!isLoggable(pSTag, android.util.Log.INFO)) {
			return 0;
		}
		
		int liSize = paoParameters.length;
		if (liSize == 0) {
			return android.util.Log.i(pSTag, pSMsg);
		}
		
		int liNextReplacementPos = pSMsg.indexOf('§');
		if (liNextReplacementPos == -1) {
			return android.util.Log.i(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			int liStart = 0;
			int liIndex = 0;
			while (true) {
				Object loParameter = paoParameters[liIndex++];
				loBuilder.append(pSMsg.subSequence(liStart, liNextReplacementPos)).append(
						loParameter == null ? "null" : loParameter.toString());
				liStart = liNextReplacementPos + 1;
				if (liIndex == liSize
						|| (liNextReplacementPos = pSMsg.indexOf('§', liStart)) == -1) {
					break;
				}
			}
			loBuilder.append(pSMsg.substring(liStart));
			return android.util.Log.i(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs info messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param peThrowable
	 *            the exception thrown
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int i(String pSTag, String pSMsg, Throwable peThrowable) {
		if (!isLoggable(pSTag, android.util.Log.INFO)) {
			return 0;
		}
		
		return android.util.Log.i(pSTag, pSMsg, peThrowable);
	}
	
	/**
	 * Checks whether a message of the given level passes the filter level given to
	 * {@link Log#init(Context, int)}. The tag is not taken into account.
	 * 
	 * @param pSTag
	 *            The tag to check
	 * @param piLevel
	 *            The log level to check.
	 * @return True if a log message at the 'piLevel' severity level will be logged.
	 */
	public static boolean isLoggable(String pSTag, int piLevel) {
		// The tag is ignored. Levels follow Android's order VERBOSE < DEBUG < INFO < WARN < ERROR,
		// so a message passes when its priority is at least the filter level.
		return piLevel >= FILTER_LEVEL;
	}
	
	/**
	 * Low-level logging call, not subject to the filter level.
	 * 
	 * @param piPriority
	 *            The priority/type of this log message
	 * @param pSTag
	 *            The tag associated with this message
	 * @param pSMsg
	 *            the msg to log
	 * @return the value returned by {@link android.util.Log#println(int, String, String)}
	 */
	public static int println(int piPriority, String pSTag, String pSMsg) {
		// This bypasses both the filter level and the report file.
		return android.util.Log.println(piPriority, pSTag, pSMsg);
	}
	
	/**
	 * Logs verbose messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg
	 *            parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int v(String pSTag, String pSMsg, Object poArg) {
		if (!isLoggable(pSTag, android.util.Log.VERBOSE)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			return android.util.Log.v(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement)).append(poArg == null ? "null" : poArg.toString())
					.append(pSMsg.substring(liPosReplacement + 1));
			return android.util.Log.v(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs verbose messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg1
	 *            first parameter object
	 * @param poArg2
	 *            second parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int v(String pSTag, String pSMsg, Object poArg1, Object poArg2) {
		if (!isLoggable(pSTag, android.util.Log.VERBOSE)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			return android.util.Log.v(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement))
					.append(poArg1 == null ? "null" : poArg1.toString());
			int liPosReplacement2 = pSMsg.indexOf('§', liPosReplacement + 1);
			if (liPosReplacement2 == -1) {
				loBuilder.append(pSMsg.substring(liPosReplacement + 1));
			} else {
				loBuilder.append(pSMsg.subSequence(liPosReplacement + 1, liPosReplacement2))
						.append(poArg2 == null ? "null" : poArg2.toString())
						.append(pSMsg.substring(liPosReplacement2 + 1));
			}
			return android.util.Log.v(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs verbose messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param paoParameters
	 *            array of parameter objects
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int v(String pSTag, String pSMsg, Object[] paoParameters) {
		if (!isLoggable(pSTag, android.util.Log.VERBOSE)) {
			return 0;
		}
		
		int liSize = paoParameters.length;
		if (liSize == 0) {
			return android.util.Log.v(pSTag, pSMsg);
		}
		
		int liNextReplacementPos = pSMsg.indexOf('§');
		if (liNextReplacementPos == -1) {
			return android.util.Log.v(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			int liStart = 0;
			int liIndex = 0;
			while (true) {
				Object loParameter = paoParameters[liIndex++];
				loBuilder.append(pSMsg.subSequence(liStart, liNextReplacementPos)).append(
						loParameter == null ? "null" : loParameter.toString());
				liStart = liNextReplacementPos + 1;
				if (liIndex == liSize
						|| (liNextReplacementPos = pSMsg.indexOf('§', liStart)) == -1) {
					break;
				}
			}
			loBuilder.append(pSMsg.substring(liStart));
			return android.util.Log.v(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs verbose messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param peThrowable
	 *            the exception thrown
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int v(String pSTag, String pSMsg, Throwable peThrowable) {
		if (!isLoggable(pSTag, android.util.Log.VERBOSE)) {
			return 0;
		}
		
		return android.util.Log.v(pSTag, pSMsg, peThrowable);
	}
	
	/**
	 * Logs what a Terrible Failure (can be recovered from immediately but still need to fail) occurred
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMessage
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg
	 *            parameter object
	 * @return the value returned by {@link android.util.Log#wtf(String, String)}
	 */
	public static int wtf(String pSTag, String pSMessage, Object poArg) {
		// wtf calls skip isLoggable, so they reach the report file and logcat whatever the filter
		// level.
		int liPosReplacement = pSMessage.indexOf('§');
		if (liPosReplacement == -1) {
			dumpInReport(pSTag, pSMessage);
			return android.util.Log.wtf(pSTag, pSMessage);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMessage.substring(0, liPosReplacement)).append(
					poArg == null ? "null" : poArg.toString()).append(pSMessage.substring(liPosReplacement + 1));
			String lSMsg = loBuilder.toString();
			dumpInReport(pSTag, lSMsg);
			return android.util.Log.wtf(pSTag, lSMsg);
		}
	}
	
	/**
	 * Logs what a Terrible Failure (can be recovered from immediately but still need to fail) occurred
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMessage
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg1
	 *            first parameter object
	 * @param poArg2
	 *            second parameter object
	 * @return the value returned by {@link android.util.Log#wtf(String, String)}
	 */
	public static int wtf(String pSTag, String pSMessage, Object poArg1, Object poArg2) {
		int liPosReplacement = pSMessage.indexOf('§');
		if (liPosReplacement == -1) {
			dumpInReport(pSTag, pSMessage);
			return android.util.Log.wtf(pSTag, pSMessage);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMessage.substring(0, liPosReplacement))
					.append(poArg1 == null ? "null" : poArg1.toString());
			int liPosReplacement2 = pSMessage.indexOf('§', liPosReplacement + 1);
			if (liPosReplacement2 == -1) {
				loBuilder.append(pSMessage.substring(liPosReplacement + 1));
			} else {
				loBuilder.append(pSMessage.subSequence(liPosReplacement + 1, liPosReplacement2))
						.append(poArg2 == null ? "null" : poArg2.toString())
						.append(pSMessage.substring(liPosReplacement2 + 1));
			}
			String lSMsg = loBuilder.toString();
			dumpInReport(pSTag, lSMsg);
			return android.util.Log.wtf(pSTag, lSMsg);
		}
	}
	
	/**
	 * Logs wtf messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param paoParameters
	 *            array of parameter objects
	 * @return the value returned by {@link android.util.Log#wtf(String, String)}
	 */
	public static int wtf(String pSTag, String pSMsg, Object[] paoParameters) {
		int liSize = paoParameters.length;
		if (liSize == 0) {
			dumpInReport(pSTag, pSMsg);
			return android.util.Log.wtf(pSTag, pSMsg);
		}
		
		int liNextReplacementPos = pSMsg.indexOf('§');
		if (liNextReplacementPos == -1) {
			dumpInReport(pSTag, pSMsg);
			return android.util.Log.wtf(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			int liStart = 0;
			int liIndex = 0;
			while (true) {
				Object loParameter = paoParameters[liIndex++];
				loBuilder.append(pSMsg.substring(liStart, liNextReplacementPos)).append(
						loParameter == null ? "null" : loParameter.toString());
				liStart = liNextReplacementPos + 1;
				if (liIndex == liSize
						|| (liNextReplacementPos = pSMsg.indexOf('§', liStart)) == -1) {
					break;
				}
			}
			loBuilder.append(pSMsg.substring(liStart));
			String lSMsg = loBuilder.toString();
			dumpInReport(pSTag, lSMsg);
			return android.util.Log.wtf(pSTag, lSMsg);
		}
	}
	
	/**
	 * Logs what a Terrible Failure (can be recovered from immediately but still need to fail) occurred
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param peThrowable
	 *            the exception that occurred
	 * @return the value returned by {@link android.util.Log#wtf(String, Throwable)}
	 */
	public static int wtf(String pSTag, Throwable peThrowable) {
		// This is not filtered. The report entry holds only the throwable's toString and stack
		// trace, since there is no separate message.
		StringBuilder loBuilder = new StringBuilder();
		loBuilder.append(peThrowable.toString()).append("\r\n").append(
				android.util.Log.getStackTraceString(peThrowable));
		dumpInReport(pSTag, loBuilder.toString());
		return android.util.Log.wtf(pSTag, peThrowable);
	}
	
	/**
	 * Logs what a Terrible Failure (can be recovered from immediately but still need to fail) occurred
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMessage
	 *            message pattern where the character § is replaced by the first parameter
	 * @param peThrowable
	 *            the exception thrown
	 * @return the value returned by {@link android.util.Log#wtf(String, String, Throwable)}
	 */
	public static int wtf(String pSTag, String pSMessage, Throwable peThrowable) {
		StringBuilder loBuilder = new StringBuilder();
		loBuilder.append(pSMessage).append("\r\n").append(peThrowable.toString()).append("\r\n").append(
				android.util.Log.getStackTraceString(peThrowable));
		// The report gets the message, toString and stack trace as one text, while logcat gets the
		// message and throwable separately.
		dumpInReport(pSTag, loBuilder.toString());
		return android.util.Log.wtf(pSTag, pSMessage, peThrowable);
	}
	
	/**
	 * Logs debug messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int d(String pSTag, String pSMsg) {
		if (!isLoggable(pSTag, android.util.Log.DEBUG)) {
			return 0;
		}
		
		return android.util.Log.d(pSTag, pSMsg);
	}
	
	/**
	 * Logs error messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int e(String pSTag, String pSMsg) {
		if (!isLoggable(pSTag, android.util.Log.ERROR)) {
			return 0;
		}
		
		// The message is taken literally here, so any '§' is kept.
		dumpInReport(pSTag, pSMsg);
		return android.util.Log.e(pSTag, pSMsg);
	}
	
	/**
	 * Logs info messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int i(String pSTag, String pSMsg) {
		if (!isLoggable(pSTag, android.util.Log.INFO)) {
			return 0;
		}
		
		return android.util.Log.i(pSTag, pSMsg);
	}
	
	/**
	 * Logs verbose messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int v(String pSTag, String pSMsg) {
		if (!isLoggable(pSTag, android.util.Log.VERBOSE)) {
			return 0;
		}
		
		return android.util.Log.v(pSTag, pSMsg);
	}
	
	/**
	 * Logs warning messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg
	 *            parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int w(String pSTag, String pSMsg, Object poArg) {
		if (!isLoggable(pSTag, android.util.Log.WARN)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			// Warnings without a throwable go to logcat only, whatever their arguments.
			return android.util.Log.w(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement)).append(poArg == null ? "null" : poArg.toString())
					.append(pSMsg.substring(liPosReplacement + 1));
			return android.util.Log.w(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs warning messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param poArg1
	 *            first parameter object
	 * @param poArg2
	 *            second parameter object
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int w(String pSTag, String pSMsg, Object poArg1, Object poArg2) {
		if (!isLoggable(pSTag, android.util.Log.WARN)) {
			return 0;
		}
		
		int liPosReplacement = pSMsg.indexOf('§');
		if (liPosReplacement == -1) {
			return android.util.Log.w(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			loBuilder.append(pSMsg.substring(0, liPosReplacement))
					.append(poArg1 == null ? "null" : poArg1.toString());
			int liPosReplacement2 = pSMsg.indexOf('§', liPosReplacement + 1);
			if (liPosReplacement2 == -1) {
				loBuilder.append(pSMsg.substring(liPosReplacement + 1));
			} else {
				loBuilder.append(pSMsg.subSequence(liPosReplacement + 1, liPosReplacement2))
						.append(poArg2 == null ? "null" : poArg2.toString())
						.append(pSMsg.substring(liPosReplacement2 + 1));
			}
			return android.util.Log.w(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs warning messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param paoParameters
	 *            array of parameter objects
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int w(String pSTag, String pSMsg, Object[] paoParameters) {
		if (!isLoggable(pSTag, android.util.Log.WARN)) {
			return 0;
		}
		
		int liSize = paoParameters.length;
		if (liSize == 0) {
			return android.util.Log.w(pSTag, pSMsg);
		}
		
		int liNextReplacementPos = pSMsg.indexOf('§');
		if (liNextReplacementPos == -1) {
			return android.util.Log.w(pSTag, pSMsg);
		} else {
			StringBuilder loBuilder = new StringBuilder();
			int liStart = 0;
			int liIndex = 0;
			while (true) {
				Object loParameter = paoParameters[liIndex++];
				loBuilder.append(pSMsg.subSequence(liStart, liNextReplacementPos)).append(
						loParameter == null ? "null" : loParameter.toString());
				liStart = liNextReplacementPos + 1;
				if (liIndex == liSize
						|| (liNextReplacementPos = pSMsg.indexOf('§', liStart)) == -1) {
					break;
				}
			}
			loBuilder.append(pSMsg.substring(liStart));
			return android.util.Log.w(pSTag, loBuilder.toString());
		}
	}
	
	/**
	 * Logs warning messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern where the character § is replaced by the first parameter
	 * @param peThrowable
	 *            the exception thrown
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int w(String pSTag, String pSMsg, Throwable peThrowable) {
		if (!isLoggable(pSTag, android.util.Log.WARN)) {
			return 0;
		}
		StringBuilder loBuilder = new StringBuilder();
		loBuilder.append(pSMsg).append("\r\n").append(peThrowable.toString()).append("\r\n").append(
				android.util.Log.getStackTraceString(peThrowable));
		// This overload copies the warning to the report file. w(String, Throwable) and the w
		// overloads without a throwable do not.
		dumpInReport(pSTag, loBuilder.toString());
		return android.util.Log.w(pSTag, pSMsg, peThrowable);
	}
	
	/**
	 * Logs warning messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param peThrowable
	 *            the exception thrown
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int w(String pSTag, Throwable peThrowable) {
		if (!isLoggable(pSTag, android.util.Log.WARN)) {
			return 0;
		}
		// Only logcat receives this warning, with no entry in the report file.
		return android.util.Log.w(pSTag, peThrowable);
	}
	
	/**
	 * Logs warning messages.
	 * 
	 * @param pSTag
	 *            category of the message
	 * @param pSMsg
	 *            message pattern
	 * @return 0 if the message has not been written, != 0 otherwise (see {@link Log#isLoggable(String, int)})
	 */
	public static int w(String pSTag, String pSMsg) {
		if (!isLoggable(pSTag, android.util.Log.WARN)) {
			return 0;
		}
		
		return android.util.Log.w(pSTag, pSMsg);
	}
}
