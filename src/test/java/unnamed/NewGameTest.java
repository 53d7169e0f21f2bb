package unnamed;

import static unnamed.GameDriver.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void explore() throws Exception {
        start();
        waitState(4, 10000);
        key(-5);
        waitState(5, 20000);
        ticks(20);
        shot("/tmp/ng/menu.png");
        key(-5);
        for (int i = 0; i < 30; i++) { ticks(5); System.out.println("STATE " + state() + " mapState " + get("mapState")); }
        shot("/tmp/ng/after.png");
    }
}
