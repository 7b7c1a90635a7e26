/*
 * Decides whether the camera's firmware is older than the firmware bundled as a raw resource, and
 * exposes that resource's name, stream and checksum. Every lookup switches on the device type from
 * AbilityInterface: 1 selects the fx11w prefix and R.raw.fx11w11d00, 2 selects the fw prefix and
 * R.raw.fw10000. Versions compare as hex integers: the device string loses its dots, the bundled
 * string loses its project prefix.
 */
package GeneralFunction.update;

import GeneralFunction.BaseActivity;
import GeneralFunction.Logger;

import app.ability.AbilityInterface;

import com.medion.panorama360.R;

import java.io.InputStream;

public class FirmwareUpdate {
    private static String fx11wPrefix = "fx11w";
    private static String fwPrefix = "fw";

    private static void log(String message, int level) {
        Logger.log("CameraUpdateApi", message, level);
    }

    private static int getProjectId() {
        return AbilityInterface.getInstance().getDscType();
    }

    /**
     * Returns null for any other type, so parsePrefixedVersion then throws a NullPointerException.
     */
    private static String getPrefix() {
        String result = null;
        switch (getProjectId())
        {
            case 1:
                result = fx11wPrefix;
                break;

            case 2:
                result = fwPrefix;
                break;

            default:
                log("ERROR!! not expected project ID for prefix, please check", 0);
                break;
        }

        return result;
    }

    /**
     * Example: device "1.00.00" gives 0x10000 and upgrade "fw10100" on type 2 gives 0x10100, so
     * the result is true; equal values give false. Both strings need the same digit count, since
     * "1.0.0" parses to only 0x100.
     */
    public static boolean isFirmwareUpgradable(String deviceFwVer, String upgradeFwVer) {
        int nDeviceVersion = parseVersion(deviceFwVer);
        int nUpgradeVersion = parsePrefixedVersion(upgradeFwVer);

        Logger.log("CameraUpdateApi", "lDeviceFwVersionNum: 0x" + Integer.toHexString(nDeviceVersion), 3);
        Logger.log("CameraUpdateApi", "lDscUpgradeVersionNum: 0x" + Integer.toHexString(nUpgradeVersion), 3);

        return nDeviceVersion < nUpgradeVersion;
    }

    /*
    * @param version dotted hex version such as 1.00.00
    * */
    private static int parseVersion(String version) {
        // Throws NumberFormatException for non-hex characters or values above 0x7FFFFFFF.
        return Integer.parseInt(version.replace(".", ""),16);
    }

    /**
     * @param version project prefix followed by hex version digits, e.g. fw10000
     * @return int
     * */
    private static int parsePrefixedVersion(String version) {
        String prefix = getPrefix();

        return Integer.parseInt(version.substring(prefix.length()), 16);
    }

    public static String getResourceName(BaseActivity baseActivity)
    {
        return baseActivity.getResources().getResourceEntryName(getFirmwareResId());
    }

    public static InputStream openFirmwareStream(BaseActivity baseActivity)
    {
        return baseActivity.getResources().openRawResource(getFirmwareResId());
    }

    public static long computeChecksum(BaseActivity baseActivity) {
        GeneralFunction.checksum.ChecksumCalculator checksumCalculator = new GeneralFunction.checksum.ChecksumCalculator();
        return checksumCalculator.calculate(openFirmwareStream(baseActivity));
    }

    /**
     * Returns 0 for other types, and Resources lookups with id 0 then throw
     * Resources.NotFoundException.
     */
    private static int getFirmwareResId() {
        int result = 0;
        switch (getProjectId())
        {
            case 1:
                result = R.raw.fx11w11d00;
                break;

            case 2:
                result = R.raw.fw10000;
                break;

            default:
                log("ERROR!! not expected project ID, please check", 0);
                break;
        }

        return result;
    }
}
