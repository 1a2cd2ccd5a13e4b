package model;

/** What a patch check found. */
public final class PatchCheck {
    public final Object current;    // the config's PatchTarget
    public final Object next;    // the installed release's PatchTarget
    public final Object arch;    // the wire's arch
    public final Object patch;    // the service's patch JSONObject, or null

    public PatchCheck(Object current, Object next, Object arch, Object patch) {
        this.current = current;
        this.next = next;
        this.arch = arch;
        this.patch = patch;
    }
}
