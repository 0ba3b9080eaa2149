// Stand-in for the Umeng SDK class UpdateResponse: the newest version code found by UmengUpdateAgent.
package com.umeng.update;

/**
 * Carries only a version, unlike Umeng's fuller response.
 */
public class UpdateResponse {
    public final int version;

    public UpdateResponse(int version) {
        this.version = version;
    }
}
