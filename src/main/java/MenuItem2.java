import javax.microedition.lcdui.Graphics;

/**
 * One menu row or text block, animated by per-state frame sequences: a line grows across the
 * width, then the lozenge shows; fade-out plays this in reverse.
 */
public final class MenuItem2 {

	final static byte STATE_INVISIBLE = 7;
	
	final static byte STATE_FADE_IN = 0;

	final static byte STATE_IDLE = 1;

	final static byte STATE_ACTIVE = 2;

	final static byte STATE_MARKED = 3;

	final static byte STATE_FADE_OUT = 6;

	final static byte STYLE_NORMAL = 0;

	final static byte STYLE_SMALL = 1;

	final static byte STYLE_HISTORY = 2;

	// frame sequence for each item state
	public final static byte[][] stateTable = {
		{ 0, 1, 2 },
		{ 2 },
		{ 5 },
		{ 4 },
		{ 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2 },
		{ 3 },
		{ 0, 1, 2 },
		{ 0 },
		{ 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2 },
	};

	// text colour per frame
	public final static int[] textColors = 
	{ 
		16777215,
		16777215,
		16777215,
		0,
		0,
		16777215 
	};

	// label colour per frame
	public final static int[] labelColors = 
	{ 
		15907854,
		15907854,
		15907854,
		16777215,
		16777215,
		15907854 
	};

	/**
	 * Label icon frame for each animation frame: frames 0-2 use icon 1, and frames 3-5 use icon 0.
	 */
	public final static byte[] iconIndex = { 1, 1, 1, 0, 0, 0 };
	
	public static SpriteAnimation lozengeSprite; // normal items

	public static SpriteAnimation labelSprite; // label icon

	public static SpriteFrame lineImage;

	final static int BORDER_FILL_LINES = 6;
	
	public int alignment; // text alignment within the item

	public byte kind; // type of item (STYLE_*)

	public byte state = STATE_INVISIBLE; // current state of item

	public int x, y; // item origin coordinates

	public int width; // item dimensions

	public int height;

	public SpriteAnimation sprite; // lozenge sprite animation

	public SpriteFrame arrowImage;

	public String displayLabel; // label with trailing colon

	public String label; // item label

	public String[] lines;

	public int lineSpacing;
	
	public int visibleLines;
	
	public boolean dirty = true;

	public int selectColor;
	
	public int textX;

	public int fillLevel; // fill counter for fade animations

	public int scrollIndex;
	
	public int textStartY;


	public static void loadResources()
			throws Exception
	{
		// load lozenge background image			
		if (lozengeSprite == null)
		{
			lozengeSprite = new SpriteAnimation("lozenge");
			lineImage = new SpriteFrame("line.png");
			labelSprite = new SpriteAnimation("label");
		}
	}

	public MenuItem2(String label, String text, int x, int y, int alignment, byte kind, int height, Screen screen)
	{
		// store item type and text data
		this.alignment = alignment;

		this.kind = kind;
		sprite = new SpriteAnimation(lozengeSprite);

		// multi-line text items use the full width and the given height
		if (kind == MenuItem2.STYLE_SMALL)
		{
			width = GameCanvas.fullWidth;
			this.height = height;
		}
		else
		{
			visibleLines = 1;
			width = sprite.getFrameWidth();
			this.height = sprite.getFrameHeight();
		}

		// set item display text
		setText(label, text, 0);

		// set lozenge background coordinates
		setPosition(x, y);

		textX = 12 + labelSprite.getFrameWidth() + 4;
	}

	public final void setText(String label, String text, int margin)
	{
		// store label text and create display label
		this.label = label;

		displayLabel = label;
		if (displayLabel != null)
			displayLabel += ":";
		
		// check item type and set text accordingly
		if (text == null)
			lines = null;
		else if (kind == MenuItem2.STYLE_SMALL)
		{
			// The third setText argument is subtracted from the height before lines are fitted.
			// Line gaps are spread evenly: with 100 px and a 12 px baseline, (100 - 4) / 16 = 6
			// lines, then (100 - 72) / 7 = 4 px gaps.
			int spaceForText = (height - margin);

			lineSpacing = 4;
			visibleLines = (spaceForText - lineSpacing) / (GameCanvas.mediumBaseline + lineSpacing);

			lineSpacing = (spaceForText - (visibleLines * GameCanvas.mediumBaseline)) / (visibleLines + 1);

			// wrap text to the item width
			lines = Panel.splitText(text, width - 8, GameCanvas.mediumFont);

			if (lines.length < visibleLines)
				visibleLines = lines.length;

			// Top offset that centres the block of visible lines vertically; used as the text y
			// for the small style.
			textStartY = (spaceForText - visibleLines * (GameCanvas.mediumBaseline + lineSpacing) + lineSpacing) / 2;
		}
		else
		{
			// create a single-line array containing the passed-in text
			lines = new String[1];
			lines[0] = text;
		}

		dirty = true;
	}

	public final void setPosition(int x, int y)
	{
		// store origin
		this.x = x;
		this.y = y;

		// set sprite animation position
		sprite.setPosition(x, y);
	}

	public final void setState(byte state)
	{
		// An item that is already invisible stays as it is on a fade-out request, so it does not
		// flash through the fade-out animation.
		if (this.state == STATE_INVISIBLE && state == STATE_FADE_OUT)
			return;
		
		// store state
		this.state = state;

		// set sprite animation sequence and start from first frame
		sprite.setSequence(stateTable[this.state]);
		sprite.setFrame(0);

		// check which type of sprite animation is required
		if (this.state == STATE_FADE_IN || this.state == STATE_INVISIBLE)
		{
			// hide sprite and clear "fill" indicator
			fillLevel = 0;
			sprite.visible = false;
		}
		else if (this.state == STATE_FADE_OUT)
		{
			// set "fill" indicator to maximum fill
			fillLevel = stateTable[STATE_FADE_OUT].length + BORDER_FILL_LINES;

			// start the fade-out from the last frame
			sprite.setFrame(stateTable[STATE_FADE_OUT].length - 1);
		}

		dirty = true;
	}

	public final void advance()
	{
		// store frame reached before update
		short lastFrame = sprite.frameIndex;

		// update sprite animation
		sprite.nextFrame();

		// if changing frame, item changed
		if (lastFrame != sprite.frameIndex)
			dirty = true;

		// update sprite animation according to state being animated
		switch (state)
		{
			case STATE_FADE_IN:
				// advance fill-indicator
				fillLevel++;

				// The first BORDER_FILL_LINES steps only grow the line; the sprite appears when
				// the fill reaches 0, then steps through its frames until the last one switches to
				// IDLE.
				int fillStage = fillLevel - BORDER_FILL_LINES;

				if (fillStage == 0)
					sprite.visible = true;

				// check if reached last animation frame
				if (fillStage >= stateTable[STATE_FADE_IN].length - 1)
					setState(STATE_IDLE);
				else if (fillStage >= 0)
					sprite.setFrame(fillStage);

				break;

			case STATE_FADE_OUT:
				// reduce fill-indicator
				fillLevel--;

				fillStage = fillLevel - BORDER_FILL_LINES;

				if (fillStage == -1)
					sprite.visible = false;
				else if (fillStage >= 0)
					sprite.setFrame(fillStage);

				// check if finished fading
				if (fillLevel < 0)
					setState(STATE_INVISIBLE);
				break;
		}
	}

	public final void draw(Graphics g)
	{
		if (!dirty)
			return;

		g.setFont(GameCanvas.mediumFont);
		
		// vertical centre and frame height for the current animation frame
		int cy = y + (height >> 1);
		// Visible height for the current frame, scaled against frameHeights[2] for non-lozenge
		// styles, so the filled band opens from the centre.
		int h = GameCanvas.frameHeights[stateTable[state][sprite.frameIndex]];

		// draw the growing/shrinking line while fading in or out
		if (state == STATE_FADE_IN || state == STATE_FADE_OUT)
		{
			if (fillLevel > 0 && fillLevel <= BORDER_FILL_LINES)
			{
				// The line width grows in proportion to fillLevel; at level 3 of 6 it is half the
				// item width, centred by clipping.
				int w = (width * fillLevel) / BORDER_FILL_LINES;
				int lx = x + (width - w) / 2;
				
				g.setClip(lx, cy, w, 1);
				lineImage.draw(g, x, cy);
				g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
			}
		}

		GameCanvas.setColor(g, 16777215);
		
		if (sprite.visible)
		{
			if (kind == MenuItem2.STYLE_NORMAL)
			{
				// draw lozenge sprite
				sprite.draw(g, 0, 0);
			}
			else
			{
				h = h * height / GameCanvas.frameHeights[2];

				// calculate y-offset based on the scaled height
				int y = this.y + (height - h) / 2;

				// determine background color according to style and state
				int color = 0;

				if (kind == MenuItem2.STYLE_HISTORY)
					color = selectColor;
				else if (state == MenuItem2.STATE_ACTIVE)
					color = 2654392;
				else if (state == MenuItem2.STATE_MARKED)
					color = 15705088;

				// fill item background
				GameCanvas.setColor(g, color);
				g.fillRect(x, y, width, h);

				// draw top and bottom lines
				lineImage.draw(g, x, y);
				lineImage.draw(g, x, y + h);
			}

			// constrain text to the item area
			g.setClip(x, this.y + (height - h) / 2, width, h);

			int tx = x, ty = (kind == MenuItem2.STYLE_SMALL ? this.y + textStartY : cy - GameCanvas.mediumBaseline / 2);
			
			// get text justification value and text draw X-coordinate
			int anchor;
			
			if (alignment == MenuItem2.ALIGNMENT_CENTRE)
			{
				tx += width / 2;
				anchor = Graphics.HCENTER | Graphics.TOP;
			}
			else
			{
				tx += textX;
				anchor = Graphics.LEFT | Graphics.TOP;
			}

			// check if item indicator arrow is required
			if (kind == MenuItem2.STYLE_HISTORY)
			{
				arrowImage.drawAnchored(g, tx, cy, Graphics.VCENTER | Graphics.HCENTER);
			}
			
			if (displayLabel != null)
			{
				// draw label icon
				byte index = stateTable[state][sprite.frameIndex];
				
				labelSprite.drawFrame(g, iconIndex[index], this.x + 12, y + (height - labelSprite.getFrameHeight()) / 2);
				
				// set font colour for the label
				GameCanvas.setColor(g, labelColors[index]);
				
				GameCanvas.drawText(g, displayLabel, x + textX, ty, Graphics.LEFT | Graphics.TOP);

				// offset to make room for the label
				int labelWidth = GameCanvas.mediumFont.stringWidth(displayLabel) + 4;

				if (alignment == MenuItem2.ALIGNMENT_LEFT)
					tx += labelWidth;
			}

			if (lines != null)
			{
				GameCanvas.setColor(g, textColors[stateTable[state][sprite.frameIndex]]);

				// draw the visible lines starting at the scroll index
				for (int i = scrollIndex, end = scrollIndex + visibleLines; i < end; i++)
				{
					// check if the last line has been reached
					if (i >= lines.length)
						break;

					GameCanvas.drawText(g, lines[i], tx, ty, anchor);

					ty += (GameCanvas.mediumBaseline + lineSpacing);
				}
			}

			g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);				
		}
	
		dirty = false;
	}
			
	final static byte ALIGNMENT_CENTRE = 0;

	final static byte ALIGNMENT_LEFT = 1;
}
