// Stand-in for the phone's hidden telephony interface, there for compiling only: on a phone (and
// under Robolectric) the platform's own interface is the one loaded.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();

    void showCallScreenWithDialpad(boolean showDialpad);
}
