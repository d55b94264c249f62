/*
 * Calls engine hooks directly through their own entry points: recolouring a model for an NPC id,
 * theming floor colours inside an area, and building curse prayer icon sprites. Colours are packed
 * 16-bit HSL, built by hsl: hue in the top six bits, saturation in the next three, and lightness
 * in the low seven.
 */
package com.bribevex.goopy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;

import org.junit.jupiter.api.Test;

/** Hooks the engine calls, through their own entry points. */
class EngineHooksTest {

    private static int hsl(int h, int s, int l) {
        return h << 10 | s << 7 | l;
    }

    @Test
    void bandsRecolourAModelsUntexturedFaces() {
        Model m = new Model();
        m.numTriangles = 3;
        // Three faces: a matching hue untextured, a matching hue textured, and a different hue.
        m.triangleColours = new short[] {(short) hsl(42, 3, 50), (short) hsl(42, 3, 50), (short) hsl(30, 3, 50)};
        m.texture = new short[] {-1, 7, -1};
        GoopObjects.remapNpc(m, 8312); // Rotroot: hue 42 becomes goop green, 22 lighter
        // Only the first face changes: hue 42 becomes 22, saturation 3 becomes 6, and lightness 50
        // becomes 72.
        assertEquals(hsl(22, 6, 72), m.triangleColours[0] & 0xFFFF);
        assertEquals(hsl(42, 3, 50), m.triangleColours[1] & 0xFFFF); // textured
        assertEquals(hsl(30, 3, 50), m.triangleColours[2] & 0xFFFF); // no band
    }

    @Test
    void areaFloorsAreThemedOnlyInside() {
        int grey = hsl(10, 1, 60);
        // Addition binds before OR, so the expected value is 0x1e80 with lightness 60*110/100+6 =
        // 72. Plane 1, or a tile far outside the area, leaves the grey unchanged.
        assertEquals(0x1e80 | 60 * 110 / 100 + 6, SanctuaryTheme.floorColour(2820, 10180, 0, grey));
        assertEquals(grey, SanctuaryTheme.floorColour(2820, 10180, 1, grey));
        assertEquals(grey, SanctuaryTheme.floorColour(100, 100, 0, grey));
    }

    @Test
    void curseSheetHasDeflectSummoningAtSlotSix() {
        Sprite blank = GoopyCurseIcons.deflectSummoning();
        // The Deflect Summoning icon is SIZE wide, and all 900 pixels of its 30x30 grid are zero.
        assertEquals(GoopyCurseIcons.SIZE, blank.myWidth);
        assertArrayEquals(new int[30 * 30], blank.myPixels);
        // slot 7 onwards are the curses after it: Deflect Magic, curse 6, is drawn at slot 7
        assertArrayEquals(GoopyCurseIcons.toSprite(GoopyCurseIcons.draw(6)).myPixels,
                GoopyCurseSprites.sheet(7).myPixels);
        assertArrayEquals(GoopyCurseIcons.toSprite(GoopyCurseIcons.draw(5)).myPixels,
                GoopyCurseSprites.sheet(5).myPixels);
        // Overhead icons are 25 pixels wide.
        assertEquals(25, GoopyCurseIcons.overhead(0).myWidth);
    }
}
