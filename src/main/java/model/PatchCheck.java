package model;

import app.patch.PatchTarget;

import org.json.JSONObject;

/** What a patch check found. */
public final class PatchCheck {
    public final PatchTarget current;    // the config's PatchTarget
    public final PatchTarget next;    // the installed release's PatchTarget
    public final String arch;    // the wire's arch
    public final JSONObject patch;    // the service's patch JSONObject, or null

    public PatchCheck(PatchTarget current, PatchTarget next, String arch, JSONObject patch) {
        this.current = current;
        this.next = next;
        this.arch = arch;
        this.patch = patch;
    }
}
