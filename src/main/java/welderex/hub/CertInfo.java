package welderex.hub;

/**
 * A user's stored purchase certificate, with when it was stored and whether it is past its time.
 */
public class CertInfo {
    public String uid;
    public String cert;
    public long certTime;
    /**
     * A stored flag; this class never works it out from certTime.
     */
    public boolean expired;
}
