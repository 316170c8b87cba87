package com.teldetro.wwtpos.controller.hezi;

/**
 * Named constants for the 128 seven-bit ASCII code points as Java chars. Each is a compile-time
 * constant, so callers inline the value and can use it as a switch case label; changing one means
 * recompiling every user.
 */
public class ASCII {

    // Control characters, named as in the ASCII table (e.g. SI, VT, HT)
    public final static char CHAR_SIGN_NUL = 0x0000;      // Null (Caret = ^@)
    /**
     * Codes 0x00 to 0x1F are control codes. Each Ctrl key equals its letter masked with 0x1F, for
     * example 'C' 0x43 & 0x1F = 0x03, which is ETX.
     */
    public final static char CHAR_SIGN_SOH = 0x0001;      // Start of heading = Ctrl-A (Caret = ^A)
    public final static char CHAR_SIGN_STX = 0x0002;      // Start of text = Ctrl-B (Caret = ^B)
    public final static char CHAR_SIGN_ETX = 0x0003;    // End of text = Ctrl-C - (Caret = ^C)
    public final static char CHAR_SIGN_EOT = 0x0004;      // End of transmission = Ctrl-D (Caret = ^D)
    public final static char CHAR_SIGN_ENQ = 0x0005;      // Enquiry = Ctrl-E (Caret = ^E)
    public final static char CHAR_SIGN_ACK = 0x0006;      // Acknowledgment = Ctrl-F (Caret = ^F)
    public final static char CHAR_SIGN_BEL = 0x0007;      // Bell = Ctrl-G  (Caret = ^G)
    public final static char CHAR_SIGN_BS = 0x0008;      // Backspace = Ctrl-H (Caret = ^H)
    public final static char CHAR_SIGN_HT = 0x0009;   // Horizontal tab = Ctrl-I (Caret = ^I)
    public final static char CHAR_SIGN_LF = 0x000A;     // Line feed = Ctrl-J (Caret = ^J)
    public final static char CHAR_SIGN_VT = 0x000B;      // Vertical tab = Ctrl-K (Caret = ^K)
    public final static char CHAR_SIGN_FF = 0x000C;     // Form feed = Ctrl-L (Caret = ^L)
    public final static char CHAR_SIGN_CR = 0x000D;      // Carriage return = Ctrl-M (Caret = ^M)
    public final static char CHAR_SIGN_SO = 0x000E;      // Shift Out = Ctrl-N (Caret = ^N)
    public final static char CHAR_SIGN_SI = 0x000F;      // Shift In = Ctrl-O (Caret = ^O)
    public final static char CHAR_SIGN_DLE = 0x0010;      // Data link escape = Ctrl-P (Caret = ^P)
    public final static char CHAR_SIGN_DC1 = 0x0011;      // Device control 1 = Ctrl-Q (Caret = ^Q)
    public final static char CHAR_SIGN_DC2 = 0x0012;      // Device control 2  = Ctrl-R (Caret = ^R)
    public final static char CHAR_SIGN_DC3 = 0x0013;      // Device control 3 = Ctrl-S (Caret = ^S)
    public final static char CHAR_SIGN_DC4 = 0x0014;      // Device control 4 = Ctrl-T (Caret = ^T)
    public final static char CHAR_SIGN_NAK = 0x0015;      // Negative acknowledgment = Ctrl-U (Caret = ^U)
    public final static char CHAR_SIGN_SYN = 0x0016;      // Synchronous idle = Ctrl-V (Caret = ^V)
    public final static char CHAR_SIGN_ETB = 0x0017;      // End of transmitted block = Ctrl-W (Caret = ^W)
    public final static char CHAR_SIGN_CAN = 0x0018;      // Cancel = Ctrl-X (Caret = ^X)
    public final static char CHAR_SIGN_EM = 0x0019;      // End of medium = Ctrl-Y (Caret = ^Y)
    public final static char CHAR_SIGN_SUB = 0x001A;      // Substitute = Ctrl-Z (Caret = ^Z)
    public final static char CHAR_SIGN_ESC = 0x001B;      // Escape = Ctrl-[ (Caret = ^[)
    public final static char CHAR_SIGN_FS = 0x001C;      // File separator = Ctrl-\ (Caret = ^\)
    public final static char CHAR_SIGN_GS = 0x001D;      // Group separator = Ctrl-] (Caret = ^])
    public final static char CHAR_SIGN_RS = 0x001E;      // Record separator = Ctrl-^ (Caret = ^^)
    public final static char CHAR_SIGN_US = 0x001F;      // Unit separator = Ctrl-_ (Caret = ^_)
    /**
     * DELETE is 0x7F, the only control code outside 0x00 to 0x1F. It is listed here by kind, not
     * by value, so a range check for control codes must test it separately.
     */
    public final static char CHAR_SIGN_DELETE = 0x007F;      // Delete = Ctrl-? (Caret = ^?)

    /**
     * Printable characters run from SPACE 0x20 up to TILDE 0x7E.
     */
    public final static char CHAR_SIGN_SPACE = 0x0020;      // Space
    public final static char CHAR_SIGN_EXCLAM = 0x0021;      // Exclamation mark !
    public final static char CHAR_SIGN_DOUBLE_QUOTE = 0x0022;      // Double quote
    public final static char CHAR_SIGN_HASH = 0x0023;      // Hash
    public final static char CHAR_SIGN_DOLLAR = 0x0024;      // Dollar
    public final static char CHAR_SIGN_PERCENT = 0x0025;      // Percent
    public final static char CHAR_SIGN_AMPERSAND = 0x0026;      // Ampersand
    public final static char CHAR_SIGN_QUOTE = 0x0027;      // Single quote
    public final static char CHAR_SIGN_PAREN_LEFT = 0x0028;      // Open parenthesis (parenthesis)
    public final static char CHAR_SIGN_PAREN_RIGHT = 0x0029;      // Closing parenthesis  (parenthesis)
    public final static char CHAR_SIGN_STAR = 0x002A;      // Asterisk (multiplication symbol) *
    public final static char CHAR_SIGN_PLUS = 0x002B;      // Plus + (mathematical symbol)
    public final static char CHAR_SIGN_COMMA = 0x002C;      // Comma ,
    public final static char CHAR_SIGN_MINUS = 0x002D;      // Minus
    public final static char CHAR_SIGN_PERIOD = 0x002E;      // Period .
    public final static char CHAR_SIGN_SLASH = 0x002F;      // Slash

    /**
     * The digits are contiguous, so CHAR_NUM_0 + n gives digit n and c - CHAR_NUM_0 gives its
     * value, e.g. '7' 0x37 - 0x30 = 7. The sum is an int in Java and needs a cast back to char.
     */
    public final static char CHAR_NUM_0 = 0x0030;      // '0'
    public final static char CHAR_NUM_1 = 0x0031;      // '1'
    public final static char CHAR_NUM_2 = 0x0032;      // '2'
    public final static char CHAR_NUM_3 = 0x0033;      // '3'
    public final static char CHAR_NUM_4 = 0x0034;      // '4'
    public final static char CHAR_NUM_5 = 0x0035;      // '5'
    public final static char CHAR_NUM_6 = 0x0036;      // '6'
    public final static char CHAR_NUM_7 = 0x0037;      // '7'
    public final static char CHAR_NUM_8 = 0x0038;      // '8'
    public final static char CHAR_NUM_9 = 0x0039;      // '9'

    public final static char CHAR_SIGN_COLON = 0x003A;      // Colon
    public final static char CHAR_SIGN_SEMICOLON = 0x003B;      // Semicolon
    public final static char CHAR_SIGN_LESS = 0x003C;      // Less than sign
    public final static char CHAR_SIGN_EQUALS = 0x003D;      // Equals sign
    public final static char CHAR_SIGN_GREATER = 0x003E;      // Greater than sign
    public final static char CHAR_SIGN_QUESTION = 0x003F;      // Question mark
    public final static char CHAR_SIGN_AT = 0x0040;      // At sign

    /**
     * Upper-case letters run from 0x41 to 0x5A with no gaps, so 'A' + 25 = 'Z'.
     */
    public final static char CHAR_LETTER_A = 0x0041;      // A
    public final static char CHAR_LETTER_B = 0x0042;      // B
    public final static char CHAR_LETTER_C = 0x0043;      // C
    public final static char CHAR_LETTER_D = 0x0044;      // D
    public final static char CHAR_LETTER_E = 0x0045;      // E
    public final static char CHAR_LETTER_F = 0x0046;      // F
    public final static char CHAR_LETTER_G = 0x0047;      // G
    public final static char CHAR_LETTER_H = 0x0048;      // H
    public final static char CHAR_LETTER_I = 0x0049;      // I
    public final static char CHAR_LETTER_J = 0x004A;      // J
    public final static char CHAR_LETTER_K = 0x004B;      // K
    public final static char CHAR_LETTER_L = 0x004C;      // L
    public final static char CHAR_LETTER_M = 0x004D;      // M
    public final static char CHAR_LETTER_N = 0x004E;      // N
    public final static char CHAR_LETTER_O = 0x004F;      // O
    public final static char CHAR_LETTER_P = 0x0050;      // P
    public final static char CHAR_LETTER_Q = 0x0051;      // Q
    public final static char CHAR_LETTER_R = 0x0052;      // R
    public final static char CHAR_LETTER_S = 0x0053;      // S
    public final static char CHAR_LETTER_T = 0x0054;      // T
    public final static char CHAR_LETTER_U = 0x0055;      // U
    public final static char CHAR_LETTER_V = 0x0056;      // V
    public final static char CHAR_LETTER_W = 0x0057;      // W
    public final static char CHAR_LETTER_X = 0x0058;      // X
    public final static char CHAR_LETTER_Y = 0x0059;      // Y
    public final static char CHAR_LETTER_Z = 0x005A;      // Z

    /**
     * Six signs, 0x5B to 0x60, sit between 'Z' and 'a', so 'Z' + 1 is not 'a'.
     */
    public final static char CHAR_SIGN_BRACKET_LEFT = 0x005B;      // Open square bracket
    public final static char CHAR_SIGN_BACKSLASH = 0x005C;      // Backslash
    public final static char CHAR_SIGN_BRACKET_RIGHT = 0x005D;      // Close square bracket
    public final static char CHAR_SIGN_CARET = 0x005E;      // Caret ^
    public final static char CHAR_SIGN_UNDERSCORE = 0x005F;      //Underscore
    public final static char CHAR_SIGN_BACKTICK = 0x0060;      // Backtick


    /**
     * Lower-case letters sit exactly 0x20 above their upper-case forms, e.g. 'a' 0x61 - 0x20 =
     * 0x41 'A'. Clearing or setting bit 0x20 switches case for letters only.
     */
    public final static char CHAR_LETTER_a = 0x0061;      // a
    public final static char CHAR_LETTER_b = 0x0062;      // b
    public final static char CHAR_LETTER_c = 0x0063;      // c
    public final static char CHAR_LETTER_d = 0x0064;      // d
    public final static char CHAR_LETTER_e = 0x0065;      // e
    public final static char CHAR_LETTER_f = 0x0066;      // f
    public final static char CHAR_LETTER_g = 0x0067;      // g
    public final static char CHAR_LETTER_h = 0x0068;      // h
    public final static char CHAR_LETTER_i = 0x0069;      // i
    public final static char CHAR_LETTER_j = 0x006A;      // j
    public final static char CHAR_LETTER_k = 0x006B;      // k
    public final static char CHAR_LETTER_l = 0x006C;      // l
    public final static char CHAR_LETTER_m = 0x006D;      // m
    public final static char CHAR_LETTER_n = 0x006E;      // n
    public final static char CHAR_LETTER_o = 0x006F;      // o
    public final static char CHAR_LETTER_p = 0x0070;      // p
    public final static char CHAR_LETTER_q = 0x0071;      // q
    public final static char CHAR_LETTER_r = 0x0072;      // r
    public final static char CHAR_LETTER_s = 0x0073;      // s
    public final static char CHAR_LETTER_t = 0x0074;      // t
    public final static char CHAR_LETTER_u = 0x0075;      // u
    public final static char CHAR_LETTER_v = 0x0076;      // v
    public final static char CHAR_LETTER_w = 0x0077;      // w
    public final static char CHAR_LETTER_x = 0x0078;      // x
    public final static char CHAR_LETTER_y = 0x0079;      // y
    public final static char CHAR_LETTER_z = 0x007A;      // z

    public final static char CHAR_SIGN_BRACE_LEFT = 0x007B;      // Open curly brace
    public final static char CHAR_SIGN_BAR = 0x007C;      // Pipe (or vertical bar) |
    public final static char CHAR_SIGN_BRACE_RIGHT = 0x007D;      // Close curly brace
    /**
     * TILDE 0x7E is the last printable code; only DELETE 0x7F lies above it.
     */
    public final static char CHAR_SIGN_TILDE = 0x007E;      // Tilde
}
