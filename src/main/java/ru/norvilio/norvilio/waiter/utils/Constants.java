/*
 * Shared string tokens and TCP port numbers for the socket protocol between devices; SocketClient
 * sends CLOSED_CONNECTION when it stops. Field names and values differ in several places, such as
 * GET_SMENA holding "setsmena" and GET_CHEK holding "newpayment". Code must therefore match
 * messages by the field's value, not its name.
 */
package ru.norvilio.norvilio.waiter.utils;

public class Constants {
    public static String PING = "ping";
    public static String DONE = "done";
    public static String LOGIN_NAME = "login_name";
    public static String COL_PRODUCT = "colproduct";
    /**
     * Three separate port numbers; a SocketClient connects to whichever one it is given.
     */
    public static int MON_PORT = 9203;
    public static int KASSA_PORT = 9201;
    public static int COOK_PORT = 9202;
    public static String CONNECTED = "connected";
    public static String CLOSED_CONNECTION = "closeconn";
    public static String MON_ORDER = "monorder";
    public static String MON_COOK = "moncook";
    public static String COOK_ORDER = "cookorder";
    public static String COOK_BASKET = "cookbasket";
    public static String GET_SMENA = "setsmena";
    public static String SMENA_CLOSE= "smenaclose";
    public static String TABEL_CLOSE= "tabelclose";
    public static String GET_CHEK = "newpayment";
    public static String SEND_KASSA = "sendkassa";
    public static String GET_ORDER = "neworder";
    public static String SEND_ORDER = "sendorder";
    public static String RECIVE_ORDER = "reciveorder";
    public static String STATUS_ORDER = "statusorder";
    public static String GET_NUM_ORDER = "numorder";
    public static String READY_POSITION = "readypos";
}
