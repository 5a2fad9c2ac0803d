/*
 * Stateless helpers for sorting string maps by value into insertion-ordered maps and copying
 * arrays into lists or maps. They also convert minute counts to and from HH:MM text and reformat
 * date strings. The date arithmetic works on yyyyMMdd strings and relies on getDaysofMonth with
 * months numbered 1 to 12. getHolidayDates combines addDays with getEasterSunday to expand a list
 * of holiday definitions for one year.
 */
package com.dalvilor.smarttimeplus.shared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Tools {
	
  /**
   * Sorts entries ascending by value and copies them into a LinkedHashMap, whose iteration order
   * then follows the values. Collections.sort is stable, so equal values keep the input map's
   * order. A null value makes compareTo throw.
   */
  public LinkedHashMap<String, String> sortMapbyValue(Map<String, String> map) {
		LinkedHashMap<String, String> sortedMap = new LinkedHashMap<String, String>();
		List<Map.Entry<String, String>> list = new LinkedList<Map.Entry<String, String>>(
				map.entrySet());
		Collections.sort(list,
				new Comparator<Object>() {
					@SuppressWarnings("unchecked")
					public int compare(Object o1, Object o2) {
						return ((Comparable<String>) ((Map.Entry<String, String>) o1)
								.getValue())
								.compareTo(((Map.Entry<String, String>) o2).getValue());
					}
				});
		for (@SuppressWarnings("rawtypes")
		Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = (Map.Entry) it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}
  
  /**
   * Sorts the values alone, then for each value scans the whole map and adds every key holding it.
   * Work therefore grows with the square of the map size.
   */
  public LinkedHashMap<String, String> sortMapbyValueNEW(Map<String, String> map) {
		LinkedHashMap<String, String> sortedMap = new LinkedHashMap<String, String>();
		ArrayList<String> list = new ArrayList<String>();
		
		for(Map.Entry<String, String> entry : map.entrySet()) {
			list.add(entry.getValue());
		}
		
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareTo(s2);
		}});

		
		 // A value present k times is visited k times. Putting an existing key into a
		 // LinkedHashMap keeps its first position, so each key still appears once, in order of its
		 // value.
		 for(String str : list) {
	       for(Map.Entry<String, String> entry : map.entrySet()) {
	           if(entry.getValue().equals(str)) {                
	               sortedMap.put(entry.getKey(), str);
	           }
	       }
		 }
		return sortedMap;
	}
  
  /**
   * The order flag picks ascending order (true) or descending order (false) by swapping the
   * compareTo operands.
   */
  public static Map<String, String> sortByValueNEW(Map<String, String> unsortMap, final boolean order)
  {

      List<Map.Entry<String, String>> list = new LinkedList<Map.Entry<String, String>>(unsortMap.entrySet());

      // Sorting the list based on values
      Collections.sort(list, new Comparator<Map.Entry<String, String>>()
      {
          public int compare(Map.Entry<String, String> o1,
                  Map.Entry<String, String> o2)
          {
              if (order)
              {
                  return o1.getValue().compareTo(o2.getValue());
              }
              else
              {
                  return o2.getValue().compareTo(o1.getValue());

              }
          }
      });

      // Maintaining insertion order with the help of LinkedHashMap
      Map<String, String> sortedMap = new LinkedHashMap<String, String>();
      for (Map.Entry<String, String> entry : list)
      {
          sortedMap.put(entry.getKey(), entry.getValue());
      }

      return sortedMap;
  }
  
  /**
   * Adds each row array by reference, so a change to a row shows in both the array and the list.
   */
  public ArrayList<String[]> convertToList(String[][] data){
	  ArrayList<String[]> list = new ArrayList<String[]>();
	  
	  for(String[] item : data){
		  list.add(item);
	  }
	  
	  return list;
  }
  
  public ArrayList<String> convertToList1dim(String[] data){
	  ArrayList<String> list = new ArrayList<String>();
	  
	  for(String item : data){
		  list.add(item);
	  }
	  
	  return list;
  }
  
  /**
   * Column 0 becomes the key and column 1 the value, and further columns are ignored. A repeated
   * key keeps the last row's value, and a row shorter than two throws.
   */
  public Map<String, String> convertAArray(String[][] data){
	  Map<String, String> assoc = new HashMap<String,String>();
	  
	  for(String[] item : data){
		  assoc.put(item[0], item[1]);
	  }
	  
	  return assoc;
  }
  
  
  /**
   * Turns a minute count into [-]HH:MM, so "510" gives "08:30" and "-75" gives "-01:15". Null or
   * empty input gives an empty string, and more than 99 hours just yields more hour digits.
   */
  public String convertToTime(String string) {
		String out = "";
		String overtime;

		if (string == null || string.isEmpty()) {
			return out;
		}

		// The text after '#' is a second minute count. When it is not zero, both parts are
		// converted and joined with "<BR>Ü:", so "510#30" gives "08:30<BR>Ü:00:30". When it is
		// zero, it is dropped and parsing continues with the part before '#'.
		int pos = string.indexOf("#");
		if (pos >= 0) {
			overtime = string.substring(pos + 1);
			string = string.substring(0, pos);
			if (Integer.parseInt(overtime) != 0) {
				out = convertToTime(string);
				out += "<BR>Ü:" + convertToTime(overtime);
				return out;
			}

		}

		// A nonzero count before '/' is shown first with the "ÜV:" prefix, so "30/510" gives
		// "ÜV:00:30<BR>08:30". A zero prefix is dropped.
		pos = string.indexOf("/");
		if (pos >= 0) {
			overtime = string.substring(0, pos);
			string = string.substring(pos + 1);
			if (Integer.parseInt(overtime) != 0) {
				out = "ÜV:" + convertToTime(overtime);
				out += "<BR>" + convertToTime(string);
				return out;
			}
		}

		// Everything from 'e' onward, and below from '.' onward, is cut off, so "510.0" is handled
		// as "510".
		pos = string.indexOf("e");
		if (pos >= 0) {
			String realtime = string.substring(0, pos);
			out = convertToTime(realtime);
			return out;
		}

		pos = string.indexOf(".");
		if (pos >= 0) {
			String realtime = string.substring(0, pos);
			out = convertToTime(realtime);
			return out;
		}

		boolean negswitch = false;

		int time = Integer.parseInt(string);
		if (time < 0) {
			time *= (-1);
			negswitch = true;
		}

		// Integer division gives the whole hours and the remainder gives the minutes: 75 gives
		// hour 1 and minutes 15.
		int hour = (int) time / 60;
		int minutes = time - (hour * 60);

		if (negswitch) {
			out = "-";
		} else {
			out = "";
		}

		if (hour < 10) {
			out = out.concat("0" + Integer.toString(hour));
		} else {
			out = out.concat(Integer.toString(hour));
		}

		if (minutes < 10) {
			out = out.concat(":0" + Integer.toString(minutes));
		} else {
			out = out.concat(":" + Integer.toString(minutes));
		}

		return out;
	}
  
  /**
   * Accepts H:MM or HH:MM from 0:00 to 23:59 and returns the minutes since midnight as text, so
   * "08:30" gives "510". Text that fails the pattern gives null.
   */
  public String convertToDBTime(String string) {
		String time;
		String hours;
		String regexTime = "([01]?[0-9]|2[0-3]):[0-5][0-9]";

		// Check the time
		if (!string.matches(regexTime))
			return null;

		// Correct all up to a complete time HH:MI

		if (!string.contains(":")) {
			int len = string.length();
			string = string.substring(0, len - 2) + ":"
					+ string.substring(len - 2, len);
		}

		List<String> items = Arrays.asList(string.split(":"));

		hours = items.get(0);
		hours = hours.replace(" ", "");

		time = String.valueOf((Integer.parseInt(hours)) * 60
				+ Integer.parseInt(items.get(1)));
		return time;
	}
  
  /**
   * With check false, any text is accepted. A value without ':' is split before its last two
   * digits, so "830" becomes "8:30" and yields "510". Spaces in the hour part are removed, and
   * non-numeric parts make parseInt throw.
   */
  public String convertToDBTime(String string, boolean check) {
		String time;
		String hours;
		String regexTime = "([01]?[0-9]|2[0-3]):[0-5][0-9]";

		// Check the time
		if(check){
			if (!string.matches(regexTime))
				return null;
		}

		// Correct all up to a complete time HH:MI

		if (!string.contains(":")) {
			int len = string.length();
			string = string.substring(0, len - 2) + ":"
					+ string.substring(len - 2, len);
		}

		List<String> items = Arrays.asList(string.split(":"));

		hours = items.get(0);
		hours = hours.replace(" ", "");

		time = String.valueOf((Integer.parseInt(hours)) * 60
				+ Integer.parseInt(items.get(1)));
		return time;
	}

	/**
	 * Reformats yyyyMMdd as dd.MM.yyyy. Strings of length 0 or 1 give "ERRORDATE", while other
	 * strings shorter than 8 make substring throw.
	 */
	public String convertToOutput(String date) {
		if (date.length() > 1) {
			date = date.substring(6, 8) + "." + date.substring(4, 6) + "."
					+ date.substring(0, 4);
		} else {
			date = "ERRORDATE";
		}
		
		return date;
	}
	
	/**
	 * Turns dd.MM.yyyy with years 1900 to 2199 into yyyyMMdd by fixed positions. Text that fails
	 * the pattern gives "ERRORDATE".
	 */
	public String convertToOutputDB(String date) {
		String regexDate="(0[1-9]|[12][0-9]|3[01]).(0[1-9]|1[012]).((19|20|21)\\d\\d)";
		
		if (!date.matches(regexDate)) return "ERRORDATE";
		
		date = date.substring(6,10) + date.substring(3,5) + date.substring(0,2);
		
		return date;
	}
	
	/**
	 * Reads a yyyy-MM-dd HH:mm:ss timestamp by fixed positions and returns dd.MM.yyyy HH:mm:ss.
	 * Anything after position 19, such as fractions, is dropped.
	 */
	public String convertTimeStampToHuman(String date) {
		if (date.length() > 1) {
			date = date.substring(8, 10) + "." + date.substring(5, 7)
					+ "." + date.substring(0, 4) + " "	+ date.substring(11, 19);
		} else {
			date = "ERRORDATE";
		}

		return date;
	}

	/**
	 * Months 1 to 12 map to their day counts, and February follows the Gregorian leap rule. Month
	 * 0 also gives 31, and any other value gives 0.
	 */
	public int getDaysofMonth(int month, int year) {
		int maxdays = 28;

		switch (month) {
		case 0:
			maxdays = 31;
			break;
		case 1:
			maxdays = 31;
			break;
		case 10:
			maxdays = 31;
			break;
		case 3:
			maxdays = 31;
			break;
		case 5:
			maxdays = 31;
			break;
		case 7:
			maxdays = 31;
			break;
		case 8:
			maxdays = 31;
			break;
		case 12:
			maxdays = 31;
			break;
		case 4:
			maxdays = 30;
			break;
		case 6:
			maxdays = 30;
			break;
		case 9:
			maxdays = 30;
			break;
		case 11:
			maxdays = 30;
			break;
		case 2:
			if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
				maxdays = 29;
			} else {
				maxdays = 28;
			}
			break;
		default:
			maxdays = 0;
		}

		return maxdays;
	}

	/**
	 * Advances a yyyyMMdd date by one day. After the month's last day the day resets to 1, and
	 * after month 12 the year increases.
	 */
	public String nextday(String date) {
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));

		int anzahlTage = this.getDaysofMonth(month, year);
		String stringday, stringmonth;
		
		if (day < anzahlTage) {
			day++;
		} else {
			day = 1;
			if (month == 12) {
				month = 1;
				year++;
			} else {
				month++;
			}
		}

		if (month < 10) {
			stringmonth = "0" + Integer.toString(month);
		} else {
			stringmonth = Integer.toString(month);
		}
		if (day < 10) {
			stringday = "0" + Integer.toString(day);
		} else {
			stringday = Integer.toString(day);
		}

		date = String.valueOf(year) + stringmonth + stringday;
		return date;
	}

	/**
	 * Steps back one day. Day 1 moves to the last day of the previous month, and in month 1 it
	 * moves to day 31 of month 12 of the previous year.
	 */
	public String prevday(String date) {
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		String stringday, stringmonth;

		day--;
		if (day == 0){
			month--;
			if(month == 0){
				month = 12;
				year--;
			}
			day = this.getDaysofMonth(month, year);
		}

		if (month < 10) {
			stringmonth = "0" + Integer.toString(month);
		} else {
			stringmonth = Integer.toString(month);
		}
		if (day < 10) {
			stringday = "0" + Integer.toString(day);
		} else {
			stringday = Integer.toString(day);
		}

		date = String.valueOf(year) + stringmonth + stringday;
		return date;
	}
	
	/**
	 * Null gives null, and n of zero or less gives an empty string.
	 */
	public static String repeat(String s, int n) {
        if(s == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for(int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
	
	/**
	 * Returns true when the yyyyMMdd date falls on Saturday or Sunday. The deprecated Date
	 * constructor takes year minus 1900 and a 0-based month, and getDay counts from 0 for Sunday.
	 */
	public boolean getDoW(String date) {
		int year = Integer.parseInt(date.substring(0, 4)) - 1900;
		int month = Integer.parseInt(date.substring(4, 6)) - 1;
		int day = Integer.parseInt(date.substring(6, 8));

		
	    Date datum = new Date(year,month,day);
	    int weekday = datum.getDay();
	    
	    if (weekday == 0 || weekday == 6){
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * Each entry is split on '#', and field 1 equal to "T" marks it active. The entry's position
	 * in the list, not its text, chooses the rule. Positions 2 to 10 use offsets from Easter
	 * Sunday, position 15 uses a weekday search, and every other position takes the month and day
	 * from field 2. A null list gives an empty result.
	 */
	public ArrayList<String> getHolidayDates(int year, ArrayList<String> holidaydef) {
		ArrayList<String> dates = new ArrayList<String>();
		String stryear = String.valueOf(year);
		
		String sEaster = this.getEasterSunday(year);
		
		if (holidaydef != null) {
			for(int i=0; i < holidaydef.size();i++)
			{
				String rec[] = holidaydef.get(i).split("#");
				
				if(rec[1].equals("T"))
				{
					switch (i) {
					case 2:
						{
						// Starts 47 days before Easter Sunday and steps back a day at a time until
						// getDay reports Monday (1). A start day that is already a Monday is kept.
						String date = this.addDays(sEaster,-47);
						
						int tmpyear = Integer.parseInt(date.substring(0, 4)) - 1900;
						int tmpmonth = Integer.parseInt(date.substring(4, 6)) - 1;
						int tmpday = Integer.parseInt(date.substring(6, 8));
						
					    Date datum = new Date(tmpyear,tmpmonth,tmpday);
					    int weekday = datum.getDay();
					    
					    // Back to the Monday before
					    while(weekday != 1){
					    	date = this.addDays(date, -1);
							tmpyear = Integer.parseInt(date.substring(0, 4)) - 1900;
							tmpmonth = Integer.parseInt(date.substring(4, 6)) - 1;
							tmpday = Integer.parseInt(date.substring(6, 8));
						    datum = new Date(tmpyear,tmpmonth,tmpday);
						    weekday = datum.getDay();
					    }
						dates.add(date);
						break;
						}
					case 3:
						{
						String date = this.addDays(sEaster,-2);
						dates.add(date);
						break;
						}
					case 4:
						dates.add(sEaster);
						break;
					case 5:
						{
						String date = this.addDays(sEaster,1);
						dates.add(date);
						break;
						}
					case 7:
						{
						String date = this.addDays(sEaster,39);
						dates.add(date);
						break;
						}
					case 8:
						{
						String date = this.addDays(sEaster,49);
						dates.add(date);
						break;
						}
					case 9:
						{
						String date = this.addDays(sEaster,50);
						dates.add(date);
						break;
						}
					case 10:
						{
						String date = this.addDays(sEaster,60);
						dates.add(date);
						break;
						}
					case 15:
						{
						// Starts from day 22 of month 11 and steps back to the nearest Wednesday
						// (getDay 3) on or before it.
						String date = stryear + "1122";
						int tmpyear = Integer.parseInt(date.substring(0, 4)) - 1900;
						int tmpmonth = Integer.parseInt(date.substring(4, 6)) - 1;
						int tmpday = Integer.parseInt(date.substring(6, 8));
						
					    Date datum = new Date(tmpyear,tmpmonth,tmpday);

					    int weekday = datum.getDay();
					    
					    // Back to the Wednesday before
					    while(weekday != 3){
					    	date = this.addDays(date, -1);
							tmpyear = Integer.parseInt(date.substring(0, 4)) - 1900;
							tmpmonth = Integer.parseInt(date.substring(4, 6)) - 1;
							tmpday = Integer.parseInt(date.substring(6, 8));
						    datum = new Date(tmpyear,tmpmonth,tmpday);
						    weekday = datum.getDay();
					    }
						dates.add(date);
						break;
						}
					default:
						// Field 2 needs at least 8 characters, and characters 4 to 8 are taken as
						// MMdd for the given year.
						dates.add(stryear + rec[2].substring(4,8));
						break;
						}
				} //if is active
			}	
		} else {
			return dates;
		}
		return dates;
	}
	
	// Berechnen des Ostersonntags
	public String getEasterSunday(int year){
		
		// Computes Easter Sunday as z7, a day number counted from the start of March, and returns
		// it as yyyyMMdd. For positive years z7 ends between 22 and 57. March days therefore
		// always have two digits, and only April days (z7 minus 31) need zero padding.
		int z1 = year % 19 + 1;
		int z2 = (int)(year / 100 + 1);
		int z3 = (int)(3 * z2 / 4 - 12);
		int z4 = (int)((8 * z2 + 5) / 25 - 5);
		int z5 = (int)(5 * year / 4 - z3 - 10);
		int z6 = (11 * z1 + 20 + z4 - z3) % 30;
		
		if(((z6 == 25) & (z1 > 11)) | (z6 == 24))
			z6++;
		
		int z7 = 44 - z6;
		if (z7 < 21)
			z7 += 30;
		
		z7 += 7;
		z7 -= (z5 + z7) % 7;
		
		String date;
		
		if(z7 <=31){
			date = Integer.toString(year);
			date += "03";
			date += Integer.toString(z7);
		} else {
			date = Integer.toString(year);
			date += "04";
			if((z7 - 31) < 10){
				date += "0";
			}
			date += Integer.toString((z7 - 31));
		}
		
		return date;
	}
	
	/**
	 * Null gives null. Only &, < and > are escaped, and quotes are left unchanged.
	 */
	public String escapeHtml(String html){
		if (html == null) {
			return null;
		} else {
			// "&" must be replaced first, or the "&" inside "&lt;" and "&gt;" would be escaped
			// again.
			return html.replaceAll("&", "&amp;")
						.replaceAll("<", "&lt;")
						.replaceAll(">", "&gt;");
		}
	}
	
	/**
	 * Moves a yyyyMMdd date one day per loop step, so month lengths and leap years come from
	 * getDaysofMonth. For example, day 28 of month 2 in a non-leap year plus 1 gives day 1 of
	 * month 3. Negative days step backwards, so the loop runs |days| times.
	 */
	public String addDays(String date,int days){
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		
		int i;
		if(days>=0) {
			for(i=0;i<days;i++){
				day++;
				
				if(day > this.getDaysofMonth(month, year)){
					day = 1;
					month++;
					if(month == 13){
						month = 1;
						year++;
					}
				}
			}
		} else {
			days *= (-1);
			for(i=0;i<days;i++){
				day--;
				
				if(day == 0){
					month--;
					if(month == 0){
						month = 12;
						year--;
					}
					day = this.getDaysofMonth(month, year);
				}				
			}
		}
		// Month and day are zero-padded to two digits, while the year is written as is.
		String retval = Integer.toString(year);
		if (month < 10) {
			retval += "0";
		}
		retval += Integer.toString(month);
		if (day < 10) {
			retval += "0";
		}
		retval += Integer.toString(day);

		return retval;
	}
}
