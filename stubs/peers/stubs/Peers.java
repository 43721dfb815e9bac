package stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-ins for the app's outside parties from the command line (run from the project
 * root, with -Dfile.encoding=UTF-8):
 *   stubs.Peers                      all of them
 *   stubs.Peers server=8080 cash ... only the named ones: server[=port] (default 8080), cash, kitchen,
 *                                    cookmon, ordermon, printers
 *   stubs.Peers text FILE...         prints printer job files as text
 * Each prints what it receives and sends; Ctrl-C stops them.
 */
public class Peers {
    static volatile boolean echo;

    static void log(String s) {
        if (echo) System.out.println(s);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("text")) {
            for (int i = 1; i < args.length; i++)
                System.out.println(args[i] + ":\n" + Printers.toText(Files.readAllBytes(new File(args[i]).toPath())));
            return;
        }
        echo = true;
        File data = new File("stubs/cafe.json");
        List<String> names = Arrays.asList(args.length > 0 ? args
                : new String[]{"server", "cash", "kitchen", "cookmon", "ordermon", "printers"});
        for (String name : names) {
            String[] p = name.split("=");
            switch (p[0]) {
                case "server":
                    new CafeServer(data, p.length > 1 ? Integer.parseInt(p[1]) : 8080).start();
                    break;
                case "cash":
                    new CashDesk().start();
                    break;
                case "kitchen":
                    new Kitchen().start();
                    break;
                case "cookmon":
                    new CookMonitor().start();
                    break;
                case "ordermon":
                    new OrderMonitor().start();
                    break;
                case "printers":
                    new Printers(data, new File("target/printer-jobs")).start();
                    break;
                default:
                    System.err.println("неизвестно: " + name);
                    System.exit(2);
            }
        }
        Thread.currentThread().join();
    }
}
