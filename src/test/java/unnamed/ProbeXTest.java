package unnamed;

import org.junit.Test;

public class ProbeXTest {
    static void p(String s) throws Exception { System.out.println("PROBE " + s + " state=" + GameDriver.state()); }
    @Test
    public void probe() throws Exception {
        GameDriver.start();
        GameDriver.waitState(4, 3000);
        GameDriver.ticks(25);
        GameDriver.shot("/tmp/shots/s4.png");
        p("at 4");
        GameDriver.key(-5);
        p("after fire");
        GameDriver.shot("/tmp/shots/s0.png");
        GameDriver.waitState(5, 6000);
        p("5 musicEnabled=" + GameDriver.get("musicEnabled") + " player=" + GameDriver.get("soundPlayer"));
        long end = System.currentTimeMillis() + 15000;
        while (((Number) GameDriver.get("fadeStep")).intValue() != 6 && System.currentTimeMillis() < end) Thread.sleep(50);
        p("fadeStep=" + GameDriver.get("fadeStep"));
        GameDriver.shot("/tmp/shots/s5.png");
        for (int i = 0; i < 3; i++) { GameDriver.key(-4); GameDriver.ticks(8); p("sel=" + GameDriver.get("effectPhase")); }
        GameDriver.key(-5); p("opened help?");
        GameDriver.ticks(10);
        GameDriver.shot("/tmp/shots/s1.png");
        GameDriver.key(-7); p("back");
        GameDriver.key(-4); GameDriver.ticks(8); p("sel=" + GameDriver.get("effectPhase"));
        GameDriver.key(-5); p("settings?");
        GameDriver.shot("/tmp/shots/s3.png");
        for (int i = 0; i < 6; i++) { GameDriver.key(-4); } p("music=" + GameDriver.get("musicEnabled"));
        for (int i = 0; i < 6; i++) { GameDriver.key(-3); } p("music=" + GameDriver.get("musicEnabled"));
        GameDriver.key(-4); p("music=" + GameDriver.get("musicEnabled") + " player=" + GameDriver.get("soundPlayer"));
        GameDriver.key(-2);
        for (int i = 0; i < 6; i++) { GameDriver.key(-4); } p("vol=" + GameDriver.get("volume"));
        for (int i = 0; i < 6; i++) { GameDriver.key(-3); } p("vol=" + GameDriver.get("volume"));
        GameDriver.shot("/tmp/shots/s3b.png");
        GameDriver.tap(220, 300); p("tap back");
        GameDriver.ticks(5);
        GameDriver.key(-4); GameDriver.ticks(8); p("sel=" + GameDriver.get("effectPhase"));
        GameDriver.key(-5); p("about?"); GameDriver.shot("/tmp/shots/s2.png");
        GameDriver.key(-7); p("back");
        GameDriver.key(-4); GameDriver.ticks(8); p("sel=" + GameDriver.get("effectPhase"));
        GameDriver.key(-5); p("exit ask?"); GameDriver.shot("/tmp/shots/s25.png");
        GameDriver.key(-7); p("no");
        GameDriver.ticks(10);
        p("fadeStep=" + GameDriver.get("fadeStep") + " sel=" + GameDriver.get("effectPhase"));
    }
}
