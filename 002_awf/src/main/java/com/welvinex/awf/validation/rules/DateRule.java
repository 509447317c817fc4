/*
 * Checks that a Calendar or Date value falls within an inclusive day range, and exposes the range
 * to client-side checks and messages. The bounds can come from date strings, explicit Calendar or
 * Date values, offsets from today, or the running year. The setters only record configuration.
 * onInit then builds the SimpleDateFormat, parses any string bounds over bounds set earlier, and
 * rejects a rule with no bound or with min after max. Comparisons look only at year, month and
 * day, so time of day never matters.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.JavaScriptRule;
import com.welvinex.awf.validation.MessageArgument;
import com.welvinex.awf.validation.ValidationContext;
import com.welvinex.awf.validation.ValidationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateRule extends AbstractOptionalRule implements JavaScriptRule{

	private static final String DATE_RULE = "date";

	private static final String DEFAULT_DATE_FORMAT = "dd.MM.yyyy";
	
	private String dateFormat = DEFAULT_DATE_FORMAT;
	
	/**
	 * Created in onInit from dateFormat and null before that, so the formatting done by
	 * getConfigMap and getMessageArgs needs onInit to have run.
	 */
	private SimpleDateFormat df;
	
	private Calendar minDate;
	
	private Calendar maxDate;
	
	private String minDateString;
	
	private String maxDateString;
	
	/**
	 * The last count passed to a years, months or days setter; it is used only as an extra message
	 * argument.
	 */
	private Integer fixedDate;
	

	@Override
	protected void onInit() {			
		try {
			df = new SimpleDateFormat(dateFormat);
		} catch (IllegalArgumentException e) {
			throw new ValidationException("The given date format pattern is not valid:" + dateFormat, e);
		}
		// A string bound replaces any Calendar bound set earlier through a relative or
		// running-year setter, because the parsing happens here at init time.
		if (minDateString != null) {
			try {
				this.minDate = Calendar.getInstance();
				this.minDate.setTimeInMillis(this.df.parse(minDateString).getTime());
			} catch (ParseException e) {
				// Clears the bound so a failed parse does not leave the current time, set just
				// above, as the minimum.
				this.minDate = null;
				throw new ValidationException("The minDate value was given as a string and cannot be parsed." +
						"The current DateFormat in use is:" + dateFormat, e);
			}
		}
		if (maxDateString != null) {
			try {
				this.maxDate = Calendar.getInstance();
				this.maxDate.setTimeInMillis(this.df.parse(maxDateString).getTime());
			} catch (ParseException e) {
				this.maxDate = null;
				throw new ValidationException("The maxDate value was given as a string and cannot be parsed." +
						"The current DateFormat in use is:" + dateFormat, e);
			}
		}
		if(this.minDate == null && this.maxDate == null){
			throw new ValidationException("You have to specify either 'minDate' or 'maxDate' variable for the 'integer range' rule!");
		}
		
		// Uses the day-level comparison, so both bounds on the same day pass even if their times
		// differ.
		if(this.minDate != null && this.maxDate != null && dateAfter(this.minDate, this.maxDate)){
			throw new ValidationException("Value for 'minDate' variable must not be greater than value for 'maxDate' variable in 'date' rule");
		}
	}
	
	
	@Override
	protected boolean validateValue(Object toValidate) {
		Calendar cal = Calendar.getInstance();
		// A Calendar argument is used as it is, while a Date is copied into the fresh Calendar in
		// the default time zone.
		if (toValidate instanceof Calendar) {
			cal = (Calendar)toValidate;
		} else if (toValidate instanceof Date) {
			cal.setTimeInMillis(((Date)toValidate).getTime());
		} else {
			throw new ValidationException("The date rule can olny validate Calendar and Date types");
		}
		// Bounds are inclusive: a value on the same day as minDate or maxDate is neither before
		// nor after it, so it passes.
		if (this.minDate != null && dateBefore(cal, this.minDate)) {
			return false;
		}
		if (this.maxDate != null && dateAfter(cal, this.maxDate)) {
			return false;
		}
		return true;
	}
	
	

	@Override
	public Map<String, String> getConfigMap() {
		Map<String, String> config = new HashMap<String, String>();
		// Keys are present only for the bounds that are set, and each value is formatted with
		// dateFormat.
		if (this.minDate != null) {
			config.put("min", dateToString(this.minDate));
		}
		if (this.maxDate != null) {
			config.put("max", dateToString(this.maxDate));
		}
		return config;
	}
	
	@Override
	public String getCssClass(Object command) {
		return DATE_RULE;
	}
	
	/**
	 * Picks the key from the bounds that are set: both or neither gives between, only max gives
	 * max, only min gives min. For example, with getName() returning date and only maxDate set,
	 * the key is validation.date.max.message.
	 */
	protected String getDefaultMessage() {
		String messagePart = "between";
		if(this.minDate == null && this.maxDate != null)
			messagePart = "max";
		if(this.minDate != null && this.maxDate == null)
			messagePart = "min";
		return "validation."+getName()+"."+messagePart+".message";
	}
	
	/**
	 * Each index is the list size when the argument is added, so indexes continue after the
	 * inherited arguments and move down when a bound is missing. With one inherited argument and
	 * only maxDate and fixedDate set, maxDate is 1 and fixedDate is 2.
	 */
	protected List<MessageArgument> getMessageArgs(ValidationContext ctx){
		List<MessageArgument> args = super.getMessageArgs(ctx);
		if (this.minDate != null) {
			args.add(new MessageArgument(args.size(), dateToString(this.minDate)));
		}
		if(this.maxDate != null){
			args.add(new MessageArgument(args.size(), dateToString(this.maxDate)));
		}
		if(this.fixedDate != null){
			args.add(new MessageArgument(args.size(), this.fixedDate.toString()));			
		}
		return args;
	}
	
	
	
	public String getDateFormat() {
		return dateFormat;
	}


	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}


	/**
	 * Stores the text only; onInit parses it with dateFormat, so the format may be set before or
	 * after this call.
	 */
	public void setMinDate(String date){
		this.minDateString = date;
	}
	
	public void setMaxDate(String date){
		this.maxDateString = date;
	}
	
	protected void setMinDate(Calendar minDate){
		this.minDate = minDate;
	}
	
	/**
	 * The date is copied into a new Calendar in the default time zone.
	 */
	protected void setMinDate(Date date){
		this.minDate = Calendar.getInstance();
		this.minDate.setTimeInMillis(date.getTime());
	}
	
	protected void setMaxDate(Calendar maxDate){
		this.maxDate = maxDate;
	}
	
	protected void setMaxDate(Date date){
		this.maxDate = Calendar.getInstance();
		this.maxDate.setTimeInMillis(date.getTime());
	}
	
	/**
	 * Sets the range from today minus the given years up to today; for example, 18 accepts days
	 * from the same day 18 years ago through today.
	 */
	public void setYearsBefore(int years){
		addDateToPresent(-years, 0, 0);
		// Each relative setter overwrites both bounds and fixedDate, so only the last such call
		// counts.
		this.fixedDate = years;
	}
	
	public void setYearsFromToday(int years){
		addDateToPresent(years, 0, 0);
		this.fixedDate = years;
	}
	
	public void setMonthsBefore(int months){
		addDateToPresent(0, -months, 0);
		this.fixedDate = months;
	}
	
	public void setMonthsFromToday(int months){
		addDateToPresent(0, months, 0);
		this.fixedDate = months;
	}
	
	public void setDaysBefore(int days){
		addDateToPresent(0, 0, -days);
		this.fixedDate = days;
	}
	
	public void setDaysFromToday(int days){
		addDateToPresent(0, 0, days);
		this.fixedDate = days;
	}
	
	protected void addDateToPresent(int years, int months, int days){
		setRelativeDate(years, months, days, Calendar.getInstance());
	}
	
	/**
	 * Shifts a copy of relativeTo by years, then months, then days, and makes the earlier of the
	 * two dates the minimum. relativeTo itself is stored as the other bound, so later changes to
	 * that Calendar object move the bound. With all offsets zero, both bounds fall on the same
	 * day.
	 */
	public void setRelativeDate(int years, int months, int days, Calendar relativeTo){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(relativeTo.getTimeInMillis());
		if (years != 0) {
			cal.add(Calendar.YEAR, years);
		}
		if (months != 0) {
			cal.add(Calendar.MONTH, months);
		}
		if (days != 0) {
			cal.add(Calendar.DAY_OF_MONTH, days);
		}
		if (this.dateBefore(cal, relativeTo)) {
			this.minDate = cal;
			this.maxDate = relativeTo;
		} else {
			this.minDate = relativeTo;
			this.maxDate = cal;
		}
	}
	
	public void setRelativeDate(int years, int months, int days, Date relativeTo){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(relativeTo.getTime());
		setRelativeDate(years, months, days, cal);
	}
	
	/**
	 * Spans the current year from January 1 to December 31; the time of day stays at now, which
	 * the day-level comparison ignores.
	 */
	public void setRunningYear(){
		this.minDate = Calendar.getInstance();
		this.maxDate = Calendar.getInstance();
		
		this.minDate.set(Calendar.MONTH, Calendar.JANUARY);
		this.minDate.set(Calendar.DAY_OF_MONTH, 1);
		
		this.maxDate.set(Calendar.MONTH, Calendar.DECEMBER);
		this.maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Runs from today to December 31 of the current year.
	 */
	public void setRunningYearFromToday(){
		this.minDate = Calendar.getInstance();
		this.maxDate = Calendar.getInstance();
		
		this.maxDate.set(Calendar.MONTH, Calendar.DECEMBER);
		this.maxDate.set(Calendar.DAY_OF_MONTH, this.maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * true makes today the earliest accepted day with no maximum; false leaves the bounds
	 * unchanged.
	 */
	public void setFutureDate(boolean cond) {
		if(cond){
			this.minDate = Calendar.getInstance();
			this.maxDate = null;
		}
	}
	
	
	/**
	 * true makes today the latest accepted day with no minimum; false leaves the bounds unchanged.
	 */
	public void setPastDate(boolean cond) {
		if(cond){
			this.minDate = null;
			this.maxDate = Calendar.getInstance();
		}
	}
	
	/**
	 * Compares the year, then the month, then the day of month; finer fields are ignored, so two
	 * Calendars on the same day are never before each other.
	 */
	private boolean dateBefore(Calendar cal1, Calendar cal2) {
		if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
			return true;
		} else if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
			if (cal1.get(Calendar.MONTH) < cal2.get(Calendar.MONTH)) {
				return true;
			} else if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && 
					cal1.get(Calendar.DAY_OF_MONTH) < cal2.get(Calendar.DAY_OF_MONTH)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean dateAfter(Calendar cal1, Calendar cal2) {
		if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) {
			return true;
		} else if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
			if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)) {
				return true;
			} else if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && 
					cal1.get(Calendar.DAY_OF_MONTH) > cal2.get(Calendar.DAY_OF_MONTH)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null for a missing bound and otherwise formats through df.
	 */
	private String dateToString(Calendar cal) {
		if (cal == null) {
			return null;
		}
		return this.df.format(cal.getTime());
	}
	

}
