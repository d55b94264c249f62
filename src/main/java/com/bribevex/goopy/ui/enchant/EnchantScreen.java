package com.bribevex.goopy.ui.enchant;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side renderer for the weapon-upgrade screen: a filterable list
 * of weapon lines on the left and, on the right, the selected line's
 * tier chain with one card per upgrade step, each ending in a
 * confirm-gated Enchant button.
 */
public final class EnchantScreen extends UiScreen
{
	/**
	 * These are the base widget ids for animation, button and tooltip state. Each family ORs a
	 * distinct value into bits 32..35, so the index and step bits packed below never collide
	 * across families.
	 */
	private static final long K = 0xE0000000000L;
	private static final long K_ROW = K | 0x100000000L;
	private static final long K_CHIP = K | 0x200000000L;
	private static final long K_BTN = K | 0x300000000L;
	private static final long K_NODE = K | 0x400000000L;
	private static final long K_CARD = K | 0x500000000L;

	private static final int TOKEN = 30040;
	private static final int COIN_PILE = 1004;

	private static final int ROW_H = 34;
	private static final int FLASH_MS = 1800;

	private static final String[] CHIPS = {"All", "Yours", "Ready", "Melee", "Ranged", "Magic", "Gear"};

	static final class Tier { int item; String name; int owned; String levels; boolean levelsOk; }
	static final class Source { int item; String name; int owned; }
	static final class Step
	{
		/**
		 * The flag bits read here are 2 (from-item shown unlocked), 4 (note tint when blocked), 8
		 * (affordable), 16 (ready), 32 (ready but levels missing) and 64 (combine all sources).
		 */
		int step /*u8 target tier*/, flags, tokens, source; long coins;
		String extra /*upgrade materials*/, why;
		boolean has(int f) { return (flags & f) != 0; }
	}
	static final class Line
	{
		String label; int category;
		Tier[] tiers; Source[] sources; Step[] steps;

		boolean ready()
		{
			for (Step s : steps) if (s.has(16)) return true;
			return false;
		}
		// "Yours" = you own anything on this line by ANY form (owned is
		// the max form: worn > in bag > banked).
		boolean yours()
		{
			for (Tier t : tiers) if (t.owned != 0) return true;
			for (Source s : sources) if (s.owned != 0) return true;
			return false;
		}
		// Highest owned tier index, or -1 when no tier is owned.
		int best()
		{
			for (int i = tiers.length - 1; i >= 0; i--) if (tiers[i].owned != 0) return i;
			return -1;
		}
		boolean matches(String q)
		{
			if (q.isEmpty()) return true;
			if (label.toLowerCase().contains(q)) return true;
			for (Tier t : tiers) if (t.name.toLowerCase().contains(q)) return true;
			for (Source s : sources) if (s.name.toLowerCase().contains(q)) return true;
			return false;
		}
		boolean combine() { for (Step s : steps) if (s.has(64)) return true; return false; }
		String allSources(String sep)
		{
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < sources.length; i++)
				b.append(i > 0 ? sep : "").append(sources[i].name);
			return b.toString();
		}
		// End tier of a step as a tier row (step 0 = the starter tier).
		Tier target(Step s)
		{
			// Step 0 is the starter step and ends on the first tier. The min clamp only matters if
			// the reader's step < tiers check is ever relaxed.
			return s.step == 0 ? tiers[0] : tiers[Math.min(tiers.length - 1, s.step)];
		}
		// What a step consumes, as display text: the single source item,
		// or every source on a combine line; the previous tier when this
		// is a follow-up upgrade step.
		String fromName(Step s)
		{
			// Follow-up step n consumes tier n - 1. The reader guarantees step < tiers.length, so
			// n - 1 is in range.
			if (s.step > 0) return tiers[s.step - 1].name;
			if (s.has(64)) return allSources(" + ");
			for (Source src : sources) if (src.item == s.source) return src.name;
			// This is the fallback when no source carries the step's item id: a sole source is
			// named directly, otherwise the text stays generic.
			return sources.length == 1 ? sources[0].name : "a regular weapon";
		}
		int fromIcon(Step s)
		{
			if (s.step > 0) return tiers[s.step - 1].item;
			// 65535 (the u16 maximum) marks a step with no specific source item; the icon then
			// falls back to the best-owned source.
			return s.source != 65535 ? s.source : shownSource();
		}
		int shownSource()
		{
			// Strict > keeps the first source among those tied for highest ownership. The -1
			// result only occurs with no sources, which the reader excludes for starter steps.
			int best = -1, bestOwn = -1;
			for (Source s : sources)
			{
				if (s.owned > bestOwn) { bestOwn = s.owned; best = s.item; }
			}
			return best;
		}
	}
	static final class State
	{
		/**
		 * The state flag bits read here are 1 (server asks to open), 2 (note in red), 4 (show the
		 * armour button) and 8 (armour ready dot). The value 255 in focus or celebrateLine means
		 * none.
		 */
		int flags, focus, celebrateLine, celebrateStep;
		long tokens, coins;
		String note;
		Line[] lines;

		boolean has(int f) { return (flags & f) != 0; }

		static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException
		{
			State s = new State();
			s.flags = in.u8();
			s.focus = in.u8();
			s.celebrateLine = in.u8();
			s.celebrateStep = in.u8();
			// Two u16 halves form one unsigned 32-bit amount. For example, high 1 and low 34464
			// give 65536 + 34464 = 100000. The cast comes before the shift, so the high half is
			// not lost in int arithmetic.
			s.tokens = (long) in.u16() << 16 | in.u16();
			s.coins = (long) in.u16() << 16 | in.u16();
			s.note = in.str(160);
			int n = in.count8(96);
			s.lines = new Line[n];
			for (int i = 0; i < n; i++)
			{
				Line l = new Line();
				l.label = in.str(24);
				l.category = in.u8();
				int t = in.count8(6);
				// Every line needs at least one tier. renderRow, the chain and the step cards all
				// index tiers[0] or tiers[length - 1] without checking.
				if (t < 1) throw new GoopyUiReader.MalformedException("line without tiers");
				l.tiers = new Tier[t];
				for (int k = 0; k < t; k++)
				{
					Tier tier = new Tier();
					tier.item = in.u16();
					tier.name = in.str(40);
					tier.owned = in.u8();
					tier.levels = in.str(60);
					tier.levelsOk = in.u8() != 0;
					l.tiers[k] = tier;
				}
				int src = in.count8(32);
				l.sources = new Source[src];
				for (int k = 0; k < src; k++)
				{
					Source so = new Source();
					so.item = in.u16();
					so.name = in.str(40);
					so.owned = in.u8();
					l.sources[k] = so;
				}
				int st = in.count8(7);
				l.steps = new Step[st];
				for (int k = 0; k < st; k++)
				{
					Step step = new Step();
					step.step = in.u8();
					step.flags = in.u8();
					step.tokens = in.u16();
					step.coins = (long) in.u16() << 16 | in.u16();
					step.extra = in.str(80);
					step.source = in.u16();
					step.why = in.str(80);
					// Each step must name an existing tier (target and fromName index tiers[step]
					// and tiers[step - 1]), and a starter step needs at least one source. This is
					// what lets fromIcon, shownSource and pick rely on sources being non-empty. &&
					// binds tighter than ||.
					if (step.step >= t || step.step == 0 && src == 0)
						throw new GoopyUiReader.MalformedException("bad step " + step.step);
					l.steps[k] = step;
				}
				s.lines[i] = l;
			}
			return s;
		}
	}

	private State state;

	// Widget state, cleared by onOpen/onReset.
	private int selected = -1;
	private int chip;
	private final SearchField search = new SearchField(K | 0x10, 20);
	private final ScrollArea listScroll = new ScrollArea(K | 0x11);
	private final ScrollArea stepScroll = new ScrollArea(K | 0x12);
	private final ConfirmDialog confirm = new ConfirmDialog(K | 0x13);
	private int pendingLine = -1, pendingStep = -1, pendingItem = -1;

	// Celebration flash on the card of a step the server reports as done.
	private long flashAt;
	private int flashLine = -1, flashStep = -1;
	private long sentAt; // action throttle
	private boolean revealSelected;

	public EnchantScreen()
	{
		super(GoopyUiProtocol.SCREEN_ENCHANT);
	}

	@Override
	public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		if (type != 1) return;
		State s = State.read(in);
		this.state = s;
		// focus is the one index the server points at; the player's own
		// row clicks are client-local. Only jump to it when the panel is
		// opened or an outcome is celebrated, so repeated snapshots do
		// not keep moving the selection.
		if (s.focus != 255 && s.focus < s.lines.length
			&& (s.has(1) || s.celebrateLine != 255))
		{
			selected = s.focus;
			revealSelected = true;
		}
		// The selection is clamped after a snapshot with fewer lines, and falls back to the first
		// line when any exist.
		if (selected >= s.lines.length) selected = -1;
		if (selected < 0 && s.lines.length > 0) selected = 0;

		if (s.celebrateLine != 255)
		{
			// flashStep is matched against Step.step, not the card's position in the list.
			flashLine = s.celebrateLine;
			flashStep = s.celebrateStep;
			flashAt = System.currentTimeMillis();
		}
		// Open the panel when the server asks for it; an open without a
		// focus index starts on the "All" filter.
		if (s.has(1) && !GoopyUi.isOpen(this))
		{
			if (s.focus == 255) chip = 0;
			GoopyUi.open(this);
		}
	}

	// ---- UiScreen lifecycle ----

	@Override
	public void onOpen()
	{
		confirm.cancel();
		search.setFocused(false);
		listScroll.reset();
		stepScroll.reset();
		// Scroll the selected line into view.
		revealSelected = true;
	}

	@Override
	public void onClose()
	{
		confirm.cancel();
		search.setFocused(false);
	}

	@Override
	public void onReset()
	{
		state = null;
		selected = -1;
		chip = 0;
		search.clear();
		confirm.cancel();
		// Resetting flashLine alone stops the flash, because renderCard needs both flashLine and
		// flashStep to match.
		flashLine = -1;
	}

	@Override
	public boolean takesKeys()
	{
		return search.focused() || confirm.isOpen();
	}

	@Override
	public boolean onKey(int key)
	{
		if (confirm.isOpen())
		{
			// 10 and 13 are Enter as LF or CR. Other keys are reported unhandled while the dialog
			// is open.
			if (key == 10 || key == 13) confirm.confirmByKey();
			else return false;
			return true;
		}
		if (search.key(key))
		{
			// The filter just changed, so the old list offset may point past the shorter list.
			listScroll.reset();
			return true;
		}
		if (key == 10 || key == 13)
		{
			search.setFocused(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onEscape()
	{
		// Layered: confirm -> search text; otherwise not handled here.
		if (confirm.isOpen())
		{
			confirm.cancel();
			return true;
		}
		if (search.focused() && !search.isEmpty())
		{
			search.clear();
			return true;
		}
		return false;
	}

	@Override
	public int preferredWidth()
	{
		return 740;
	}

	@Override
	public int preferredHeight()
	{
		return 480;
	}

	@Override
	public int minWidth()
	{
		return 500;
	}

	@Override
	public int minHeight()
	{
		return 320;
	}

	public boolean hasState()
	{
		return state != null;
	}

	/** Selects a line under the given filter chip and scrolls it into view. */
	public void select(int line, int filterChip)
	{
		selected = line;
		// Out-of-range chips clamp to 0..6.
		chip = Math.max(0, Math.min(CHIPS.length - 1, filterChip));
		revealSelected = true;
	}

	// ---- Actions ----

	private boolean send(String action, int... args)
	{
		long now = System.currentTimeMillis();
		// Actions closer than 600ms apart are dropped, and false is returned. Only the confirmed
		// enchant bypasses this, by zeroing sentAt first.
		if (now - sentAt < 600) return false;
		sentAt = now;
		GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_ENCHANT, action, args);
		return true;
	}

	/** Abbreviated amount: 23,000,000,000 -> "23B", 25,100,000 ->
	 *  "25.1M", 1,500,000 -> "1.5M", 14,500 -> "14k"; under 10,000
	 *  with commas ("9,999"). Billions are only used for whole tenths
	 *  of a billion. */
	static String shortNumber(long n)
	{
		// Billions are used only for amounts that are a multiple of 100,000,000, such as
		// 2,500,000,000 giving "2.5B". Others fall through to millions: 1,234,567,890 gives
		// "1234.5M". Tenths are truncated, so 1,590,000 gives "1.5M" and 14,999 gives "14k".
		if (n >= 1_000_000_000L && n % 100_000_000L == 0)
			return (n / 1_000_000_000L) + (n % 1_000_000_000L == 0 ? "" : "." + (n % 1_000_000_000L / 100_000_000L)) + "B";
		if (n >= 1_000_000)
		{
			long tenths = n / 100_000;
			return (tenths / 10) + (tenths % 10 == 0 ? "" : "." + tenths % 10) + "M";
		}
		if (n >= 10_000) return (n / 1_000) + "k";
		return commas(n);
	}

	// ---- Rendering ----

	static String commas(long n)
	{
		String s = Long.toString(n);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			// A comma goes before each group of three digits counted from the right, so 1234567
			// gives "1,234,567".
			if (i > 0 && (s.length() - i) % 3 == 0) b.append(',');
			b.append(s.charAt(i));
		}
		return b.toString();
	}

	private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI"};

	private static String tierLabel(int index)
	{
		// The reader caps a line at 6 tiers, so ROMAN covers every index; the numeric form only
		// covers anything outside that range.
		return index >= 0 && index < ROMAN.length
				? "Tier " + ROMAN[index] : "Tier " + (index + 1);
	}

	private static String ownedText(int owned)
	{
		// Ownership codes rise with closeness: 0 none, 1 bank, 2 inventory, 3 wielded.
		switch (owned)
		{
		case 3: return "Wielded";
		case 2: return "In inventory";
		case 1: return "In bank";
		default: return "";
		}
	}

	private static int ownedColor(int owned)
	{
		return owned == 3 || owned == 2
				? Theme.EMERALD_LIGHT : owned == 1
				? 0xC8A24A : 0x6E6B5D;
	}

	private List<Integer> visibleLines(State s)
	{
		List<Integer> out = new ArrayList<>();
		// Line.matches compares against lowercased names, so the query must be lowercased here
		// too.
		String q = search.query() == null ? ""
				: search.query().toLowerCase().trim();
		for (int i = 0; i < s.lines.length; i++)
		{
			Line l = s.lines[i];
			boolean ok;
			switch (chip)
			{
			case 1: ok = l.yours(); break;
			case 2: ok = l.ready(); break;
			// Categories 0..3 are melee, ranged, magic and gear. renderDetail shows any other
			// value as Melee.
			case 3: ok = l.category == 0; break;
			case 4: ok = l.category == 1; break;
			case 5: ok = l.category == 2; break;
			case 6: ok = l.category == 3; break;
			default: ok = true; break;
			}
			if (ok && l.matches(q)) out.add(i);
		}
		return out;
	}

	@Override
	public void render(UiContext ctx, Rect panel)
	{
		State s = state;
		String sub = s == null ? null
				: shortNumber(s.tokens) + " tokens  -  "
				+ shortNumber(s.coins) + " coins";
		Widgets.Frame f = Widgets.frame(ctx, panel, "Goop Enchanting", sub);
		if (f.closeClicked)
		{
			GoopyUi.close();
			return;
		}
		if (s == null)
		{
			Widgets.emptyState(f.content, null, "Loading the upgrades...", null);
			return;
		}

		// Modal gating: clicks/keys only reach the dialog while it is
		// open; everything else in the panel renders read-only behind.
		ctx.inputEnabled = !confirm.isOpen();

		Rect c = f.content.inset(8, 8);
		// Compact mode shrinks the chain, the step cards and the node labels when the content is
		// under 300px tall.
		boolean compact = c.h < 300;

		// Header: search field + filter chips.
		Rect bar = new Rect(c.x, c.y, c.w, 24);
		renderTopBar(ctx, bar, s);

		// Body split: the list gets 30% of the width, clamped to
		// 150..214px; the detail pane takes the rest.
		int footerH = 24;
		Rect body = new Rect(c.x, bar.bottom() + 6, c.w,
				c.bottom() - footerH - 6 - (bar.bottom() + 6));
		// For example, c.w 600 gives 180, 400 clamps to 150, and 900 clamps to 214.
		int listW = Math.max(150, Math.min(214, c.w * 30 / 100));
		Rect list = new Rect(body.x, body.y, listW, body.h);
		Rect detail = new Rect(list.right() + 6, body.y,
				body.right() - list.right() - 6, body.h);

		List<Integer> visible = visibleLines(s);
		// A line hidden by the filter loses the selection to the first visible one. When nothing
		// is visible the old selection stays, and the detail pane still shows it.
		if (!visible.isEmpty() && !visible.contains(selected))
		{
			selected = visible.get(0);
			stepScroll.reset();
		}

		renderList(ctx, list, s, visible);
		if (selected >= 0 && selected < s.lines.length)
			renderDetail(ctx, detail, s, selected, compact);
		else
		{
			Widgets.well(detail);
			Widgets.emptyState(detail, null, "Pick a weapon line",
					"Every upgrade chain is on the left.");
		}

		renderFooter(ctx, new Rect(c.x, c.bottom() - footerH, c.w, footerH), s);

		// A press outside the top bar drops search focus; the query
		// stays as a filter.
		if (search.focused() && ctx.inputEnabled && !bar.contains(ctx.pressX, ctx.pressY)
			&& ctx.mouseDown)
			search.setFocused(false);

		// Input is re-enabled before the dialog renders, since the dialog itself is the one widget
		// that must still take clicks.
		ctx.inputEnabled = true;
		ConfirmDialog.Result r = confirm.render(ctx, panel);
		// pendingLine >= 0 ensures a CONFIRMED result only sends once. It is cleared right after
		// sending or on cancel.
		if (r == ConfirmDialog.Result.CONFIRMED && pendingLine >= 0)
		{
			sentAt = 0; // a confirmed enchant is never throttled
			send("enchant", pendingLine, pendingStep, pendingItem);
			pendingLine = -1;
		}
		else if (r == ConfirmDialog.Result.CANCELLED)
		{
			pendingLine = -1;
		}
	}

	private void renderTopBar(UiContext ctx, Rect bar, State s)
	{
		// Search on the left, filter chips after it; chips that do not
		// fit in the bar are left out.
		int chipsW = 0;
		int[] widths = new int[CHIPS.length];
		for (int i = 0; i < CHIPS.length; i++)
		{
			widths[i] = Text.width(Text.small, CHIPS[i]) + 14;
			chipsW += widths[i] + 3;
		}
		// The search field stays between 110 and 200px. The chip loop stops at the first chip that
		// would pass the right edge, so every chip after it is dropped too.
		int searchW = Math.max(110, Math.min(200, bar.w - chipsW - 6));
		search.render(ctx, new Rect(bar.x, bar.y, searchW, bar.h), "Search upgrades...");

		int x = bar.x + searchW + 6;
		for (int i = 0; i < CHIPS.length && x + widths[i] <= bar.right(); i++)
		{
			Rect r = new Rect(x, bar.y + 3, widths[i], bar.h - 6);
			boolean sel = chip == i;
			boolean hot = ctx.hover(r);
			float a = ctx.anim(K_CHIP | i, hot);
			int fill = sel ? Gfx.blend(Theme.CARD_SELECTED, Theme.EMERALD_DARK, 90)
					: Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a);
			Gfx.fillRoundRect(r.x, r.y, r.w, r.h, r.h / 2, 0x040505, 256);
			Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, r.h / 2 - 1, fill, 256);
			Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, r.h / 2 - 1,
					sel ? Theme.EMERALD : Gfx.mix(Theme.CARD_EDGE_LIGHT, 0x7D6127, a), 230);
			int col = sel ? Theme.EMERALD_LIGHT : Gfx.mix(0xA39D88, 0xF2D98E, a);
			Text.center(Text.small, CHIPS[i], r.cx(), Text.centerY(Text.small, r.y, r.h), col, 0);
			if (i == 2)
			{
				// Ready chip carries a pulsing dot while any line is ready.
				int ready = 0;
				for (Line l : s.lines) ready += l.ready() ? 1 : 0;
				if (ready > 0)
				{
					float p = ctx.pulse();
					Gfx.fillCircle(r.right() - 3, r.y + 2, 4.5f,
							Gfx.mix(0xC8A24A, 0xF2D98E, p), 256);
				}
			}
			if (ctx.clicked(r))
			{
				chip = i;
				listScroll.reset();
			}
			x += widths[i] + 3;
		}
	}

	private void renderList(UiContext ctx, Rect r, State s, List<Integer> visible)
	{
		Widgets.well(r);
		Rect view = r.inset(3);
		int gap = 2;
		// Rows are ROW_H plus a 2px gap, with no gap after the last. For example, 3 rows give 3 *
		// 36 - 2 = 106.
		int contentH = Math.max(0, visible.size() * (ROW_H + gap) - gap);
		if (revealSelected)
		{
			int idx = visible.indexOf(selected);
			if (idx >= 0) listScroll.revealNext(idx * (ROW_H + gap), ROW_H);
			// The request is consumed even when the selected line is filtered out, so it does not
			// fire later.
			revealSelected = false;
		}
		int off = listScroll.begin(ctx, view, contentH);
		int rw = view.w - (contentH > view.h ? ScrollArea.gutter() : 0);
		for (int i = 0; i < visible.size(); i++)
		{
			int ry = i * (ROW_H + gap);
			if (!listScroll.visible(ry, ROW_H)) continue;
			int li = visible.get(i);
			Rect row = new Rect(view.x, view.y + ry - off, rw, ROW_H);
			if (renderRow(ctx, row, s.lines[li], li, li == selected))
			{
				selected = li;
				stepScroll.reset();
			}
		}
		listScroll.end(ctx);
		if (visible.isEmpty())
			Widgets.emptyState(view, null,
					chip == 2 ? "Nothing to enchant yet" : "No weapon lines match",
					chip == 2 ? "Get the weapon + tokens + coins first." : "Try another filter or search.");
	}

	/** One list row. Returns true if the row was clicked. */
	private boolean renderRow(UiContext ctx, Rect r, Line l, int index, boolean sel)
	{
		boolean hot = ctx.hover(r);
		float a = ctx.anim(K_ROW | index, hot);
		// 0x1000 keeps the selection animation apart from the hover animation; line indices stay
		// under 96.
		float sa = ctx.anim(K_ROW | 0x1000 | index, sel, 160);

		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 3,
				Gfx.mix(Gfx.mix(Theme.CARD, Theme.CARD_HOVER, a), Theme.CARD_SELECTED, sa), 236);
		if (sa > 0f)
			Gfx.fillRect(r.x, r.y + 3, 3, r.h - 6, Theme.EMERALD, (int) (256 * sa));

		int best = l.best();
		// With nothing owned, the row shows the top tier with a locked icon.
		int icon = best >= 0 ? l.tiers[best].item : l.tiers[l.tiers.length - 1].item;
		Icons.drawItemFit(icon, r.x + 19, r.cy(), 26,
				best >= 0 ? Icons.Style.NORMAL : Icons.Style.LOCKED, 256);

		int tx = r.x + 36;
		int tw = r.right() - 6 - tx;

		// Zone 1 (top): the line name + ready badge.
		boolean ready = l.ready();
		int labelW = tw - (ready ? 14 : 0);
		Text.draw(Text.regular, Text.fit(Text.regular, l.label, labelW),
				tx, r.y + 4, sel ? 0xF2D98E : 0xECE4CF, 0);
		if (ready)
		{
			float p = ctx.pulse();
			float cx = r.right() - 10, cy = r.y + 10;
			Gfx.fillCircle(cx, cy, 6f, Gfx.mix(0x7D6127, 0xC8A24A, p), 256);
			Text.center(Text.small, "!", (int) cx, (int) cy - 6, 0x221A08, -1);
		}

		// Zone 2 (bottom): a source marker when the line has starter
		// items, then one ownership dot per tier.
		int dx = tx, dy = r.bottom() - 9;
		if (l.sources.length > 0)
		{
			int own = 0;
			for (Source so : l.sources) own = Math.max(own, so.owned);
			Gfx.roundRect(dx - 3, dy - 3, 7, 7, 2,
					ownedColor(own), own == 0 ? 120 : 256);
			dx += 9;
			Gfx.hline(dx - 3, dy, 3, 0x6E6B5D, 160);
			dx += 3;
		}
		for (int t = 0; t < l.tiers.length; t++)
		{
			int own = l.tiers[t].owned;
			if (own == 3 || own == 2)
				Gfx.fillCircle(dx + 0.5f, dy + 0.5f, 3.5f, Theme.EMERALD, 256);
			else
				Gfx.ring(dx + 0.5f, dy + 0.5f, 3.2f, 1.2f,
						own == 1 ? 0xC8A24A : 0x6E6B5D,
						own == 1 ? 256 : 150);
			dx += 10;
		}
		String count = l.tiers.length == 1 ? "1 tier" : l.tiers.length + " tiers";
		Text.right(Text.small, count, r.right() - 6, r.bottom() - 15, 0x6E6B5D, 0);

		return ctx.clicked(r);
	}

	// ---- Detail pane ----

	private void renderDetail(UiContext ctx, Rect r, State s, int index, boolean compact)
	{
		Line l = s.lines[index];
		Widgets.well(r);
		Rect in = r.inset(8, 6);

		String cat = l.category == 3 ? "Gear"
				: l.category == 1 ? "Ranged"
				: l.category == 2 ? "Magic" : "Melee";
		int catColor = l.category == 3 ? 0xC8A24A
				: l.category == 1 ? 0x7FCF5A
				: l.category == 2 ? 0x6FA8DC : 0xE08A5A;
		Text.draw(Text.bold, Text.fit(Text.bold, l.label + " line", in.w - 70),
				in.x, in.y, 0xF2D98E, 0);
		int bw = Widgets.badgeWidth(cat, false);
		Widgets.badge(in.right() - bw, in.y, cat, catColor, null);

		int y = in.y + 18;
		int chainH = compact ? 76 : 112;
		renderChain(ctx, new Rect(in.x, y, in.w, chainH), l, index, compact);
		y += chainH + 4;
		Widgets.separator(in.x, y, in.w);
		y += 6;

		Rect steps = new Rect(in.x, y, in.w, in.bottom() - y);
		renderSteps(ctx, steps, s, l, index, compact);
	}

	/** The chain diagram: an optional starter node, one node per tier,
	 *  and arrowed edges labelled with each step's cost. */
	private void renderChain(UiContext ctx, Rect r, Line l, int index, boolean compact)
	{
		boolean starter = l.sources.length > 0;
		int nodes = l.tiers.length + (starter ? 1 : 0);
		// The reader ensures at least one tier, so nodes >= 1. For example, 400px with one source
		// and three tiers gives four slots of 100, centred at 50, 150, 250 and 350.
		int slotW = r.w / nodes;
		int radius = compact ? 16 : 23;
		int cy = r.y + 14 + radius;
		float pulse = ctx.pulse();

		int[] cx = new int[nodes];
		for (int n = 0; n < nodes; n++) cx[n] = r.x + slotW * n + slotW / 2;

		// Edges first (under the nodes): a connector + arrowhead, lit and
		// animated when the step ahead is ready, with the token cost
		// above and the coin cost below.
		for (int n = 0; n + 1 < nodes; n++)
		{
			// With a starter node, edge n leads into step n, and edge 0 is the starter step.
			// Without one, edge n enters tier n + 1, so it belongs to step n + 1.
			int stepNo = starter ? n : n + 1;
			Step st = stepFor(l, stepNo);
			boolean ready = st != null && st.has(16);
			float x0 = cx[n] + radius + 4, x1 = cx[n + 1] - radius - 6;
			int col = ready ? Gfx.mix(0xC8A24A, 0xF2D98E, pulse) : Theme.CARD_EDGE_LIGHT;
			Gfx.line(x0, cy, x1, cy, ready ? 2.2f : 1.6f, col, 256);
			Gfx.fillPolygon(new float[]{x1 - 1, x1 + 6, x1 - 1},
					new float[]{cy - 5, cy, cy + 5}, col, 256);
			if (ready && x1 - x0 > 12)
			{
				// The dot runs the edge once every 900ms and fades out as it goes.
				float t = (ctx.now % 900) / 900f;
				Gfx.fillCircle(x0 + (x1 - x0) * t, cy, 2.2f, 0xF2D98E, (int) (256 * (1 - t)));
			}
			if (st != null && x1 - x0 > 28)
			{
				String cost = shortNumber(st.tokens) + "t";
				Text.center(Text.small, cost, (int) ((x0 + x1) / 2), cy - 15,
						ready ? 0xF2D98E : 0x6E6B5D, 0);
				Text.center(Text.small, shortNumber(st.coins), (int) ((x0 + x1) / 2), cy + 4,
						ready ? 0xC8A24A : 0x6E6B5D, 0);
			}
		}

		// Nodes
		for (int n = 0; n < nodes; n++)
		{
			boolean src = starter && n == 0;
			int item, owned;
			String name, top, tip;
			if (src)
			{
				item = l.shownSource();
				owned = 0;
				for (Source so : l.sources) owned = Math.max(owned, so.owned);
				name = l.sources.length > 1
						? (pick(l.sources, item).name + " +" + (l.sources.length - 1))
						: pick(l.sources, item).name;
				top = "Regular";
				StringBuilder b = new StringBuilder("Any of: ");
				for (int i = 0; i < l.sources.length; i++)
					b.append(i > 0 ? ", " : "").append(l.sources[i].name);
				tip = b.toString();
				if (l.combine())
				{
					top = "All " + l.sources.length;
					name = l.sources.length + " tier V items";
					tip = "Uses ALL of: " + l.allSources(", ");
					// Every source is used up in a combine, so the node shows the weakest
					// ownership rather than the strongest.
					for (Source so : l.sources) owned = Math.min(owned, so.owned);
				}
			}
			else
			{
				Tier t = l.tiers[starter ? n - 1 : n];
				item = t.item;
				owned = t.owned;
				name = t.name;
				top = tierLabel(starter ? n - 1 : n);
				tip = t.name + (t.levels.isEmpty() ? " - no level needed" : " - needs " + t.levels)
						+ (t.levelsOk ? "" : " (you don't have them yet)");
			}

			Rect hit = new Rect(cx[n] - slotW / 2 + 2, r.y, slotW - 4, r.h);
			boolean hot = ctx.hover(hit);
			// n fits in the low 8 bits because there are at most 7 nodes (6 tiers plus a starter).
			float a = ctx.anim(K_NODE | ((long) index << 8) | n, hot);
			boolean onYou = owned == 3 || owned == 2;

			Text.center(Text.small, top, cx[n], r.y, src ? 0xA39D88 : 0xC8A24A, 0);

			// Pulsing glow behind a node you carry or wield.
			if (onYou)
				Gfx.glow(cx[n] - radius, cy - radius, radius * 2, radius * 2, radius,
						Theme.EMERALD, (int) (40 + 30 * pulse), 4);

			Gfx.fillCircle(cx[n], cy, radius + 2, 0x040505, 256);
			Gfx.fillCircle(cx[n], cy, radius, Gfx.mix(Theme.CARD_TOP, Theme.CARD_HOVER, a), 256);
			// A darker inner disc, offset down, gives the node some depth.
			Gfx.fillCircle(cx[n], cy + 2, radius - 4, 0x090C0B, 200);
			int ring = onYou ? Theme.EMERALD : owned == 1 ? 0xC8A24A
					: src ? Theme.CARD_EDGE_LIGHT : 0x7D6127;
			Gfx.ring(cx[n], cy, radius, 1.6f, Gfx.mix(ring, 0xF2D98E, a * 0.5f), 256);
			if (item > 0)
				Icons.drawItemFit(item, cx[n], cy, compact ? 28 : 36,
						owned == 0 ? Icons.Style.LOCKED : Icons.Style.NORMAL, 256);

			int ny = cy + radius + 4;
			List<String> nameLines = Text.wrap(Text.small, name, slotW - 6);
			int maxLines = compact ? 2 : 3;
			for (int i = 0; i < nameLines.size() && i < maxLines; i++)
			{
				// The last allowed line gets an ellipsis only when more wrapped lines were cut.
				String line = i == maxLines - 1 && nameLines.size() > maxLines
						? Text.fit(Text.small, nameLines.get(i) + "...", slotW - 6)
						: nameLines.get(i);
				Text.center(Text.small, line, cx[n], ny + i * 11, 0xECE4CF, 0);
			}
			String where = ownedText(owned);
			if (!where.isEmpty() && !compact)
				Text.center(Text.small, where, cx[n], ny + Math.min(maxLines, nameLines.size()) * 11,
						ownedColor(owned), 0);

			ctx.tooltip(hit, K_NODE | 0x8000 | ((long) index << 8) | n, tip);
		}
	}

	// The source shown for an item id: the last one with that id, else the first source.
	private static Source pick(Source[] sources, int item)
	{
		Source found = sources[0];
		for (Source s : sources) if (s.item == item) found = s;
		return found;
	}

	private static Step stepFor(Line l, int stepNo)
	{
		// This returns the first step with that number, or null when the line has no such step;
		// the edge is then drawn unlit with no cost.
		for (Step s : l.steps) if (s.step == stepNo) return s;
		return null;
	}

	private void renderSteps(UiContext ctx, Rect r, State s, Line l, int index, boolean compact)
	{
		if (l.steps.length == 0)
		{
			List<String> lines = Text.wrap(Text.small, l.tiers.length == 1
					? l.tiers[0].name + " is a single-tier weapon: it has no upgrades. Get it from drops or shops."
					: "This line has no upgrades.", r.w - 8);
			for (int i = 0; i < lines.size() && i < 3; i++)
				Text.draw(Text.small, lines.get(i), r.x + 4, r.y + 4 + i * 12, 0xA39D88, 0);
			return;
		}
		// Step cards stack full width and scroll when they overflow. The
		// wrapped lines are kept with each card, so the draw loop does
		// not wrap again.
		int gap = 4;
		// Height is measured at full width first. The gutter is only subtracted when that
		// overflows, and the text is then re-wrapped at the narrower width because wrapping
		// depends on it.
		CardText[] text = cardTexts(s, l, r.w, compact);
		int contentH = cardsHeight(text, gap);
		// Only pay the reserved width when the cards genuinely overflow.
		int cw = r.w;
		if (contentH > r.h)
		{
			cw = r.w - ScrollArea.gutter();
			text = cardTexts(s, l, cw, compact);
			contentH = cardsHeight(text, gap);
		}
		int off = stepScroll.begin(ctx, r, contentH);
		int y = 0;
		for (int i = 0; i < l.steps.length; i++)
		{
			int h = text[i].height;
			if (stepScroll.visible(y, h))
				renderCard(ctx, new Rect(r.x, r.y + y - off, cw, h), s, l, index, l.steps[i], text[i]);
			y += h + gap;
		}
		stepScroll.end(ctx);
	}

	/** Pre-wrapped text blocks + the final height of one card. */
	static final class CardText
	{
		boolean smallTitle, extraInline, compact;
		List<String> title, extra, note;
		int height;
	}

	/** Width of the text column between the two icons and the button -
	 *  the exact expression renderCard lays out against. */
	static int cardTextWidth(int w)
	{
		// This must stay equal to the text column renderCard lays out: tx = r.x + 72 and tw =
		// btn.x - 8 - tx, which is w - 88 - btnW. For example, w = 400 gives btnW 84 and 228px of
		// text.
		int btnW = Math.min(84, w / 4);
		return w - 88 - btnW;
	}

	private CardText[] cardTexts(State s, Line l, int w, boolean compact)
	{
		CardText[] out = new CardText[l.steps.length];
		for (int i = 0; i < out.length; i++)
			out[i] = cardText(l, l.steps[i], w, compact);
		return out;
	}

	private static int cardsHeight(CardText[] text, int gap)
	{
		int h = 0;
		for (CardText t : text) h += t.height + gap;
		return Math.max(0, h - gap);
	}

	static String cardTitle(Line l, Step st)
	{
		return (st.has(64) ? "Combine: "
				: st.step == 0 ? "Starter: " : "")
				+ l.fromName(st) + " -> " + l.target(st).name;
	}

	// The verdict line: the server's reason while the step is not ready,
	// otherwise a level warning or the ready message.
	static String cardNote(Line l, Step st)
	{
		boolean ready = st.has(16);
		return !ready ? st.why
				: st.has(32)
				? "Needs " + l.target(st).levels + " to wield"
				: "Ready to enchant!";
	}

	private static CardText cardText(Line l, Step st, int w, boolean compact)
	{
		CardText t = new CardText();
		t.compact = compact;
		int tw = Math.max(40, cardTextWidth(w));
		String title = cardTitle(l, st);
		// A title too wide for the regular font wraps in the small font,
		// up to three lines.
		t.smallTitle = Text.width(Text.regular, title) > tw;
		t.title = t.smallTitle ? capped(Text.wrap(Text.small, title, tw), 3, tw)
				: single(title);
		// Mirrors the body layout: the materials name shares the cost
		// line when it fits beside the costs, else wraps beneath.
		int x3 = 20 + Text.width(Text.small, commas(st.tokens))
				+ 6 + 21 + Text.width(Text.small, shortNumber(st.coins)) + 6;
		t.extraInline = st.extra.isEmpty()
				|| Text.width(Text.small, st.extra) <= tw - x3;
		t.extra = st.extra.isEmpty() ? new ArrayList<>()
				: t.extraInline ? single(st.extra)
				: capped(Text.wrap(Text.small, st.extra, tw), 2, tw);
		String note = cardNote(l, st);
		t.note = note != null && !note.isEmpty()
				? capped(Text.wrap(Text.small, note, tw), 2, tw) : new ArrayList<>();
		int lh = Text.lineHeight(Text.small);
		int h = compact ? 42 : 50;
		// A small-font title replaces the single regular line that the base height already allows
		// for (14 or 17px), so only the difference is added. For example, with lh 12, a three-line
		// title on a full card gives 50 + 36 - 17 = 69.
		h += t.smallTitle ? t.title.size() * lh - (compact ? 14 : 17) : 0;
		h += t.extraInline ? 0 : t.extra.size() * lh;
		// The first note line fits inside the base height; only the second line adds height.
		h += Math.max(0, t.note.size() - 1) * lh;
		t.height = Math.max(compact ? 42 : 50, h);
		return t;
	}

	private static List<String> single(String s)
	{
		List<String> out = new ArrayList<>();
		out.add(s);
		return out;
	}

	// Caps a wrapped block at `max` lines, clipping the last to the width
	// with "...".
	private static List<String> capped(List<String> lines, int max, int w)
	{
		if (lines.size() <= max) return lines;
		List<String> out = new ArrayList<>(lines.subList(0, max));
		out.set(max - 1, Text.fit(Text.small, out.get(max - 1) + " ...", w));
		return out;
	}

	private void renderCard(UiContext ctx, Rect r, State s, Line l, int index, Step st, CardText text)
	{
		boolean ready = st.has(16);
		float pulse = ctx.pulse();

		// Body: ready cards carry a tinted top wash over the dark body.
		int top = ready ? Gfx.blend(Theme.CARD_TOP, 0x3E3013, 80) : Theme.CARD_TOP;
		Gfx.fillRoundRect(r.x, r.y, r.w, r.h, 4, 0x040505, 230);
		Gfx.gradientRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3,
				top, Theme.BG_BOTTOM, 240);
		int edge = ready
				? Gfx.mix(0x7D6127, 0xF2D98E, 0.3f + 0.4f * pulse) : Theme.CARD_EDGE_LIGHT;
		Gfx.roundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, edge, 220);

		// Celebration flash.
		if (flashLine == index && flashStep == st.step)
		{
			// t runs from 0 to 1 over FLASH_MS, fading alpha from 130 to 0. Negative t is ignored.
			float t = (ctx.now - flashAt) / (float) FLASH_MS;
			if (t >= 0 && t < 1)
				Gfx.fillRoundRect(r.x + 1, r.y + 1, r.w - 2, r.h - 2, 3, Theme.EMERALD,
						(int) (130 * (1f - t)));
		}

		// The path: current -> next, two icons with a chevron between.
		Tier target = l.target(st);
		int ix = r.x + 16, iy = r.y + r.h / 2;
		int from = l.fromIcon(st);
		if (from > 0)
			Icons.drawItemFit(from, ix, iy, 26,
					st.has(2) ? Icons.Style.NORMAL : Icons.Style.LOCKED, 256);
		Icons.chevron(ix + 18, iy, 3.5f, 0, ready ? 0xF2D98E : 0x6E6B5D, 256);
		Icons.drawItemFit(target.item, ix + 36, iy, 26, Icons.Style.NORMAL, 256);

		// Button on the right first, so the text knows its width.
		int btnW = Math.min(84, r.w / 4);
		Rect btn = new Rect(r.right() - 8 - btnW, r.y + (r.h - 24) / 2, btnW, 24);

		int tx = ix + 56, tw = btn.x - 8 - tx;
		String title = cardTitle(l, st);
		boolean tight = text.compact; // tighter spacing in the compact layout
		int lh = Text.lineHeight(Text.small);
		int y = r.y + (tight ? 2 : 4);

		// Step title: one regular line, or the pre-wrapped small lines
		// when it is too wide.
		int titleCol = ready ? 0xF2D98E : 0xECE4CF;
		if (text.smallTitle)
		{
			for (String line : text.title)
			{
				Text.draw(Text.small, line, tx, y, titleCol, 0);
				y += lh;
			}
			y += 2;
		}
		else
		{
			Text.draw(Text.regular, Text.fit(Text.regular, title, tw),
					tx, y, titleCol, 0);
			y += tight ? 14 : 17;
		}

		// Cost: goop token + coin pile amounts. A shortfall is drawn in
		// red.
		int cy = y;
		// Flag 8 tints both amounts. Each amount is also compared with the player's own balance,
		// so only the short currency turns red.
		boolean afford = st.has(8);
		int costCol = afford ? 0xECE4CF : 0xFF9A7A;
		Icons.drawItemFit(TOKEN, tx + 7, cy + 6, 16, Icons.Style.NORMAL, 256);
		String tok = commas(st.tokens);
		Text.draw(Text.small, tok, tx + 16, cy,
				s.tokens >= st.tokens ? costCol : 0xFF9A7A, 0);
		int x2 = tx + 20 + Text.width(Text.small, tok) + 6;
		Icons.drawItemFit(COIN_PILE, x2 + 7, cy + 6, 18, Icons.Style.NORMAL, 256);
		String coins = shortNumber(st.coins);
		Text.draw(Text.small, coins, x2 + 17, cy,
				s.coins >= st.coins ? costCol : 0xFF9A7A, 0);

		// Upgrade material sits to the coins' right when it fits, else it
		// drops to lines of its own below.
		int x3 = x2 + 21 + Text.width(Text.small, coins) + 6;
		y = cy + (tight ? 12 : 13);
		if (!st.extra.isEmpty())
		{
			if (text.extraInline)
				Text.draw(Text.small, Text.fit(Text.small, st.extra, tx + tw - x3),
						x3, cy, 0xA39D88, 0);
			else
			{
				for (String line : text.extra)
				{
					Text.draw(Text.small, line, tx, y, 0xA39D88, 0);
					y += lh;
				}
			}
		}
		String note = cardNote(l, st);
		// A blocked step is amber when flag 4 is set and grey otherwise. A ready step is orange
		// with a level warning and green without one.
		int noteCol = !ready ? st.has(4) ? 0xC8A24A : 0x6E6B5D
				: st.has(32) ? 0xFFB35C : Theme.EMERALD_LIGHT;
		for (String line : text.note)
		{
			Text.draw(Text.small, line, tx, y, noteCol, 0);
			y += lh;
		}

		// Full card text on hover.
		StringBuilder tip = new StringBuilder(title);
		if (!st.extra.isEmpty()) tip.append(" - ").append(st.extra);
		if (note != null && !note.isEmpty()) tip.append(". ").append(note);
		// 0x10000 sits above any line << 8 (at most 95 << 8 = 0x5F00). This keeps the text tooltip
		// id apart from the button's block tooltip at the bottom.
		ctx.tooltip(new Rect(tx, r.y, Math.max(1, tw), r.h), K_CARD | 0x10000 | ((long) index << 8) | st.step,
				tip.toString());

		// Enchant: enabled only when the step is ready, and the command
		// is sent only after the confirm dialog. A disabled button
		// explains the block on hover.
		String why = ready ? null : st.why;
		// The id packs line << 8 | step. Steps are under 6, so the low byte never reaches the
		// footer ids 0xFFD..0xFFF.
		if (Widgets.button(ctx, btn, K_BTN | ((long) index << 8) | st.step, "Enchant",
				Widgets.ButtonStyle.PRIMARY, ready))
		{
			// Only the target is stored here. The command is sent from render once the dialog
			// reports CONFIRMED, and pendingItem may be the 65535 "no specific source" value.
			pendingLine = index;
			pendingStep = st.step;
			pendingItem = st.source;
			String body = "Uses your " + (st.has(64) ? l.allSources(", ") : l.fromName(st))
					+ " + " + commas(st.tokens) + " Goopy tokens" + " + " + commas(st.coins)
					+ " coins" + (st.extra.isEmpty() ? "" : " " + st.extra)
					+ ". Enchanting can't be undone."
					+ (st.has(32) ? " You need " + target.levels + " to wield it." : "");
			confirm.show("Enchant into " + target.name + "?", body,
					"Enchant", false, index, ctx.now);
		}
		if (why != null) ctx.tooltip(btn, K_CARD | ((long) index << 8) | st.step, why);
	}

	// ---- Footer ----

	private void renderFooter(UiContext ctx, Rect r, State s)
	{
		// Evolving armour button on the right when relevant; the summary
		// note takes the remaining width.
		int bw = 0;
		if (s.has(4))
		{
			bw = Math.min(140, r.w / 4);
			Rect b = new Rect(r.right() - bw, r.y, bw, r.h);
			if (Widgets.button(ctx, b, K_BTN | 0xFFF, "Evolving armour",
					Widgets.ButtonStyle.SECONDARY, true))
				send("armour");
			if (s.has(8))
			{
				float p = ctx.pulse();
				Gfx.fillCircle(b.right() - 4, b.y + 3, 4.5f, Gfx.mix(0xC8A24A, 0xF2D98E, p), 256);
			}
			ctx.tooltip(b, K_BTN | 0xFFE,
					s.has(8)
							? "An armour set is ready to upgrade at the table" : "Your evolving armour sets");
			bw += 6;
		}
		int col = s.has(2) ? 0xFF9A7A : 0xA39D88;
		Rect noteRect = new Rect(r.x, r.y, r.w - bw, r.h);
		// The note wraps to two lines when the footer is tall enough;
		// otherwise it stays one clipped, vertically centered line.
		List<String> lines = Text.wrap(Text.small, s.note, noteRect.w - 4);
		int lh = Text.lineHeight(Text.small);
		// Two lines need at least 2 * lh of footer height; the footer is 24px.
		if (lines.size() > 1 && r.h >= 2 * lh)
		{
			lines = capped(lines, 2, noteRect.w - 4);
			int top = r.y + (r.h - 2 * lh) / 2;
			for (int i = 0; i < lines.size(); i++)
				Text.draw(Text.small, lines.get(i), r.x + 2, Text.centerY(Text.small, top + i * lh, lh), col, 0);
		}
		else
			Text.draw(Text.small, Text.fit(Text.small, s.note, noteRect.w - 4), r.x + 2,
					Text.centerY(Text.small, r.y, r.h), col, 0);
		ctx.tooltip(noteRect, K_BTN | 0xFFD, s.note);
	}
}
