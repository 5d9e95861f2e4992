import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {

	final static int TITLE_LOZENGE_GAP = 8;
	
	final static int ITEM_GAP_Y = 4;	

	final static byte MODE_LIST = 0;

	final static byte MODE_READONLY = 1;

	final static byte PHASE_FADEIN = 0; // fade menu in

	final static byte PHASE_ACTIVE = 1; // waiting for user input

	final static byte PHASE_COMMIT = 2; // short hold after a key press

	final static byte PHASE_FADEOUT = 3; // wait for fade-out

	final static byte PHASE_DONE = 4; // listener notified, menu finished

	final static byte ACTION_ACCEPT = 0;

	final static byte ACTION_QUIT = 1;

	final static int KEY_UP = 1;

	final static int KEY_DOWN = 2;

	final static int KEY_FIRE = 16;

	public static Panel background; // image for the default menu screen background

	public static SpriteAnimation arrowSprite; // scroll arrow indicator

	public static SpriteAnimation acceptSprite; // accept soft-key hint

	public static SpriteAnimation cancelSprite; // cancel soft-key hint

	public byte phase; // screen lifetime phase

	public byte mode; // MODE_LIST/READONLY

	public byte action; // command from the user

	public int focusIndex; // index of the currently highlighted item

	public int scrollOffset; // first visible item row when scrolling

	public MenuItem2[] items; // array of menu lozenges
	
	public int visibleCount; // maximum no. of fully-visible items

	
	public int listTop; // top pixel of the item list

	public int listBottom; // bottom pixel of the item list

	
	public int holdCounter; // framecounter for PHASE_COMMIT

	public MenuItem2[] infoItems; // submenu info labels

	public String[] labelTexts; // submenu info label strings

	public boolean circular;
	
	public int scrollStep = 1; // lines to scroll per cursor movement
	
	public boolean[] slotEnabled = { false, false }; // whether soft keys are enabled

	public boolean[] itemChecked; // check flags of the items

	public boolean[] selected; // per-item flags, a selected item ends the list on accept

	public boolean needsRedraw; // all-new menu, force redraw

	public boolean scrollChanged; // scroll/focus changed, update areas

	public boolean overlayDirty; // soft-keys changed, update overlay items

	
	public Screen previousScreen; // previous screen or null
	public Displayable display; // displayable to restore on exit or null
	
	public MenuItem2 titleItem; // menu title item or null

	public Screen listener; // menu notification listener
	
	public int itemCount; // number of items to display

	public int itemGap;

	public int menuTop; // lowest top of the detail list, 0 pushes nothing

	/**
	 * Returns every item to the fade-in animation and the screen to PHASE_FADEIN, so tick() runs
	 * the full fade-in again before accepting keys.
	 */
	public final void restart()
	{
		// fade all items in again
		if (titleItem != null)
			titleItem.setState(MenuItem2.STATE_FADE_IN);

		if (infoItems != null)
		{
			for (int i = 0; i < infoItems.length; i++)
				infoItems[i].setState(MenuItem2.STATE_FADE_IN);
		}

		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
				items[i].setState(MenuItem2.STATE_FADE_IN);
		}

		phase = PHASE_FADEIN;
		needsRedraw = true;
	}

	/**
	 * Redraws the whole menu when it becomes current or the canvas is shown again, so nothing
	 * painted over it meanwhile stays on the screen.
	 */
	public final void update()
	{
		needsRedraw = true;
	}

	public static void loadSprites()
			throws Exception
	{
		arrowSprite = new SpriteAnimation("arrow");
		acceptSprite = new SpriteAnimation("accept");
		cancelSprite = new SpriteAnimation("cancel");
	}

	public final void setPrevious(Screen screen, Displayable display)
	{
		previousScreen = screen;
		this.display = display;

		// A screen to return to makes the cancel slot usable; slot 1 is never disabled here, so a
		// later null previous screen leaves it enabled.
		if (previousScreen != null)
			slotEnabled[1] = true;
	}

	/**
	 * Rewrites the item's visible text with a suffix chosen by the new flag, so the text argument
	 * must be the bare caption without any previous suffix.
	 */
	public final void setItemChecked(int index, String text, boolean checked)
	{
		itemChecked[index] = checked;
		
		items[index].setText(null, text + " " + (itemChecked[index] ? Screen.getText(27) : Screen.getText(28)), 0);
	}

	public final void setSlotEnabled(byte slot, boolean enabled)
	{
		slotEnabled[slot] = enabled;
	}

	public final void removeItem(int index)
	{
		// Shrinks the array by one and drops the entry at index; itemCount must equal items.length
		// on entry, so index must lie in 0..itemCount-1. Removing index 1 of 4 copies [0] then
		// [2..3], giving 3 entries.
		itemCount--;
		
		MenuItem2[] newArray = new MenuItem2[itemCount];
		
		System.arraycopy(items, 0, newArray, 0, index);
		// Copies itemCount - index entries because itemCount has already been decremented; using
		// the old count would read past the end of items.
		System.arraycopy(items, index + 1, newArray, index, itemCount - index);

		items = newArray;
	}
	
	/**
	 * Lays out a vertical list of lozenge items below yPosition; wrapAround both enables focus
	 * movement with wrap-around and enables the accept slot. Requires arrowSprite, acceptSprite
	 * and MenuItem2.lozengeSprite to be loaded.
	 */
	public final void initList(String title, String[] menuLabels, String[] menuText, boolean wrapAround, int yPosition, Screen listener)
	{
		this.listener = listener;
		this.circular = wrapAround;
		
		listTop = 0;
		int listHeight = screenHeight - yPosition;

		if (title != null)
		{
			titleItem = new MenuItem2(null, title, 0, 4, MenuItem2.ALIGNMENT_CENTRE, MenuItem2.STYLE_NORMAL, 0, this);
			titleItem.setState(MenuItem2.STATE_FADE_IN);

			listTop = MenuItem2.lozengeSprite.getFrameHeight() + TITLE_LOZENGE_GAP;
			listHeight -= listTop;	
		}

		listTop += yPosition;
		// Reserves one arrow height above the list and one soft-key hint height below it, so the
		// scroll arrows and hints are drawn outside the items.
		listHeight -= arrowSprite.getFrameHeight();
		
		listHeight -= acceptSprite.getFrameHeight();
		listTop += arrowSprite.getFrameHeight();

		// compute the maximum number of visible smaller items
		visibleCount = (listHeight - ITEM_GAP_Y) / (MenuItem2.lozengeSprite.getFrameHeight() + ITEM_GAP_Y);
		itemGap = ITEM_GAP_Y;
		
		// Caps the row count at the number of items, so a short list is centred by its real height
		// rather than by the room available.
		if (visibleCount > menuText.length)
			visibleCount = menuText.length;

		// centre the vertical list of items in the remaining space
		listTop += (listHeight - (visibleCount * (MenuItem2.lozengeSprite.getFrameHeight() + itemGap))) / 2;

		// store screen position of the bottom of the list
		listBottom = listTop + (visibleCount * (MenuItem2.lozengeSprite.getFrameHeight() + itemGap)) + itemGap;

		// allocate menu items for the list
		items = new MenuItem2[menuText.length];

		selected = new boolean[menuText.length];
		itemChecked = new boolean[menuText.length];
		
		for (int i = 0; i < menuText.length; i++)
		{
			String label = null;
			
			// set item label text
			if (menuLabels != null)
				label = menuLabels[i];

			// construct and fade in the selection item
			items[i] = new MenuItem2(label, menuText[i], 0, 0, MenuItem2.ALIGNMENT_CENTRE, MenuItem2.STYLE_NORMAL, 0, this);
			items[i].setState(MenuItem2.STATE_FADE_IN);

			// Every item starts selected, so accepting any item in list mode fades the menu out;
			// clearing a flag keeps the menu open after the listener is notified.
			selected[i] = true;
		}

		itemCount = items.length;

		// a list with a focus can be accepted
		if (wrapAround)
			slotEnabled[0] = true;
		
		// start with the first phase at the top position
		phase = PHASE_FADEIN;
		
		focusIndex = 0;
		scrollOffset = 0;
		
		mode = MODE_LIST;
	}

	/**
	 * Builds a two-row info column about the panel above a wrap-around list of itemText. The list
	 * starts at offsetY, pushed down to menuTop when that is lower.
	 */
	public final void initDetail(String[] itemText, Panel panel, Screen listener)
	{
		detailPanel = panel;

		int infoHeight = (GameCanvas.titleY + MenuItem2.lozengeSprite.getFrameHeight() + ITEM_GAP_Y) * 2;
		int iconBottom = panel.iconSprite.getFrameHeight() + 2;
		int offsetY = iconBottom + infoHeight;
		int itemY = iconBottom + (GameCanvas.titleY + 2);

		if (menuTop > offsetY)
		{
			offsetY = menuTop;
			// When the list is pushed down to menuTop, the info rows move down by half the extra
			// space so they stay centred in the area above the list.
			itemY += (menuTop - panel.iconSprite.getFrameHeight() - 2 - infoHeight) / 2;
		}

		// create menu area informative column
		infoItems = new MenuItem2[2];
		labelTexts = new String[2];

		// panel kind
		labelTexts[0] = Screen.getText(53);
		// Kind 15 is shown with the name at index 0 instead of its own.
		infoItems[0] = new MenuItem2(null, Panel.kindNames[(panel.kind == 15 ? 0 : panel.kind)], 0, itemY, MenuItem2.ALIGNMENT_CENTRE, MenuItem2.STYLE_NORMAL, 0, this);

		// panel x position
		labelTexts[1] = Screen.getText(42);
		infoItems[1] = new MenuItem2(null, panel.x + "", 0, itemY + (MenuItem2.lozengeSprite.getFrameHeight() + GameCanvas.titleY + 2), MenuItem2.ALIGNMENT_CENTRE, MenuItem2.STYLE_NORMAL, 0, this);

		for (int i = 0; i < infoItems.length; i++)
			infoItems[i].setState(MenuItem2.STATE_FADE_IN);

		// initialise the main submenu area
		initList(null, null, itemText, true, offsetY, listener);
	}

	public final void initTitledItem(String title, String text, Screen listener)
	{
		initSingleItem(title, text, listener, false);
	}

	/**
	 * Shows one multi-line text item, scrolled a line at a time in read-only mode. listTop is not
	 * reset here, so a title adds its height to any value already stored.
	 */
	public final void initSingleItem(String title, String text, Screen listener, boolean centre)
	{
		this.listener = listener;

		if (title != null)
		{
			titleItem = new MenuItem2(null, title, 0, 4, MenuItem2.ALIGNMENT_CENTRE, MenuItem2.STYLE_NORMAL, 0, this);
			listTop = MenuItem2.lozengeSprite.getFrameHeight() + TITLE_LOZENGE_GAP;
			titleItem.setState(MenuItem2.STATE_FADE_IN);
		}

		// measure screen space for the main text item
		listTop += arrowSprite.getFrameHeight();
		listBottom = screenHeight - cancelSprite.getFrameHeight() - arrowSprite.getFrameHeight();
		visibleCount = 1;

		items = new MenuItem2[1];

		// position the main text item between the title/buttons
		items[0] = new MenuItem2(null, text, 0, listTop + 4, MenuItem2.ALIGNMENT_CENTRE, MenuItem2.STYLE_SMALL, listBottom - listTop - 8, this);
		items[0].setState(MenuItem2.STATE_FADE_IN);

		// visible number of lines of text
		visibleCount = items[0].visibleLines;
		itemCount = items[0].lines.length;

		// does the option fit the screen without scrollbars, and centring requested?
		if (centre && visibleCount >= itemCount)
		{
			int mid = items[0].y + items[0].height / 2;

			items[0].height = ((GameCanvas.mediumBaseline + 4) * itemCount) + ITEM_GAP_Y * 4;
			items[0].setText(null, text, 0);

			items[0].setPosition(items[0].x, mid - (items[0].height / 2));
		}

		// lines per cursor scroll up/down
		scrollStep = 1;
		
		// start at top
		phase = PHASE_FADEIN;

		// view offset into the text
		scrollOffset = 0;
		focusIndex = 0;

		mode = MODE_READONLY;
	}

	private final void refreshItems()
	{
		// advance the title item animation
		if (titleItem != null)
			titleItem.advance();

		// update menu info area items
		if (infoItems != null)
		{
			for (int i = 0; i < infoItems.length; i++)
				infoItems[i].advance();
		}

		// update displayed item state
		for (int i = 0; i < items.length; i++)
			items[i].advance();
	}

	/**
	 * Per-frame update that moves through the phases FADEIN → ACTIVE → COMMIT → FADEOUT → DONE and
	 * requests a repaint every frame, even in PHASE_DONE.
	 */
	public final void tick()
		throws Exception
	{
		// check current phase
		if (phase == PHASE_FADEIN)
		{
			// menu is fading in, wait for all items to reach the IDLE state
			boolean done = true;

			refreshItems();

			// check if all menu items have reached IDLE state
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].state != MenuItem2.STATE_IDLE)
					done = false;
			}

			// check if we're finished fading in
			if (done)
			{
				// set focused item ACTIVE
				if (circular)
					items[focusIndex].setState(MenuItem2.STATE_ACTIVE);

				phase = PHASE_ACTIVE;
			}

			// focused item or info area may have changed
			needsRedraw = true;
		}
		else if (phase == PHASE_FADEOUT)
		{
			boolean done = true;

			// check if all menu items have reached INVISIBLE state
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].state != MenuItem2.STATE_INVISIBLE)
					done = false;
			}

			if (done)
			{
				// check if quitting menu
				if (action == ACTION_QUIT)
				{
					// return to the previous screen
					if (previousScreen != null)
					{
						Screen.canvas.setScene(previousScreen);
						previousScreen = null;
					}

					// return to the previous displayable
					if (display != null)
					{
						Screen.canvas.setScreen(display);
						display = null;
					}
				}

				// tell the listener that the selection response is available
				if (listener != null)
					listener.menuAction(this, focusIndex, items[focusIndex].lines[0], action);

				phase = PHASE_DONE;
				return;
			}
			else
			{
				// if not yet reached final state, continue transition
				refreshItems();

				// fadeout in progress, update both layers
				needsRedraw = true;
			}
		}
		else if (phase == PHASE_COMMIT)
		{
			// hold for a few frames, then fade the menu out
			if (action == ACTION_QUIT || mode == MODE_READONLY || (mode == MODE_LIST && selected[focusIndex]))
			{
				// With holdCounter set to 4 on a key press, the fade-out starts on the fourth
				// commit frame.
				holdCounter--;

				if (holdCounter <= 0)
				{
					// fade out title and info items
					if (titleItem != null)
						titleItem.setState(MenuItem2.STATE_FADE_OUT);

					if (infoItems != null)
					{
						for (int i = 0; i < infoItems.length; i++)
							infoItems[i].setState(MenuItem2.STATE_FADE_OUT);
					}

					for (int i = 0; i < items.length; i++)
					{
						items[i].setState(MenuItem2.STATE_FADE_OUT);
					}

					phase = PHASE_FADEOUT;

					acceptSprite.setFrame(0);
					cancelSprite.setFrame(0);

					overlayDirty = true;

					// wait for existing menu to fade out
					needsRedraw = true;
				}
			}
			else
			{
				// tell the listener that the selection response is available
				if (listener != null)
					listener.menuAction(this, focusIndex, items[focusIndex].lines[0], action);

				acceptSprite.setFrame(0);
				cancelSprite.setFrame(0);

				overlayDirty = true;

				// reactivate menu
				phase = PHASE_ACTIVE;

			}
		}
		else
		{
			// wait for user selection
			if (Screen.canvas.consumeKey(KEY_UP))
			{
				// scroll up item list
				if (circular)
				{
					// set current item state back to IDLE
					items[focusIndex].setState(MenuItem2.STATE_IDLE);

					--focusIndex;

					// check for wrap-around at the list start
					if (focusIndex < 0)
					{
						focusIndex = items.length - 1;

						if (items.length > visibleCount)
						{
							// Wrapping from the top to the last item scrolls so the last
							// visibleCount items show; for example 8 items with 5 visible gives an
							// offset of 3.
							scrollOffset = (items.length - visibleCount);

							if (scrollOffset < 0)
								scrollOffset = 0;

							scrollChanged = true;
						}
					}
					else if (focusIndex < scrollOffset)
					{
						scrollOffset = focusIndex;
						scrollChanged = true;
					}

					// set new item to be activated
					items[focusIndex].setState(MenuItem2.STATE_ACTIVE);
				}
				else
				{
					// Without focus movement the keys scroll the view by scrollStep, clamped to
					// the range 0..itemCount - visibleCount.
					if (scrollOffset > 0)
					{
						scrollOffset -= scrollStep;

						if (scrollOffset < 0)
							scrollOffset = 0;

						scrollChanged = true;
					}
				}
			}
			else if (Screen.canvas.consumeKey(KEY_DOWN))
			{
				// scroll down item list
				if (circular)
				{
					// set current item state back to IDLE
					items[focusIndex].setState(MenuItem2.STATE_IDLE);

					++focusIndex;

					// check for list wrap-around at the list end
					if (focusIndex >= items.length)
					{
						focusIndex = 0;

						if (items.length > visibleCount)
						{
							scrollOffset = 0;
							scrollChanged = true;
						}
					}
					else if (focusIndex >= (scrollOffset + visibleCount))
					{
						scrollOffset = focusIndex - visibleCount + 1;
						scrollChanged = true;
					}

					// activate new item
					items[focusIndex].setState(MenuItem2.STATE_ACTIVE);
				}
				else
				{
					if (scrollOffset + visibleCount < itemCount)
					{
						scrollOffset += scrollStep;

						if (scrollOffset + visibleCount > itemCount)
							scrollOffset = itemCount - visibleCount;

						scrollChanged = true;
					}
				}
			}
			else if (Screen.canvas.consumeKey(KEY_FIRE) || Screen.canvas.consumeKey(Panel.SELECT_KEY))
			{
				if (slotEnabled[0])
				{
					// Clears other pending keys so a held key cannot act again during the commit
					// hold.
					Screen.canvas.clearKeys();

					// show accept button as pressed
					acceptSprite.setFrame(1);
					overlayDirty = true;

					if (circular)
						items[focusIndex].setState(MenuItem2.STATE_MARKED);

					// hold briefly, then return selection
					phase = PHASE_COMMIT;
					holdCounter = 4;

					action = ACTION_ACCEPT;
				}
			}
			else if (Screen.canvas.consumeKey(Panel.CANCEL_KEY))
			{
				if (slotEnabled[1])
				{
					Screen.canvas.clearKeys();

					// show cancel button as pressed
					cancelSprite.setFrame(1);
					overlayDirty = true;

					// end menu after a short hold
					phase = PHASE_COMMIT;
					holdCounter = 4;

					action = ACTION_QUIT;
				}
			}

			// check if scrolling displayed text
			if (mode == MODE_READONLY)
			{
				// check if text item scroll offset has changed
				if (items[0].scrollIndex != scrollOffset)
				{
					scrollChanged = true;
					items[0].scrollIndex = scrollOffset;
				}
			}
		}

		// request another frame render		
		Screen.canvas.requestRepaint();
	}

	/**
	 * A full redraw repaints everything; a scroll change clears only the list band plus one arrow
	 * height above and below; otherwise only dirty items redraw themselves.
	 */
	public final void paint(Graphics graphics)
	{
		if (needsRedraw)
		{
			graphics.setColor(1249814);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			background.draw(graphics);
			if (titleItem != null)
				titleItem.draw(graphics);
			
			if (detailPanel != null)
				detailPanel.draw(graphics, 0);
			
			// update information column
			if (infoItems != null)
			{
				for (int i = 0; i < infoItems.length; i++)
				{
					// display label describing information column data
					if (phase == PHASE_ACTIVE || phase == PHASE_COMMIT)
					{
						graphics.setFont(GameCanvas.largeFont);
						GameCanvas.drawShadowText(graphics, labelTexts[i], halfWidth, infoItems[i].y - GameCanvas.largeBaseline - 2, Graphics.HCENTER | Graphics.TOP);
					}

					infoItems[i].draw(graphics);
				}
			}
		}
		else if (scrollChanged)
		{
			graphics.setClip(0, listTop - arrowSprite.getFrameHeight(), screenWidth, listBottom - listTop + arrowSprite.getFrameHeight() * 2);
			graphics.setColor(1249814);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			background.draw(graphics);
			
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}

		// check if rendering a multi-item list or text
		if (mode == MODE_LIST)
		{
			int yPosition = listTop + itemGap;
			
			// Rows are laid out from scrollOffset each frame, so the items' own y values set
			// elsewhere are overwritten.
			for (int i = 0; i < visibleCount; i++)
			{
				int index = i + scrollOffset;
				if (index >= items.length)
					break;
		
				// redraw all visible items if entire scroller redrawn or scrolling, else only changed items
				if (needsRedraw || scrollChanged)
					items[index].dirty = true;
		
				items[index].setPosition(0, yPosition);
		
				items[index].draw(graphics);
				yPosition += items[index].height + itemGap;
			}
		}
		else
		{
			// redraw the text item if entire scroller redrawn or scrolling, else only if changed
			if (needsRedraw || scrollChanged)
				items[0].dirty = true;

			items[0].draw(graphics);
		}
	
		// draw scroll arrows while the menu is active
		if ((needsRedraw || scrollChanged) && phase == PHASE_ACTIVE)
		{
			// check if the current item scroll offset is non-zero
			if (scrollOffset > 0)
				arrowSprite.drawFrame(graphics, 0, (screenWidth - arrowSprite.getFrameWidth()) / 2, listTop - arrowSprite.getFrameHeight());
		
			// check if scrolling down is possible
			if (scrollOffset + visibleCount < itemCount)
				arrowSprite.drawFrame(graphics, 1, (screenWidth - arrowSprite.getFrameWidth()) / 2, listBottom);
		}
		
		// draw soft-key hints unless fading in or out
		if ((needsRedraw || overlayDirty || scrollChanged) && phase != PHASE_FADEIN && phase != PHASE_FADEOUT)
		{	
			if (slotEnabled[0])
				background.drawHint(graphics, Panel.SELECT_KEY, acceptSprite);

			if (slotEnabled[1])
				background.drawHint(graphics, Panel.CANCEL_KEY, cancelSprite);
		}

		// Flags are cleared only after painting, so a change made during tick() is drawn on the
		// next paint.
		needsRedraw = false;
		scrollChanged = false;
		overlayDirty = false;
	}

	public Panel detailPanel;
	
}
