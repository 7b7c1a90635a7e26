/*
 * Bundles the decoder setup for a cut video: the raw header plus separate SPS, PPS and VPS arrays,
 * an extra block and the profile values. Every array is kept as passed in, with no copy, and is
 * set once.
 */
package ability.remote.protocol;

import ability.message.RemoteMessages.Response;

/** The header of a cut video (0x2143): the H.264/H.265 parameter sets and profile. */
public class CutHeaderResponse extends Response {
    private final byte[] header;
    private final byte[] sps;
    private final byte[] pps;
    /**
     * VPS belongs to H.265 only, so an H.264 header has no VPS to put here.
     */
    private final byte[] vps;
    private final byte[] extra;
    private final Profile profile;

    /**
     * Named after the H.264 SPS fields; for example, High profile at level 4.0 is profile_idc 100
     * and level 40.
     */
    public static class Profile {
        private final int profileIdc;
        private final int compatibility;
        private final int level;

        public Profile(int profileIdc, int compatibility, int level) {
            this.profileIdc = profileIdc;
            this.compatibility = compatibility;
            this.level = level;
        }

        public int getProfileIdc() { return profileIdc; }
        public int getCompatibility() { return compatibility; }
        public int getLevel() { return level; }
    }

    public CutHeaderResponse(int result, byte[] header, byte[] sps, byte[] pps, byte[] vps, byte[] extra, Profile profile) {
        super(0x2143, result);
        this.header = header;
        this.sps = sps;
        this.pps = pps;
        this.vps = vps;
        this.extra = extra;
        this.profile = profile;
    }

    public byte[] getHeader() { return header; }
    public byte[] getSps() { return sps; }
    public byte[] getPps() { return pps; }
    public byte[] getVps() { return vps; }
    public byte[] getExtra() { return extra; }
    public Profile getProfile() { return profile; }
}
