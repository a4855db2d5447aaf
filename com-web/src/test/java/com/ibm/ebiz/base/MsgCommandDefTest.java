package com.ibm.ebiz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.ebiz.util.XMLUtil;

import java.util.Calendar;

import org.junit.Test;

public class MsgCommandDefTest {

	private static MsgCommandDef define(String schedule) {
		MsgCommandDef def = new MsgCommandDef();
		// The Context params become getCommandParams. Type, together with Interval or CronDate,
		// sets the schedule.
		def.init(XMLUtil.string2Dom("<Command name=\"c\" class=\"com.ibm.ebiz.commands.TestMsgCommand\">" + schedule
				+ "<Context><param name=\"id\" value=\"2\"/></Context></Command>").getDocumentElement());
		return def;
	}

	private static MsgCommandDef cron(int type, int day, Calendar time) {
		// CronDate is "day|hour:minute", with the hour on the 24-hour clock.
		return define("<Type>" + type + "</Type><CronDate>" + day + "|" + time.get(Calendar.HOUR_OF_DAY) + ":"
				+ time.get(Calendar.MINUTE) + "</CronDate>");
	}

	@Test
	public void intervalSchedule() throws Exception {
		MsgCommandDef period = define("<Type>0</Type><Interval>300</Interval>");
		assertEquals("2", period.getCommandParams().get("id"));
		// due at the first check, then again once Interval ms have passed
		assertTrue(period.shouldRun());
		assertFalse(period.shouldRun());
		// 400 ms covers the 300 ms interval.
		Thread.sleep(400);
		assertTrue(period.shouldRun());
		// an interval longer than the 610 s head start is not due at once
		assertFalse(define("<Type>0</Type><Interval>700000</Interval>").shouldRun());
	}

	@Test
	public void cronDateSchedules() {
		Calendar now = Calendar.getInstance();
		Calendar recent = Calendar.getInstance();
		recent.add(Calendar.MINUTE, -2);
		Calendar old = Calendar.getInstance();
		old.add(Calendar.MINUTE, -20);
		// Skips near midnight, when twenty minutes ago falls on the previous day and the day
		// numbers would not match.
		assumeTrue(old.get(Calendar.DATE) == now.get(Calendar.DATE));

		// type 1: day of month|HH:MM, due within 10 minutes after that time
		MsgCommandDef monthly = cron(1, recent.get(Calendar.DAY_OF_MONTH), recent);
		assertTrue(monthly.shouldRun());
		monthly.run(); // marks the run; its failure without a DB service is only logged
		assertFalse(monthly.shouldRun());
		// Twenty minutes ago is outside the 10-minute window.
		assertFalse(cron(1, old.get(Calendar.DAY_OF_MONTH), old).shouldRun());

		// type 2: day of week (1 = Sunday)|HH:MM, only on that weekday
		int weekday = recent.get(Calendar.DAY_OF_WEEK);
		assertTrue(cron(2, weekday, recent).shouldRun());
		// weekday % 7 + 1 is the next weekday, and it wraps Saturday (7) to Sunday (1).
		assertFalse(cron(2, weekday % 7 + 1, recent).shouldRun());
		assertFalse(cron(2, weekday, old).shouldRun());
	}
}
