/*
 * Holds one scheduled back-end command read from an XML node: its name, the class to instantiate,
 * a parameter table, and a schedule that is a fixed interval, days of the month, or days of the
 * week at set times. init fills these fields and must come before the others are used. shouldRun
 * checks the schedule against the clock, and run executes the command as a Runnable.
 * lastRunningTime is shared by both: run stamps it at start, and the calendar checks read it to
 * avoid firing twice. The running flag has synchronized accessors so other threads can see whether
 * the command is busy.
 */
package com.ibm.ebiz.base;

import com.quavevel.integration.convert.GenericConverter;
import com.ibm.ebiz.service.DBService;
import com.ibm.ebiz.service.MsgLogger;
import com.ibm.ebiz.service.ServiceManager;
import com.ibm.ebiz.util.XMLUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Container for back end commands, together with their name
 * and setup parameters
 */
public class MsgCommandDef implements Runnable{

	/**
	 * Command name 
	 */
	private String name;
	
	/**
	 * Command class
	 */
	private String className;
	
	/**
	 * Command setup parameters.
	 */
	private Hashtable tblParams;

	public MsgCommandDef() {
		// 610000 ms is 10 min 10 s, beyond both the 60 s default interval and the 10-minute gap
		// the calendar schedules require since the last run.
		running = false;		
		// set the last run far enough back that the command is due on the first check
		lastRunningTime = new Timestamp (System.currentTimeMillis() - 610000);
	}
	
	/**
	 * Last running time
	 */
	private Timestamp lastRunningTime;

	
	
	/*
	 * Type of schedule 0=period, 1=monthly, 2=weekly
	 */
	private int typeSchedule = 0;
	
	
	/*
	 * Running interval in milliseconds for period schedules
	 */
	private int interval = 60 * 1000;
	
	/* 
	 * Vector<Timestamp>
	 */
	private Vector vtMonthly = new Vector();
	
	/*
	 * Vector<Timestamp>
	 */
	private Vector vtWeekly = new Vector();
	
	
	public String getName() {
		return name;
	}

	public Hashtable getCommandParams() {
		return tblParams;
	}

	public String getCommandClass() {
		return className;
	}

	/**
	 * For interval schedules a true result also resets lastRunningTime here; the calendar branches
	 * return true without touching it, and run sets it when execution starts.
	 */
	public boolean shouldRun() {
		boolean bOK = false;
		
		if (typeSchedule == 0) {
			// Example: with interval 60000 and the last run 61 s ago, intervalTime is 61000 and
			// the command is due; at exactly 60000 it is not.
			long intervalTime = System.currentTimeMillis() - lastRunningTime.getTime();
			if (intervalTime > interval) {
				// last running time is 'interval' milli seconds ago -> it's running time
				bOK = true;
				lastRunningTime = new Timestamp(System.currentTimeMillis());
			}
		} else if (typeSchedule == 1) {
			// Each monthly stamp keeps its day, hour and minute while year and month are replaced
			// by the current ones, so a day-15 08:00 stamp matches the 15th of every month.
			for (int i = 0; i < vtMonthly.size(); i++) {
				Timestamp stamp = (Timestamp)vtMonthly.elementAt(i);
	
				Calendar calendar = Calendar.getInstance();
				Calendar current = Calendar.getInstance();				
				
				current.setTime(new Date (System.currentTimeMillis()));
				calendar.setTime(stamp);
				calendar.set(Calendar.YEAR, current.get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, current.get(Calendar.MONTH));
				
				// nDiff must fall in (0, 600000) ms, so the command fires only in the ten minutes
				// after the slot; nDiffLast stops a second firing in that window. Example: slot
				// 08:00, now 08:04 gives nDiff 240000, due unless the last run was after 07:54.
				long nDiff = current.getTime().getTime() - calendar.getTime().getTime();
				long nDiffLast = current.getTime().getTime() - lastRunningTime.getTime();
				
				// This conditions allow frequency of running 10 minutes at once.
				if (nDiff > 0 && nDiff < 10 * 60 * 1000 && nDiffLast > 10 * 60 * 1000)
					return true;
			}
				
		} else {
			for (int i = 0; i < vtWeekly.size(); i++) {
				Timestamp stamp = (Timestamp)vtWeekly.elementAt(i);
	
				Calendar calendar = Calendar.getInstance();
				Calendar current = Calendar.getInstance();				
				
				current.setTime(new Date (System.currentTimeMillis()));
				calendar.setTime(stamp);
				
				// The weekday is compared first; only then is the stamp moved to today's date, so
				// just the hour and minute decide nDiff.
				int nDay1 = calendar.get(Calendar.DAY_OF_WEEK);
				int nDay2 = current.get(Calendar.DAY_OF_WEEK);
				
				if (nDay1 == nDay2) {
					calendar.set(Calendar.YEAR, current.get(Calendar.YEAR));
					calendar.set(Calendar.MONTH, current.get(Calendar.MONTH));
					calendar.set(Calendar.DATE, current.get(Calendar.DATE));
					
					long nDiff = current.getTime().getTime() - calendar.getTime().getTime();
					long nDiffLast = current.getTime().getTime() - lastRunningTime.getTime();
					
					// This conditions allow frequency of running 10 minutes at once.
					if (nDiff > 0 && nDiff < 10 * 60 * 1000 && nDiffLast > 10 * 60 * 1000)
						return true;
				}
			}
		}
		return bOK;
	}

	/**
	 * Without a Type element the 60-second interval schedule stays in force. A non-numeric Type or
	 * Interval throws NumberFormatException. A Type other than 0, 1 or 2 is stored but fills no
	 * vector, so shouldRun takes the weekly branch with no entries and returns false.
	 */
	public void init(Node node) {
		Element elem = (Element)node;		
		
		name = elem.getAttribute("name");
		
		className = elem.getAttribute("class");
		
		Node context = XMLUtil.selectSingleNode2(elem, "Context");
		tblParams = GenericConverter.xmlParam2Hashtable(context);
		
		String sType = XMLUtil.selectSingleValue2 (elem, "Type");
		if (sType != null && sType.length() > 0) {
			typeSchedule = Integer.parseInt(sType);

			switch (typeSchedule) {
			case 0: // period
				interval = Integer.parseInt (XMLUtil.selectSingleValue2(elem, "Interval"));	
				break;
			case 1: // monthly
				// CronDate holds comma-separated days before '|' and comma-separated H:M times
				// after it, e.g. "1,15|08:00,20:30".
				String sCron = XMLUtil.selectSingleValue2(elem, "CronDate");
				ParseMonthlySchedule(sCron);
				break;
			case 2: // weekly
				sCron = XMLUtil.selectSingleValue2(elem, "CronDate");
				ParseWeeklySchedule(sCron);
				break;
			}
		}
	}

	/**
	 * Builds one Timestamp per day and time pair, so "1,15|08:00,20:30" yields four. The '|' is
	 * required: without it indexOf gives -1 and substring throws. Times lacking ':' are skipped.
	 */
	protected void ParseMonthlySchedule(String sCronDate) {
		int nSplitPos = sCronDate.indexOf('|');
		String sMonthCron = sCronDate.substring(0, nSplitPos);
		String sTimeCron = sCronDate.substring(nSplitPos + 1, sCronDate.length());
		
		Vector vtTimeHour = new Vector();
		Vector vtTimeMinutes = new Vector();
		StringTokenizer timeToken = new StringTokenizer(sTimeCron, ",");

		while (timeToken.hasMoreTokens()) {
			String sTime = timeToken.nextToken();
			int nTimePos = sTime.indexOf(':');

			if (nTimePos != -1) {
				// Hours and minutes go into parallel vectors, so index i in both describes the
				// same time.
				vtTimeHour.addElement(new Integer(sTime.substring(0, nTimePos)));
				vtTimeMinutes.addElement(new Integer(sTime.substring(nTimePos + 1, sTime.length())));
			}
		}
		

		StringTokenizer superToken = new StringTokenizer(sMonthCron, ",");

		while (superToken.hasMoreTokens()) {
			String sDayOfMonth = superToken.nextToken();
			int nDayOfMonth = Integer.parseInt(sDayOfMonth);
	
			Calendar calendar = Calendar.getInstance();
			
			for (int i = 0; i < vtTimeHour.size(); i++) {
				// Each stamp starts from the current time, so its year, month and milliseconds
				// come from parse time; shouldRun later overrides year and month.
				Timestamp stamp = new Timestamp(System.currentTimeMillis());
				calendar.setTime(stamp);

				calendar.set(Calendar.DAY_OF_MONTH, nDayOfMonth);
				calendar.set(Calendar.HOUR_OF_DAY, ((Integer)vtTimeHour.elementAt(i)).intValue());
				calendar.set(Calendar.MINUTE, ((Integer)vtTimeMinutes.elementAt(i)).intValue());
				calendar.set(Calendar.SECOND, 0);
				
				stamp.setTime(calendar.getTime().getTime());
				vtMonthly.addElement(stamp);
			}
		}
	}

	/**
	 * Same CronDate format as the monthly parser, but the days are java.util.Calendar DAY_OF_WEEK
	 * numbers, 1 for Sunday through 7 for Saturday.
	 */
	protected void ParseWeeklySchedule(String sCronDate) {
		int nSplitPos = sCronDate.indexOf('|');
		String sWeeklyCron = sCronDate.substring(0, nSplitPos);
		String sTimeCron = sCronDate.substring(nSplitPos + 1, sCronDate.length());
		
		Vector vtTimeHour = new Vector();
		Vector vtTimeMinutes = new Vector();
		StringTokenizer timeToken = new StringTokenizer(sTimeCron, ",");

		while (timeToken.hasMoreTokens()) {
			String sTime = timeToken.nextToken();
			int nTimePos = sTime.indexOf(':');

			if (nTimePos != -1) {
				vtTimeHour.addElement(new Integer(sTime.substring(0, nTimePos)));
				vtTimeMinutes.addElement(new Integer(sTime.substring(nTimePos + 1, sTime.length())));
			}
		}
		

		StringTokenizer superToken = new StringTokenizer(sWeeklyCron, ",");

		while (superToken.hasMoreTokens()) {
			String sDayOfWeek = superToken.nextToken();
			int nDayOfWeek = Integer.parseInt(sDayOfWeek);
	
			Calendar calendar = Calendar.getInstance();
			
			for (int i = 0; i < vtTimeHour.size(); i++) {
				Timestamp stamp = new Timestamp(System.currentTimeMillis());
				calendar.setTime(stamp);

				// Only the weekday, hour and minute of these stamps are used later, because
				// shouldRun replaces the date.
				calendar.set(Calendar.DAY_OF_WEEK, nDayOfWeek);
				calendar.set(Calendar.HOUR_OF_DAY, ((Integer)vtTimeHour.elementAt(i)).intValue());
				calendar.set(Calendar.MINUTE, ((Integer)vtTimeMinutes.elementAt(i)).intValue());
				calendar.set(Calendar.SECOND, 0);
				
				stamp.setTime(calendar.getTime().getTime());
				vtWeekly.addElement(stamp);
			}
		}
	}
	
	/**
	 * Running state: running or not
	 */
	private boolean running;
	
	/**
	 * Returns the running.
	 * @return boolean
	 */
	public synchronized boolean isRunning() {
		// Synchronized with setRunning so a thread reading the flag sees the value written by the
		// thread executing run.
		return running;
	}

	/**
	 * Sets the running.
	 * @param value The running to set
	 */
	public synchronized void setRunning(boolean value) {
		this.running = value;
	}

	public void run() {
		setRunning(true);
		
		// Stamped before execution, so the calendar checks in shouldRun see a recent run and do
		// not fire again within ten minutes even while the command is still working.
		lastRunningTime = new Timestamp (System.currentTimeMillis());
		DBService dbService = ServiceManager.getDBService();
		Connection dbConn = null;
		try {
			MsgLogger.info("Running Backend MsgCommand [" + className + "]");
			// The class must implement MsgCommand and have a no-arg constructor; a fresh instance
			// is made on every run, so no state carries between runs.
			MsgCommand msgCommand = (MsgCommand)Class.forName(className).newInstance();
			dbConn = dbService.getConnection();	 
			msgCommand.execute(dbConn, tblParams);
			MsgLogger.info("Running Backend MsgCommand [" + className + "] completed");
		} catch (Throwable t) {
			// Any Throwable, including a missing class or a failed cast, is logged here and not
			// rethrown.
			MsgLogger.error ("Error in execute MsgCommand [" + className + "]:" + t.getLocalizedMessage());
		} finally {
			try {
				// A connection is returned only if one was obtained and is still open; a
				// SQLException from the check or the close is printed.
				if (dbConn != null && !dbConn.isClosed()) {
					dbService.closeConnection(dbConn);	 
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}			
		}
		// Also reached after a failure, since the try block catches every Throwable.
		setRunning(false);
	}
}
