package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Interactive {

    private Animation backdrop;
    private int originX;
    private byte introState;
    private Image bgImage;
    private Image buffer;
    private Image cornerIcon;
    public boolean autoRun;
    private int gameOverTimer;
    private int gameTimer;
    byte volume = 50;
    private TextBox currentTextBox;

    private void drawScene(Graphics g) {
        backdrop.draw(g, originX, gameOverTimer, 120, 160);
        if (Display.isMirrored()) {
            // The icon x position cycles through a 3-pixel offset, changing every 4 frames; the
            // mirrored branch anchors it to the right edge of a 240-pixel width.
            GfxUtil.drawRegion(g, cornerIcon, 0, 0, cornerIcon.getWidth(), cornerIcon.getHeight(), 0,
                    240-cornerIcon.getWidth() - 8 - (GfxUtil.frameCounter/4)%3,
                    320 - cornerIcon.getHeight() - 8);
        } else {
            // Transform 2 differs from the mirrored branch's 0; the icon sits 8 pixels from the
            // left edge.
            GfxUtil.drawRegion(g, cornerIcon, 0, 0, cornerIcon.getWidth(), cornerIcon.getHeight(), 2,
                    8 + (GfxUtil.frameCounter/4)%3,
                    320 - cornerIcon.getHeight() - 8);
        }
    }

    /**
     * Returns sine scaled by 100000 for any int angle in degrees, with 3-degree steps from the
     * table.
     */
    public int sin(int degrees) {
        // 1. Normalisation der Eingabe auf den Bereich 0 bis 359
        degrees = degrees % 360;
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30; adding 360 gives 330.
        if (degrees < 0) degrees += 360;

        // 2. Bestimmung des Quadranten und Lookup in die SIN_TABLE (0 bis 90 Grad)
        // Die Skalierung 10^5 (100000) resultiert aus der Genauigkeit der Tabelle.

        if (degrees <= 90) {
            // 1. Quadrant: 0 bis 90 Grad (Positiv)
            return quarterSine(degrees) ;
        } else if (degrees <= 180) {
            // 2. Quadrant: 90 bis 180 Grad (Positiv)
            // sin(180 - x)
            return quarterSine(180 - degrees) ;
        } else if (degrees <= 270) {
            // 3. Quadrant: 180 bis 270 Grad (Negativ)
            // sin(x - 180) -> Negiere das Ergebnis
            return -quarterSine(degrees - 180);
        } else { // degrees <= 359
            // 4. Quadrant: 270 bis 359 Grad (Negativ)
            // sin(360 - x) -> Negiere das Ergebnis
            return -quarterSine(360 - degrees) ;
        }
    }

    // Da die Alternative cosinus(x) = sin(x+90) ist, können wir den Cosinus
    // ganz einfach implementieren:
    public int cos(int degrees) {
        // The +90 shift happens before normalisation, so cos(0) reads sin(90) = 100000.
        return sin(degrees + 90);
    }

    // Enthält die Werte $\sin(x) \cdot 10^5$ für $0^\circ \le x \le 90^\circ$
    // mit 31 Stützstellen (alle 3 Grad)
    // sineTable[i] enthält den Wert $\sin(x) \cdot 10^5$ für $x = i \cdot 3^\circ$
    private final int[] sineTable = {
            // i=0 bis i=10 (0 bis 30 Grad)
            0, 5236, 10453, 15643, 20791, 25882, 30902, 35837, 40674, 45400, 50000,
            // i=11 bis i=21 (33 bis 63 Grad)
            54464, 58779, 62932, 66913, 70711, 74314, 77715, 80902, 83867, 86603, 89101,
            // i=22 bis i=30 (66 bis 90 Grad)
            91355, 93358, 95106, 96593, 97815, 98769, 99452, 99863, 100000
    };

    private int quarterSine(int positiveAngle){
        // Integer division floors the angle to the nearest lower 3-degree entry, so 44 and 43 both
        // read index 14 (42 degrees, 66913); no interpolation. Angles 0 to 90 give indices 0 to
        // 30.
        return sineTable[positiveAngle/3];
    }

}
