/*
 * Scrolling list of text rows. Each item becomes a TextRow when the list is built. handleInput
 * moves the selection with keys 0 and 1 and slides a window of visibleRows rows to keep it in
 * view. draw paints only that window and uses the focus colors for the selected row.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**

  滚动文本显示

*/

public class Animator {
	private Object[] items;
	private TextRow[] rows;
	private int rowWidth;
	private int rowHeight;
	private int visibleRows;
	private int topIndex;
	private int selectedIndex;
	private Font font;
	private boolean changed;
		
	public Animator (Object[] items, int rowWidth, int rowHeight,
		int visibleRows, Font font) {
		this.items = items;
		this.rowWidth = rowWidth;
		this.rowHeight = rowHeight;
		this.visibleRows = visibleRows;
		this.font = font;
		topIndex = 0;
		selectedIndex = 0;
		// A null item gets the placeholder text "Null" so every slot has a row. Items must not be
		// empty, because row 0 is selected right after.
		rows = new TextRow[this.items.length];		
		for (int i = 0; i < rows.length; i++) {
			if (this.items[i] != null) {
				rows[i] = new TextRow(this.items[i].toString(), this.rowWidth, 2);
			}else {
				rows[i] = new TextRow("Null", this.rowWidth, 2);
			}
		}		
		rows[selectedIndex].select();		
	}
	
	// singleItem=true 时，当 items 长度小于 visibleRows 则以 items 长度为窗口高度
	public Animator (Object[] items, int rowWidth, int rowHeight,
		int visibleRows, Font font, boolean singleItem) {
		this(items, rowWidth, rowHeight, visibleRows, font);
		// Shrinks the window to the item count: 3 items with visibleRows 5 give a height of 3 *
		// rowHeight.
		if (singleItem && this.visibleRows > items.length)
			this.visibleRows = items.length;
	}

	public int getWidth() {
		return rowWidth;
	}

	public int getHeight() {
		return (visibleRows * rowHeight);
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getSelectedRowOffset() {
		return (selectedIndex - topIndex);
	}

	public int getItemCount() {
		return items.length;
	}

	public void handleInput() {
		// changed is cleared on each call and set only when the selected index really moved.
		changed = false;
		if (Assets.hasPendingInput()) {
			int lastSelectedIndex = selectedIndex;
			if (Assets.keyPressed(0, true)) {				
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				if (topIndex > selectedIndex) {
					topIndex = selectedIndex;
				}
			} else if (Assets.keyPressed(1, true)) {
				selectedIndex++;
				if (selectedIndex >= items.length) {
					selectedIndex = items.length - 1;
				}
				// Scrolls so that the selection becomes the last visible row: with visibleRows 4,
				// moving to index 5 sets topIndex to 2 and shows rows 2 to 5.
				if (topIndex < (selectedIndex - visibleRows) + 1) {
					topIndex = (selectedIndex - visibleRows) + 1;
				}
			}
			if (lastSelectedIndex != selectedIndex) {
				rows[lastSelectedIndex].deselect();
				rows[selectedIndex].select();
				changed = true;
			}
		}
	}

	public void blurSelected() {
		rows[selectedIndex].blur();
	}

	// alignVert: 0 垂直居中, 2 底部对齐
	public void draw(Graphics g, int x, int y, int[] normalColor,
		int[] focusColor, byte alignVert) {
		g.setFont(font);
		int verticalOffset = 0;
		if(alignVert == 0){
			// A 20-pixel row with a 14-pixel font gives an offset of 3. Any alignVert other than 0
			// or 2 leaves the text at the top of the row.
			verticalOffset = (rowHeight - font.getHeight()) >> 1;
		} else if (alignVert == 2){
			verticalOffset = (rowHeight - font.getHeight());
		}
		for (int i = 0; i < visibleRows; i++) {
			int drawIndex = i + topIndex;
			if (drawIndex >= items.length) {
				break;
			} else if (selectedIndex == drawIndex) {
				// Each color array supplies three values at indices 0 to 2, with the third cast to
				// byte, and all three go to TextRow.draw.
				rows[drawIndex].draw(g, x, y + (rowHeight * i) + verticalOffset, focusColor[0],
						focusColor[1], (byte) focusColor[2]);
			} else {
			    rows[drawIndex].draw(g, x, y + (rowHeight * i) + verticalOffset, normalColor[0], 
			        normalColor[1], (byte) normalColor[2]);
			}
		}
}
}
