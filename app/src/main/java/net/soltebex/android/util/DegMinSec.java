/*
 * Formats a decimal coordinate as degrees, minutes and seconds text. The double-based toString
 * overloads split the value into whole degrees, minutes and seconds. They pass these to the
 * int/double overload, which builds the string in one of three layouts. The latitude and longitude
 * helpers use the MEDIUM layout with rounding, then append a hemisphere letter chosen by the
 * value's sign. Degrees are printed as absolute values, so the sign shows only through that
 * suffix.
 */
package net.soltebex.android.util;

/**
 * Helpers for GPS coordinates.
 * 
 */
public final class DegMinSec {

	public enum EFormat {
		FULL, COMPACT, MEDIUM,
	}

	private DegMinSec() {
	}

	public static String toString(final EFormat pEFormat, double pdValue) {
		final int liDegs = (int) pdValue;
		// Minutes come from the absolute fractional part, so 12.5 and -12.5 both give 30 minutes.
		// For example, 12.51 gives about 30.6, so 30 minutes and about 36 seconds.
		final double ldMin = (Math.abs(pdValue) % 1) * 60;
		final int liMin = (int) ldMin;
		final double ldSec = (ldMin % 1) * 60;

		return toString(pEFormat, liDegs, liMin, ldSec);
	}

	public static String toString(final EFormat pEFormat, double pdValue, int piMaxDecimalDigits) {
		int liDegs = (int) pdValue;
		final double ldMin = (Math.abs(pdValue) % 1) * 60;
		int liMin = (int) ldMin;
		double ldSec = roundDecimal((ldMin % 1) * 60, piMaxDecimalDigits);
		// Rounding can push seconds up to 60: 59.996 with 2 digits becomes 60.0. That minute is
		// carried into the minutes, and 60 minutes carry into the degrees, away from zero.
		if (ldSec >= 60) {
			ldSec -= 60;
			liMin++;
			if (liMin >= 60) {
				liMin -= 60;
				liDegs += pdValue < 0 ? -1 : 1;
			}
		}

		return toString(pEFormat, liDegs, liMin, ldSec);
	}

	public static String toString(final EFormat pEFormat, int piDegrees, int piMinutes, double pdSeconds) {
		switch (pEFormat) {
		case COMPACT:
			final StringBuilder loCoordinateDesc = new StringBuilder();
			// COMPACT drops every zero part, so an all-zero coordinate would be empty and falls
			// back to "0°".
			if (piDegrees != 0) {
				loCoordinateDesc.append(Math.abs(piDegrees)).append("°");
			}

			if (piMinutes != 0) {
				loCoordinateDesc.append(piMinutes).append("'");
			}

			if (pdSeconds != 0) {
				loCoordinateDesc.append(pdSeconds).append("\"");
			}

			if (loCoordinateDesc.length() == 0) {
				// empty
				loCoordinateDesc.append("0°");
			}

			return loCoordinateDesc.toString();
		case MEDIUM:
			// only exposes minutes and seconds if needed
			if (pdSeconds != 0) {
				return new StringBuilder().append(Math.abs(piDegrees)).append("°").append(piMinutes).append("'").append(pdSeconds)
						.append("\"").toString();
			} else if (piMinutes != 0) {
				return new StringBuilder().append(Math.abs(piDegrees)).append("°").append(piMinutes).append("'").toString();
			} else {
				return new StringBuilder().append(Math.abs(piDegrees)).append("°").toString();
			}
		case FULL:
		default:
			return new StringBuilder().append(Math.abs(piDegrees)).append("°").append(piMinutes).append("'").append(pdSeconds)
					.append("\"").toString();
		}
	}

	public static String toDMSLongitude(double pdValue, int piMaxDecimalDigits) {
		return toDMSLongitude(pdValue, piMaxDecimalDigits, 'W', 'E');
	}

	public static String toDMSLongitude(double pdValue, int piMaxDecimalDigits, char pcWestChar, char pcEastChar) {
		final String lSCoordinate = toString(EFormat.MEDIUM, pdValue, piMaxDecimalDigits);
		if (pdValue < 0) {
			return new StringBuilder().append(lSCoordinate).append(pcWestChar).toString(); // W
		} else {
			return new StringBuilder().append(lSCoordinate).append(pcEastChar).toString(); // E
		}
	}

	public static String toDMSLatitude(double pdValue, int piMaxDecimalDigits) {
		return toDMSLatitude(pdValue, piMaxDecimalDigits, 'N', 'S');
	}

	public static String toDMSLatitude(double pdValue, int piMaxDecimalDigits, char pcNorthChar, char pcSouthChar) {
		final String lSCoordinate = toString(EFormat.MEDIUM, pdValue, piMaxDecimalDigits);
		if (pdValue < 0) {
			return new StringBuilder().append(lSCoordinate).append(pcSouthChar).toString(); // S
		} else {
			return new StringBuilder().append(lSCoordinate).append(pcNorthChar).toString(); // N
		}
	}

	private static double roundDecimal(double pdEntryNumber, int piPrecision) {
		if (piPrecision == 0) {
			return Math.round(pdEntryNumber);
		}

		double ldPow = Math.pow(10, piPrecision);

		return Math.round(pdEntryNumber * ldPow) / ldPow;
	}

}
