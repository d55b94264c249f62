/*
 * Draws 30-pixel curse icons with Java2D and converts them to Sprite pixel arrays, alongside names
 * and descriptions that share the same icon index. get fills a cache on first use from
 * GoopyCurseSprites.sheet, and overhead shrinks one of five cached icons to 25 pixels. draw paints
 * a dark disc tinted by curse group, then picks shape helpers by index; each helper sets its own
 * colour, while stroke width carries over to later calls until stroke is called again. toSprite
 * turns a drawn image into opaque RGB pixels.
 */
package com.bribevex.goopy;

import com.bribevex.graphics.sprite.Sprite;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

public final class GoopyCurseIcons {
	private GoopyCurseIcons() {}

	/**
	 * Side length in pixels of every icon; pixel arrays here are row-major with SIZE * SIZE
	 * entries.
	 */
	public static final int SIZE = 30;

	/**
	 * Position in this array is the icon index used by get, draw and DESCRIPTIONS, and its length
	 * sizes the icon cache.
	 */
	public static final String[] NAMES = {
		"Protect Item", "Sap Warrior", "Sap Ranger", "Sap Mage", "Sap Spirit",
		"Berserker", "Deflect Magic", "Deflect Missiles", "Deflect Melee",
		"Leech Attack", "Leech Ranged", "Leech Magic", "Leech Defence",
		"Leech Strength", "Leech Energy", "Leech Special Attack",
		"Wrath", "Soul Split", "Turmoil"
	};

	/**
	 * Each "\\n" in these strings is a two-character backslash-n marker, not a Java newline
	 * character.
	 */
	public static final String[] DESCRIPTIONS = {
		"Keep 1 extra item on death.",
		"Harder to hit with melee (+10%\\ndefence roll vs melee).",
		"Harder to hit with ranged (+10%\\ndefence roll vs ranged).",
		"Harder to hit with magic (+10%\\ndefence roll vs magic).",
		"Your hits may drain 5% of your\\ntarget's special attack.",
		"Boosted stats last longer.",
		"Protects from magic. 40% chance\\nto reflect 10% of the damage.",
		"Protects from ranged. 40% chance\\nto reflect 10% of the damage.",
		"Protects from melee. 40% chance\\nto reflect 10% of the damage.",
		"+10% melee accuracy.",
		"+15% ranged accuracy and damage.",
		"+15% magic accuracy.",
		"+10% defence.",
		"+10% melee strength.",
		"Your hits may steal run energy.",
		"Your hits may steal special\\nattack energy.",
		"Damages nearby enemies when\\nyou die.",
		"Heals you for 20% of the damage\\nyou deal and drains the target's\\nprayer.",
		"+22% melee accuracy, +24%\\nstrength and +20% defence."
	};

	/**
	 * Null until the first get call fills it.
	 */
	private static Sprite[] icons;

	/**
	 * Slots 0 to 4 map to icons 8, 7, 6, 16 and 17; any other slot throws
	 * ArrayIndexOutOfBoundsException. The local array shadows the icons field.
	 */
	public static Sprite overhead(int slot) {
		int[] icons = {8, 7, 6, 16, 17};
		Sprite src = get(icons[slot]);
		int size = 25;
		int[] px = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Nearest-neighbour sampling: output x 24 reads source column 24 * 30 / 25 = 28,
				// so source column 29 and row 29 are never read.
				int sx = x * SIZE / size, sy = y * SIZE / size;
				px[y * size + x] = src.myPixels[sy * SIZE + sx];
			}
		}
		return new Sprite(size, size, 0, 0, px);
	}

	/**
	 * Read straight from sheet slot 6 and not held in the icon cache.
	 */
	public static Sprite deflectSummoning() {
		return GoopyCurseSprites.sheet(6);
	}

	public static Sprite get(int index) {
		if (icons == null) {
			icons = new Sprite[NAMES.length];
			for (int i = 0; i < icons.length; i++) {
				// sheet slot 6 holds Deflect Summoning, so later curses sit one slot further
				icons[i] = GoopyCurseSprites.sheet(i < 6 ? i : i + 1);
			}
		}
		// An index outside 0 to 18 throws ArrayIndexOutOfBoundsException.
		return icons[index];
	}

	/**
	 * Disc tints chosen per curse group in draw.
	 */
	private static final Color SAP = new Color(0x6B1A1A), LEECH = new Color(0x1E5A2A), DEFLECT = new Color(0x1C3A70), DARK = new Color(0x2A1F2E);
	private static final Color RED = new Color(0xE0412F), GREEN = new Color(0x5FD35A), BLUE = new Color(0x62A8FF), GOLD = new Color(0xF2C14E), WHITE = new Color(0xF4EFE6);
	private static final Color STEEL = new Color(0xC9CED6), PURPLE = new Color(0xB36BFF), ORANGE = new Color(0xFF8A2A);

	public static BufferedImage draw(int icon) {
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Icons 1 to 4 get SAP, 6 to 8 DEFLECT and 9 to 15 LEECH; 0, 5 and 16 to 18 fall through
		// to DARK.
		Color disc = icon >= 1 && icon <= 4 ? SAP : icon >= 6 && icon <= 8 ? DEFLECT : icon >= 9 && icon <= 15 ? LEECH : DARK;
		// A 28-pixel near-black circle drawn under a 25-pixel disc leaves a 1.5-pixel dark rim.
		g.setColor(new Color(0x14100C));
		g.fill(new Ellipse2D.Double(1, 1, 28, 28));
		g.setColor(disc);
		g.fill(new Ellipse2D.Double(2.5, 2.5, 25, 25));

		// Base shapes are drawn before the arrow so the arrow sits on top; an index not listed
		// leaves just the bare disc.
		switch (icon) {
			case 0: lock(g); break;
			case 1: sword(g, STEEL); arrow(g, RED, false); break;
			case 2: bow(g, GREEN); arrow(g, RED, false); break;
			case 3: staff(g, BLUE); arrow(g, RED, false); break;
			case 4: star(g, PURPLE, 15, 14, 7); arrow(g, RED, false); break;
			case 5: flame(g); break;
			case 6: shield(g, BLUE); staff(g, WHITE); break;
			case 7: shield(g, GREEN); bow(g, WHITE); break;
			case 8: shield(g, RED); sword(g, WHITE); break;
			case 9: sword(g, RED); arrow(g, GREEN, true); break;
			case 10: bow(g, GREEN); arrow(g, GREEN, true); break;
			case 11: staff(g, BLUE); arrow(g, GREEN, true); break;
			case 12: shield(g, STEEL); arrow(g, GREEN, true); break;
			case 13: fist(g); arrow(g, GREEN, true); break;
			case 14: bolt(g); arrow(g, GREEN, true); break;
			case 15: star(g, GOLD, 15, 14, 7); arrow(g, GREEN, true); break;
			case 16: burst(g); break;
			case 17: soul(g); break;
			case 18: turmoil(g); break;
		}
		g.dispose();
		return img;
	}

	/**
	 * Only the top-left SIZE by SIZE pixels of img are read, and alpha is dropped from the result.
	 */
	static Sprite toSprite(BufferedImage img) {
		int[] px = new int[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				int argb = img.getRGB(x, y);
				int a = (argb >>> 24) & 0xff, rgb = argb & 0xffffff;
				// Pixels with alpha below 110 become 0, and pure black becomes 0x010101 so an
				// opaque black pixel does not equal the 0 used for these cleared pixels.
				if (a < 110) px[y * SIZE + x] = 0;
				else px[y * SIZE + x] = rgb == 0 ? 0x010101 : rgb;
			}
		}
		return new Sprite(SIZE, SIZE, 0, 0, px);
	}

	/**
	 * The round stroke stays set on g, so later draw calls in other helpers reuse it until stroke
	 * is called again.
	 */
	private static void stroke(Graphics2D g, Color c, float w) {
		g.setColor(c);
		g.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	}

	/**
	 * A diagonal blade, then a gold crossguard across it and a short gold grip at its lower end.
	 */
	private static void sword(Graphics2D g, Color c) {
		stroke(g, c, 2.4f);
		g.drawLine(9, 21, 20, 8);
		stroke(g, GOLD, 2.0f);
		g.drawLine(8, 15, 14, 21);
		g.drawLine(7, 22, 9, 20);
	}

	private static void bow(Graphics2D g, Color c) {
		stroke(g, c, 2.2f);
		g.draw(new Arc2D.Double(6, 6, 16, 18, -70, 140, Arc2D.OPEN));
		stroke(g, WHITE, 1.0f);
		g.drawLine(17, 7, 17, 23);
		stroke(g, STEEL, 1.4f);
		g.drawLine(8, 15, 20, 15);
	}

	private static void staff(Graphics2D g, Color orb) {
		stroke(g, new Color(0x8A5A2B), 2.2f);
		g.drawLine(10, 23, 18, 10);
		g.setColor(orb);
		g.fill(new Ellipse2D.Double(15, 5, 7, 7));
		g.setColor(WHITE);
		g.fill(new Ellipse2D.Double(16.5, 6.5, 2.5, 2.5));
	}

	private static void shield(Graphics2D g, Color c) {
		// Five-point shield with a flat top and a point at y 24, filled darker and outlined in the
		// full colour.
		Polygon p = new Polygon(new int[] {8, 22, 22, 15, 8}, new int[] {7, 7, 15, 24, 15}, 5);
		g.setColor(c.darker());
		g.fill(p);
		stroke(g, c, 1.6f);
		g.draw(p);
	}

	/**
	 * With up true (leech icons) the tip is at y 14 and the shaft runs 21 to 26; with up false
	 * (sap icons) the tip is at y 26 and the shaft runs 15 to 20.
	 */
	private static void arrow(Graphics2D g, Color c, boolean up) {
		int x = 22, y = up ? 16 : 26;
		g.setColor(new Color(0x14100C));
		int[] xs = {x - 5, x + 5, x};
		int[] ys = up ? new int[] {y + 5, y + 5, y - 2} : new int[] {y - 7, y - 7, y};
		// A near-black triangle about one pixel larger is drawn first so the coloured head gets a
		// dark edge.
		g.fillPolygon(new int[] {xs[0] - 1, xs[1] + 1, xs[2]}, new int[] {ys[0] + (up ? 1 : -1), ys[1] + (up ? 1 : -1), ys[2] + (up ? -1 : 1)}, 3);
		g.setColor(c);
		g.fillPolygon(xs, ys, 3);
		g.fillRect(x - 2, up ? y + 5 : y - 11, 4, 5);
	}

	/**
	 * Ten vertices alternate between radius r and 0.45 r, starting straight up at angle pi/2; with
	 * r 7 the inner points sit about 3.15 pixels out.
	 */
	private static void star(Graphics2D g, Color c, int cx, int cy, int r) {
		int[] xs = new int[10], ys = new int[10];
		for (int k = 0; k < 10; k++) {
			double a = Math.PI / 2 + k * Math.PI / 5, rr = k % 2 == 0 ? r : r * 0.45;
			xs[k] = (int) Math.round(cx + Math.cos(a) * rr);
			// Subtracting the sine turns the maths y-up angle into screen y-down.
			ys[k] = (int) Math.round(cy - Math.sin(a) * rr);
		}
		g.setColor(c);
		g.fillPolygon(xs, ys, 10);
	}

	private static void lock(Graphics2D g) {
		stroke(g, STEEL, 2.2f);
		// The upper half of the shackle arc, with two short lines carrying its ends down into the
		// gold body.
		g.draw(new Arc2D.Double(10, 6, 10, 11, 0, 180, Arc2D.OPEN));
		g.drawLine(10, 11, 10, 14);
		g.drawLine(20, 11, 20, 14);
		g.setColor(GOLD);
		g.fillRoundRect(8, 13, 14, 11, 3, 3);
		g.setColor(new Color(0x3A2A10));
		g.fillRect(14, 16, 2, 5);
	}

	private static void flame(Graphics2D g) {
		g.setColor(RED);
		g.fillPolygon(new int[] {15, 23, 21, 15, 9, 7}, new int[] {4, 16, 24, 26, 24, 16}, 6);
		g.setColor(ORANGE);
		g.fillPolygon(new int[] {15, 20, 18, 15, 12, 10}, new int[] {10, 18, 24, 25, 24, 18}, 6);
		g.setColor(GOLD);
		g.fill(new Ellipse2D.Double(12.5, 18, 5, 6));
	}

	private static void fist(Graphics2D g) {
		g.setColor(ORANGE);
		g.fillRoundRect(7, 9, 12, 11, 4, 4);
		g.fillRoundRect(9, 18, 8, 6, 2, 2);
		stroke(g, new Color(0x7A3A0A), 1.0f);
		g.drawLine(10, 9, 10, 14);
		g.drawLine(13, 9, 13, 14);
		g.drawLine(16, 9, 16, 14);
	}

	private static void bolt(Graphics2D g) {
		g.setColor(GOLD);
		g.fillPolygon(new int[] {16, 8, 14, 11, 20, 14}, new int[] {4, 16, 16, 26, 12, 12}, 6);
	}

	/**
	 * A large red star under a smaller orange one, with a gold centre.
	 */
	private static void burst(Graphics2D g) {
		star(g, RED, 15, 15, 12);
		star(g, ORANGE, 15, 15, 8);
		g.setColor(GOLD);
		g.fill(new Ellipse2D.Double(12, 12, 6, 6));
	}

	/**
	 * A yin-yang: two half discs, then two smaller circles and two dots in the opposite colours.
	 */
	private static void soul(Graphics2D g) {
		g.setColor(PURPLE);
		g.fill(new Arc2D.Double(6, 6, 18, 18, 90, 180, Arc2D.PIE));
		g.setColor(WHITE);
		g.fill(new Arc2D.Double(6, 6, 18, 18, 270, 180, Arc2D.PIE));
		g.setColor(PURPLE);
		g.fill(new Ellipse2D.Double(10.5, 15, 9, 9));
		g.setColor(WHITE);
		g.fill(new Ellipse2D.Double(10.5, 6, 9, 9));
		g.setColor(PURPLE);
		g.fill(new Ellipse2D.Double(13.5, 8.5, 3, 3));
		g.setColor(WHITE);
		g.fill(new Ellipse2D.Double(13.5, 17.5, 3, 3));
	}

	/**
	 * Two broken red rings turned against each other behind crossed blades with gold hilts.
	 */
	private static void turmoil(Graphics2D g) {
		stroke(g, RED, 2.2f);
		g.draw(new Arc2D.Double(4, 4, 22, 22, 20, 250, Arc2D.OPEN));
		stroke(g, new Color(0x7A0F0F), 2.0f);
		g.draw(new Arc2D.Double(8, 8, 14, 14, 200, 250, Arc2D.OPEN));
		stroke(g, STEEL, 2.2f);
		g.drawLine(9, 21, 21, 9);
		g.drawLine(9, 9, 21, 21);
		stroke(g, GOLD, 2.0f);
		g.drawLine(8, 18, 12, 22);
		g.drawLine(18, 22, 22, 18);
	}
}
