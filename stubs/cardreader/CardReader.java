/*
 * Stand-in for the POS terminal's bank-card reader service (the device's magnetic stripe / chip /
 * contactless reader, reached on a real terminal through its vendor's service). Here a card is
 * presented to the reader with swipeCard; a read started with startRead hands back that card's
 * number on the main looper. Written from the app's own use of it, not from any vendor's code.
 */
package cardreader;

import android.os.Handler;
import android.os.Looper;

public class CardReader {

    /**
     * Receives the number of the card the reader read.
     */
    public interface OnCardReadListener {
        void onCardRead(String cardNo);
    }

    private static CardReader instance;

    private OnCardReadListener listener;
    private String card;

    public static synchronized CardReader getInstance() {
        if (instance == null) {
            instance = new CardReader();
        }
        return instance;
    }

    /**
     * Starts waiting for a card. A card already presented is read at once; otherwise the next
     * card swiped is. Each read delivers one card, then the reader stops.
     */
    public synchronized void startRead(OnCardReadListener l) {
        listener = l;
        deliver();
    }

    /**
     * Stops waiting; a card swiped afterwards stays in the reader until the next startRead.
     */
    public synchronized void stopRead() {
        listener = null;
    }

    /**
     * A card presented to the reader (swiped, inserted or tapped), given by its number.
     */
    public synchronized void swipeCard(String cardNo) {
        card = cardNo;
        deliver();
    }

    private void deliver() {
        if (listener == null || card == null) {
            return;
        }
        final OnCardReadListener l = listener;
        final String cardNo = card;
        listener = null;
        card = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onCardRead(cardNo);
            }
        });
    }
}
