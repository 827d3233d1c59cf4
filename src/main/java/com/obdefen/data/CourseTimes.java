/*
 * Builds a grid of 168 hourly slots, seven days from today by 24 hours, in the device's time zone,
 * and fills their status from server entries keyed by weekday and hour. parse converts every slot
 * to GMT+8, copies the server status onto matching future slots, and then converts the slots back
 * to local time. It finally re-sorts the slots and regroups them into per-day lists. Both
 * courseTimes and pubCourseTimes refer to the same slot objects, and parse relies on the
 * constructor having made exactly 168 of them.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used for get course free time Info
 *
 */
public class CourseTimes implements IApiData {
	
	/**
	 * Flat, chronological list of all slots. The per-day lists hold these same objects.
	 */
	public List<CourseTime> courseTimes;
	/**
	 * Seven lists of 24 slots each, one list per day, so any status change is visible through both
	 * structures.
	 */
	public List<List<CourseTime>> pubCourseTimes;
	/**
	 * Device time zone saved at construction. The last pass of parse uses it to recompute
	 * weekdays.
	 */
	public TimeZone currTimeZone;
	
	/**
	 * Server slots from the last parse. Only their week, hour and status are read.
	 */
	private List<CourseTime> mFreeTimes;
	
	
	public CourseTimes() {
		courseTimes = new ArrayList<>();
		Calendar currCalendar = Calendar.getInstance();
		currTimeZone = TimeZone.getDefault();
		for(int i = 0; i < 7; i++) {
			// Day 0 is today, and each later day moves the calendar forward by one date.
			if(i > 0) {
				currCalendar.add(Calendar.DATE, 1);
			}
			// The value starts at -1 so that the pre-increment below yields hours 0 through 23.
			int hourOfDay = -1;
			for(int j = 0; j < 24; j++) {
				CourseTime courseTime = new CourseTime();
				SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = new Date(currCalendar.getTimeInMillis());
                String currDateStr = outFormat.format(date);
				courseTime.date = currDateStr;
				// Uses Calendar numbering, from Sunday 1 to Saturday 7.
				courseTime.week = currCalendar.get(Calendar.DAY_OF_WEEK);
				courseTime.hour = ++hourOfDay;
				courseTime.status = 0;
				courseTimes.add(courseTime);
			}
		}
		// Orders slots by the instant their date and hour denote in the default zone. A slot that
		// fails to parse compares as equal to any other.
		Collections.sort(courseTimes, new Comparator<CourseTime>() {

			@Override
			public int compare(CourseTime lhs, CourseTime rhs) {
				SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				int compRs = 0;
				String lhsDateStr = lhs.date + " " + lhs.hour + ":00:00";
				String rhsDateStr = rhs.date + " " + rhs.hour + ":00:00";
				try {
					Date lhsDate = inFormat.parse(lhsDateStr);
					Date rhsDate = inFormat.parse(rhsDateStr);
					compRs = lhsDate.compareTo(rhsDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return compRs;
			}
			
		});
		
		if(pubCourseTimes == null) {
			pubCourseTimes = new ArrayList<List<CourseTime>>();
		}
		
		// Cuts the sorted list into consecutive runs of 24, which needs exactly 7 × 24 = 168
		// slots.
		int offset = 0;
		for(int i = 0; i < 7; i++) {
			List<CourseTime> data = new ArrayList<CourseTime>();
			for(int j = 0; j < 24; j++) {
				CourseTime time = courseTimes.get(offset++);
				data.add(time);
			}
			
			pubCourseTimes.add(data);
		}
		
	}

	@Override
	public CourseTimes parse(JSONObject json) {
		if(json != null) {	
			JSONArray list = json.optJSONArray("list");
			if(list != null) {
				// Each parse replaces the server slots. Without a "list" key nothing here changes.
				mFreeTimes = new ArrayList<CourseTime>();
				int length = list.length();
				for(int i=0; i<length; i++) {
					CourseTime time = new CourseTime().parse(list.optJSONObject(i));
					mFreeTimes.add(time);
				}
				int n = courseTimes.size();
				
				// First pass: turns each local slot into its GMT+8 date, hour and weekday.
				// Example: on a UTC device, hour 20 becomes hour 4 of the next day, and the
				// weekday moves forward by one.
				for(int i = 0; i < n; i++) {
					SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					SimpleDateFormat outTimeFormat = new SimpleDateFormat("HH", Locale.getDefault());
					outDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
					outTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
					
					CourseTime time = courseTimes.get(i);
					try {
						Date inDate = inFormat.parse(time.date + " " + time.hour + ":00:00");
						time.date = outDateFormat.format(inDate);
						time.hour = Integer.valueOf(outTimeFormat.format(inDate));
						
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(inDate);
						// The zone is set after the time, so DAY_OF_WEEK is computed in GMT+8 and
						// matches the converted date.
						calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						time.week = calendar.get(Calendar.DAY_OF_WEEK);
						
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				// Second pass: only slots still in the future, checked against the current GMT+8
				// time, take a server status. Past slots keep their current status.
				Calendar currCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"), Locale.getDefault());
				for(int i = 0; i < n; i++) {
					CourseTime time = courseTimes.get(i);
					SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					inFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
					try {
						Date inDate = inFormat.parse(time.date + " " + time.hour + ":00:00");
						if(inDate.after(currCalendar.getTime())) {
							// Converts Calendar numbering to Monday 1 through Sunday 7 to match
							// server entries. For example, Sunday (1) becomes 7 and Monday (2)
							// becomes 1.
							int desWeek = 0;
							if(time.week > 1) {
								desWeek = time.week - 1;
							} else {
								desWeek = 7;
							}
							// When several server entries share a weekday and hour, the last one
							// wins. With no match the status stays unchanged.
							for(int j = 0, m = mFreeTimes.size(); j < m; j++) {
								CourseTime desTime = mFreeTimes.get(j);
								if(desWeek == desTime.week && time.hour == desTime.hour) {
									time.status = desTime.status;
								}
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				// Third pass: converts each slot from GMT+8 back to the default zone. The weekday
				// is taken in the zone saved at construction.
				for(int i = 0; i < n; i++) {
					SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					SimpleDateFormat outTimeFormat = new SimpleDateFormat("HH", Locale.getDefault());
					inFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
					
					CourseTime time = courseTimes.get(i);
					try {
						Date inDate = inFormat.parse(time.date + " " + time.hour + ":00:00");
						time.date = outDateFormat.format(inDate);
						time.hour = Integer.valueOf(outTimeFormat.format(inDate));
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						
						calendar.setTime(inDate);
						calendar.setTimeZone(currTimeZone);
						time.week = calendar.get(Calendar.DAY_OF_WEEK);
						
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				// Re-sorts after the round trip and rebuilds the per-day groups in a new outer
				// list, which replaces the constructor's list.
				Collections.sort(courseTimes, new Comparator<CourseTime>() {

					@Override
					public int compare(CourseTime lhs, CourseTime rhs) {
						SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						int compRs = 0;
						String lhsDateStr = lhs.date + " " + lhs.hour + ":00:00";
						String rhsDateStr = rhs.date + " " + rhs.hour + ":00:00";
						try {
							Date lhsDate = inFormat.parse(lhsDateStr);
							Date rhsDate = inFormat.parse(rhsDateStr);
							compRs = lhsDate.compareTo(rhsDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						return compRs;
					}
					
				});
				pubCourseTimes = new ArrayList<List<CourseTime>>();
				
				int offset = 0;
				for(int i = 0; i < 7; i++) {
					List<CourseTime> data = new ArrayList<CourseTime>();
					for(int j = 0; j < 24; j++) {
						CourseTime time = courseTimes.get(offset++);
						data.add(time);
					}
					
					pubCourseTimes.add(data);
				}
			}
		}
		return this;
	}

}
