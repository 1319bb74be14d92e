// Stand-in for the ad network SDK's request (com.google.ads), which is not rebuilt here.
package com.google.ads;

public class AdRequest {
    /**
     * Only NO_FILL exists in this stub; the SDK's ErrorCode has other failure codes too.
     */
    public enum ErrorCode {
        NO_FILL
    }
}
