/*
 * Paints a fixed set of small vector glyphs, each picked by one of the int kind constants and laid
 * out on a 20-unit grid. The two public entry points, icon and paint, both work the same way: copy
 * the caller's graphics, apply SpUi rendering hints, translate, scale the grid to the requested
 * pixel size, and then call draw. Only where the glyph is anchored differs between them. draw sets
 * the caller's color and a default stroke, then switches on the kind; some cases change color or
 * stroke partway through. The chevron helper builds the collapse and expand arrows.
 */
package com.bribevex.goopy.sidepanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

/**
 * Vector icons drawn with Java2D on a 20x20 design grid, scaled to the
 * requested size when painted.
 */
public final class SpIcons
{
	/**
	 * Kind codes accepted by icon, paint and draw; any other value falls through to the default
	 * filled circle.
	 */
	public static final int XP = 0;
	public static final int BOSS = 1;
	public static final int PRICE = 2;
	public static final int NOTES = 3;
	public static final int PLAYER = 4;
	public static final int STAFF = 5;
	public static final int COG = 6;
	public static final int COLLAPSE = 7;
	public static final int EXPAND = 8;
	public static final int VOTE = 9;
	public static final int STORE = 10;
	public static final int DISCORD = 11;
	public static final int WIKI = 12;
	public static final int HISCORES = 13;
	public static final int REFRESH = 14;
	public static final int LOOT = 15;
	public static final int SEARCH = 16;
	public static final int QUEST = 17;

	private SpIcons()
	{
	}

	/**
	 * Returns an Icon that captures kind, size and color, reports size for both width and height,
	 * and repaints the glyph on every paintIcon call. For size 16 the scale is 0.8, so grid point
	 * (10,10) lands at (8,8) from the icon's top-left corner.
	 */
	public static Icon icon(int kind, int size, Color color)
	{
		return new Icon()
		{
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				// Working on a copy keeps the translate, scale, color and stroke changes out of
				// the caller's Graphics; dispose releases only the copy.
				Graphics2D g2 = (Graphics2D) g.create();
				SpUi.hints(g2);
				g2.translate(x, y);
				g2.scale(size / 20.0, size / 20.0);
				draw(g2, kind, color);
				g2.dispose();
			}

			@Override
			public int getIconWidth()
			{
				return size;
			}

			@Override
			public int getIconHeight()
			{
				return size;
			}
		};
	}

	/**
	 * Centers the glyph on (cx, cy) instead of anchoring its corner. For size 20 at (30,40) the
	 * origin becomes (20,30) at scale 1. Dividing by 2.0 keeps odd sizes exact, so size 15 offsets
	 * by 7.5, not 7.
	 */
	public static void paint(Graphics2D g, int kind, int cx, int cy, int size, Color color)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		SpUi.hints(g2);
		g2.translate(cx - size / 2.0, cy - size / 2.0);
		g2.scale(size / 20.0, size / 20.0);
		draw(g2, kind, color);
		g2.dispose();
	}

	/**
	 * Expects the caller to have already mapped the 20-unit grid onto the target size. Strokes are
	 * applied under that transform, so line widths grow and shrink with the icon.
	 */
	static void draw(Graphics2D g, int kind, Color color)
	{
		g.setColor(color);
		g.setStroke(SpUi.stroke(1.8f));

		// Several cases leave a changed color or stroke behind when they finish. This is harmless
		// only because both callers pass a copy that is disposed afterwards.
		switch (kind)
		{
			case XP:
			{
				// bar chart with an upward trend
				g.fill(new RoundRectangle2D.Double(2.5, 12, 3.6, 5.5, 1.2, 1.2));
				g.fill(new RoundRectangle2D.Double(8.2, 9, 3.6, 8.5, 1.2, 1.2));
				g.fill(new RoundRectangle2D.Double(13.9, 5.5, 3.6, 12, 1.2, 1.2));
				Path2D trend = new Path2D.Double();
				trend.moveTo(2.5, 8.5);
				trend.lineTo(8, 4.5);
				trend.lineTo(11, 6.5);
				trend.lineTo(16.5, 2);
				g.draw(trend);
				// Arrowhead corner sitting on the end of the trend line at (16.5,2).
				Path2D arrow = new Path2D.Double();
				arrow.moveTo(13.2, 1.6);
				arrow.lineTo(17.6, 1.2);
				arrow.lineTo(17.2, 5.4);
				g.draw(arrow);
				break;
			}
			case BOSS:
			{
				// skull: rounded dome, eye sockets, nose, jaw slits
				Path2D skull = new Path2D.Double();
				skull.moveTo(10, 1.5);
				skull.curveTo(4, 1.5, 2, 5.5, 2.5, 9.5);
				skull.curveTo(2.8, 12, 4.5, 12.8, 5.5, 13.2);
				skull.lineTo(5.5, 16.5);
				skull.lineTo(14.5, 16.5);
				skull.lineTo(14.5, 13.2);
				skull.curveTo(15.5, 12.8, 17.2, 12, 17.5, 9.5);
				skull.curveTo(18, 5.5, 16, 1.5, 10, 1.5);
				skull.closePath();
				// Eyes, nose and jaw slits are subtracted from the filled shape, so the background
				// shows through them whatever its color.
				Area s = new Area(skull);
				s.subtract(new Area(new Ellipse2D.Double(5, 7, 3.8, 3.8)));
				s.subtract(new Area(new Ellipse2D.Double(11.2, 7, 3.8, 3.8)));
				Path2D nose = new Path2D.Double();
				nose.moveTo(10, 10.8);
				nose.lineTo(8.8, 13);
				nose.lineTo(11.2, 13);
				nose.closePath();
				s.subtract(new Area(nose));
				s.subtract(new Area(new Rectangle2D.Double(8.2, 14.6, 0.9, 2.2)));
				s.subtract(new Area(new Rectangle2D.Double(10.9, 14.6, 0.9, 2.2)));
				g.fill(s);
				break;
			}
			case PRICE:
			{
				// stacked coins with a price tag
				for (int i = 0; i < 3; i++)
				{
					// Each coin sits 3.6 units above the last: y is 13.5, 9.9, then 6.3. Coins
					// drawn later cover the ones drawn earlier.
					double cy = 13.5 - i * 3.6;
					g.fill(new Ellipse2D.Double(3, cy, 14, 5));
					// A translucent dark half-arc (start 180°, extent 180°, the lower half) marks
					// each coin's rim. The color is then reset so the next coin fills in the
					// caller's color.
					g.setColor(new Color(0, 0, 0, 90));
					g.setStroke(SpUi.stroke(1f));
					g.draw(new Arc2D.Double(3, cy, 14, 5, 180, 180, Arc2D.OPEN));
					g.setColor(color);
				}
				// The tag is outlined with a thinner stroke than the 1.8 default.
				g.setStroke(SpUi.stroke(1.6f));
				g.draw(new Ellipse2D.Double(10.5, 1.2, 7.5, 7.5));
				g.draw(new Line2D.Double(14.25, 3.2, 14.25, 6.7));
				break;
			}
			case NOTES:
			{
				// notepad with a pencil
				g.draw(new RoundRectangle2D.Double(3, 2.5, 11, 15, 2.5, 2.5));
				g.setStroke(SpUi.stroke(1.4f));
				g.draw(new Line2D.Double(5.6, 7, 11.2, 7));
				g.draw(new Line2D.Double(5.6, 10.2, 11.2, 10.2));
				g.draw(new Line2D.Double(5.6, 13.4, 9, 13.4));
				Path2D pencil = new Path2D.Double();
				pencil.moveTo(17.8, 6.5);
				pencil.lineTo(19.2, 7.9);
				pencil.lineTo(12.4, 14.7);
				pencil.lineTo(10.4, 15.4);
				pencil.lineTo(11, 13.3);
				pencil.closePath();
				g.fill(pencil);
				break;
			}
			case PLAYER:
			{
				// bust icon
				g.fill(new Ellipse2D.Double(6.2, 1.8, 7.6, 7.6));
				g.fill(new RoundRectangle2D.Double(2.8, 10.8, 14.4, 7.4, 7, 7));
				break;
			}
			case STAFF:
			{
				// shield with a cross
				Path2D shield = new Path2D.Double();
				shield.moveTo(10, 1.5);
				shield.lineTo(17, 4);
				shield.lineTo(16.4, 10.5);
				shield.curveTo(15.6, 14.5, 12.6, 16.8, 10, 18.4);
				shield.curveTo(7.4, 16.8, 4.4, 14.5, 3.6, 10.5);
				shield.lineTo(3, 4);
				shield.closePath();
				g.draw(shield);
				g.fill(new Rectangle2D.Double(9, 5.2, 2, 9));
				g.fill(new Rectangle2D.Double(6.2, 8.2, 7.6, 2));
				break;
			}
			case COG:
			{
				// settings cog
				Area cog = new Area(new Ellipse2D.Double(4, 4, 12, 12));
				// Eight teeth, each the same rounded rectangle at the top of the grid, rotated by
				// i·45° about the center (10,10); i=2 puts a tooth on the right edge. The union
				// merges them with the disk, and the center is subtracted afterwards to leave a
				// hole.
				for (int i = 0; i < 8; i++)
				{
					AffineTransform at = AffineTransform.getRotateInstance(Math.PI / 4 * i, 10, 10);
					cog.add(new Area(at.createTransformedShape(
						new RoundRectangle2D.Double(8.4, 1.6, 3.2, 4, 1, 1))));
				}
				cog.subtract(new Area(new Ellipse2D.Double(7.2, 7.2, 5.6, 5.6)));
				g.fill(cog);
				break;
			}
			case COLLAPSE:
				// Two right-pointing chevrons whose tips reach x=10.5 and x=15.5.
				chevron(g, 6, true);
				chevron(g, 11, true);
				break;
			case EXPAND:
				// Two left-pointing chevrons whose tips reach x=9.5 and x=4.5.
				chevron(g, 14, false);
				chevron(g, 9, false);
				break;
			case VOTE:
			{
				// ballot box with a check
				g.draw(new RoundRectangle2D.Double(2.5, 2.5, 15, 15, 4, 4));
				Path2D check = new Path2D.Double();
				check.moveTo(6, 10.2);
				check.lineTo(8.8, 13);
				check.lineTo(14.2, 6.8);
				// The check mark uses a heavier stroke than the box outline around it.
				g.setStroke(SpUi.stroke(2.2f));
				g.draw(check);
				break;
			}
			case STORE:
			{
				Path2D cart = new Path2D.Double();
				// An open polyline for the cart body, running from the handle down to the base and
				// then back along the basket top; it is never closed.
				cart.moveTo(1.5, 3);
				cart.lineTo(4, 3);
				cart.lineTo(6.3, 12.5);
				cart.lineTo(15.5, 12.5);
				cart.lineTo(17.6, 5.5);
				cart.lineTo(5, 5.5);
				g.draw(cart);
				g.fill(new Ellipse2D.Double(5.8, 14.4, 3.2, 3.2));
				g.fill(new Ellipse2D.Double(12.8, 14.4, 3.2, 3.2));
				break;
			}
			case DISCORD:
			{
				// chat bubble with three dots cut out
				Path2D bubble = new Path2D.Double();
				bubble.moveTo(4.5, 3);
				bubble.lineTo(15.5, 3);
				bubble.quadTo(18, 3, 18, 5.5);
				bubble.lineTo(18, 11.5);
				bubble.quadTo(18, 14, 15.5, 14);
				bubble.lineTo(9, 14);
				bubble.lineTo(5, 17.6);
				bubble.lineTo(5.6, 14);
				bubble.lineTo(4.5, 14);
				bubble.quadTo(2, 14, 2, 11.5);
				bubble.lineTo(2, 5.5);
				bubble.quadTo(2, 3, 4.5, 3);
				bubble.closePath();
				// The three dots are cut out of the filled bubble, 3.1 units apart, rather than
				// painted on top.
				Area m = new Area(bubble);
				m.subtract(new Area(new Ellipse2D.Double(5.6, 7.3, 2.6, 2.6)));
				m.subtract(new Area(new Ellipse2D.Double(8.7, 7.3, 2.6, 2.6)));
				m.subtract(new Area(new Ellipse2D.Double(11.8, 7.3, 2.6, 2.6)));
				g.fill(m);
				break;
			}
			case WIKI:
			{
				// open book centered on the spine
				Path2D book = new Path2D.Double();
				book.moveTo(10, 5);
				book.curveTo(7.5, 3.4, 4.5, 3.4, 2, 4.2);
				book.lineTo(2, 16);
				book.curveTo(4.5, 15.2, 7.5, 15.2, 10, 16.8);
				book.curveTo(12.5, 15.2, 15.5, 15.2, 18, 16);
				book.lineTo(18, 4.2);
				book.curveTo(15.5, 3.4, 12.5, 3.4, 10, 5);
				book.closePath();
				g.draw(book);
				g.draw(new Line2D.Double(10, 5, 10, 16.4));
				break;
			}
			case HISCORES:
			{
				// trophy
				Path2D cup = new Path2D.Double();
				cup.moveTo(5, 2.5);
				cup.lineTo(15, 2.5);
				cup.lineTo(15, 7);
				cup.curveTo(15, 10.5, 12.5, 12.5, 10, 12.5);
				cup.curveTo(7.5, 12.5, 5, 10.5, 5, 7);
				cup.closePath();
				g.fill(cup);
				// Handles: the left arc sweeps 180° counterclockwise from the top, giving its left
				// half. The negative extent on the right arc sweeps clockwise, giving its right
				// half.
				g.draw(new Arc2D.Double(1.6, 3.4, 5, 6, 90, 180, Arc2D.OPEN));
				g.draw(new Arc2D.Double(13.4, 3.4, 5, 6, 90, -180, Arc2D.OPEN));
				g.fill(new Rectangle2D.Double(9, 12, 2, 3.5));
				g.fill(new RoundRectangle2D.Double(5.5, 15.2, 9, 2.8, 1.5, 1.5));
				break;
			}
			case REFRESH:
			{
				// An arc starting at 60° with a 280° extent leaves an 80° gap at the upper right.
				// The filled arrowhead sits at the end of that gap.
				g.draw(new Arc2D.Double(3.5, 3.5, 13, 13, 60, 280, Arc2D.OPEN));
				GeneralPath head = new GeneralPath();
				head.moveTo(17.5, 2.5);
				head.lineTo(17.2, 7.8);
				head.lineTo(12, 6.8);
				head.closePath();
				g.fill(head);
				break;
			}
			case LOOT:
			{
				// money bag: sack with a gathered neck and tie
				Path2D sack = new Path2D.Double();
				sack.moveTo(7, 6.5);
				sack.curveTo(2.5, 9.5, 2, 18, 10, 18);
				sack.curveTo(18, 18, 17.5, 9.5, 13, 6.5);
				sack.closePath();
				g.fill(sack);
				g.fill(new RoundRectangle2D.Double(6.6, 4.6, 6.8, 2.6, 1.5, 1.5));
				Path2D tie = new Path2D.Double();
				tie.moveTo(7.5, 4.8);
				tie.lineTo(6.2, 1.8);
				tie.lineTo(10, 3.2);
				tie.lineTo(13.8, 1.8);
				tie.lineTo(12.5, 4.8);
				tie.closePath();
				g.fill(tie);
				// cross mark drawn over the bag in a translucent dark stroke
				g.setColor(new Color(0, 0, 0, 120));
				g.setStroke(SpUi.stroke(1.4f));
				g.draw(new Line2D.Double(8, 12.5, 12, 12.5));
				g.draw(new Line2D.Double(10, 10.5, 10, 14.5));
				break;
			}
			case SEARCH:
				// These are the only glyph strokes set to 2.
				g.setStroke(SpUi.stroke(2f));
				g.draw(new Ellipse2D.Double(3, 3, 10, 10));
				g.draw(new Line2D.Double(11.8, 11.8, 17, 17));
				break;
			case QUEST:
			{
				// scroll with rolled ends and a drop shape knocked out of the middle
				Area body = new Area(new RoundRectangle2D.Double(4, 3, 12, 14.5, 2.5, 2.5));
				// The rolled ends are unioned onto the body before the drop is subtracted, so the
				// hole cuts through a single merged shape.
				body.add(new Area(new Ellipse2D.Double(2.2, 1.6, 4.4, 4.4)));   // top roll
				body.add(new Area(new Ellipse2D.Double(13.4, 15, 4.4, 4.4)));   // bottom roll
				Path2D drop = new Path2D.Double();
				drop.moveTo(10, 6);
				drop.curveTo(10.5, 8, 13, 9.6, 13, 11.8);
				drop.curveTo(13, 13.6, 11.6, 14.8, 10, 14.8);
				drop.curveTo(8.4, 14.8, 7, 13.6, 7, 11.8);
				drop.curveTo(7, 9.6, 9.5, 8, 10, 6);
				drop.closePath();
				body.subtract(new Area(drop));
				g.fill(body);
				break;
			}
			default:
				// Any kind that matches no case gets a plain filled circle rather than nothing.
				g.fill(new Ellipse2D.Double(5, 5, 10, 10));
		}
	}

	/**
	 * x is the column of the open ends. The tip sits 4.5 units to the right, or to the left when
	 * right is false, at y=10, and the arms span y 5 to 15. The call also sets a 2-unit stroke and
	 * leaves it in place on g.
	 */
	private static void chevron(Graphics2D g, double x, boolean right)
	{
		Path2D p = new Path2D.Double();
		if (right)
		{
			p.moveTo(x, 5);
			p.lineTo(x + 4.5, 10);
			p.lineTo(x, 15);
		}
		else
		{
			p.moveTo(x, 5);
			p.lineTo(x - 4.5, 10);
			p.lineTo(x, 15);
		}
		g.setStroke(SpUi.stroke(2f));
		g.draw(p);
	}
}
