/*
 * Defines the local SQLite schema of the waiter app through SQLiteOpenHelper. It holds the names
 * of seventeen tables and their columns as public string constants, which other code can use to
 * build queries and read cursors, and the SQL that creates and seeds those tables. Android calls
 * onCreate once, when the database file does not yet exist. onCreate creates every table in turn
 * and fills the personnel, cash, discount, markup, numerator, client, equipment, storage, room and
 * timestamp tables with starter rows. When an existing file carries a version below SCHEMA,
 * onUpgrade drops all seventeen tables and runs onCreate again, so every version bump resets all
 * local data to those starter rows.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// класс по созданию и управлению БД
public class DatabaseHelper extends SQLiteOpenHelper {

    // задаем имя БД и версию
    private static final String DATABASE_NAME = "waiter.db";
    /**
     * SQLiteOpenHelper stores this number inside the database file and compares it on the first
     * open. A lower stored value runs onUpgrade, which here wipes and rebuilds everything, so
     * moving from 11 to 12 empties the orders, basket and cash records on each device that
     * updates. A stored value higher than this one goes to onDowngrade, whose default
     * implementation throws, so the number must not go down.
     */
    private static final int SCHEMA = 11; // версия базы данных - меняется при изменении любой таблицы

    //-----------------------------------------------------------------

    // имена таблиц
    public static final String BASKET = "basket";
    /**
     * Table and column names are pasted into the SQL without quotes. Any new or renamed value must
     * therefore stay a bare SQLite identifier that is not a keyword, or every statement using it
     * fails to parse.
     */
    public static final String ORDERS = "orders";
    public static final String ITEMS = "items";
    public static final String OPTION = "option";
    public static final String PERSONAL = "personal";
    public static final String KASSA = "kassa";
    public static final String NUMERATOR = "numer";
    public static final String KLIENTS = "klient";
    public static final String SKIDKA = "skidka";
    public static final String MARKUP = "markup";
    public static final String SETTS = "sets";
    public static final String CHUT = "chut";
    public static final String EQUIPMENT = "equipment";
    public static final String SMENAPROD = "smenaprod";
    public static final String SKLAD = "sklad";
    public static final String ROOM = "room";
    /**
     * Each table name must appear both in onCreate and in the drop list of onUpgrade. A table that
     * is created but not dropped would already exist when onCreate reruns after the next version
     * bump, and its CREATE TABLE would throw.
     */
    public static final String TIMESTAMP = "tstamp";

    //-----------------------------------------------------------------

    // поля таблиц
    // корзина ------------------------------------------------------------------
    public static final String B_ID = "_id";
    /**
     * Every table uses "_id" as its AUTOINCREMENT key, the column name that Android's
     * CursorAdapter requires. Constant order differs from column order here: onCreate places pname
     * right after pid. With SELECT *, the cursor index of a column follows the CREATE statement,
     * not this list, so look indices up by name.
     */
    public static final String B_PRODUCT = "pid";
    public static final String B_OPTION_ID = "optid";
    public static final String B_OPTION = "opt";
    public static final String B_PORTION = "port";
    public static final String B_PRICE = "price";
    public static final String B_UNIT = "unit";
    public static final String B_NAME = "pname";
    /**
     * The string "col" is also a column name in the skidka and markup tables (SK_COL, M_COL), so
     * any join over these tables must qualify it with the table name.
     */
    public static final String B_AMOUNT = "col";
    public static final String B_TIME = "time";
    /**
     * Stored as TEXT, like the chat table's column, which uses the same "ordid" string.
     */
    public static final String B_ORDER = "ordid";
    /**
     * Declared INTEGER here, while items stores its column of the same name as TEXT. With INTEGER
     * affinity, SQLite turns a text value such as '3' into the integer 3 on insert, but keeps text
     * that does not look numeric as text.
     */
    public static final String B_SKLAD = "sklad";
    public static final String B_NDS = "nds";
    public static final String B_PRASCH = "prasch";
    public static final String B_SRASCH = "srasch";
    /**
     * As TEXT, a value like '0123' keeps its leading zero; an INTEGER column would store 123.
     */
    public static final String B_GTIN = "gtin";
    public static final String B_SERIAL = "serial";
    public static final String B_INDEX = "bind";
    public static final String B_LINDEX = "blind";
    public static final String B_STATUS = "bstat";
    public static final String B_ELAPSED = "elaps";
    public static final String B_TABLE = "btable";
    public static final String B_DISCONT = "discont";
    public static final String B_MARK = "mark";
    // заказы ------------------------------------------------------------------
    public static final String O_ID = "_id";
    /**
     * The order number is kept as TEXT, apart from the integer _id key. Ordering or comparing it
     * in SQL therefore follows text rules, so '10' sorts before '9' unless it is cast.
     */
    public static final String O_ORDER = "ordnum";
    public static final String O_INTERNET = "inet";
    public static final String O_SMENA = "sid";
    public static final String O_BUYER = "buyer";
    public static final String O_SKIDKA = "skidka";
    /**
     * DATETIME is not a SQLite storage type; it gets NUMERIC affinity. A full date-time text stays
     * text and sorts in time order only if every writer uses the same zero-padded format, while a
     * number-like text such as '0' is stored as an integer.
     */
    public static final String O_DATE = "date";
    public static final String O_DEAD = "dead";
    public static final String O_DEND = "dend";
    public static final String O_SUMM = "summa";
    public static final String O_STATE = "state";
    public static final String O_TIME = "time";
    public static final String O_TABLE = "stol";
    public static final String O_GOSTI = "gosti";
    public static final String O_WAITER = "waiter";
    public static final String O_PAY = "pay";
    public static final String O_DELIVERY = "deliv";
    public static final String O_SUMDELIVERY = "sumdel";
    public static final String O_SUMSERVICE = "sumserv";
    public static final String O_SUMTIMER = "sumtimer";
    public static final String O_DELIVERER = "derer";
    public static final String O_SUMSKIDKA = "sumskid";
    // товары ------------------------------------------------------------------
    public static final String I_ID = "_id";
    public static final String I_SITE_ID = "siteid";
    /**
     * The items column named by I_PARENT uses the string "pid", the same string basket uses for
     * B_PRODUCT, so a query joining basket with items must qualify it.
     */
    public static final String I_PARENT = "pid";
    public static final String I_ISGROUP = "isgroup";
    public static final String I_POSITION = "posit";
    public static final String I_NAME = "name";
    public static final String I_PHOTO = "photo";
    public static final String I_SALE = "sale";
    public static final String I_TIME = "time";
    public static final String I_SKLAD = "sklad";
    public static final String I_UNIT = "unit";
    public static final String I_NDS = "nds";
    public static final String I_PRASCH = "prasch";
    public static final String I_SRASCH = "srasch";
    public static final String I_MAKE = "make";
    public static final String I_AKCIS = "akcis";
    public static final String I_COL_WROFF = "colw";
    public static final String I_COL_INVENTAR = "coli";
    /**
     * Stored as TEXT, unlike the INTEGER counters just above it. ORDER BY on this column compares
     * text, so '10' sorts before '9' unless the value is cast.
     */
    public static final String I_SUM = "isum";
    // опции ------------------------------------------------------------------
    public static final String OP_ID = "_id";
    /**
     * The strings "opt", "optid", "port" and "price" equal the basket constants B_OPTION,
     * B_OPTION_ID, B_PORTION and B_PRICE. Here optid is declared INTEGER while basket declares it
     * TEXT, so a value copied across takes the affinity of the table it lands in.
     */
    public static final String OP_PRODUCT_ID = "idprod";
    public static final String OP_OPTION = "opt";
    public static final String OP_OPTION_ID = "optid";
    public static final String OP_PRICE = "price";
    /**
     * onCreate declares port before price, the reverse of the constants here; this matters only
     * for positional cursor access.
     */
    public static final String OP_PORTION = "port";
    // персонал ------------------------------------------------------------------
    public static final String PE_ID = "_id";
    /**
     * The personnel table starts with four rows, inserted in a fixed order so that AUTOINCREMENT
     * gives them _id 1 to 4: three group rows and one ordinary row.
     */
    public static final String PE_LOGIN = "login";
    public static final String PE_PASSWORD = "passw";
    public static final String PE_POST = "post";
    public static final String PE_FNAME = "fname";
    public static final String PE_LNAME = "lname";
    public static final String PE_PASSPORT = "pasport";
    /**
     * As TEXT, a leading plus sign and any leading zeros in a phone number are kept exactly as
     * written.
     */
    public static final String PE_PHONE = "phone";
    public static final String PE_PARENT = "parent";
    /**
     * Value 1 marks the three seeded group rows and 0 the single seeded person. All four have
     * parent 0, so each sits at the top level.
     */
    public static final String PE_ISGROUP = "isgroup";
    public static final String PE_DATEREG = "datereg";
    /**
     * Seeded with 1 to 4, the same numbers that AUTOINCREMENT assigns as _id to those rows on a
     * fresh table.
     */
    public static final String PE_IDPERS = "idpers";
    // касса ------------------------------------------------------------------
    public static final String K_ID = "_id";
    public static final String K_NUM = "num"; // номер чека
    public static final String K_SMENA = "smena";
    /**
     * The string "date" is reused by the orders, clients and chat tables. The kassa seed row puts
     * an empty text here, which NUMERIC affinity keeps as text rather than turning it into 0 or
     * NULL.
     */
    public static final String K_DATA = "date";
    public static final String K_TIP = "tip";
    public static final String K_NUMDOK = "numdok";
    public static final String K_SUMMA_NAL = "sumnal";
    public static final String K_SUMMA_BEZNAL = "sumbez";
    public static final String K_SKID_SUMM = "skidsum";
    public static final String K_KOMMENT = "komm";
    public static final String K_KONTRAGENT = "kon";
    public static final String K_SUM_SDACHA = "sdacha";
    public static final String K_FD = "fd";
    public static final String K_FP = "fp";
    public static final String K_FRTIME = "ft";
    public static final String K_TRID = "trid";
    public static final String K_SUMMA_KREDIT = "sumkred";
    public static final String K_UUID = "uuid";
    // нумератор ------------------------------------------------------------------
    public static final String N_ID = "_id";
    /**
     * After onCreate, the numerator table holds exactly one row with every counter at 0, so code
     * that reads counters finds that row after a fresh create or an upgrade.
     */
    public static final String N_SMENA = "smena";
    public static final String N_PERSONA = "pers";
    public static final String N_KASSIR_ID = "kasd";
    public static final String N_KASSIR_NAME = "kasn";
    /**
     * Declared TEXT, so even an integer written here is stored as text; 0 becomes '0'.
     */
    public static final String N_BAS_OPEN = "nopen";
    public static final String N_NUM_BASKET = "numbas";
    public static final String N_NUM_CHEK = "numck";
    public static final String N_NUM_RETURN = "nret";
    public static final String N_COL_ORD_OPEN = "colord";
    public static final String N_WAITER_FNAME = "wfname";
    public static final String N_SMENADATE = "smdate";
    public static final String N_SMENASUMM = "smsumm";
    // клиенты ------------------------------------------------------------------
    public static final String KL_ID = "_id";
    /**
     * The clients table gets three rows with explicit _id values 1, 2 and 3 rather than
     * AUTOINCREMENT ones.
     */
    public static final String KL_NAME = "klname";
    public static final String KL_PHONE = "phone";
    public static final String KL_PARENT_ID = "inid";
    /**
     * Seeded 0 for the first client row and 1 for the second and third, which are the two group
     * rows.
     */
    public static final String KL_ISGROUP = "isgr";
    public static final String KL_SKIDKA_ID = "skid";
    public static final String KL_DATE_REG = "date";
    public static final String KL_ADDRESS = "addr";
    // скидки ------------------------------------------------------------------
    public static final String SK_ID = "_id";
    public static final String SK_SID = "sid"; // номер скидки (карты)
    /**
     * The skidka table gets one seed row whose numeric fields are all 0; on a fresh table
     * AUTOINCREMENT gives it _id 1.
     */
    public static final String SK_NAME = "name";
    public static final String SK_VID = "vid"; // вид скидка или процент
    public static final String SK_COL = "col"; // размер скидки
    public static final String SK_LEV = "lev"; // уровень скидки (порог)
    public static final String SK_POST = "post"; // дата начала действия
    // надбавки ------------------------------------------------------------------
    public static final String M_ID = "_id";
    /**
     * The markup table likewise gets one all-zero seed row, which receives _id 1.
     */
    public static final String M_NAME = "name";
    /**
     * onCreate declares mid before name, the reverse of the constant order, which again matters
     * only for positional cursor reads.
     */
    public static final String M_MID = "mid";
    public static final String M_TIP = "tip";
    public static final String M_VID = "vid"; // вид надбавка или процент
    public static final String M_COL = "col"; // размер надбавки
    public static final String M_LEV = "lev"; // уровень надбавки (порог)
    /**
     * Stored as TEXT and seeded with the word 'True'. SQLite has no boolean type, so readers must
     * compare the exact string; 'true' would not match under the default BINARY collation.
     */
    public static final String M_ALW = "alw"; // продавать без маркировки
    // настройки ------------------------------------------------------------------
    public static final String S_ID = "_id";
    /**
     * The settings table gets no seed row, so a query on it returns an empty cursor until some
     * code inserts one.
     */
    public static final String S_NAME = "sename";
    public static final String S_PHONE = "phone";
    public static final String S_BODY = "body";
    public static final String S_CODE = "code";
    public static final String S_CID = "cid";
    public static final String S_CNAME = "cname";
    public static final String S_ADDRESS = "addr";
    public static final String S_PRINTER = "print";
    public static final String S_COLUMNS = "stolb";
    public static final String S_NALOG = "nalog";
    public static final String S_OOOIP = "oooip";
    public static final String S_INN = "inn";
    public static final String S_STAT = "stat";
    public static final String S_CASHIP = "caship";
    public static final String S_COOKIP = "cookip";
    public static final String S_TCLOGIN = "tlog";
    public static final String S_TCPASSW = "tpas";
    public static final String S_TAP2GO = "tap2go";
    public static final String S_SCHET = "schet";
    // для чата ------------------------------------------------------------------
    public static final String C_ID = "_id";
    /**
     * Several chat strings repeat elsewhere: "ind" is also the equipment index, "tip" appears in
     * kassa, markup and equipment, and "deliv" in orders. Joins over these tables need qualified
     * names.
     */
    public static final String C_INDEX = "ind";
    public static final String C_ORD_ID = "ordid";
    public static final String C_NAME = "chname";
    public static final String C_TIP = "tip";
    public static final String C_TEXT = "text";
    public static final String C_DATE = "date";
    public static final String C_STATUS = "status";
    public static final String C_PAY = "pay";
    public static final String C_DELIVERY = "deliv";
    public static final String C_PRINT = "prn";
    // оборудование ------------------------------------------------------------------
    public static final String E_ID = "_id";
    public static final String E_INDEX = "ind";
    public static final String E_TIP = "tip";
    public static final String E_NAME = "eqname";
    public static final String E_INTERFECE = "interf";
    public static final String E_ADDRESS = "addr";
    /**
     * The port is kept as TEXT, so code that needs it as a number must parse the stored string.
     */
    public static final String E_PORT = "port";
    /**
     * The two seeded equipment rows store 3 and 2 here. These equal the sid values of the storage
     * rows with the same names in the sklad table.
     */
    public static final String E_SKLAD = "sklad";
    // смены и продукция ------------------------------------------------------------------
    public static final String SP_ID = "_id";
    /**
     * The smenaprod table gets no seed rows; it holds six INTEGER columns besides the key, all
     * left empty after onCreate.
     */
    public static final String SP_SMENA = "smena";
    public static final String SP_IDPROD = "prod";
    public static final String SP_OPEN = "spopen";
    public static final String SP_CLOSE = "spclose";
    public static final String SP_IN = "spin";
    public static final String SP_OUT = "spout";
    // склады ------------------------------------------------------------------
    public static final String SL_ID = "_id";
    /**
     * The sklad table gets three seed rows without explicit _id, so they get 1, 2 and 3 in
     * insertion order, each matching its own sid.
     */
    public static final String SL_NAME = "sname";
    public static final String SL_PRINT = "print";
    public static final String SL_SID = "sid";
    /**
     * Among the seed rows, only the second one, named for the kitchen, sets this column to 1.
     */
    public static final String SL_TERM = "term";
    // залы ------------------------------------------------------------------
    public static final String RM_ID = "_id";
    /**
     * The room table gets one seed row, whose rid 1 matches the _id it receives on a fresh table.
     */
    public static final String RM_NAME = "rname";
    public static final String RM_NUM_TABLES = "numtable";
    public static final String RM_NUM_COL_TABLES = "numcol";
    public static final String RM_RID = "rid";
    // тайм-стамп ------------------------------------------------------------------
    public static final String TM_ID = "_id";
    /**
     * After onCreate the timestamp table holds a single row, and nothing here inserts a second, so
     * updates to the stamp can target that one row.
     */
    public static final String TM_STAMP = "stamp";

    //-----------------------------------------------------------------

    // конструктор базы
    public DatabaseHelper(Context context) {
        // Passing null as the CursorFactory gives the default cursors. The file is not opened or
        // created here, only on the first getReadableDatabase or getWritableDatabase call, which
        // is also when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    //-----------------------------------------------------------------

    // процедура создания таблиц
    @Override
    public void onCreate(SQLiteDatabase db) {

        // создаем таблицy корзина
        db.execSQL("CREATE TABLE " + BASKET + " (" + B_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                B_PRODUCT + " TEXT, " +
                B_NAME + " TEXT, " +
                B_OPTION_ID + " TEXT, " +
                B_OPTION + " TEXT, " +
                B_PORTION + " INTEGER, " +
                B_UNIT + " TEXT, " +
                B_PRICE + " INTEGER, " +
                B_AMOUNT + " INTEGER," +
                B_TIME + " INTEGER, " +
                B_ORDER + " TEXT, " +
                B_SKLAD + " INTEGER, " +
                B_NDS + " INTEGER, " +
                B_PRASCH + " INTEGER, " +
                B_SRASCH + " INTEGER, " +
                B_GTIN + " TEXT, " +
                B_SERIAL + " TEXT, " +
                B_INDEX + " INTEGER, " +
                B_LINDEX + " INTEGER, " +
                B_STATUS + " INTEGER, " +
                B_ELAPSED + " INTEGER, " +
                B_TABLE + " INTEGER, " +
                B_DISCONT + " INTEGER, " +
                B_MARK + " TEXT); ");

        // создаем таблицy заказы
        db.execSQL("CREATE TABLE " + ORDERS + " (" + O_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                O_ORDER + " TEXT, " +
                O_INTERNET + " INTEGER, " +
                O_SMENA + " INTEGER, " +
                O_BUYER + " INTEGER, " +
                O_SKIDKA + " INTEGER, " +
                O_DATE + " DATETIME, " +
                O_DEAD + " DATETIME, " +
                O_DEND + " DATETIME, " +
                O_SUMM + " INTEGER, " +
                O_STATE + " INTEGER, " +
                O_TIME+ " INTEGER, " +
                O_TABLE+ " INTEGER, " +
                O_GOSTI+ " INTEGER, " +
                O_WAITER+ " INTEGER, " +
                O_PAY+ " INTEGER, " +
                O_DELIVERY+ " INTEGER, " +
                O_SUMDELIVERY+ " INTEGER, " +
                O_SUMSERVICE+ " INTEGER, " +
                O_SUMTIMER+ " INTEGER, " +
                O_DELIVERER+ " INTEGER, " +
                O_SUMSKIDKA+ " INTEGER); ");

        // создаем таблицy товары
        db.execSQL("CREATE TABLE " + ITEMS + " (" + I_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +  // используется и для синхр !!!
                I_SITE_ID + " INTEGER, " +
                I_PARENT + " INTEGER, " +
                I_ISGROUP + " INTEGER, " +
                I_POSITION + " INTEGER, " +
                I_NAME + " TEXT, " +
                I_PHOTO + " TEXT, " +
                I_SALE + " TEXT, " +
                I_TIME + " INTEGER, " +
                I_SKLAD + " TEXT, " +
                I_UNIT + " TEXT, " +
                I_NDS + " INTEGER, " +
                I_PRASCH + " INTEGER, " +
                I_SRASCH + " INTEGER, " +
                I_MAKE + " TEXT, " +
                I_AKCIS + " TEXT, " +
                I_COL_WROFF + " INTEGER, " +
                I_COL_INVENTAR + " INTEGER, " +
                I_SUM + " TEXT); ");

        // создаем таблицy опции
        db.execSQL("CREATE TABLE " + OPTION + " ("  + OP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                OP_PRODUCT_ID + " INTEGER, " +
                OP_OPTION + " TEXT, " +
                OP_OPTION_ID + " INTEGER, " +
                OP_PORTION + " INTEGER, " +
                OP_PRICE + " INTEGER); ");

        // создаем таблицу с персоналом
        db.execSQL("CREATE TABLE " + PERSONAL + " (" + PE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PE_LOGIN + " TEXT, " +
                PE_PASSWORD + " TEXT, " +
                PE_POST + " TEXT, " +
                PE_FNAME + " TEXT, " +
                PE_LNAME + " TEXT, " +
                PE_PASSPORT + " INTEGER, " +
                PE_PHONE+ " TEXT, " +
                PE_PARENT + " INTEGER, " +
                PE_ISGROUP + " INTEGER, " +
                PE_DATEREG + " DATETIME, " +
                PE_IDPERS + " INTEGER); ");

        // заполняем начальные данные - группы
        db.execSQL("INSERT INTO "+ PERSONAL + " (" + PE_LOGIN + ", " + PE_PASSWORD + ", " + PE_POST + ", " +
                PE_FNAME + ", " + PE_LNAME + ", " + PE_PASSPORT + ", " + PE_PHONE + ", " + PE_PARENT + ", " +
                PE_ISGROUP + ", " + PE_DATEREG + ", " + PE_IDPERS +
                ") VALUES ('', '', '', 'Сотрудники', '', 0, '', 0, 1, '2018-01-01 00:00:00', 1);");
        // Each personnel INSERT lists eleven columns and supplies eleven values; if a column is
        // added to the list without a matching value, execSQL throws and onCreate aborts.
        db.execSQL("INSERT INTO "+ PERSONAL + " (" + PE_LOGIN + ", " + PE_PASSWORD + ", " + PE_POST + ", " +
                PE_FNAME + ", " + PE_LNAME + ", " + PE_PASSPORT + ", " + PE_PHONE + ", " + PE_PARENT + ", " +
                PE_ISGROUP + ", " + PE_DATEREG + ", " + PE_IDPERS +
                ") VALUES ('', '', '', 'Поставщики', '', 0, '', 0, 1, '2018-01-01 00:00:00', 2);");
        // The third group row is inserted next; like the first two it leaves login, password and
        // post empty and sets isgroup to 1.
        db.execSQL("INSERT INTO "+ PERSONAL + " (" + PE_LOGIN + ", " + PE_PASSWORD + ", " + PE_POST + ", " +
                PE_FNAME + ", " + PE_LNAME + ", " + PE_PASSPORT + ", " + PE_PHONE + ", " + PE_PARENT + ", " +
                PE_ISGROUP + ", " + PE_DATEREG + ", " + PE_IDPERS +
                ") VALUES ('', '', '', 'Покупатели', '', 0, '', 0, 1, '2018-01-01 00:00:00', 3);");
        // The only non-group personnel row has isgroup 0, parent 0, post '11' and a fixed value in
        // the password column. It gives a login that exists straight after onCreate or any
        // upgrade.
        db.execSQL("INSERT INTO "+ PERSONAL + " (" + PE_LOGIN + ", " + PE_PASSWORD + ", " + PE_POST + ", " +
                PE_FNAME + ", " + PE_LNAME + ", " + PE_PASSPORT + ", " + PE_PHONE + ", " + PE_PARENT + ", " +
                PE_ISGROUP + ", " + PE_DATEREG + ", " + PE_IDPERS +
                ") VALUES ('Администратор', '81dc9bdb52d04dc20036dbd8313ed055', '11', 'Имя', 'Фамилия', 0, '+78000000000', 0, 0, '2018-01-01 00:00:00', 4);");

        // создаем таблицу с кассой
        db.execSQL("CREATE TABLE " + KASSA + " (" + K_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                K_NUM + " INTEGER, " +
                K_SMENA + " INTEGER, " +
                K_DATA + " DATETIME, " +
                K_TIP + " INTEGER, " +
                K_NUMDOK + " TEXT, " +
                K_SUMMA_NAL + " INTEGER, " +
                K_SUMMA_BEZNAL + " INTEGER, " +
                K_SKID_SUMM + " INTEGER, " +
                K_KOMMENT + " TEXT, " +
                K_KONTRAGENT+ " INTEGER, " +
                K_SUM_SDACHA + " INTEGER, " +
                K_FD + " TEXT, " +
                K_FP + " TEXT, " +
                K_FRTIME + " DATETIME, " +
                K_TRID + " TEXT, " +
                K_SUMMA_KREDIT+ " INTEGER, " +
                K_UUID + " TEXT); ");

        // заполняем начальные данные кассы
        db.execSQL("INSERT INTO "+ KASSA + " (" + K_NUM + ", " + K_SMENA + ", " + K_DATA + ", " +
                K_TIP + ", " + K_NUMDOK + ", " + K_SUMMA_NAL + ", " + K_SUMMA_BEZNAL + ", " +
                K_SKID_SUMM + ", " + K_KOMMENT + ", " + K_KONTRAGENT  + ", " + K_SUM_SDACHA + ", " +
                K_FD + ", " + K_FP  + ", " + K_FRTIME + ", " + K_TRID + ", " + K_SUMMA_KREDIT+  ", " + K_UUID  +
                ") VALUES (0, 0, '', 0, '0', 0, 0, 0, '', 1, 0,'','','','', 0, '');");

        // создаем таблицу со скидками
        db.execSQL("CREATE TABLE " + SKIDKA + " (" + SK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SK_SID + " INTEGER, " +
                SK_NAME + " TEXT, " +
                SK_VID + " INTEGER, " +
                SK_COL + " INTEGER, " +
                SK_LEV + " INTEGER, " +
                SK_POST + " INTEGER); ");

        // заполняем начальные данные скидок
        db.execSQL("INSERT INTO "+ SKIDKA + " (" + SK_SID  + ", " + SK_NAME + ", " + SK_VID + ", " + SK_COL + ", " +
                SK_LEV + ", " + SK_POST +
                ") VALUES (0,'нет', 0, 0, 0, 0);");

        // создаем таблицу с надбавками
        db.execSQL("CREATE TABLE " + MARKUP + " (" + M_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                M_MID + " INTEGER, " +
                M_NAME + " TEXT, " +
                M_TIP + " INTEGER, " +
                M_VID + " INTEGER, " +
                M_COL + " INTEGER, " +
                M_LEV + " INTEGER, " +
                M_ALW + " TEXT); ");

        // заполняем начальные данные надбавок
        db.execSQL("INSERT INTO "+ MARKUP + " (" + M_MID  + ", " + M_NAME + ", " + M_TIP + ", " + M_VID + ", " +
                M_COL + ", " + M_LEV + ", " + M_ALW +
                ") VALUES (0,'нет', 0, 0, 0, 0, 'True');");

        // создаем таблицу с нумератором
        db.execSQL("CREATE TABLE " + NUMERATOR + " (" + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                N_SMENA + " INTEGER, " +
                N_PERSONA + " INTEGER, " +
                N_KASSIR_ID + " INTEGER, " +
                N_KASSIR_NAME + " TEXT, " +
                N_BAS_OPEN + " TEXT, " +
                N_NUM_BASKET + " INTEGER, " +
                N_NUM_CHEK + " INTEGER, " +
                N_NUM_RETURN + " INTEGER, " +
                N_COL_ORD_OPEN+ " INTEGER, " +
                N_WAITER_FNAME + " TEXT, " +
                N_SMENADATE  + " TEXT, " +
                N_SMENASUMM + " INTEGER); ");

        // заполняем начальные данные нумератора
        db.execSQL("INSERT INTO "+ NUMERATOR + " (" + N_SMENA + ", " + N_PERSONA  + ", " + N_KASSIR_ID + ", " +
                N_KASSIR_NAME + ", " + N_BAS_OPEN  + ", " + N_NUM_BASKET  + ", " +
                N_NUM_CHEK  + ", " + N_NUM_RETURN  + ", " + N_COL_ORD_OPEN  + ", " + N_WAITER_FNAME + ", "  +
                N_SMENADATE + ", " + N_SMENASUMM  +
                ") VALUES (0, 0, 0, '0', '0', 0, 0, 0, 0,'0','', 0);");

        // создаем таблицу с клиентами
        db.execSQL("CREATE TABLE " + KLIENTS + " (" + KL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KL_NAME + " TEXT, " +
                KL_PHONE + " TEXT, " +
                KL_PARENT_ID + " INTEGER, " +
                KL_ISGROUP + " INTEGER, " +
                KL_SKIDKA_ID + " INTEGER, " +
                KL_DATE_REG + " DATETIME, " +
                KL_ADDRESS + " TEXT); ");

        // заполняем начальные данные клиентов
        db.execSQL("INSERT INTO "+ KLIENTS + " (" + KL_ID  + ", " + KL_NAME + ", " + KL_PHONE + ", " + KL_PARENT_ID + ", " +
                KL_ISGROUP + ", " + KL_SKIDKA_ID + ", " + KL_DATE_REG +
                ") VALUES (1, '--', '', 0, 0, 0, '');");
        // KL_ADDRESS is left out of the column list, so all three seed rows hold NULL there rather
        // than an empty string.
        db.execSQL("INSERT INTO "+ KLIENTS + " (" + KL_ID  + ", " + KL_NAME + ", " + KL_PHONE + ", " + KL_PARENT_ID + ", " +
                KL_ISGROUP + ", " + KL_SKIDKA_ID + ", " + KL_DATE_REG +
                ") VALUES (2, 'сотрудники', '', 0, 1, 0, '');");
        // Inserting explicit _id 3 raises the AUTOINCREMENT counter in sqlite_sequence to 3, so
        // the first client added later gets _id 4.
        db.execSQL("INSERT INTO "+ KLIENTS + " (" + KL_ID  + ", " + KL_NAME + ", " + KL_PHONE + ", " + KL_PARENT_ID + ", " +
                KL_ISGROUP + ", " + KL_SKIDKA_ID + ", " + KL_DATE_REG +
                ") VALUES (3, 'интернет', '', 0, 1, 0, '');");

        // таблица настроек
        db.execSQL("CREATE TABLE " + SETTS + " (" + S_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                S_NAME + " TEXT, " +
                S_PHONE + " TEXT, " +
                S_BODY + " TEXT, " +
                S_CODE + " TEXT, " +
                S_CID + " TEXT, " +
                S_CNAME + " TEXT, " +
                S_ADDRESS + " TEXT, " +
                S_PRINTER + " INTEGER, " +
                S_COLUMNS + " INTEGER, " +
                S_NALOG + " INTEGER, " +
                S_OOOIP + " TEXT, " +
                S_INN + " TEXT, " +
                S_STAT + " INTEGER, " +
                S_CASHIP + " TEXT, " +
                S_COOKIP + " TEXT, " +
                S_TCLOGIN + " TEXT, " +
                S_TCPASSW + " TEXT, " +
                S_TAP2GO + " INTEGER, " +
                S_SCHET + " TEXT);");

        // таблица чат
        db.execSQL("CREATE TABLE " + CHUT + " (" + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                C_INDEX + " INTEGER, " +
                C_ORD_ID + " TEXT, " +
                C_NAME + " TEXT, " +
                C_TIP + " INTEGER, " +
                C_TEXT + " TEXT, " +
                C_DATE + " DATETIME, " +
                C_STATUS + " INTEGER, " +
                C_PAY + " INTEGER, " +
                C_DELIVERY + " INTEGER, " +
                C_PRINT+ " INTEGER); ");

        // таблица оборудования для кухни и баров
        db.execSQL("CREATE TABLE " + EQUIPMENT + " (" + E_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                E_INDEX + " INTEGER, " +
                E_TIP + " INTEGER, " +
                E_NAME + " TEXT, " +
                E_INTERFECE + " TEXT, " +
                E_ADDRESS + " TEXT, " +
                E_PORT + " TEXT, " +
                E_SKLAD + " INTEGER); ");
        // The interface value is written as the text '0' into a TEXT column and stays text; the
        // storage link is 3.
        db.execSQL("INSERT INTO "+ EQUIPMENT + " (" + E_INDEX  + ", " + E_TIP +
                ", " + E_NAME + ", " + E_INTERFECE + ", " + E_ADDRESS + ", " + E_PORT  + ", "+ E_SKLAD +
                ") VALUES (1, 0, 'Бар', '0','192.168.0.201','9100', 3);");
        // The second equipment row uses index 2 and storage link 2.
        db.execSQL("INSERT INTO "+ EQUIPMENT + " (" + E_INDEX  + ", " + E_TIP +
                ", " + E_NAME + ", " + E_INTERFECE + ", " + E_ADDRESS + ", " + E_PORT  + ", "+ E_SKLAD +
                ") VALUES (2, 0, 'Кухня', '0','192.168.0.202','9100', 2);");

        // таблица связи смен и продукции
        db.execSQL("CREATE TABLE " + SMENAPROD + " (" + SP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SP_SMENA + " INTEGER, " +
                SP_IDPROD + " INTEGER, " +
                SP_OPEN+ " INTEGER, " +
                SP_CLOSE + " INTEGER, " +
                SP_IN + " INTEGER, " +
                SP_OUT + " INTEGER); ");

        // таблица складов
        db.execSQL("CREATE TABLE " + SKLAD + " (" + SL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SL_NAME + " TEXT, " +
                SL_PRINT + " INTEGER, " +
                SL_SID + " INTEGER, " +
                SL_TERM+ " INTEGER); ");
        // The first storage row has print 0 and term 0, and sid 1, equal to its automatic _id.
        db.execSQL("INSERT INTO "+ SKLAD + " (" + SL_NAME  + ", " + SL_PRINT +", "+ SL_SID+", "+ SL_TERM +
                ") VALUES ('Склад', 0, 1, 0);");
        // The second storage row sets both print and term to 1, and its sid 2 equals its automatic
        // _id.
        db.execSQL("INSERT INTO "+ SKLAD + " (" + SL_NAME  + ", " + SL_PRINT +", "+ SL_SID+", "+ SL_TERM +
                ") VALUES ('Кухня', 1, 2, 1);");
        // The third storage row has print 1 but term 0, and sid 3.
        db.execSQL("INSERT INTO "+ SKLAD + " (" + SL_NAME  + ", " + SL_PRINT +", "+ SL_SID+", "+ SL_TERM +
                ") VALUES ('Бар', 1, 3, 0);");

        // таблица залов в ресторане
        db.execSQL("CREATE TABLE " + ROOM + " (" + RM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                RM_NAME + " TEXT, " +
                RM_NUM_TABLES +" INTEGER, " +
                RM_NUM_COL_TABLES+ " INTEGER, " +
                RM_RID + " INTEGER); ");
        // The single room row has numtable 10, numcol 5 and rid 1.
        db.execSQL("INSERT INTO "+ ROOM + " (" + RM_NAME  + ", " + RM_NUM_TABLES  +", "+ RM_NUM_COL_TABLES+", "+ RM_RID +
                ") VALUES ('Зал', 10, 5, 1);");

        // таблица с тайм-стампом последней загрузки изменений с сайта
        db.execSQL("CREATE TABLE " + TIMESTAMP + " (" + TM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TM_STAMP + " DATETIME); ");
        // The value is written as the text '0', but the column's NUMERIC affinity converts it to
        // the integer 0 before storage; reading it with Cursor.getString still returns "0".
        db.execSQL("INSERT INTO "+ TIMESTAMP + " (" + TM_STAMP  +
                ") VALUES ('0');");

    }

    //-----------------------------------------------------------------

    // процедура удаления и создания таблиц при изменении версии базы данных
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // удаляем существующие таблицы
        db.execSQL("DROP TABLE IF EXISTS " + BASKET);
        // DROP TABLE IF EXISTS tolerates a table that an older schema never had, so the upgrade
        // works from any earlier version. oldVersion and newVersion are not read; every path goes
        // through the same full rebuild.
        db.execSQL("DROP TABLE IF EXISTS " + ORDERS);
        db.execSQL("DROP TABLE IF EXISTS " + ITEMS);
        db.execSQL("DROP TABLE IF EXISTS " + OPTION);
        // Dropping personnel also removes every user added after install; onCreate then restores
        // only the four seed rows.
        db.execSQL("DROP TABLE IF EXISTS " + PERSONAL);
        // Dropping kassa loses all stored cash records; onCreate brings back only its single zero
        // row.
        db.execSQL("DROP TABLE IF EXISTS " + KASSA);
        db.execSQL("DROP TABLE IF EXISTS " + NUMERATOR);
        // Dropping the clients table removes all added clients; onCreate restores only the rows
        // with _id 1 to 3.
        db.execSQL("DROP TABLE IF EXISTS " + KLIENTS);
        db.execSQL("DROP TABLE IF EXISTS " + SKIDKA);
        db.execSQL("DROP TABLE IF EXISTS " + MARKUP);
        db.execSQL("DROP TABLE IF EXISTS " + SETTS);
        db.execSQL("DROP TABLE IF EXISTS " + CHUT);
        db.execSQL("DROP TABLE IF EXISTS " + EQUIPMENT);
        db.execSQL("DROP TABLE IF EXISTS " + SMENAPROD);
        db.execSQL("DROP TABLE IF EXISTS " + SKLAD);
        db.execSQL("DROP TABLE IF EXISTS " + ROOM);
        // SQLiteOpenHelper runs onUpgrade inside one transaction. If a later CREATE or INSERT in
        // onCreate throws, the drops are rolled back and the stored version stays at the old
        // number.
        db.execSQL("DROP TABLE IF EXISTS " + TIMESTAMP);

        // и делаем их заново
        onCreate(db);
    }

}
