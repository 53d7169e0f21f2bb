package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The tile map (README, "Tile maps"): a back layer drawn below the sprites, a front layer drawn
 * above them, and a walkable flag per cell. The back layer and the placed entities are drawn
 * into a view-sized buffer, which is redrawn when the view moves or the map changes.
 */
public class TileMap {
	/** Tile size in px, map size in tiles and in px. */
	public int tileWidth, tileHeight, columns, rows, width, height;

	private int viewW, viewH, viewX, viewY;
	private int[] back, front;
	private boolean[] walkable;
	private Image sheet, buffer;
	private int sheetColumns, tileCount;
	/** Cell of each entity slot; a slot off the map is not drawn. */
	private int[] entityCol = new int[256], entityRow = new int[256];
	private boolean stale = true;

	public TileMap(int viewW, int viewH) {
		this.viewW = viewW;
		this.viewH = viewH;
		for (int i = 0; i < 256; i++) {
			// Column -1 marks a slot as unplaced.
			entityCol[i] = -1;
		}
	}

	/**
	 * Loads /map/&lt;name&gt;.txt. With images false only the layout is read and nothing is drawn.
	 * A map that cannot be read is reported and left empty (0x0, nothing walkable).
	 */
	public void load(String name, boolean images) {
		try {
			Vector t = new Vector();
			// The trailing newline flushes the last token.
			String text = ScriptRunner.readText("/map/" + name + ".txt") + "\n";
			int from = -1;
			boolean comment = false;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// '#' starts a comment that runs to the end of the line.
				if (c == '#' || c == '\n') {
					comment = c == '#';
				}
				// Any character up to a space separates tokens.
				if (c <= ' ' || c == '#' || comment) {
					if (from >= 0) {
						t.addElement(text.substring(from, i));
					}
					from = -1;
				} else if (from < 0) {
					from = i;
				}
			}
			// Tokens: tile width, tile height, columns, rows, sheet name, then back, front and
			// walkable values per cell; a 2x2 map needs 5 + 12 = 17.
			tileWidth = Integer.parseInt((String) t.elementAt(0));
			tileHeight = Integer.parseInt((String) t.elementAt(1));
			columns = Integer.parseInt((String) t.elementAt(2));
			rows = Integer.parseInt((String) t.elementAt(3));
			int n = columns * rows;
			if (t.size() != 5 + 3 * n) {
				throw new Exception(t.size() - 5 + " cell values for " + n + " cells x 3 layers");
			}
			back = new int[n];
			front = new int[n];
			walkable = new boolean[n];
			for (int i = 0; i < n; i++) {
				back[i] = Integer.parseInt((String) t.elementAt(5 + i));
				front[i] = Integer.parseInt((String) t.elementAt(5 + n + i));
				// Any token but "0" is walkable.
				walkable[i] = !t.elementAt(5 + 2 * n + i).equals("0");
			}
			width = columns * tileWidth;
			height = rows * tileHeight;
			if (images) {
				sheet = GfxUtil.loadPackedImage("/pic/" + t.elementAt(4) + ".p");
				// Partial tiles at the sheet's right and bottom edges are not counted.
				sheetColumns = sheet.getWidth() / tileWidth;
				tileCount = sheetColumns * (sheet.getHeight() / tileHeight);
				buffer = Image.createImage(viewW, viewH);
			}
		} catch (Exception e) {
			System.out.println("Map error in " + name + ": " + e);
			// Any failure, including too few tokens or a bad number, leaves the map 0x0.
			release();
		}
		stale = true;
	}

	/** Cells outside the map are not walkable. */
	public boolean isWalkable(int col, int row) {
		// Bounds are checked before the array is read, so after release() nothing is walkable and
		// the null array is never touched.
		return col >= 0 && row >= 0 && col < columns && row < rows && walkable[row * columns + col];
	}

	/** Puts the view's top-left corner at map pixel (x, y). */
	public void scrollTo(int x, int y) {
		// Only an actual move marks the buffer for redrawing.
		if (x != viewX || y != viewY) {
			viewX = x;
			viewY = y;
			stale = true;
		}
	}

	/** Draws the view's back layer and placed entities with its top-left corner at (x, y). */
	public void drawBackLayer(Graphics g, int x, int y) {
		update();
		if (buffer != null) {
			g.drawImage(buffer, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Draws the view's front layer with its top-left corner at (x, y). */
	public void drawFrontLayer(Graphics g, int x, int y) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, viewW, viewH);
		drawLayer(g, front, x, y);
		g.setClip(cx, cy, cw, ch);
	}

	/** Puts entity slot (drawn as tile number slot) on cell (col, row); a cell off the map hides it. */
	public void placeEntity(int col, int row, byte slot) {
		entityCol[slot & 255] = col;
		entityRow[slot & 255] = row;
		stale = true;
	}

	/** Redraws the buffered view now. */
	public void refresh() {
		stale = true;
		update();
	}

	/** Brings the buffered view up to date (each frame). */
	public void update() {
		if (stale && buffer != null) {
			Graphics g = buffer.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, viewW, viewH);
			drawLayer(g, back, 0, 0);
			for (int i = 0; i < 256; i++) {
				if (entityCol[i] >= 0 && entityCol[i] < columns && entityRow[i] >= 0 && entityRow[i] < rows) {
					// The slot number is also the tile number drawn.
					drawTile(g, i, entityCol[i] * tileWidth - viewX, entityRow[i] * tileHeight - viewY);
				}
			}
			stale = false;
		}
	}

	public void release() {
		sheet = buffer = null;
		back = front = null;
		walkable = null;
		columns = rows = width = height = 0;
	}

	/**
	 * A key moves the view one tile per press (presses times): digits 2, 4, 6, 8 when isDigit,
	 * otherwise the Canvas game actions UP, LEFT, RIGHT, DOWN. The view stays on the map.
	 */
	public void onKey(int code, int presses, boolean isDigit) {
		int dx = 0, dy = 0;
		if (isDigit) {
			// Digits become the Canvas game actions: 2 to UP (1), 4 to LEFT (2), 6 to RIGHT (5), 8
			// to DOWN (6).
			code = code == 2 ? 1 : code == 4 ? 2 : code == 6 ? 5 : code == 8 ? 6 : 0;
		}
		if (code == 1 || code == 6) {
			dy = code == 1 ? -tileHeight : tileHeight;
		} else if (code == 2 || code == 5) {
			dx = code == 2 ? -tileWidth : tileWidth;
		}
		int x = viewX + dx * presses, y = viewY + dy * presses;
		// Map 320 wide, view 240: x stays in 0..80; a map narrower than the view pins it at 0.
		scrollTo(Math.max(0, Math.min(x, width - viewW)), Math.max(0, Math.min(y, height - viewH)));
	}

	/** Draws the tiles of a layer that the view shows, the view's corner at (x, y). */
	private void drawLayer(Graphics g, int[] layer, int x, int y) {
		// Null before a successful load or after release().
		if (layer == null) {
			return;
		}
		// viewX 40, viewW 100, tileWidth 16: columns 2 to 8.
		int c1 = Math.min(columns - 1, (viewX + viewW - 1) / tileWidth);
		int r1 = Math.min(rows - 1, (viewY + viewH - 1) / tileHeight);
		for (int r = Math.max(0, viewY / tileHeight); r <= r1; r++) {
			for (int c = Math.max(0, viewX / tileWidth); c <= c1; c++) {
				drawTile(g, layer[r * columns + c], x + c * tileWidth - viewX, y + r * tileHeight - viewY);
			}
		}
	}

	/** Tiles are numbered row by row across the sheet; numbers outside it (e.g. -1) draw nothing. */
	private void drawTile(Graphics g, int tile, int x, int y) {
		if (sheet != null && tile >= 0 && tile < tileCount) {
			// On a sheet 4 tiles wide, tile 5 is column 1, row 1.
			g.drawRegion(sheet, tile % sheetColumns * tileWidth, tile / sheetColumns * tileHeight, tileWidth, tileHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
