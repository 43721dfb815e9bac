/*
 * Checks Printer against printers seeded in the database. The first test covers the exact ESC/POS
 * bytes built for a kitchen ticket. The second covers the column width per font and the space
 * padding used to line up receipt text.
 */
package ru.norvilio.norvilio.waiter.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    // Команды ESC/POS кухонного тикета: строка по центру двойного размера, штрих-код, отрезка
    @Test
    public void escPosBytes() {
        Context context = RuntimeEnvironment.getApplication();
        Printer printer = new Printer().getFromBaseBySklad(2, context);
        assertEquals("192.168.0.202", printer.getAddress());
        // Warehouse 1 has no printer, so the lookup gives an object whose address is null.
        assertNull(new Printer().getFromBaseBySklad(1, context).getAddress());
        printer.clearCommandList();
        printer.addText("Заказ\n", 0x11, "center");
        printer.addBarcode("1o5-17");
        printer.addPrintCut();
        // The buffer opens with ESC @ and code page 17 (ESC t) before the text. In the barcode
        // part, the length byte 8 counts the "{B" code-set prefix plus the six characters of
        // 1o5-17.
        byte[] expected = {0x1B, 0x40, 0x1B, 0x74, 17,
                0x1B, 0x61, 1, 0x1D, 0x21, 0x11, (byte) 0x87, (byte) 0xA0, (byte) 0xAA, (byte) 0xA0, (byte) 0xA7, '\n',
                0x1D, 0x68, 80, 0x1D, 0x77, 2, 0x1D, 0x48, 2, 0x1D, 0x6B, 73, 8, '{', 'B', '1', 'o', '5', '-', '1', '7',
                0x1D, 0x56, 66, 0};
        assertArrayEquals(expected, printer.getListCommand());
        // повторная отправка того же задания
        assertArrayEquals(expected, printer.getListCommand());
    }

    // Ширина строки по шрифту и добивка пробелами
    @Test
    public void lineWidth() {
        Printer printer = new Printer().getFromBase(1, RuntimeEnvironment.getApplication());
        assertEquals("Бар", printer.getModel());
        printer.clearCommandList();
        printer.setFont(1);
        // Font 1 gives 64 columns per line and font 0 gives 48.
        assertEquals(Integer.valueOf(64), printer.getWith());
        printer.setFont(0);
        assertEquals(Integer.valueOf(48), printer.getWith());
        // "ИТОГ:" has 5 characters, so padding to width 8 adds 3 spaces; text already longer than
        // the width gets an empty string, not a negative pad.
        assertEquals("   ", Printer.probelCheck("ИТОГ:", 8));
        assertEquals("", Printer.probelCheck("ИТОГ: 100.00", 8));
    }
}
