package com.teldetro.wwtpos.controller.hezi;

import android.view.KeyEvent;

/**
 * USB scan gun (扫码枪/盒子). The gun works as a keyboard: each character of a code arrives as key
 * events and Enter ends the code. analysisKeyEvent turns those events into text with the ASCII
 * table; on Enter the text collected so far goes to ScanGunCallBack.onScanFinish and a new code
 * starts.
 */
public class ScanGun {

    private ScanGunCallBack mScanGunCallBack;
    private StringBuilder mStringBufferResult = new StringBuilder();
    /**
     * Whether a shift key is held down, for upper-case letters and shifted signs. Guns that send
     * no shift key events but set the shift meta state are read through isShiftPressed.
     */
    private boolean mCaps;

    public ScanGun(ScanGunCallBack scanGunCallBack) {
        this.mScanGunCallBack = scanGunCallBack;
    }

    /**
     * Takes one key event from the gun. Key-up events only track the shift keys.
     */
    public void analysisKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        checkLetterStatus(event);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                String result = mStringBufferResult.toString();
                mStringBufferResult.setLength(0);
                if (result.length() > 0 && mScanGunCallBack != null) {
                    mScanGunCallBack.onScanFinish(result);
                }
                return;
            }
            char aChar = getInputCode(keyCode, mCaps || event.isShiftPressed());
            if (aChar != ASCII.CHAR_SIGN_NUL) {
                mStringBufferResult.append(aChar);
            }
        }
    }

    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mCaps = event.getAction() == KeyEvent.ACTION_DOWN;
        }
    }

    /**
     * The character for a key code, or CHAR_SIGN_NUL for keys that give none.
     */
    private char getInputCode(int keyCode, boolean caps) {
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            char base = caps ? ASCII.CHAR_LETTER_A : ASCII.CHAR_LETTER_a;
            return (char) (base + keyCode - KeyEvent.KEYCODE_A);
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (caps) {
                return SHIFT_DIGITS[keyCode - KeyEvent.KEYCODE_0];
            }
            return (char) (ASCII.CHAR_NUM_0 + keyCode - KeyEvent.KEYCODE_0);
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return (char) (ASCII.CHAR_NUM_0 + keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                return ASCII.CHAR_SIGN_SPACE;
            case KeyEvent.KEYCODE_MINUS:
                return caps ? ASCII.CHAR_SIGN_UNDERSCORE : ASCII.CHAR_SIGN_MINUS;
            case KeyEvent.KEYCODE_EQUALS:
                return caps ? ASCII.CHAR_SIGN_PLUS : ASCII.CHAR_SIGN_EQUALS;
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                return caps ? ASCII.CHAR_SIGN_BRACE_LEFT : ASCII.CHAR_SIGN_BRACKET_LEFT;
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                return caps ? ASCII.CHAR_SIGN_BRACE_RIGHT : ASCII.CHAR_SIGN_BRACKET_RIGHT;
            case KeyEvent.KEYCODE_BACKSLASH:
                return caps ? ASCII.CHAR_SIGN_BAR : ASCII.CHAR_SIGN_BACKSLASH;
            case KeyEvent.KEYCODE_SEMICOLON:
                return caps ? ASCII.CHAR_SIGN_COLON : ASCII.CHAR_SIGN_SEMICOLON;
            case KeyEvent.KEYCODE_APOSTROPHE:
                return caps ? ASCII.CHAR_SIGN_DOUBLE_QUOTE : ASCII.CHAR_SIGN_QUOTE;
            case KeyEvent.KEYCODE_COMMA:
                return caps ? ASCII.CHAR_SIGN_LESS : ASCII.CHAR_SIGN_COMMA;
            case KeyEvent.KEYCODE_PERIOD:
                return caps ? ASCII.CHAR_SIGN_GREATER : ASCII.CHAR_SIGN_PERIOD;
            case KeyEvent.KEYCODE_SLASH:
                return caps ? ASCII.CHAR_SIGN_QUESTION : ASCII.CHAR_SIGN_SLASH;
            case KeyEvent.KEYCODE_GRAVE:
                return caps ? ASCII.CHAR_SIGN_TILDE : ASCII.CHAR_SIGN_BACKTICK;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                return ASCII.CHAR_SIGN_PERIOD;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                return ASCII.CHAR_SIGN_PLUS;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                return ASCII.CHAR_SIGN_MINUS;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                return ASCII.CHAR_SIGN_STAR;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                return ASCII.CHAR_SIGN_SLASH;
            default:
                return ASCII.CHAR_SIGN_NUL;
        }
    }

    /**
     * The signs on the digit keys 0 to 9 of a US keyboard with shift held.
     */
    private static final char[] SHIFT_DIGITS = {
            ASCII.CHAR_SIGN_PAREN_RIGHT, ASCII.CHAR_SIGN_EXCLAM, ASCII.CHAR_SIGN_AT,
            ASCII.CHAR_SIGN_HASH, ASCII.CHAR_SIGN_DOLLAR, ASCII.CHAR_SIGN_PERCENT,
            ASCII.CHAR_SIGN_CARET, ASCII.CHAR_SIGN_AMPERSAND, ASCII.CHAR_SIGN_STAR,
            ASCII.CHAR_SIGN_PAREN_LEFT
    };

    public interface ScanGunCallBack {
        void onScanFinish(String scanResult);
    }
}
