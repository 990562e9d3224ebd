/*
 * Fixed-point decimal with three places, stored as a signed whole part, thousandths from 0 to 999
 * and a sign flag. The flag matters only when the whole part is 0, as in -0.5, because an int
 * can't hold a negative zero. parse builds values from text, toString prints them, and add,
 * subtract and half work on a signed thousandths long before splitting it back into the three
 * fields.
 */
package TWC;

// Decimal value stored as a whole part and thousandths.
public final class FixedPoint {
	private int whole;
	private int fraction;
	private boolean negative;

	public FixedPoint() {
		this(0, 0, false);
	}

	private FixedPoint(int whole, int fraction, boolean negative) {
		this.whole = whole;
		this.fraction = fraction;
		this.negative = negative;
	}

	/**
	 * Rounds to three places from the first four digits after the point, padded with zeros:
	 * "12.3456" gives (3456 + 5) / 10 = 346, so 12.346; ".5" gives 5000 + 5 = 500.
	 */
	public static FixedPoint parse(String s) {
		int whole = 0;
		int fraction = 0;
		int decimalIndex = 0;
		if ((decimalIndex = s.indexOf(".")) == -1) {
			whole = Integer.parseInt(s);
			fraction = 0;
		} else {
			String wholePart = s.substring(0, decimalIndex);
			String fractionPart = s.substring(decimalIndex + 1);
			whole = decimalIndex == 0 ? 0 : Integer.parseInt(wholePart);
			if (fractionPart.length() > 0) {
				fraction = (Integer.parseInt(new StringBuffer().append(fractionPart).append("0000").toString().substring(0, 4)) + 5) / 10;
				// ".9996" rounds up to 1000, which carries into the whole part.
				if (fraction == 1000) {
					fraction = 0;
					whole += s.indexOf("-") == -1 ? 1 : -1;
				}
			}
		}
		// The sign comes from any '-' in the text, so "-0.5" keeps its sign though parseInt("-0")
		// is 0.
		return new FixedPoint(whole, fraction, s.indexOf("-") != -1);
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		// A minus is written only when whole is 0; otherwise the int whole already prints its
		// sign.
		if (whole == 0 && negative) {
			sb.append("-");
		}
		sb.append(whole).append(".");
		// Pads thousandths to three digits, so 5 prints as ".005".
		if (fraction < 10) {
			sb.append("00");
		} else if (fraction < 100) {
			sb.append("0");
		}
		return sb.append(fraction).toString();
	}

	public final FixedPoint half(int decimalPlaces) {
		// Signed thousandths, e.g. -1.001 becomes -1001; the division by 2 truncates toward zero,
		// giving -500, which comes back as whole 0, fraction 500, negative.
		long result = whole == 0 && negative ? -fraction : whole < 0 ? -(absLong(whole) * 1000L + fraction) : whole * 1000 + fraction;
		result /= 2L;
		int wholePart = (int) (result / 1000L);
		int fractionPart = (int) (absLong(result) - absLong(wholePart * 1000));
		return new FixedPoint(wholePart, fractionPart, result < 0L);
	}

	private static long absLong(long value) {
		if (value < 0L) {
			return -value;
		}
		return value;
	}

	public final FixedPoint subtract(FixedPoint other) {
		long result = (whole == 0 && negative ? -fraction : whole < 0 ? -(absLong(whole) * 1000L + fraction) : whole * 1000 + fraction)
				- (other.whole == 0 && other.negative ? -other.fraction : other.whole < 0 ? -(absLong(other.whole) * 1000L + other.fraction) : other.whole * 1000 + other.fraction);
		// Example: 1.250 - 2.500 = 1250 - 2500 = -1250, split into whole -1 and fraction 250 with
		// the sign flag set.
		int wholePart = result == 0L ? 0 : (int) (result / 1000L);
		int fractionPart = (int) (absLong(result) - absLong(wholePart * 1000));
		return new FixedPoint(wholePart, fractionPart, result < 0L);
	}

	public final FixedPoint add(FixedPoint other) {
		long result = (whole == 0 && negative ? -fraction : whole < 0 ? -(absLong(whole) * 1000L + fraction) : whole * 1000 + fraction)
				+ (other.whole == 0 && other.negative ? -other.fraction : other.whole < 0 ? -(absLong(other.whole) * 1000L + other.fraction) : other.whole * 1000 + other.fraction);
		int wholePart = result == 0L ? 0 : (int) (result / 1000L);
		int fractionPart = (int) (absLong(result) - absLong(wholePart * 1000));
		return new FixedPoint(wholePart, fractionPart, result < 0L);
	}

	public final FixedPoint abs() {
		return new FixedPoint((int) absLong(whole), fraction, false);
	}
}
