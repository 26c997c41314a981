/*
 * Holds a flat set of public string constants and nothing else: no methods, no fields with state,
 * no logic. Each value is its own field name written in lower case, so every value in the set is
 * distinct and the exact text can be read straight off the constant's name. Because each field is
 * a static final String set from a literal, the Java compiler copies the value into every class
 * that reads it, so editing a value here changes nothing in other classes until they are
 * recompiled as well.
 */
package welderex.hub;

/**
 * There is no explicit constructor, so Java supplies a public no-argument one; an instance carries
 * no state, and reading a constant through the class name or through an instance gives the same
 * value.
 */
public class AnalyticsKeys {

    /**
     * Values are plain strings compared by String.equals, which is case-sensitive, so text built
     * elsewhere as "D1" would not match this constant.
     */
    public static final String D1 = "d1";

    public static final String H19 = "h19";


    public static final String P2 = "p2";

    public static final String D2 = "d2";

    public static final String H20 = "h20";


    public static final String P3 = "p3";

    public static final String D3 = "d3";

    public static final String H21 = "h21";


    public static final String P4 = "p4";

    public static final String E = "e";

    public static final String H22 = "h22";


    public static final String P5 = "p5";

    public static final String E1 = "e1";

    public static final String H23 = "h23";


    public static final String P6 = "p6";

    public static final String E2 = "e2";

    public static final String H24 = "h24";


    public static final String P7 = "p7";

    public static final String E3 = "e3";

    public static final String H25 = "h25";


    public static final String P8 = "p8";

    public static final String E4 = "e4";

    public static final String H26 = "h26";


    public static final String P9 = "p9";

    public static final String E5 = "e5";

    /**
     * The only constant in the opening stretch whose name has several words; its value keeps the
     * underscores, because each value copies the field name letter for letter in lower case.
     */
    public static final String BTN_PAY_NOW_PAY_RESULT = "btn_pay_now_pay_result";


    public static final String P10 = "p10";

    public static final String E6 = "e6";

    public static final String I = "i";


    public static final String P11 = "p11";

    public static final String E7 = "e7";

    public static final String J = "j";


    public static final String P12 = "p12";

    public static final String E8 = "e8";

    /**
     * JA to JE add a second letter rather than a number, so "ja" and "j1" are separate values. The
     * bare "j" is a prefix of all of them, so only an exact comparison keeps "j" apart from "ja"
     * or "j1".
     */
    public static final String JA = "ja";


    public static final String P13 = "p13";

    public static final String E9 = "e9";

    public static final String JB = "jb";


    public static final String P14 = "p14";

    public static final String E10 = "e10";

    public static final String JC = "jc";


    public static final String P15 = "p15";

    public static final String E11 = "e11";

    public static final String JD = "jd";


    public static final String P16 = "p16";

    public static final String F = "f";

    public static final String JE = "je";


    public static final String P17 = "p17";

    public static final String F1 = "f1";

    public static final String J1 = "j1";


    public static final String P18 = "p18";

    public static final String F2 = "f2";

    public static final String J2 = "j2";

    /**
     * M and M1 to M16 share the bare letter as a prefix: a test such as startsWith("m") matches
     * every one of them, while equals tells each apart.
     */
    public static final String M = "m";


    public static final String F3 = "f3";

    public static final String J3 = "j3";

    public static final String M1 = "m1";


    public static final String F4 = "f4";

    public static final String J4 = "j4";

    public static final String M2 = "m2";


    public static final String F5 = "f5";

    public static final String J5 = "j5";

    public static final String M3 = "m3";


    public static final String F6 = "f6";

    public static final String J6 = "j6";

    public static final String M4 = "m4";


    public static final String F7 = "f7";

    public static final String J7 = "j7";

    public static final String M5 = "m5";


    public static final String G = "g";

    public static final String J8 = "j8";

    public static final String M6 = "m6";


    public static final String G1 = "g1";

    public static final String J9 = "j9";

    public static final String M7 = "m7";


    public static final String G2 = "g2";

    public static final String J10 = "j10";

    public static final String M8 = "m8";

    /**
     * APP_START through APP_EXCEPTION sit among the short-named keys rather than in one block.
     * Position inside the class has no effect, since each field is an independent constant.
     */
    public static final String APP_START = "app_start";


    public static final String G3 = "g3";

    public static final String J11 = "j11";

    public static final String M9 = "m9";

    public static final String APP_QUIT = "app_quit";


    public static final String G4 = "g4";

    public static final String J12 = "j12";

    public static final String M10 = "m10";

    public static final String APP_BREAK = "app_break";


    public static final String G5 = "g5";

    public static final String J13 = "j13";

    public static final String M11 = "m11";

    public static final String APP_UPDATE = "app_update";


    public static final String G6 = "g6";

    public static final String J14 = "j14";

    public static final String M12 = "m12";

    public static final String CHECK_UPDATE = "check_update";


    public static final String G7 = "g7";

    public static final String J15 = "j15";

    public static final String M13 = "m13";

    public static final String GET_CID = "get_cid";


    public static final String G8 = "g8";

    public static final String J16 = "j16";

    public static final String M14 = "m14";

    public static final String APP_EXCEPTION = "app_exception";


    public static final String G9 = "g9";

    public static final String J17 = "j17";

    public static final String M15 = "m15";


    /**
     * The A group continues from here, and the letters B, S, C and D follow later as single keys;
     * each still follows the same rule of value equals lowercased name.
     */
    public static final String A = "a";

    public static final String H = "h";

    public static final String J18 = "j18";

    public static final String M16 = "m16";


    public static final String A1 = "a1";

    public static final String H1 = "h1";

    public static final String J19 = "j19";



    public static final String A2 = "a2";

    public static final String H2 = "h2";

    public static final String J20 = "j20";


    public static final String A4 = "a4";

    public static final String H3 = "h3";

    public static final String J21 = "j21";


    public static final String A6 = "a6";

    public static final String H4 = "h4";

    public static final String J22 = "j22";


    public static final String A8 = "a8";

    public static final String H5 = "h5";

    public static final String J23 = "j23";


    public static final String A13 = "a13";

    public static final String H6 = "h6";

    public static final String J24 = "j24";


    public static final String A14 = "a14";

    public static final String H7 = "h7";

    public static final String J25 = "j25";


    public static final String A15 = "a15";

    public static final String H8 = "h8";

    public static final String J26 = "j26";


    public static final String A16 = "a16";

    public static final String H9 = "h9";

    public static final String J27 = "j27";


    public static final String A17 = "a17";

    public static final String H10 = "h10";

    public static final String J28 = "j28";


    public static final String A18 = "a18";

    public static final String H11 = "h11";

    public static final String J29 = "j29";


    public static final String A19 = "a19";

    public static final String H12 = "h12";

    public static final String J30 = "j30";


    public static final String A20 = "a20";

    public static final String H13 = "h13";

    public static final String J31 = "j31";


    public static final String A21 = "a21";

    public static final String H14 = "h14";

    public static final String J32 = "j32";


    public static final String B = "b";

    public static final String H15 = "h15";

    public static final String J33 = "j33";


    public static final String S = "s";

    public static final String H16 = "h16";

    public static final String J34 = "j34";


    public static final String C = "c";

    public static final String H17 = "h17";

    /**
     * P sits beside P1 to P18; "p1" is itself a prefix of "p10" to "p18", so only an exact
     * comparison keeps those values apart.
     */
    public static final String P = "p";


    public static final String D = "d";

    public static final String H18 = "h18";

    public static final String P1 = "p1";

}
