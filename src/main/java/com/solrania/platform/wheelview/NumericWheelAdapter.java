/*
 * Supplies a wheel with one item for each integer from minValue to maxValue inclusive, as text.
 * getItem maps an index to its value and formats it, and getMaximumLength gives the widest text so
 * the wheel can size itself.
 */
package com.solrania.platform.wheelview;

/**
 * Numeric wheel adapter: item i shows minValue + i, formatted with the given format (e.g. "%02d")
 * when one is set.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	private String format;

	/**
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string, or null for plain numbers
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// For example, with minValue 1, maxValue 12 and "%02d", index 0 gives "01" and index
			// 11 gives "12".
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		// Indexes outside the range give null, which WheelView skips when drawing.
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 0 to 59 gives 60 items; when maxValue is below minValue the count is
		// zero or less and every index is out of range.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			// One more for the minus sign: from -5 to 3, the largest magnitude 5 has one digit, so
			// the length is 2.
			maxLen++;
		}
		if (format != null) {
			// A format can make the text longer than the digits; "%02d" turns 0 to 9 into two
			// characters.
			maxLen = Math.max(maxLen, getItem(getItemsCount() - 1).length());
		}
		return maxLen;
	}
}
