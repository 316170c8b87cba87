/*
 * Stand-in for the Weipos POS SDK's printer interface (cn.weipass.pos.sdk.IPrint): the event
 * listener a printer reports to after each print job. Written from the project's callers.
 */
package cn.weipass.pos.sdk;

public interface IPrint {
    /** The job was printed. */
    int EVENT_OK = 0;
    /** The job could not be printed; the text says why. */
    int EVENT_ERROR = -1;

    void setOnEventListener(OnEventListener listener);

    interface OnEventListener {
        void onEvent(int what, String in);
    }
}
