package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * A printer is an "equipment" row with tip 0 (columns by position: 1 ind, 3 eqname, 4 interf,
 * 5 addr, 6 port). It also collects the ESC/POS commands of one print job; getListCommand gives
 * them all without clearing them, so a failed job can be sent again.
 */
public class Printer {

    //Кириллица в кодовой странице CP866 (ESC t 17)
    private static final Charset CHARSET = Charset.forName("cp866");

    private Integer id;
    private String model;
    private String interf;
    private String address;
    private String port;
    private Integer font = 0;
    private ByteArrayOutputStream listCommand = new ByteArrayOutputStream();

    public Printer() {
    }

    public Integer getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    //"0" - сеть, "1" - USB, "2" - BlueTooth
    public String getInterf() {
        return interf;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    /**
     * Characters per line for the font of the last setFont. The paper width is not stored, so
     * 80 mm paper is assumed, as on the kitchen ticket (48 characters): font A 48, font B 64.
     */
    public Integer getWith() {
        return font == 1 ? 64 : 48;
    }

    private void read(Cursor cursor) {
        this.id = cursor.getInt(1);
        this.model = cursor.getString(3);
        this.interf = cursor.getString(4);
        this.address = cursor.getString(5);
        this.port = cursor.getString(6);
    }

    /**
     * Fills this instance from the first matching printer and returns it. When there is none, the
     * fields keep their previous values (a fresh instance keeps a null address).
     */
    private Printer getFromBase(String query, Integer arg, Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{"0", arg.toString()});
        if (cursor.moveToFirst()) read(cursor);
        cursor.close();
        db.close();
        return this;
    }

    public Printer getFromBase(Integer ind, Context context) {
        return getFromBase("select * from equipment where tip = ? and ind = ?", ind, context);
    }

    public Printer getFromBaseBySklad(Integer sid, Context context) {
        return getFromBase("select * from equipment where tip = ? and sklad = ?", sid, context);
    }

    public static ArrayList<Printer> getFromBaseList(Context context) {
        ArrayList<Printer> printers = new ArrayList<>();
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment where tip = ?", new String[]{"0"});
        if (cursor.moveToFirst()) {
            do {
                Printer printer = new Printer();
                printer.read(cursor);
                printers.add(printer);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return printers;
    }

    private void add(int... bytes) {
        for (int b : bytes) listCommand.write(b);
    }

    //Новое задание: ESC @ (сброс принтера), ESC t 17 (кодовая страница CP866)
    public void clearCommandList() {
        listCommand.reset();
        font = 0;
        add(0x1B, 0x40, 0x1B, 0x74, 17);
    }

    //ESC M n: 0 - шрифт A, 1 - шрифт B (мельче)
    public void setFont(int font) {
        this.font = font;
        add(0x1B, 0x4D, font);
    }

    /**
     * ESC a n aligns ("center" 1, "right" 2, anything else left), GS ! size sets the character
     * size (0 normal, 1 double height, 16 double width, 17 both), then the text in CP866.
     */
    public void addText(String text, int size, String align) {
        add(0x1B, 0x61, align.equals("center") ? 1 : align.equals("right") ? 2 : 0);
        add(0x1D, 0x21, size);
        byte[] bytes = text.getBytes(CHARSET);
        listCommand.write(bytes, 0, bytes.length);
    }

    //Штрих-код CODE128 (набор B) с подписью под ним
    public void addBarcode(String code) {
        byte[] bytes = code.getBytes(CHARSET);
        add(0x1D, 0x68, 80, 0x1D, 0x77, 2, 0x1D, 0x48, 2);
        add(0x1D, 0x6B, 73, bytes.length + 2, '{', 'B');
        listCommand.write(bytes, 0, bytes.length);
    }

    //GS V 66 0: подача бумаги до ножа и отрезка
    public void addPrintCut() {
        add(0x1D, 0x56, 66, 0);
    }

    //ESC p 0: импульс на денежный ящик
    public void addCashboxOpen() {
        add(0x1B, 0x70, 0, 25, 250);
    }

    public byte[] getListCommand() {
        return listCommand.toByteArray();
    }

    //Пробелы, дополняющие строку до ширины width (пусто, если строка не короче)
    public static String probelCheck(String text, int width) {
        StringBuilder probel = new StringBuilder();
        for (int i = text.length(); i < width; i++) probel.append(' ');
        return probel.toString();
    }
}
