/*
 * Shows a server-supplied guide in two stages: a type 1 message installs the index of sections,
 * and later type 2 messages fill in each section's entries. Rendering draws a left rail of section
 * tabs under a search field and a right pane of grouped entry cards. Search results, per-section
 * counts and wrapped card layouts are cached and rebuilt only when their inputs change. Link
 * buttons send a "link" command through a shared throttle, and Wilderness links first pass through
 * a confirm dialog whose payload packs the section and entry index.
 */
package com.bribevex.goopy.ui.adventureguide;

import com.bribevex.goopy.ui.ConfirmDialog;
import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.SearchField;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;
import com.bribevex.goopy.ui.adventureguide.AdventureGuideData.Entry;
import com.bribevex.goopy.ui.adventureguide.AdventureGuideData.Guide;
import com.bribevex.goopy.ui.adventureguide.AdventureGuideData.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Adventure Guide - a searchable book of sections and entries.
 *
 * <p>Left rail: a search field and the section tabs, each with an icon and
 * entry count. Right side: a header and a scrollable list of grouped entries -
 * item icon, wrapped text, and an optional link button.
 *
 * <p>Teleports into the Wilderness are confirmed with an overlay before the
 * server is asked.
 */
public final class AdventureGuideScreen extends UiScreen
{
	/**
	 * Base for widget and tooltip keys: bits 32 and up carry a tag (1-4 here, 10-13 for the owned
	 * widgets), and the low bits carry per-item data such as (section << 8) | index.
	 */
	private static final long K = 8L << 40;
	private static final long K_TAB = K | (1L << 32);
	private static final long K_CARD = K | (2L << 32);
	private static final long K_LINK = K | (3L << 32);
	private static final long K_TIP = K | (4L << 32);

	// Category colours
	private static final int AMETHYST = 0xB07BE0;
	private static final int SAPPHIRE = 0x6FA8DC;

	/**
	 * The guide being shown, or null until the first index arrives; entries of a section stay null
	 * until its type 2 message is read.
	 */
	private Guide guide;
	private int selected;
	/**
	 * Time in ctx.now units before which request refuses to send and link buttons render disabled.
	 */
	private long busyUntil;
	/** The guide revision the open confirm dialog was shown for. */
	private int confirmRevision;
	private final SearchField search = new SearchField(K | (10L << 32), 32);
	private final ScrollArea sectionScroll = new ScrollArea(K | (11L << 32));
	private final ScrollArea entryScroll = new ScrollArea(K | (12L << 32));
	private final ConfirmDialog confirm = new ConfirmDialog(K | (13L << 32));

	/** The revision we last asked the server to rebuild, to ask once only. */
	private int refreshAsked = -1;

	public AdventureGuideScreen()
	{
		super(GoopyUiProtocol.SCREEN_ADVENTURE_GUIDE);
	}

	/** The shell (type 1) arrives first; section entries (type 2) follow one at a time. */
	@Override
	public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		if (type == 1)
		{
			Guide g = Guide.readIndex(in);
			boolean wasOpen = GoopyUi.isOpen(this);
			Guide old = guide;
			// Unless flag 2 is set, keep what we had and ask for one rebuild
			// of an incomplete guide - exactly once per revision.
			if ((g.flags & 2) == 0)
			{
				// Same revision and section count: keep the existing entries.
				if (old != null && old.revision == g.revision
					&& old.sections.size() == g.sections.size())
				{
					// Sections are matched by position, so entries are carried over only when
					// revision and section count both match.
					for (int i = 0; i < g.sections.size(); i++)
						g.sections.get(i).entries = old.sections.get(i).entries;
				}
				// Only one refresh command per revision, so repeated incomplete shells for the
				// same revision do not flood the server.
				if (!g.complete() && refreshAsked != g.revision)
				{
					refreshAsked = g.revision;
					GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_ADVENTURE_GUIDE, "refresh");
				}
			}
			guide = g;
			busyUntil = 0;
			// The cache is keyed by Entry identity, and a new guide may hold new Entry objects, so
			// old layouts would never be hit again.
			layouts.clear();
			// Only a shell that opens us, arrives while closed, or invalidates the
			// selection resets the page; other refreshes leave scroll and query alone.
			if (g.open() || !wasOpen || g.section(selected) == null)
			{
				selected = g.selected;
				setSearch(g.query);
				entryScroll.reset();
				// Scroll the selected section into view.
				sectionScroll.revealNext(Math.max(0, selected - 1) * 28, 84);
			}
			// Opened only after the page state is set, so the first frame shows the right section
			// and query.
			if (g.open()) GoopyUi.open(this);
		}
		else if (type == 2)
		{
			Guide g = guide;
			if (g == null) return;
			// Forcing lastLoaded to -1 makes the next updateSearch recompute even if the
			// loaded-section count looks unchanged.
			if (g.readSection(in))
			{
				// New section data: invalidate the cached search results.
				lastLoaded = -1;
			}
		}
	}

	/** Replaces the field's contents, char by char. */
	private void setSearch(String q)
	{
		// Feeding each character through key makes a query from the server go through the same
		// path as typing.
		search.clear();
		if (q != null)
			for (int i = 0; i < q.length(); i++) search.key(q.charAt(i));
		search.setFocused(true);
	}

	@Override public void onReset()
	{
		guide = null;
		refreshAsked = -1;
		selected = 0;
		busyUntil = 0;
		search.clear();
		confirm.cancel();
		layouts.clear();
		lastGuide = null;
	}

	@Override public void onClose()
	{
		confirm.cancel();
	}

	@Override public boolean onKey(int key)
	{
		// While the dialog is open every key is swallowed; codes 10 and 13 (line feed and carriage
		// return) confirm it.
		if (confirm.isOpen())
		{
			if (key == 10 || key == 13) confirm.confirmByKey();
			return true;
		}
		// Any key the field consumes changes the query, so the results list goes back to the top.
		if (search.key(key))
		{
			entryScroll.reset();
			return true;
		}
		return false;
	}

	@Override public boolean onEscape()
	{
		// Escape closes the dialog first, then clears a non-empty query; false lets the caller
		// handle it.
		if (confirm.isOpen())
		{
			confirm.cancel();
			return true;
		}
		if (!search.isEmpty())
		{
			search.clear();
			entryScroll.reset();
			return true;
		}
		return false;
	}

	/**
	 * Throttles commands to one per 1200 ms: at now 5000 busyUntil becomes 6200, so a click at
	 * 6000 sends nothing and returns false.
	 */
	private boolean request(long now, String action, int... args)
	{
		if (now < busyUntil) return false;
		busyUntil = now + 1200;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_ADVENTURE_GUIDE, action, args);
		return true;
	}

	@Override public int preferredWidth() { return 720; }
	@Override public int preferredHeight() { return 470; }

	private boolean searching() { return !search.isEmpty(); }

	/** Results and per-section counts, cached against (guide, query, loaded). */
	private Guide lastGuide;
	private String lastQuery = "";
	private int lastLoaded = -1;
	private List<Entry> results = Collections.emptyList();
	private int[] resultCounts = new int[0];

	/**
	 * Needs a non-null guide. The loaded count is part of the cache key, so a section arriving
	 * later reruns the search.
	 */
	private void updateSearch()
	{
		Guide g = guide;
		int loaded = 0;
		for (Section s : g.sections) if (s.entries != null) loaded++;
		String q = search.query();
		if (g == lastGuide && q.equals(lastQuery) && loaded == lastLoaded) return;
		lastGuide = g;
		lastQuery = q;
		lastLoaded = loaded;
		results = g.search(q);
		// Counts are indexed by section; a result whose section lies past the array is left out of
		// the counts.
		resultCounts = new int[g.sections.size()];
		for (Entry e : results)
			if (e.section < resultCounts.length) resultCounts[e.section]++;
	}

	@Override public void render(UiContext ctx, Rect panel)
	{
		Guide g = guide;
		String sub = null;
		if (g != null)
		{
			if (searching())
			{
				updateSearch();
				// For example one match for "bank" gives the subtitle 1 result for "bank".
				sub = results.size() + (results.size() == 1 ? " result" : " results")
					+ " for \"" + search.text().trim() + "\"";
			}
			else
			{
				Section s = g.section(selected);
				sub = s == null ? null : s.summary;
			}
		}
		Widgets.Frame f = Widgets.frame(ctx, panel, "Adventure Guide", sub);
		if (f.closeClicked)
		{
			GoopyUi.close();
			return;
		}
		Rect c = f.content.inset(8, 6);

		if (g == null)
		{
			Widgets.emptyState(c, null, "Loading...", null);
			return;
		}

		// Input is turned off under the dialog so clicks reach only the dialog, which is rendered
		// last on top.
		ctx.inputEnabled = !confirm.isOpen();
		boolean compact = c.w < 560 || c.h < 300;
		// Rail width is 27% of the content, clamped to 168-196: width 700 gives 189, width 600
		// gives 162 and then 168.
		int lw = compact ? 146 : Math.max(168, Math.min(196, c.w * 27 / 100));
		Rect left = new Rect(c.x, c.y, lw, c.h);
		// The 9 px gap holds the two divider lines drawn next at offsets 4 and 5.
		Rect right = new Rect(left.right() + 6 + 3, c.y, c.right() - left.right() - 6 - 3, c.h);
		sidebar(ctx, g, left, compact);
		Gfx.vline(left.right() + 3 + 1, c.y + 4, c.h - 8, 0x040505, 160);
		Gfx.vline(left.right() + 3 + 2, c.y + 4, c.h - 8, 0x3E3013, 120);
		content(ctx, g, right, compact);
		ctx.inputEnabled = true;

		ConfirmDialog.Result r = confirm.render(ctx, panel);
		if (r == ConfirmDialog.Result.CONFIRMED)
		{
			int p = confirm.payload();
			// The payload is unpacked as section in the high bits and index in the low byte; the 1
			// marks a confirmed teleport, and the revision is the one stored when the dialog
			// opened.
			request(ctx.now, "link", p >> 8, p & 0xFF, 1, confirmRevision);
		}
	}

	private static final Widgets.Glyph BOOK = new Widgets.Glyph()
	{
		@Override public void draw(int cx, int cy, int color, int a)
		{
			Gfx.fillRect(cx - 6, cy - 5, 12, 10, 0x3E3013, a);
			Gfx.roundRect(cx - 6, cy - 5, 12, 10, 1, color, a);
			Gfx.vline(cx, cy - 5, 10, color, a);
		}
	};

	// -- Sidebar ---------------------------------------------------------------

	private static final int GROUP_H = 20;
	private static final int CARD_GAP = 5;

	private void sidebar(UiContext ctx, Guide g, Rect r, boolean compact)
	{
		Rect sf = new Rect(r.x, r.y, r.w, 24);
		if (search.render(ctx, sf, compact ? "Search..." : "Search the guide..."))
			entryScroll.reset();

		Rect list = new Rect(r.x, sf.bottom() + 6, r.w, r.bottom() - sf.bottom() - 6);
		Widgets.well(list);
		Rect view = list.inset(2, 3);
		int rowH = compact ? 24 : 26;
		// Each row takes rowH plus 2 px, plus 2 px of padding: 10 rows of 26 give 282.
		int total = g.sections.size() * (rowH + 2) + 2;
		int off = sectionScroll.begin(ctx, view, total);
		int rw = view.w - ScrollArea.gutter();
		boolean s = searching();
		for (int i = 0; i < g.sections.size(); i++)
		{
			int y = view.y + 1 - off + i * (rowH + 2);
			// Visibility is tested in content coordinates, hence adding the scroll offset back.
			if (!sectionScroll.visible(y - view.y + off, rowH)) continue;
			Section sec = g.sections.get(i);
			Rect row = new Rect(view.x, y, rw, rowH);
			// Clipping keeps a half-scrolled row from taking hover or clicks outside the list; the
			// clipped rect is passed only when the row is actually cut.
			Rect hit = clip(row, view);
			// While searching, the count is the number of matches per section;
			// a section with none shows "-".
			String count = s
				? (i < resultCounts.length && resultCounts[i] > 0 ? Integer.toString(resultCounts[i]) : "-")
				: Integer.toString(sec.count);
			// No section is highlighted while searching.
			boolean sel = !s && i == selected;
			// An icon id above 0 draws that item; otherwise the book glyph is used.
			if (Widgets.tab(ctx, hit.h < rowH ? hit : row, K_TAB | i,
				sec.icon, sec.icon > 0 ? null : BOOK, sec.title, count, sel))
			{
				selected = i;
				// Clicking a tab during a search clears the query so the chosen section is what
				// shows.
				if (s) search.clear();
				entryScroll.reset();
			}
			// Tooltip keys 100 + i stay clear of key 1, used for the header summary.
			ctx.tooltip(hit, K_TIP | (100 + i),
				sec.title + "  -  " + (s ? count + " matching" : sec.count + " entries"));
		}
		sectionScroll.end(ctx);
	}

	/** The intersection of two rects, or an empty rect if they do not meet. */
	private static Rect clip(Rect a, Rect b)
	{
		// For a (0,0,10,10) and b (5,5,10,10) this gives (5,5,5,5); rects that do not meet get
		// width or height 0.
		int x = Math.max(a.x, b.x);
		int y = Math.max(a.y, b.y);
		return new Rect(x, y, Math.max(0, Math.min(a.right(), b.right()) - x),
			Math.max(0, Math.min(a.bottom(), b.bottom()) - y));
	}

	// -- Content ---------------------------------------------------------------

	/** Wrapped text cache per entry, cleared when the width changes. */
	private static final class Layout { List<String> text; List<String> note; int height; int textX; int buttonW; }
	/**
	 * Keyed by identity, so two equal-looking entries each keep their own layout.
	 */
	private final Map<Entry, Layout> layouts = new IdentityHashMap<>();
	private int layoutWidth = -1;

	private void content(UiContext ctx, Guide g, Rect r, boolean compact)
	{
		int headH = compact ? 34 : 42;
		Rect head = r.top(headH);
		int footH = compact ? 0 : 16;
		Rect body = new Rect(r.x, head.bottom() + 6, r.w, r.bottom() - head.bottom() - 6 - footH);
		boolean s = searching();
		Section sec = g.section(selected);
		List<Entry> entries;
		if (s)
		{
			entries = results;
			header(ctx, head, -1, "Search",
				results.isEmpty() ? "No entries match - try another word."
					: "Matches in every section and every command.", compact, true);
		}
		else
		{
			// Null means the section data has not arrived yet.
			entries = sec != null && sec.entries != null ? sec.entries : null;
			header(ctx, head, sec == null ? -1 : sec.icon, sec == null ? "" : sec.title,
				sec == null ? "" : sec.summary, compact, false);
		}
		Widgets.well(body);
		Rect view = body.inset(6, 4);
		if (entries == null)
		{
			Widgets.emptyState(view, null, "Loading...", null);
		}
		else if (entries.isEmpty())
		{
			Widgets.emptyState(view, MAGNIFIER, "Nothing found",
				"Search looks in every section and command: names, text and aliases.");
		}
		else
		{
			int cw = view.w - ScrollArea.gutter() - 2;
			// Wrapping depends only on width here, so a width change throws away every cached
			// layout.
			if (cw != layoutWidth) { layouts.clear(); layoutWidth = cw; }
			// Two passes: the first sums heights for the scroll extent, the second draws; both use
			// the same grouping rule so positions agree.
			int total = 0;
			String group = null;
			for (Entry e : entries)
			{
				// Search results are grouped by section title; a group header appears each time
				// the name differs from the previous entry's.
				String gname = s ? sectionTitle(g, e) : e.group;
				if (!gname.equals(group)) { group = gname; total += GROUP_H; }
				total += layout(e, cw, compact).height + CARD_GAP;
			}
			int off = entryScroll.begin(ctx, view, total);
			int y = view.y - off;
			group = null;
			for (Entry e : entries)
			{
				String gname = s ? sectionTitle(g, e) : e.group;
				if (!gname.equals(group))
				{
					group = gname;
					if (entryScroll.visible(y - view.y + off, GROUP_H))
						groupHeader(gname, view.x, y, cw);
					y += GROUP_H;
				}
				Layout l = layout(e, cw, compact);
				if (entryScroll.visible(y - view.y + off, l.height))
					card(ctx, g, e, l, new Rect(view.x, y, cw, l.height), view, compact);
				y += l.height + CARD_GAP;
			}
			entryScroll.end(ctx);
		}
		// The footer line is drawn only outside compact mode, where 16 px were reserved for it.
		if (footH > 0)
		{
			Icons.gem(r.x + 4, r.bottom() - 7, 2.5f, 0x7D6127, 256);
			Text.draw(Text.small, Text.fit(Text.small, g.footer, r.w - 14),
				r.x + 12, r.bottom() - 13, 0xA39D88, 0);
		}
	}

	private static String sectionTitle(Guide g, Entry e)
	{
		Section s = g.section(e.section);
		return s == null ? "" : s.title;
	}

	private static final Widgets.Glyph MAGNIFIER = new Widgets.Glyph()
	{
		@Override public void draw(int cx, int cy, int color, int a)
		{
			Icons.magnifier(cx, cy, 7.0f, color, a);
		}
	};

	private void header(UiContext ctx, Rect r, int icon, String title, String summary,
		boolean compact, boolean searchMode)
	{
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 256);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
			Theme.CARD_TOP, Theme.CARD, 256);
		// An emerald wash from the left.
		Gfx.gradientH(r.x + 1, r.y + 1, Math.min(220, r.w / 2), r.h - 2,
			Gfx.blend(Theme.CARD_TOP, Theme.EMERALD, 40), Theme.CARD_TOP, 220);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.CARD_EDGE_LIGHT, 256);
		Gfx.hlineFade(r.x, r.y, r.w, 0xC8A24A, 140);

		// Medallion radius follows header height: 42 gives 16, compact 34 gives 12.
		int mr = (r.h - 10) / 2;
		float mx = r.x + 8 + mr;
		float my = r.cy();
		Gfx.fillCircle(mx, my, mr + 1.5f, 0x040505, 256);
		Gfx.fillCircle(mx, my, mr, Gfx.blend(0x090C0B, Theme.EMERALD, 30), 256);
		Gfx.ring(mx, my, mr, 1.4f, 0xC8A24A, 256);
		// The inner ring's alpha rises and falls with ctx.pulse().
		Gfx.ring(mx, my, mr - 3, 1.0f, Theme.EMERALD, (int) (70.0f + 50.0f * ctx.pulse()));
		if (searchMode)
			Icons.magnifier(mx, my, mr * 0.55f, 0xF2D98E, 256);
		else if (icon > 0)
			Icons.drawItemFit(icon, Math.round(mx), Math.round(my), compact ? 22 : 28, Icons.Style.NORMAL, 256);
		else
			BOOK.draw(Math.round(mx), Math.round(my), 0xF2D98E, 256);

		int tx = Math.round(mx + mr + 9);
		int tw = r.right() - 8 - tx;
		if (compact)
		{
			Text.draw(Text.bold, Text.fit(Text.bold, title, tw), tx, Text.centerY(Text.bold, r.y, r.h), 0xF2D98E, 0);
		}
		else
		{
			Text.draw(Text.bold, Text.fit(Text.bold, title, tw), tx, r.y + 7, 0xF2D98E, 0);
			Text.draw(Text.small, Text.fit(Text.small, summary, tw), tx, r.y + 23, 0xA39D88, 0);
			// The tooltip is added only when the summary was cut to fit.
			if (Text.width(Text.small, summary) > tw)
				ctx.tooltip(r, K_TIP | 1, summary);
		}
	}

	private static void groupHeader(String title, int x, int y, int w)
	{
		String t = title.toUpperCase();
		Text.draw(Text.small, t, x, y + 5, 0xC8A24A, 0);
		// The fading rule starts 6 px past the upper-case title.
		int tw = Text.width(Text.small, t) + 6;
		Gfx.hlineFade(x + tw, y + 11, w - tw, 0x7D6127, 150);
	}

	private static boolean isCommand(Entry e)
	{
		return e.title.startsWith("::");
	}

	private Layout layout(Entry e, int cw, boolean compact)
	{
		Layout l = layouts.get(e);
		if (l != null) return l;
		l = new Layout();
		// Text starts at 8 px, or 44 px when a 32 px icon slot sits on the left.
		l.textX = 8 + (e.icon > 0 ? 36 : 0);
		int tw = cw - l.textX - 8;
		// The button is at least 64 (compact) or 78 px, or the label width plus 22 if wider.
		l.buttonW = e.hasLink() ? Math.max(compact ? 64 : 78, Text.width(Text.bold, e.label) + 22) : 0;
		// With a button and no subtitle, the first line wraps beside the button;
		// the rest of the text uses the full width.
		if (e.hasLink() && e.subtitle.isEmpty())
		{
			// The first line is wrapped narrower to leave room for the button and a 6 px gap. The
			// rest follows that line; a first word too wide for it comes back shortened with
			// "...", and the rest then starts after that word.
			List<String> first = Text.wrap(Text.small, e.text, tw - l.buttonW - 6);
			List<String> lines = new ArrayList<>();
			if (!first.isEmpty())
			{
				lines.add(first.get(0));
				// When the first line is a prefix of the text, the rest starts after it; when it
				// came back shortened, the rest starts after the first word, or is empty if there
				// is no space. "Fishing spots near town" with first line "Fishing spots" leaves
				// "near town".
				int space = e.text.indexOf(' ');
				int cut = e.text.startsWith(first.get(0)) ? first.get(0).length()
					: space < 0 ? e.text.length() : space;
				String rest = e.text.substring(cut).trim();
				lines.addAll(Text.wrap(Text.small, rest, tw));
			}
			l.text = lines;
		}
		else
		{
			l.text = Text.wrap(Text.small, e.text, tw);
		}
		l.note = e.note.isEmpty() ? Collections.<String>emptyList() : Text.wrap(Text.small, e.note, tw - 10);
		// With a subtitle, 3 text lines and 1 note line: 22 + 13 + 36 + 3 + 12 + 7 = 93.
		int h = 22; // title row
		if (!e.subtitle.isEmpty()) h += 13;
		h += l.text.size() * 12;
		if (!l.note.isEmpty()) h += 3 + l.note.size() * 12;
		h += 7;
		// Entries with an icon are at least 46 px tall so the 32 px slot fits.
		l.height = Math.max(e.icon > 0 ? 46 : 0, h);
		layouts.put(e, l);
		return l;
	}

	private int accent(Entry e)
	{
		switch (e.badge)
		{
			// Wilderness colour scales with level, treating level 0 or below as 1.
			case 1: return Theme.dangerColor(Math.max(1, e.wildLevel));
			case 2: return Theme.EMERALD;
			case 3: return SAPPHIRE;
			case 4: return AMETHYST;
		}
		return isCommand(e) ? 0x7D6127 : Theme.EMERALD_DARK;
	}

	private void card(UiContext ctx, Guide g, Entry e, Layout l, Rect r, Rect view, boolean compact)
	{
		Rect hit = clip(r, view);
		boolean hot = ctx.hover(hit);
		// Hover animation is keyed by section and index so each card fades on its own.
		float a = ctx.anim(K_CARD | ((long) e.section << 8) | e.index, hot);
		int accent = accent(e);
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 220);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
			Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a * 0.7f), Theme.CARD, 256);
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
			Gfx.mix(Theme.CARD_EDGE_LIGHT, Gfx.blend(Theme.CARD_EDGE_LIGHT, 0xC8A24A, 90), a), 256);
		Gfx.fillRect(r.x + 1, r.y + 3, 2, r.h - 6, accent, 230);
		Gfx.hline(r.x + 3, r.y + 1, r.w - 6, 0xFFFFFF, 10);

		if (e.icon > 0)
		{
			Rect slot = new Rect(r.x + 8, r.y + 7, 32, 32);
			Gfx.fillRoundRect(slot.x, slot.y, slot.w, slot.h, 3, 0x090C0B, 230);
			Gfx.innerShadow(slot.x, slot.y, slot.w, slot.h, 50);
			Gfx.roundRect(slot.x, slot.y, slot.w, slot.h, 3, Theme.WELL_EDGE, 220);
			Icons.drawItemFit(e.icon, slot.cx(), slot.cy(), 28, Icons.Style.NORMAL, 256);
		}

		int x = r.x + l.textX;
		int right = r.right() - 8;
		int y = r.y + 7;

		// The button sits top-aligned, beside the title.
		if (e.hasLink())
		{
			Rect btn = new Rect(right - l.buttonW, r.y + 6, l.buttonW, 20);
			Rect bhit = clip(btn, view);
			// The button is drawn and clickable only when at least 8 px of it is inside the view.
			if (bhit.h >= 8)
			{
				boolean danger = e.confirm();
				// Buttons are disabled while the throttle from request is active.
				boolean busy = ctx.now < busyUntil;
				if (Widgets.button(ctx, bhit.h < btn.h ? bhit : btn, K_LINK | ((long) e.section << 8) | e.index,
					e.label, danger ? Widgets.ButtonStyle.DANGER
					: e.linkKind == 2 ? Widgets.ButtonStyle.SECONDARY : Widgets.ButtonStyle.PRIMARY,
					!busy))
				{
					// A dangerous link only opens the dialog here; the command is sent from render
					// once it is confirmed.
					if (danger)
					{
						String msg = e.title + " is in level " + e.wildLevel + " Wilderness"
							+ (e.multi() ? " (multi-combat)" : "")
							+ ". Other players can attack you there and you can lose your items. Teleport anyway?";
						confirmRevision = g.revision;
						confirm.show("Wilderness teleport", msg, "Teleport", true,
							(e.section << 8) | e.index, ctx.now);
					}
					else
					{
						request(ctx.now, "link", e.section, e.index, 0, g.revision);
					}
				}
				String tip = e.linkKind == 2 ? "Opens it for you"
					: danger ? "Level " + e.wildLevel + " Wilderness - you'll be asked to confirm"
						: "Teleport straight there";
				ctx.tooltip(bhit, K_TIP | (0x1000 + ((long) e.section << 8) + e.index), tip);
			}
			// The title and badge must stop 6 px left of the button.
			right = btn.x - 6;
		}

		// Title, with the badge right beside it.
		String title = Text.fit(Text.bold, e.title, Math.max(30, right - x));
		Text.draw(Text.bold, title, x, y, isCommand(e) ? Theme.EMERALD_LIGHT : 0xF2D98E, 0);
		int bx = x + Text.width(Text.bold, title) + 6;
		String badge = badgeText(e);
		if (badge != null)
		{
			// A levelled Wilderness badge is drawn only if 44 px fit before the right edge; other
			// badges need their measured width.
			if (e.badge == 1 && e.wildLevel > 0)
			{
				if (bx + 44 <= right) Widgets.dangerBadge(bx, y, e.wildLevel);
			}
			else if (bx + Widgets.badgeWidth(badge, false) <= right)
			{
				Widgets.badge(bx, y, badge, accent, null);
			}
		}
		// Each vertical step here matches a term of the height sum in layout, so the card content
		// fills exactly l.height.
		y += 15;
		if (!e.subtitle.isEmpty())
		{
			Text.draw(Text.small, Text.fit(Text.small, e.subtitle, right - x), x, y,
				isCommand(e) ? 0xC8A24A : 0xA39D88, 0);
			y += 13;
		}
		for (String line : l.text)
		{
			Text.draw(Text.small, line, x, y, 0xECE4CF, 0);
			y += 12;
		}
		if (!l.note.isEmpty())
		{
			y += 3;
			Icons.gem(x + 3, y + 6, 2.0f, Theme.EMERALD, 256);
			for (String line : l.note)
			{
				Text.draw(Text.small, line, x + 10, y, 0x6E6B5D, 0);
				y += 12;
			}
		}
	}

	private static String badgeText(Entry e)
	{
		switch (e.badge)
		{
			case 1: return "Wilderness";
			case 2: return "Donator";
			case 3: return "Super";
			case 4: return "Uber";
			default: return null;
		}
	}

	/** Selects a section and clears the search. */
	public void select(int section)
	{
		// Ignored before a guide arrives or for a section it does not have.
		if (guide == null || guide.section(section) == null) return;
		selected = section;
		search.clear();
		entryScroll.reset();
	}

	/** Sets the search query. */
	public void searchFor(String q)
	{
		setSearch(q);
		entryScroll.reset();
	}

	/** Current search results. */
	List<Entry> results()
	{
		// Returns the cached results from the last updateSearch, or a fresh empty list if they are
		// null.
		return results == null ? new ArrayList<Entry>() : results;
	}
}
