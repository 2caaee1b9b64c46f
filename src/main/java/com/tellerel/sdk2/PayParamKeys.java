package com.tellerel.sdk2;

/**
 * Keys of the map that a game hands to PayDialog.showPayDialog.
 */
public class PayParamKeys {

    /** Order amount in yuan. */
    public static final String MONEY = "money";
    /** The game's own order id. */
    public static final String CP_ORDER = "cp_order";
    /** The game server id. */
    public static final String SERVER = "server";
    /** The paying role (character) id. */
    public static final String ROLE = "role";
    /** Extra info handed back with the order. */
    public static final String EXTEND = "extend";
}
