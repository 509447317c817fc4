/*
 * Checks that a time of day lies within configured bounds, comparing only hour and minute. The
 * setters store bound strings, then onInit parses them with the HH:mm pattern into Calendars,
 * requires at least one bound and rejects a minimum later than the maximum. validateValue turns a
 * Calendar, Date or String into a Calendar and tests it against whichever bounds exist. The same
 * formatter later renders the bounds for the client config map and the message arguments.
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

/**
 *  Validates time field if the value is not null or empty.
 *  At time could be between minTime and maxTime if both are specified, before maxTime if minTime is not specified
 *  or after minTime if maxTime is not specfied.
 *
 */
public class TimeRule extends AbstractOptionalRule implements JavaScriptRule
{


	/**
	 * Returned as the CSS class and used in error texts; getDefaultMessage builds its key from
	 * getName() instead.
	 */
	private static final String TIME_RULE = "time";


	private static final String DEFAULT_TIME_FORMAT = "HH:mm";

	/**
	 * Parsed bounds, null when unset; their date part never matters because comparisons read only
	 * HOUR_OF_DAY and MINUTE.
	 */
	private Calendar minTime;
    private Calendar maxTime;
	/**
	 * Raw bound strings from the setters; only onInit reads them, so they take effect once it
	 * runs.
	 */
	private String minTimeString;
	private String maxTimeString;


	/**
	 * Created in onInit; String values and every formatted bound need it, so onInit must run
	 * before validation or rendering.
	 */
	private SimpleDateFormat df;


	public void setMinTime(String minTime)
	{
		this.minTimeString = minTime;
	}

    public void setMaxTime(String maxTime)
    {
        this.maxTimeString = maxTime;
    }


	@Override
	protected void onInit()
	{
		//Time parser based on the default time format defined in static member above.
		this.df = new SimpleDateFormat(DEFAULT_TIME_FORMAT);

		//Parse min time if exists
		if (minTimeString != null)
		{
			try
			{
				minTime = Calendar.getInstance();
				// Parsing "08:30" with this pattern gives an instant on the epoch day at 08:30
				// local time; only its hour and minute are used later.
				minTime.setTimeInMillis(df.parse(minTimeString).getTime());
			}
			catch (ParseException e)
			{
				throw new ValidationException("The minTime value was given as a string and cannot be parsed." +
								"The current DateFormat in use is:"+DEFAULT_TIME_FORMAT, e);
			}

		}

		//Parse max time if exists
		if (maxTimeString != null)
		{
			try
			{
				maxTime = Calendar.getInstance();
				maxTime.setTimeInMillis(df.parse(maxTimeString).getTime());
			}
			catch (ParseException e)
			{
				throw new ValidationException("The maxTime value was given as a string and cannot be parsed." +
								"The current DateFormat in use is:"+DEFAULT_TIME_FORMAT, e);
			}
		}

		//Check at least one bound is set
		if (minTime == null && maxTime == null)
			throw new ValidationException("You have to specify either 'minTime' or 'maxTime' variable for the '" + TIME_RULE
							+ "' rule!");

		//Check minTime is not after maxTime
		if (minTime != null && maxTime != null && timeAfter(minTime, maxTime))
		{
			// Equal bounds pass because timeAfter is strict, so minTime and maxTime both 10:00
			// accept exactly that minute.
			throw new ValidationException("Value for 'minTime' variable must not be greater than " +
							"value for 'maxTime' variable in '"+TIME_RULE + "' rule");
		}

	}


	@Override
	protected boolean validateValue(Object toValidate)
	{
		// A fresh Calendar is filled for Date and String input; a Calendar argument is used as
		// given and is only read.
		Calendar cal = Calendar.getInstance();
		if (toValidate instanceof Calendar)
		{
			cal = (Calendar) toValidate;
		}
		else if (toValidate instanceof Date)
		{
			cal.setTimeInMillis(((Date) toValidate).getTime());
		}
		else if (toValidate instanceof String)
		{
			try
			{
				// The string must match HH:mm, e.g. "14:05"; the parsed instant sits on the epoch
				// day, which is harmless since the day is never compared.
				cal.setTimeInMillis(df.parse((String) toValidate).getTime());
			}
			catch (ParseException e)
			{
				throw new ValidationException(
								"Time rule can validate string values convertable to Calendar type, " +
									"current value '" +
												toValidate +
												"' could not be converted with the time parsing string:" +
												DEFAULT_TIME_FORMAT,e);
			}
		}
		else
		{
			throw new ValidationException(
							"Time rule can validate only values convertable to Calendar type, current value '" +
											toValidate +
											"' could not be converted!");
		}

		// Both bounds are inclusive: with minTime 08:30, a value of 08:30 passes because timeAfter
		// is strict, while 08:29 fails since the hours match and 30 > 29. Seconds are ignored, so
		// 08:29:59 fails too.
		if (minTime != null && timeAfter(minTime, cal))
			return false;

		// Fails when maxTime is earlier than the value, e.g. maxTime 17:00 and value 17:01.
		if (maxTime != null && timeBefore(maxTime, cal))
			return false;

		return true;
	}

	@Override
	public Map<String, String> getConfigMap()
	{
		// Holds only the bounds that are set, keyed "min" and "max" as HH:mm strings, e.g.
		// {min=08:30} when only minTime exists.
		Map<String, String> config = new HashMap<String, String>();
		if (minTime != null)
			config.put("min", timeToString(minTime));

		if (maxTime != null)
			config.put("max", timeToString(maxTime));

		return config;
	}

	@Override
	public String getCssClass(Object command)
	{
		return TIME_RULE;
	}

	@Override
	protected String getDefaultMessage()
	{
		// The key suffix follows which bounds are set: both give "between", only maxTime gives
		// "max", only minTime gives "min"; with name "time" and only minTime the key is
		// validation.time.min.message.
		String messagePart = "between";
		if (minTime == null && maxTime != null)
			messagePart = "max";
		if (minTime != null && maxTime == null)
			messagePart = "min";
		return "validation." + getName() + "." + messagePart + ".message";
	}

	@Override
	protected List<MessageArgument> getMessageArgs(ValidationContext ctx)
	{
		List<MessageArgument> args = super.getMessageArgs(ctx);
		// Each index is the list size before adding, so min and max follow the base arguments in
		// order; an unset bound adds null, keeping max at a fixed position.
		args.add(new MessageArgument(args.size(), timeToString(minTime)));
		args.add(new MessageArgument(args.size(), timeToString(maxTime)));
		return args;
	}


	/**
	 * True when cal1 is strictly earlier by hour, or by minute within the same hour; equal hour
	 * and minute give false.
	 */
	private boolean timeBefore(Calendar cal1, Calendar cal2)
	{
        if (cal1.get(Calendar.HOUR_OF_DAY) < cal2.get(Calendar.HOUR_OF_DAY))
            return true ;
        else if (cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY))
            return cal1.get(Calendar.MINUTE) < cal2.get(Calendar.MINUTE) ;
        else
            return false ;
	}

	private boolean timeAfter(Calendar cal1, Calendar cal2)
	{
        if (cal1.get(Calendar.HOUR_OF_DAY) > cal2.get(Calendar.HOUR_OF_DAY))
            return true ;
        else if (cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY))
            return cal1.get(Calendar.MINUTE) > cal2.get(Calendar.MINUTE) ;
        else
            return false ;

	}


	/**
	 * Null passes through so an unset bound becomes a null message argument.
	 */
	private String timeToString(Calendar cal)
	{
		if (cal == null)
			return null;
		return df.format(cal.getTime());
	}
}
