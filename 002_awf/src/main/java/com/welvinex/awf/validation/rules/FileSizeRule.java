/*
 * Checks that a byte array's length lies within optional bounds given in bytes, kilobytes or
 * megabytes. Each setter stores the count as written in min or max for messages, and the byte
 * count in minInBytes or maxInBytes for the check. A later call for the same bound overwrites the
 * earlier one. onInit rejects a rule with no setting, a negative or overflowed byte count, or a
 * minimum above the maximum.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.MessageArgument;
import com.welvinex.awf.validation.ValidationContext;
import com.welvinex.awf.validation.ValidationException;

import java.util.List;

public class FileSizeRule extends AbstractOptionalRule {

	private Integer minInBytes;
	
	private Integer maxInBytes;
	
	private Integer min;
	
	private Integer max;
	
	/**
	 * Null until setAllowEmpty is called; only onInit reads it, to accept a rule with no size
	 * bounds.
	 */
	private Boolean allowEmpty = null;
	
	public void setMinInBytes(Integer min) {
		this.min = min;
		this.minInBytes = min;
	}
	
	public void setMaxInBytes(Integer max) {
		this.max = max;
		this.maxInBytes = max;
	}
	
	public void setMinInKilobytes(Integer min) {
		this.min = min;
		// One kilobyte is 1024 bytes, so 5 gives 5120.
		this.minInBytes = toBytes(min, 1024);
	}
	
	public void setMaxInKilobytes(Integer max) {
		this.max = max;
		this.maxInBytes = toBytes(max, 1024);
	}
	
	public void setMinInMegabytes(Integer min) {
		this.min = min;
		this.minInBytes = toBytes(min, 1024 * 1024);
	}
	
	public void setMaxInMegabytes(Integer max) {
		this.max = max;
		this.maxInBytes = toBytes(max, 1024 * 1024);
	}
	
	/**
	 * A byte count past the int range, such as 2048 megabytes, becomes -1, which onInit rejects.
	 */
	private static Integer toBytes(Integer count, int unit) {
		long bytes = (long) count * unit;
		return bytes == (int) bytes ? (int) bytes : -1;
	}
	
	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
		// Forbidding empty files means a one-byte minimum. A later min setter replaces it and an
		// earlier one is replaced by it, while true leaves the bounds as they are.
		if(!allowEmpty){
			setMinInBytes(1);
		}
	}

	@Override
	protected void onInit() {
		if (allowEmpty == null && min == null && max == null) {
			throw new ValidationException("You have to specify either 'minInBytes', 'minInKilobytes', " +
					"'minInMegabytes', 'allowEmpty' or 'maxInBytes', 'maxInKilobytes', " +
					"'maxInMegabytes' variable for the fileSize rule!");
		}
		if (this.min != null && this.minInBytes < 0) {
			throw new ValidationException("Value for minimal file size variable in 'fileSize' rule must be a positive integer");
		}
		if (this.max != null && this.maxInBytes < 0) {
			throw new ValidationException("Value for maximal file size variable in 'length' rule must be a positive integer");
		}
		if (this.min != null && this.max != null && this.minInBytes > this.maxInBytes) {
			throw new ValidationException("Value for minimal file size variable must not be greater than value for maximal file size variable in 'fileSize' rule");
		}
	}

	@Override
	protected boolean validateValue(Object toValidate) {
		byte[] bytes;
		if (toValidate instanceof byte[]) {
			bytes = (byte[])toValidate;
		} else {
			throw new ValidationException("FileSize rule validates only byte arrays, but was " + toValidate);
		}
		if (this.min != null && bytes.length < this.minInBytes) {
			return false;
		}
		if (this.max != null && bytes.length > this.maxInBytes) {
			return false;
		}
		return true;
	}
	
	protected String getDefaultMessage() {
		String messagePart = null;
		// With no minimum the key is max, which also applies when only allowEmpty(true) was set. A
		// one-byte minimum reads as notEmpty, so setAllowEmpty(false) with setMaxInKilobytes(5)
		// yields between.notEmpty.
		if(this.min == null) {
			messagePart = "max";
		} else if(this.max == null && this.minInBytes == 1) {
			messagePart = "notEmpty";
		} else if(this.max == null) {
			messagePart = "min";
		} else if(this.minInBytes == 1) {
			messagePart = "between.notEmpty";
		} else {
			messagePart = "between";
		}
		return "validation." + getName() + "." + messagePart + ".message";
	}
	
	protected List<MessageArgument> getMessageArgs(ValidationContext ctx){
		List<MessageArgument> args = super.getMessageArgs(ctx);
		// All four are added in a fixed order even when null, so the message indexes stay stable:
		// the configured counts first, then the byte values.
		args.add(new MessageArgument(args.size(), min));
		args.add(new MessageArgument(args.size(), max));
		args.add(new MessageArgument(args.size(), minInBytes));
		args.add(new MessageArgument(args.size(), maxInBytes));
		return args;
	}

}
