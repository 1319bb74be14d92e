// Stand-in for the ad network SDK's Ad type (com.google.ads), which is not rebuilt here.
package com.google.ads;

public interface Ad {
}
