package net.soltebex.android.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connectivity toolkit.
 */
public final class ConnectivityToolkit {
    /**
     * Kilobits per second.
     */
    public static final int KBPS = 1024;

    /**
     * Megabits per second.
     */
    public static final int MBPS = 1024 * 1024;

    /**
     * Should never be called directly as it is a static class.
     */
    private ConnectivityToolkit() {
        // Nothing to do
    }

    /**
     * Checks if a given connection is fast enough to download information fast.
     *
     * @param  poManager  connectivity manager
     * @return if the download speed is considered as fast
     */
    public static boolean isFastDownloadConnection(final ConnectivityManager poManager) {
        // Check the current active network type
        final NetworkInfo loInfos = poManager.getActiveNetworkInfo();
        if (loInfos == null) {
            return false;
        }
        // Wifi and WiMAX count as fast whatever their speed. Other types are judged by their
        // subtype's nominal rate.
        switch (loInfos.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                // Download of heavy resources always allowed on wifi and wimax
                return true;

            default:
                // Threshold is 1048576 bit/s. EDGE (393216) is slow, UMTS (2013265) is fast, and
                // unknown subtypes (-1) are slow.
                return getMaxDownloadBitRate(loInfos.getSubtype()) >= MBPS;
        }
    }

    /**
     * Checks if a given connection is fast enough to upload information fast.
     *
     * @param  poManager  connectivity manager
     * @return if the upload speed is considered as fast
     */
    public static boolean isFastUploadConnection(final ConnectivityManager poManager) {
        // Check the current active network type
        final NetworkInfo loInfos = poManager.getActiveNetworkInfo();
        if (loInfos == null) {
            return false;
        }
        switch (loInfos.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                // Upload of heavy resources always allowed on wifi and wimax
                return true;

            default:
                // Example: UMTS upload is 786432 bit/s, so it is slow, while HSPA (6081740) is
                // fast.
                return getMaxUploadBitRate(loInfos.getSubtype()) >= MBPS;
        }
    }

    /**
     * Returns the maximum download bit rate of the mobile type, multiplied by the factor,
     * converted to bytes and divided by the given size.
     *
     * @param  piMobileType  mobile type
     * @param  piSize        file size maximum
     * @param pdAverageFactor factor to multiply the bit rate by
     * @return computed value (negative if not possible to download)
     */
    public static int getDownloadTime(final int piMobileType, final int piSize, final double pdAverageFactor) {
        // Gives how many piSize-byte units fit in one second, e.g. 2097152 bit/s, factor 1 and
        // 262144 bytes gives 1. A rate of -1 gives a negative value. With piSize 0 the double
        // division overflows and the cast clamps to the int limits.
        return (int) (getMaxDownloadBitRate(piMobileType) * pdAverageFactor / 8.0 / piSize);
    }

    /**
     * Returns the maximum upload bit rate of the mobile type, multiplied by the factor,
     * converted to bytes and divided by the given size.
     *
     * @param  piMobileType  mobile type
     * @param  piSize        file size maximum
     * @param pdAverageFactor factor to multiply the bit rate by
     * @return computed value (negative if not possible to upload)
     */
    public static int getUploadTime(final int piMobileType, final int piSize, final double pdAverageFactor) {
        return (int) (getMaxUploadBitRate(piMobileType) * pdAverageFactor / 8.0 / piSize);
    }

    /**
     * Returns the possible maximum range of data.
     *
     * @param  piMobileType mobile type
     * @return maximum download bit rate in bits per seconds (-1 if not possible)
     */
    public static int getMaxDownloadBitRate(final int piMobileType) {
        // KBPS and MBPS are binary multiples of bits. Decimal figures in the comments are
        // converted with MBPS and truncated, e.g. 1.92 × 1048576 = 2013265.
        int piLimit;
        switch (piMobileType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                piLimit = 48 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                piLimit = 384 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS: // 1.92 Mbps
                piLimit = 2013265;
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                piLimit = 115 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EHRPD:
                piLimit = 2 * MBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3.1 Mbps
                piLimit = 3250585;
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                piLimit = 144 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA: // 7.2 Mbps
                piLimit = 7549747;
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA: // 14.4 Mbps
                piLimit = 15099494;
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                piLimit = 25 * KBPS;
                break;

            // These use local constants whose values match TelephonyManager's numbering for the
            // same names.
            case NETWORK_TYPE_EVDO_B: // 4.9 Mbps
                piLimit = 5138022;
                break;

            case NETWORK_TYPE_LTE:
                // 300 × 1048576 = 314572800, which still fits in an int.
                piLimit = 300 * MBPS;
                break;

            case NETWORK_TYPE_HSPAP: // 84.4 Mbps
                piLimit = 88499814;
                break;

            default:
                // -1 marks a type with no known rate.
                piLimit = -1;
        }
        return piLimit;
    }

    /**
     * Returns the possible maximum range of data.
     *
     * @param  piMobileType mobile type
     * @return maximum upload bit rate in bits per seconds (-1 if not possible)
     */
    public static int getMaxUploadBitRate(final int piMobileType) {
        int piLimit;
        switch (piMobileType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                piLimit = 48 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                piLimit = 384 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                piLimit = 768 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                // -1 here means no upload rate is known, which makes isFastUploadConnection return
                // false.
                piLimit = -1;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                piLimit = 144 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 1.8 Mbps
                piLimit = 1887436;
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                piLimit = 384 * KBPS;
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA: // 5.8 Mbps
                piLimit = 6081740;
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                piLimit = -1;
                break;

            case NETWORK_TYPE_EVDO_B: // 4.9 Mbps
                piLimit = 5138022;
                break;

            case NETWORK_TYPE_LTE:
                piLimit = 75 * MBPS;
                break;

            case NETWORK_TYPE_EHRPD:
                piLimit = -1;
                break;

            case NETWORK_TYPE_HSPAP:
                piLimit = 23 * MBPS;
                break;

            default:
                piLimit = -1;
        }
        return piLimit;
    }
    /**
     * EVDO revision B network type.
     */
    private static final int NETWORK_TYPE_EVDO_B = 12;

    /**
     * LTE network type.
     */
    private static final int NETWORK_TYPE_LTE = 13;

    /**
     * EHRPD network type.
     */
    private static final int NETWORK_TYPE_EHRPD = 14;

    /**
     * HSPA+ network type.
     */
    private static final int NETWORK_TYPE_HSPAP = 15;
}
